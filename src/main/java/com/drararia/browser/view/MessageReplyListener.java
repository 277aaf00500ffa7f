/*
 * Dialog button listener that, whichever button is pressed, sends the Message it was built with to
 * that Message's target Handler.
 */
package com.drararia.browser.view;

import android.content.DialogInterface;
import android.os.Message;

class MessageReplyListener implements DialogInterface.OnClickListener {
    final WebViewController.TabWebViewClient owner;
    final Message message;

    MessageReplyListener(WebViewController.TabWebViewClient owner, Message message) {
        this.owner = owner;
        this.message = message;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.message.sendToTarget();
    }
}
