/*
 * Second, delayed history clear posted by ClearCacheClickListener; it reaches the web view through
 * the listener's activity reference.
 */
package com.drararia.browser;

/**
 * 清除浏览历史的任务
 */
class ClearHistoryRunnable implements Runnable {
    final ClearCacheClickListener listener;

    ClearHistoryRunnable(ClearCacheClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        this.listener.activity.webViewController.getWebView().clearHistory();
    }
}
