/*
 * Shows the load-failure state by revealing the retry layout and hiding the web view;
 * ReloadClickListener undoes both visibility changes.
 */
package com.drararia.browser;

import android.view.View;

/**
 * 显示加载失败页面
 */
class ErrorPageRunnable implements Runnable {
    final BrowerseActivity activity;

    ErrorPageRunnable(BrowerseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        this.activity.retryLayout.setVisibility(View.VISIBLE);
        this.activity.webView.setVisibility(View.GONE);
        this.activity.saveFile("", "", false);
    }
}
