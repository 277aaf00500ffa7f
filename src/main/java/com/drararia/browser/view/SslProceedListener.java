/*
 * Lets the WebView continue loading despite an SSL error by calling proceed on the stored
 * SslErrorHandler when its dialog button is clicked.
 */
package com.drararia.browser.view;

import android.content.DialogInterface;
import android.webkit.SslErrorHandler;

class SslProceedListener implements DialogInterface.OnClickListener {
    final WebViewController.TabWebViewClient outer;
    final SslErrorHandler handler;

    SslProceedListener(WebViewController.TabWebViewClient client, SslErrorHandler handler) {
        this.outer = client;
        this.handler = handler;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        handler.proceed();
    }
}
