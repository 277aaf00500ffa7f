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
    // on Refresh
    void refresh();

    /**
     * 关闭加载动画
     * @param isLoading 是否正在加载
     */
    void setRefreshing(boolean isLoading);

    /**
     * 取消加载
     */
    void stopLoading();

    void setNightMode(boolean isNightMode);
    void clearHistory();

    void reload();

    void showErrorPage();

    /**
     * 设置webview
     */
    void onWebViewReady(WebViewController controller);

    void setWebView2(WebView webView);

    /**
     * Loads the URL
     */
    void loadUrl(String url);

    void setLoadingVisible(boolean isLoadingVisible);

    // 保存图片等操作
    void saveFile(String url, String contentDisposition, boolean isBase64);

    void openFileChooser(ValueCallback<Uri> filePathCallback);

    void showFileChooser(ValueCallback<Uri[]> filePathCallback);

    /**
     * 处理全屏
     */
    boolean isCustomViewShowing();

    void hideCustomView();

    View getCustomView();

    Bitmap getDefaultVideoPoster();

    void setFullscreen(boolean isFullscreen);

    void onProgressChanged(int progress);

    void onFormResubmit(Message resend);

    void showCustomView(View view, WebChromeClient.CustomViewCallback customViewCallback);
}
