/*
 * Runs one app download on a pool thread. HttpHelper.download writes the APK into the APK
 * directory and reports progress through a ProgressListener, which reads this task's cancelled
 * flag and throttling fields. On a 200 response the app moves from pending to downloaded, is saved
 * to the database, its install is launched, and a pushDownload event is reported. Any other
 * response marks the app failed and shows a toast. A cancelled task does none of this, because
 * cancelDownload has already reset the app's state.
 */
package com.drararia.push.download;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.drararia.analytics.Analytics;
import com.drararia.analytics.db.AppInfoDb;
import com.drararia.analytics.http.HttpHelper;
import com.drararia.push.R;
import com.drararia.push.app.AppInfoManager;
import com.drararia.push.bean.AppInfo;
import com.drararia.push.storage.FileStorage;
import com.drararia.push.util.IntentLauncher;

import java.util.HashMap;
import java.util.Map;

/**
 *  下载任务
 */
public class DownloadTask implements Runnable {
    private Context context;
    /**
     * Volatile because cancelDownload sets it from another thread while run and the listener read
     * it on the pool thread.
     */
    public volatile boolean cancelled = false;
    /**
     * Time in milliseconds of the last progress notification; updateIntervalMs is the minimum gap
     * between notifications.
     */
    long lastUpdateTime = 0;
    long updateIntervalMs = 500;
    AppInfo appInfo;
    AppInfoManager appInfoStore;

    public DownloadTask(AppInfo appInfo, Context context) {
        this.appInfo = appInfo;
        this.context = context;
        appInfoStore = AppInfoManager.getInstance(context);
    }

    @Override
    public void run() {
        HttpHelper.ResponseObj obj = HttpHelper.download(appInfo.downloadUrl, FileStorage.getApkDir(context).toString(), new ProgressListener(this));
        if (obj.code == 200) {
            // A cancel can arrive after the server has already returned 200, so the flag is
            // checked again before anything is recorded.
            if (!cancelled) {
                appInfoStore.removePending(appInfo);
                appInfoStore.addDownloadedApp(appInfo);
                // obj.result holds the saved file's path. It is set before the database insert and
                // the notification so that both see it.
                appInfo.filePath = obj.result;
                // 下载完成
                appInfo.state = 127;
                AppInfoDb.getInstance(context).insertAppinfo(appInfo);
                appInfoStore.notifyStateChanged(appInfo);
                IntentLauncher.installApk(context, appInfo.filePath);
                //统计推送下载数量
                Map<String, Object> hashMap = new HashMap<String, Object>();
                hashMap.put("pushId", appInfo.pushId);
                hashMap.put("packageName", appInfo.packageName);
                hashMap.put("appName", appInfo.title);
                Analytics.reportCustomEvent(context, "pushDownload", hashMap);
            }
        } else {
            if (!cancelled) {
                appInfoStore.removePending(appInfo);
                // 下载失败
                appInfo.state = 128;
                appInfoStore.notifyStateChanged(appInfo);
                // 在主线程中显示提示
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, R.string.drararia_downerror, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
    }
}
