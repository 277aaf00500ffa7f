/*
 * Starts app downloads on a three-thread pool after checking free space in the APK directory, and
 * keeps the running DownloadTask for each appId so that it can be cancelled later. Each start or
 * cancel adds the app to, or clears it from, AppInfoManager's pending set and pushes the new state
 * through notifyStateChanged. After that, the task reports its own progress and final state. Only
 * one manager exists per process, and it is built from the first Context passed in.
 */
package com.drararia.push.download;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.widget.Toast;

import com.drararia.push.app.AppInfoManager;
import com.drararia.push.bean.AppInfo;
import com.drararia.push.storage.FileStorage;
import com.drararia.push.util.LogUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ScheduledThreadPoolExecutor;

/**
 *  下载管理类
 */
public class DownloadManager {
    private Context context;
    private ScheduledThreadPoolExecutor executor;
    /**
     * An entry is added only when addPending accepts the app, so cancelDownload can find the
     * running task by its appId.
     */
    private Map<String, DownloadTask> tasks;

    private static DownloadManager instance;

    /**
     * Synchronized so that two threads arriving first cannot build two managers; the context
     * passed on any later call is ignored.
     */
    public static synchronized DownloadManager getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadManager(context);
        }
        return instance;
    }

    private DownloadManager(Context context){
        this.context = context;
        AppInfoManager.getInstance(this.context);
        // At most three downloads run at once. Further tasks wait in the pool's queue, where
        // cancelDownload can still remove them.
        executor = new ScheduledThreadPoolExecutor(3);
        tasks = new HashMap<String, DownloadTask>();
    }

    /**
     * 开始下载
     */
    public boolean startDownload(AppInfo info){
        // checkStorage returns null when the download fits and a message otherwise;
        // TextUtils.isEmpty treats null as empty.
        String error = checkStorage(info.size);
        if (!TextUtils.isEmpty(error)) {
            Toast.makeText(context, error, Toast.LENGTH_LONG).show();
            // 下载失败
            info.state = 128;
            AppInfoManager.getInstance(context).notifyStateChanged(info);
            return false;
        } else {
            // When addPending returns false, no task is started, the state is left untouched, and
            // false goes back to the caller.
            boolean canDownload = AppInfoManager.getInstance(context).addPending(info);
            if (canDownload) {
                DownloadTask task = new DownloadTask(info, context);
                executor.execute(task);
                tasks.put(info.appId, task);
            }else{
                LogUtil.error("已在下载列表中");
            }
            return canDownload;
        }
    }

    /**
     * 取消下载
     */
    public boolean cancelDownload(AppInfo info){
        DownloadTask task = tasks.get(info.appId);
        if (task != null) {
            // The flag is set first because remove only drops a task that is still queued. A task
            // that is already running stops through ProgressListener.isCancelled and skips its
            // completion steps.
            task.cancelled = true;
            executor.remove(task);
            tasks.remove(info.appId);
        }
        // Runs even when no task is found, so a cancel always resets the app to the not-downloaded
        // state.
        AppInfoManager.getInstance(context).removePending(info);
        // 未下载
        info.state = 126;
        AppInfoManager.getInstance(context).notifyStateChanged(info);
        return true;
    }

    public void removeTask(String appId){
        tasks.remove(appId);
    }

    private String checkStorage(long size) {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_UNMOUNTED)) {
            return "没有发现存储卡";
        } else {
            File file = FileStorage.getApkDir(context);
            StatFs statFs = new StatFs(file.getAbsolutePath());
            long blockSize = statFs.getBlockSize(); // 文件系统中每个块的大小，以字节为单位
            long availableBlocks = statFs.getAvailableBlocks(); // 还剩有多少个空间单元可用
            // Free bytes are block size times available blocks, for example 4096 × 1000 =
            // 4,096,000, so a size of 5,000,000 is rejected. Only the unmounted state is refused
            // above; every other state falls through to this check.
            if (size > blockSize * availableBlocks) {
                return "存储卡空间不足";
            }
        }
        return null;
    }


}
