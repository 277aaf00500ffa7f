/*
 * Answers the file download dialog for one URL: the negative button opens the URL in the web view
 * instead of downloading it, and the positive button downloads it only when write-storage
 * permission is held.
 */
package com.drararia.browser;

import android.content.DialogInterface;

import com.drararia.browser.util.AdAvailabilityChecker;
import com.drararia.browser.util.PermissionHelper;

/**
 * 下载文件对话框监听器
 */
class DownloadDialogListener implements DialogInterface.OnClickListener {
    final BrowerseActivity activity;
    final String url;

    DownloadDialogListener(BrowerseActivity activity, String url) {
        this.activity = activity;
        this.url = url;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case DialogInterface.BUTTON_NEGATIVE:
                this.activity.loadInWebView(this.url);
                break;
            case DialogInterface.BUTTON_POSITIVE:
                // Without the permission no download starts; the user only sees the
                // no_write_premis message.
                if (PermissionHelper.hasAllPermissions(this.activity, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"})) {
                    AdAvailabilityChecker.downloadFile(this.activity, this.url, activity.webViewController.getUserAgent(), "attachment");
                    break;
                }
                AdAvailabilityChecker.showMessage(this.activity, R.string.no_write_premis);
                break;
            default:
                break;
        }
    }
}
