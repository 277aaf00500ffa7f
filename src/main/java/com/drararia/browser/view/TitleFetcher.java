package com.drararia.browser.view;

import android.os.Build;
import android.webkit.WebView;

class TitleFetcher implements Runnable {
    final WebViewController.TabWebViewClient outer;
    final WebView webView;
    // True while the current page's title is still to be fetched: set when a page starts, cleared
    // once a title has come back, so later onPageFinished calls of the same page fetch no more.
    // Both changes and the fetch itself are posted to the UI thread, so they keep their order.
    boolean enabled = true;

    TitleFetcher(WebViewController.TabWebViewClient client, WebView wv) {
        this.outer = client;
        this.webView = wv;
    }

    void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public void run() {
        if (!enabled) {
            return;
        }
        // evaluateJavascript exists only from KitKat on. Older versions run the script as a
        // javascript: URL, and the title comes back through the jsInterface bridge.
        if (WebViewController.sdkVersion >= Build.VERSION_CODES.KITKAT) {
            webView.evaluateJavascript("javascript: document.getElementsByTagName('title')[0].innerHTML",
                    new TitleCallback(this));
        } else {
            webView.loadUrl("javascript:jsInterface.showSource(document.getElementsByTagName('title')[0].innerHTML);");
        }
    }
}
