/*
 * Downloads an update package synchronously through HttpHelper. A response code of 200 hands the
 * result to IntentLauncher for installing. Any other code is logged, and a short toast is posted
 * to the UI thread. UpdateProgressListener logs progress and reports the download as cancelled
 * once the activity is finishing.
 */
package com.drararia.browser.download;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.drararia.analytics.http.HttpHelper;
import com.drararia.analytics.http.OnProgressListener;
import com.drararia.push.util.IntentLauncher;

/**
 * 下载升级安装包, 下载完成后交给系统安装
 */
public class Downloader {
    private static final String TAG = "Downloader";

    /**
     * 在后台线程中调用, 下载完成前不返回
     */
    public static void download(String url, String dirPath, final Activity activity) {
        // Blocks until the transfer ends; the result is passed to installApk as it is.
        HttpHelper.ResponseObj responseObj = HttpHelper.download(url, dirPath, new UpdateProgressListener(activity));
        if (responseObj.code == 200) {
            IntentLauncher.installApk(activity, responseObj.result);
        } else {
            Log.e(TAG, "download failed: " + responseObj.code + " " + url);
            // download runs off the UI thread, so the toast has to be posted to it.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity, "下载失败", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * 记录下载进度, 界面关闭后停止下载
     */
    static class UpdateProgressListener implements OnProgressListener {
        final Activity activity;

        UpdateProgressListener(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void onProgress(long currentLength, long totalLength, boolean forceUpdate) {
            Log.i(TAG, "download " + currentLength + "/" + totalLength);
        }

        @Override
        public boolean isCancelled() {
            // isFinishing turns true once the activity has been finished, so leaving the screen
            // reports the download as cancelled.
            return activity.isFinishing();
        }
    }
}
