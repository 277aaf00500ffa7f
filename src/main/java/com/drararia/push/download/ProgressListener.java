/*
 * Forwards HttpHelper's progress callbacks to a task. Every call records the byte count and
 * downloading state on the AppInfo, but notifyStateChanged is sent only after updateIntervalMs has
 * passed or when forceUpdate is set. isCancelled lets the download stop once the task is flagged.
 */
package com.drararia.push.download;

import com.drararia.analytics.http.OnProgressListener;

class ProgressListener implements OnProgressListener {
    final DownloadTask task;
    ProgressListener(DownloadTask task){
        this.task = task;
    }
    @Override
    public void onProgress(long currentLength, long totalLength, boolean forceUpdate) {
        if (!task.cancelled) {
            task.appInfo.downSize = (int) currentLength;
            // 下载中
            task.appInfo.state = 123;
            long t = System.currentTimeMillis();
            // With the last notification at 1000 ms, a call at 1400 is skipped and a call at 1501
            // is sent.
            if (t - task.lastUpdateTime > task.updateIntervalMs || forceUpdate) {
                task.appInfoStore.notifyStateChanged(task.appInfo);
                task.lastUpdateTime = t;
            }
        }
    }

    @Override
    public boolean isCancelled() {
        return task.cancelled;
    }
}
