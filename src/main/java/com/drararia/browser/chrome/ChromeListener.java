/*
 * Callbacks that web view chrome and client code use to drive the browser screen: loading and
 * refresh state, errors, navigation and page loads, file saving and choosing, fullscreen custom
 * views and new windows.
 */
package com.drararia.browser.chrome;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.drararia.browser.view.WebViewController;

/**
 * Listener interface
 */
public interface ChromeListener {
    void hideCustomView();

    /**
     * 关闭加载动画
     * @param isLoading 是否正在加载
     */
    void setRefreshing(boolean isLoading);

    /**
     * 取消加载
     */
    void stopLoading();

    void setNavigationBarVisible(boolean isVisible);
    void onReceivedError();

    void reload();

    void showErrorPage();

    /**
     * 设置webview
     */
    void onWebViewReady(WebViewController controller);

    void setWebView(WebView webView);

    /**
     * Loads the URL
     */
    void loadUrl(String url);

    void setBackButtonVisible(boolean isVisible);

    // 保存图片等操作
    void saveFile(String url, String contentDisposition, boolean isBase64);

    /**
     * Receives a single chosen Uri, whereas showFileChooser's callback takes an array for multiple
     * files.
     */
    void openFileChooser(ValueCallback<Uri> filePathCallback);

    void showFileChooser(ValueCallback<Uri[]> filePathCallback);

    /**
     * 处理全屏
     */
    boolean isCustomViewShowing();

    void requestFocusNodeHref();

    View getVideoLoadingProgressView();

    Bitmap getDefaultVideoPoster();

    void setRefreshEnabled(boolean isRefreshEnabled);

    void onProgressChanged(int progress);

    void onCreateWindow(Message resultMsg);

    /**
     * The callback is what tells the WebView the custom view has been dismissed.
     */
    void showCustomView(View view, WebChromeClient.CustomViewCallback customViewCallback);
}
