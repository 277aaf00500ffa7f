/*
 * Handles the update dialog's buttons: any click dismisses the dialog, and only the OK button
 * posts a "downloadApk" event carrying false and the stored URL, then shows a short toast.
 */
package com.drararia.browser;

import android.view.View;
import android.widget.Toast;

import com.drararia.browser.event.EventBus;

/**
 * 确认下载更新按钮的监听器
 */
class DownloadConfirmListener implements View.OnClickListener {
    final BrowerseActivity activity;
    final String url;

    DownloadConfirmListener(BrowerseActivity activity, String url) {
        this.activity = activity;
        this.url = url;
    }

    @Override
    public void onClick(View view) {
        this.activity.updateDialog.dismiss();
        if (view.getId() ==  R.id.bt_ok) {
            EventBus.getInstance().post("downloadApk", Boolean.valueOf(false), this.url);
            Toast.makeText(this.activity, "正在下载中", Toast.LENGTH_SHORT).show();
        }
    }
}
