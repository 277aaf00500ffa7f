/*
 * Hands the page title returned by evaluateJavascript to showSource on a new JsInterface, the same
 * method TitleFetcher's older-platform script calls.
 */
package com.drararia.browser.view;

import android.webkit.ValueCallback;

class TitleCallback implements ValueCallback {
    final TitleFetcher owner;

    TitleCallback(TitleFetcher titleFetcher) {
        this.owner = titleFetcher;
    }

    @Override
    public void onReceiveValue(Object obj) {
        this.handleTitle((String) obj);
    }

    public void handleTitle(String str) {
        owner.outer.controller.new JsInterface().showSource(str);
    }
}
