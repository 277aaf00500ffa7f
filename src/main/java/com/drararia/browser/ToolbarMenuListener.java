/*
 * Routes toolbar menu choices to the browser activity: share the page title and URL, refresh,
 * clean the web view, or finish the activity; unknown items are ignored.
 */
package com.drararia.browser;

import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

/**
 * 工具栏菜单监听器
 */
class ToolbarMenuListener implements Toolbar.OnMenuItemClickListener {
    final BrowerseActivity activity;

    ToolbarMenuListener(BrowerseActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case  R.id.menu_share:
                BrowerseActivity.shareText(this.activity, this.activity.webView.getTitle(), this.activity.webView.getUrl());
                break;
            case  R.id.menu_reflash:
                this.activity.webViewController.refresh();
                break;
            case  R.id.clean_webview:
                this.activity.webViewController.cleanWebView();
                break;
            case  R.id.menu_exit:
                this.activity.finish();
                break;
            default:
                break;
        }
        // Returns false for every item, handled ones included, so the click is reported as not
        // consumed.
        return false;
    }
}
