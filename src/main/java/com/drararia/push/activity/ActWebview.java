/*
 * Shows the web page of a push message. onCreate reads webview_url and the push id from the
 * launching intent, turns on JavaScript and DOM storage, and gives this activity to the chrome
 * client and the download listener; without a URL nothing loads. The file-chooser callbacks kept
 * in uploadMessage and uploadMessageArray are answered in onActivityResult. onDestroy destroys the
 * WebView, then flushes analytics reports.
 */
package com.drararia.push.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.drararia.analytics.Analytics;
import com.drararia.push.R;

/**
 * Web page of a push message: loads webview_url, shows its progress, answers the page's file
 * chooser and hands downloads to the browser app.
 */
public class ActWebview extends Activity {
    /** Request code WebViewChromeClient uses for the file chooser. */
    static final int REQUEST_FILE = 4;
    /**
     * Read from the data3 extra; 0 when the extra is absent.
     */
    int pushId;
    ProgressBar progressBar;
    /**
     * The single-Uri callback of older WebViews and the Uri-array callback of newer ones; each is
     * answered once and then cleared.
     */
    ValueCallback<Uri> uploadMessage;
    ValueCallback<Uri[]> uploadMessageArray;
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_act_webview);
        Intent intent = getIntent();
        String url = intent.getStringExtra("webview_url");
        pushId = intent.getIntExtra("data3", 0);
        progressBar = (ProgressBar) findViewById(R.id.webview_progress);
        webView = (WebView) findViewById(R.id.webview);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // Links open inside this view rather than in another app.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebViewChromeClient(this));
        webView.setDownloadListener(new WebDownloadListener(this));
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for other request codes are ignored here.
        if (requestCode != REQUEST_FILE)
            return;
        // A cancelled pick answers null, so the page's chooser can open again.
        Uri result = (data == null || resultCode != RESULT_OK) ? null : data.getData();
        if (uploadMessageArray != null) {
            // The array form wraps a single pick in a one-element array and passes null, not an
            // empty array, on cancel.
            uploadMessageArray.onReceiveValue(result == null ? null : new Uri[]{result});
            // Cleared so that the same callback is never answered twice.
            uploadMessageArray = null;
        }
        if (uploadMessage != null) {
            uploadMessage.onReceiveValue(result);
            uploadMessage = null;
        }
    }

    @Override
    protected void onDestroy() {
        // The WebView is destroyed before super.onDestroy runs.
        webView.destroy();
        super.onDestroy();
        // As BaseActivity does: queued reports, such as pushDownload, are sent.
        Analytics.flushReports(this);
    }
}
