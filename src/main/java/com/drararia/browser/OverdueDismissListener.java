/*
 * Handles the button of the trial-expired dialog: it dismisses the dialog held in overdueDialog,
 * then finishes the browser activity.
 */
package com.drararia.browser;

import android.view.View;

/**
 * 试用期已过对话框的按钮监听器: 关闭对话框并退出应用
 */
class OverdueDismissListener implements View.OnClickListener {
    final BrowerseActivity activity;

    OverdueDismissListener(BrowerseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        this.activity.overdueDialog.dismiss();
        this.activity.finish();
    }
}
