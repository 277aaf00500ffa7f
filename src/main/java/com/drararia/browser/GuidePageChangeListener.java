/*
 * Watches the guide ViewPager. When the trailing blank page is selected, it acts as a tap on
 * GuideActivity's button, so swiping past the end enters the browser.
 */
package com.drararia.browser;

import android.support.v4.view.ViewPager;

/**
 * 滑到引导页末尾的空白页时进入浏览器
 */
class GuidePageChangeListener extends ViewPager.SimpleOnPageChangeListener {
    final GuideActivity activity;

    GuidePageChangeListener(GuideActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageSelected(int position) {
        // pageCount - 1 image pages and the button page come before the blank page
        if (position == this.activity.pageCount) {
            // The view is null here, so onClick must not depend on its argument.
            this.activity.onClick(null);
        }
    }
}
