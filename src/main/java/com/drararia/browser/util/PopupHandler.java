/*
 * Receives, on the main looper, the reply to the WebView's focus-node lookup made after a long
 * press. It prefers the image address over the link address and passes the result to the browser's
 * loadUrl.
 */
package com.drararia.browser.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.drararia.browser.BrowerseActivity;

/**
 * 长按链接或图片: 接收WebView.requestFocusNodeHref的结果, 把地址交给浏览器
 */
public class PopupHandler extends Handler {
    private final BrowerseActivity activity;

    public PopupHandler(BrowerseActivity activity) {
        // Binding to the main looper makes handleMessage, and so loadUrl, run on the UI thread
        // whichever thread creates the handler.
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        // The reply's data holds "url" (the link's href) and "src" (the image's address); an
        // image inside a link gives both, and the image is the one pressed. Without either,
        // loadUrl(null) reads the WebView's hit test result.
        String url = msg.getData().getString("src");
        if (TextUtils.isEmpty(url)) {
            url = msg.getData().getString("url");
        }
        // An empty string is turned into null, so both a missing and an empty address take the
        // hit-test path.
        activity.loadUrl(TextUtils.isEmpty(url) ? null : url);
    }
}
