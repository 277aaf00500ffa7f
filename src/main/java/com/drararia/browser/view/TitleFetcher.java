package com.drararia.browser.view;

import android.os.Build;
import android.webkit.WebView;

class TitleFetcher implements Runnable {
    final BrowserTab.TabWebViewClient outer;
    final WebView webView;

    TitleFetcher(BrowserTab.TabWebViewClient client, WebView wv) {
        this.outer = client;
        this.webView = wv;
    }

    @Override
    public void run() {
        // evaluateJavascript exists only from KitKat on. Older versions run the script as a
        // javascript: URL, and the title comes back through the jsInterface bridge.
        if (BrowserTab.sdkVersion >= Build.VERSION_CODES.KITKAT) {
            webView.evaluateJavascript("javascript: document.getElementsByTagName('title')[0].innerHTML",
                    new TitleCallback(this));
        } else {
            webView.loadUrl("javascript:jsInterface.showSource(document.getElementsByTagName('title')[0].innerHTML);");
        }
    }
}
