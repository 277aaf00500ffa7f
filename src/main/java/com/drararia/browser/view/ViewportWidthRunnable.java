/*
 * Records a new viewport width on the TabWebViewClient, sets the page body's CSS width to the
 * window's inner width, then clears viewportPending.
 */
package com.drararia.browser.view;

import android.webkit.WebView;

class ViewportWidthRunnable implements Runnable {
    final WebViewController.TabWebViewClient outer;
    final float width;
    final WebView webView;

    ViewportWidthRunnable(WebViewController.TabWebViewClient client, float w, WebView wv) {
        this.outer = client;
        this.width = w;
        this.webView = wv;
    }

    @Override
    public void run() {
        outer.viewportWidth = width;
        // The null callback discards the script's result; evaluateJavascript exists only from API
        // level 19.
        webView.evaluateJavascript("javascript:" +
                "document.getElementsByTagName('body')[0].style.width=window.innerWidth+'px';", null);
        outer.viewportPending = false;
    }
}
