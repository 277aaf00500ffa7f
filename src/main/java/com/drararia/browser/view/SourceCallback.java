/*
 * Receives the string result of a JavaScript evaluation and passes it to showSource on a new
 * JsInterface of the stored WebViewController.
 */
package com.drararia.browser.view;

import android.webkit.ValueCallback;

class SourceCallback implements ValueCallback {
    final WebViewController outer;

    SourceCallback(WebViewController controller) {
        this.outer = controller;
    }

    @Override
    public void onReceiveValue(Object value) {
        this.handleSource((String) value);
    }

    public void handleSource(String source) {
        outer.new JsInterface().showSource(source);
    }
}
