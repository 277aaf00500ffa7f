/*
 * Handles downloads started inside the web view. Each one is reported as a custom analytics event
 * tagged with the activity's pushId. The URL is then handed to an external ACTION_VIEW intent, so
 * another app performs the actual download.
 */
package com.drararia.push.activity;

import android.content.Intent;
import android.net.Uri;
import android.webkit.DownloadListener;

import com.drararia.analytics.Analytics;

import java.util.HashMap;
import java.util.Map;

class WebDownloadListener implements DownloadListener {

    final ActWebview activity;

    WebDownloadListener(ActWebview activity) {
        this.activity = activity;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        Map<String, Object> map = new HashMap<>();
        map.put("pushId", activity.pushId);
        // No package name is available here, so an empty one is sent and the download URL is
        // reported in appName.
        map.put("packageName", "");
        map.put("appName", url);
        //统计浏览器中的下载
        Analytics.reportCustomEvent(activity, "pushDownload", map);
        Uri uri = Uri.parse(url);
        //调用浏览器下载
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        activity.startActivity(intent);
    }
}
