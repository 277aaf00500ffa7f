/*
 * Dialog button listener that answers an HTTP authentication challenge: when clicked it reads the
 * user name and password fields and passes them to the HttpAuthHandler, which resumes the request
 * with those credentials.
 */
package com.drararia.browser.view;

import android.content.DialogInterface;
import android.util.Log;
import android.webkit.HttpAuthHandler;
import android.widget.EditText;

class HttpAuthLoginListener implements DialogInterface.OnClickListener {
    final WebViewController.TabWebViewClient owner;
    final EditText usernameField;
    final EditText passwordField;
    final HttpAuthHandler authHandler;

    HttpAuthLoginListener(WebViewController.TabWebViewClient owner, EditText usernameField, EditText passwordField, HttpAuthHandler authHandler) {
        this.owner = owner;
        this.usernameField = usernameField;
        this.passwordField = passwordField;
        this.authHandler = authHandler;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        // The fields are read at click time, so whatever they hold when the button is pressed is
        // what gets sent.
        String userName = this.usernameField.getText().toString();
        String password = this.passwordField.getText().toString();
        // Only the user name is trimmed; a password is sent as typed.
        this.authHandler.proceed(userName.trim(), password);
        Log.d("Browser", "Request Login");
    }
}
