/*
 * Hides the guide image on the browser screen when it is clicked; the image is looked up by the id
 * iv_guide on every click.
 */
package com.drararia.browser;

import android.view.View;

/**
 * 点击引导图后隐藏引导图
 */
class GuideClickListener implements View.OnClickListener {
    final BrowerseActivity activity;

    GuideClickListener(BrowerseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        this.activity.findViewById(R.id.iv_guide).setVisibility(View.GONE);
    }
}
