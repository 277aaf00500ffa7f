/*
 * Cancels the pending HTTP authentication request held by its HttpAuthHandler when the dialog
 * button it is attached to is clicked, whatever button index arrives.
 */
package com.drararia.browser.view;

import android.content.DialogInterface;
import android.webkit.HttpAuthHandler;

class HttpAuthCancelListener implements DialogInterface.OnClickListener {
    final WebViewController.TabWebViewClient outer;
    final HttpAuthHandler handler;

    HttpAuthCancelListener(WebViewController.TabWebViewClient client, HttpAuthHandler handler) {
        this.outer = client;
        this.handler = handler;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        handler.cancel();
    }
}
