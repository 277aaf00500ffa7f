/*
 * Shows or hides the browser's support ActionBar according to the configured flag. Being a
 * Runnable, it can be posted to run later on the thread that owns the views.
 */
package com.drararia.browser;

import android.support.v7.app.ActionBar;

/**
 * 根据配置 showNavicationBar 显示或隐藏工具栏
 */
class NavigationBarRunnable implements Runnable {
    final BrowerseActivity activity;
    final boolean showNavicationBar;

    NavigationBarRunnable(BrowerseActivity activity, boolean showNavicationBar) {
        this.activity = activity;
        this.showNavicationBar = showNavicationBar;
    }

    @Override
    public void run() {
        // The activity must have a support action bar, since the result is used without a null
        // check.
        ActionBar actionBar = this.activity.getSupportActionBar();
        if (showNavicationBar) {
            actionBar.show();
        } else {
            actionBar.hide();
        }
    }
}
