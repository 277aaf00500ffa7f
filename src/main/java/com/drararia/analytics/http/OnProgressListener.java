package com.drararia.analytics.http;

/**
 * 下载进度回调
 */
public interface OnProgressListener {

    /**
     * @param currentLength 已下载的字节数
     * @param totalLength   文件总长度, 未知时为 -1
     * @param forceUpdate   下载完成时为 true, 需要立即刷新
     */
    void onProgress(long currentLength, long totalLength, boolean forceUpdate);

    /**
     * @return true 时停止下载
     */
    boolean isCancelled();
}
