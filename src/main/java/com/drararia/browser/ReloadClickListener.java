package com.drararia.browser;

import android.view.View;

/**
 * 重载页面按钮点击监听器
 */
class ReloadClickListener implements View.OnClickListener {
    final BrowerseActivity activity;

    ReloadClickListener(BrowerseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        this.activity.webView.reload();
        this.activity.retryLayout.setVisibility(View.GONE);
    }
}
