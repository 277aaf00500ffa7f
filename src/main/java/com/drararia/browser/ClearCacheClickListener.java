/*
 * Clears the browser's cache and history on click, clearing history at once and again one second
 * later through a ClearHistoryRunnable posted on the web view.
 */
package com.drararia.browser;

import android.view.View;

/**
 * 清除浏览缓存的按钮的监听器
 */
class ClearCacheClickListener implements View.OnClickListener {
    final BrowerseActivity activity;

    ClearCacheClickListener(BrowerseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        this.activity.webViewController.clearCache();
        this.activity.webViewController.getWebView().postDelayed(new ClearHistoryRunnable(this), 1000L);
        this.activity.webViewController.getWebView().clearHistory();
    }
}
