/*
 * Dialog button listener that, when clicked, calls cancel on the SslErrorHandler, so the load
 * waiting on the SSL error does not go ahead.
 */
package com.drararia.browser.view;

import android.content.DialogInterface;
import android.webkit.SslErrorHandler;

class SslCancelListener implements DialogInterface.OnClickListener {
    final WebViewController.TabWebViewClient owner;
    final SslErrorHandler handler;

    SslCancelListener(WebViewController.TabWebViewClient owner, SslErrorHandler handler) {
        this.owner = owner;
        this.handler = handler;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        handler.cancel();
    }
}
