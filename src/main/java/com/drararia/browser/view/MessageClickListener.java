/*
 * Sends a prepared Message to its target Handler when the dialog button it is attached to is
 * clicked, ignoring which button index was passed.
 */
package com.drararia.browser.view;

import android.content.DialogInterface;
import android.os.Message;

class MessageClickListener implements DialogInterface.OnClickListener {
    final WebViewController.TabWebViewClient outer;
    final Message message;

    MessageClickListener(WebViewController.TabWebViewClient client, Message message) {
        this.outer = client;
        this.message = message;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        message.sendToTarget();
    }
}
