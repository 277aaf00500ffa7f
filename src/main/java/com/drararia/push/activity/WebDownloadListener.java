package com.drararia.push.activity;

import android.content.Intent;
import android.net.Uri;
import android.webkit.DownloadListener;

import com.drararia.analytics.Analytics;

import java.util.HashMap;
import java.util.Map;

class WebDownloadListener implements DownloadListener {

    final ActWebview webView;

    WebDownloadListener(ActWebview webview) {
        this.webView = webview;
    }

    @Override
    public void onDownloadStart(String s, String s1, String s2, String s3, long l) {
        // The first callback argument is both the reported appName and the URI opened below.
        // packageName is always sent empty.
        Map<String, Object> map = new HashMap<>();
        map.put("pushId", webView.pushId);
        map.put("packageName", "");
        map.put("appName", s);
        //统计浏览器中的下载
        Analytics.reportCustomEvent(webView, "pushDownload", map);
        // Whatever app handles ACTION_VIEW for this URI performs the download.
        Uri uri = Uri.parse(s);
        //调用浏览器下载
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        webView.startActivity(intent);
    }
}
