/*
 * On a pull-to-refresh gesture, reloads the browser's WebView and clears the refresh spinner at
 * once, so the spinner does not wait for the page to finish.
 */
package com.drararia.browser;

import android.support.v4.widget.SwipeRefreshLayout;

/**
 * 下拉刷新监听器
 */
class SwipeRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    final BrowerseActivity activity;

    SwipeRefreshListener(BrowerseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRefresh() {
        this.activity.webView.reload();
        this.activity.swipeRefreshLayout.setRefreshing(false);
    }
}
