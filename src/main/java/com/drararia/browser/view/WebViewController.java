/*
 * Configures a WebView for browsing and connects it to a ChromeListener, which receives readiness,
 * progress, errors, full-screen video, file choosers, new windows, long presses and fetched
 * titles. The constructor applies the settings, installs TabWebViewClient, ChromeClient and
 * JsInterface, and calls onWebViewReady last. Private browsing turns off DOM storage, cache, form
 * data and cookies. TabWebViewClient posts the TitleFetcher at each page start and finish, and
 * showSource hands a title back on the WebView's thread. The other methods delegate navigation,
 * lifecycle and data clearing to the WebView.
 */
package com.drararia.browser.view;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.HttpAuthHandler;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.drararia.browser.R;
import com.drararia.browser.chrome.ChromeListener;
import com.drararia.browser.util.AdAvailabilityChecker;
import com.drararia.browser.util.PermissionHelper;

import org.json.JSONException;
import org.json.JSONTokener;

/**
 * 网页控制器: 设置WebView, 把页面的事件报告给ChromeListener
 */
public class WebViewController implements View.OnLongClickListener, DownloadListener {

    /**
     * The device's API level, read once when the class is loaded.
     */
    static final int sdkVersion = Build.VERSION.SDK_INT;
    /**
     * Reads the inner HTML of the page's first title element; evaluateJavascript hands such
     * results to its callback JSON-encoded, which is why showSource unquotes them.
     */
    private static final String TITLE_SCRIPT = "document.getElementsByTagName('title')[0].innerHTML";

    private final Activity activity;
    private final WebView webView;
    // The start page, loaded again by refresh when the WebView has no page yet
    private final String url;
    private final ChromeListener listener;
    /**
     * The same TitleFetcher that TabWebViewClient owns, kept here so ChromeClient can check its
     * enabled flag.
     */
    final TitleFetcher titleFetcher;

    /**
     * @param loadNow          load url at once; the activities pass false, as they load it
     *                         themselves or restore the saved history
     * @param privateBrowsing  keep no cache, form data or cookies of the pages
     */
    public WebViewController(Activity activity, WebView webView, String url, boolean loadNow,
                             boolean privateBrowsing, ChromeListener listener) {
        this.activity = activity;
        this.webView = webView;
        this.url = url;
        this.listener = listener;

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        // New windows (target=_blank, window.open) come to onCreateWindow and open in this WebView
        settings.setSupportMultipleWindows(true);
        // Private browsing turns these three off together with cookies below, so pages get no DOM
        // storage, no cached responses and no saved form data.
        settings.setDomStorageEnabled(!privateBrowsing);
        settings.setCacheMode(privateBrowsing ? WebSettings.LOAD_NO_CACHE : WebSettings.LOAD_DEFAULT);
        settings.setSaveFormData(!privateBrowsing);
        // A wide viewport with overview mode lays pages out at their own width and zooms out to
        // fit the screen.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setBuiltInZoomControls(true);
        // Pinch zoom stays on, while the on-screen zoom buttons are hidden.
        settings.setDisplayZoomControls(false);
        // CookieManager is process-wide, so this setting also applies to every other WebView in
        // the app.
        CookieManager.getInstance().setAcceptCookie(!privateBrowsing);

        TabWebViewClient client = new TabWebViewClient();
        // Assigned before the client is installed, so the field is set before any page event can
        // read it.
        titleFetcher = client.titleFetcher;
        webView.setWebViewClient(client);
        webView.setWebChromeClient(new ChromeClient());
        // Pages reach JsInterface as window.jsInterface, for example to call showSource with their
        // title.
        webView.addJavascriptInterface(new JsInterface(), "jsInterface");
        webView.setDownloadListener(this);
        webView.setOnLongClickListener(this);
        if (loadNow) {
            webView.loadUrl(url);
        }
        // Called last, once the WebView is set up and every field is assigned.
        listener.onWebViewReady(this);
    }

    public WebView getWebView() {
        return webView;
    }

    public String getUserAgent() {
        return webView.getSettings().getUserAgentString();
    }

    public boolean canGoBack() {
        return webView.canGoBack();
    }

    public void goBack() {
        if (webView.canGoBack()) {
            webView.goBack();
        }
    }

    public void loadUrl(String url) {
        webView.loadUrl(url);
    }

    public void refresh() {
        // A WebView that has loaded nothing has a null URL and nothing to reload, so the start
        // page is loaded instead.
        if (webView.getUrl() == null) {
            webView.loadUrl(url);
        } else {
            webView.reload();
        }
    }

    public void setVisibility(int visibility) {
        webView.setVisibility(visibility);
    }

    public void clearCache() {
        webView.clearCache(true);
    }

    /**
     * 清除缓存、表单数据、浏览历史和cookie
     */
    public void cleanWebView() {
        webView.clearCache(true);
        webView.clearFormData();
        webView.clearHistory();
        // Clears the cookies of every WebView in the process, not only this one.
        CookieManager.getInstance().removeAllCookie();
    }

    public void pause() {
        webView.onPause();
    }

    public void resume() {
        webView.onResume();
    }

    public void destroy() {
        // Order matters here: the WebView is stopped and taken out of its parent before destroy,
        // and the controller must not be used afterwards.
        webView.stopLoading();
        ViewGroup parent = (ViewGroup) webView.getParent();
        if (parent != null) {
            parent.removeView(webView);
        }
        webView.destroy();
    }

    /**
     * A long press on a link or an image asks for its address (ChromeListener.requestFocusNodeHref)
     */
    @Override
    public boolean onLongClick(View v) {
        // Describes what lay under the touch that started the long press.
        WebView.HitTestResult result = webView.getHitTestResult();
        if (result == null) {
            return false;
        }
        int type = result.getType();
        // Only images, images inside links and plain links qualify. Returning true consumes the
        // press, so the WebView's own long-press handling does not run; other types return false
        // and keep it.
        if (type == WebView.HitTestResult.IMAGE_TYPE || type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE
                || type == WebView.HitTestResult.SRC_ANCHOR_TYPE) {
            listener.requestFocusNodeHref();
            return true;
        }
        return false;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                                long contentLength) {
        // Only WRITE_EXTERNAL_STORAGE is checked, since the file goes to the public Downloads
        // folder; without it a Snackbar explains and nothing is downloaded.
        if (PermissionHelper.hasAllPermissions(activity, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"})) {
            AdAvailabilityChecker.downloadFile(activity, url, userAgent, contentDisposition);
        } else {
            AdAvailabilityChecker.showMessage(activity, R.string.no_write_premis);
        }
    }

    /**
     * The page's events: loading, errors, and the SSL, HTTP auth and form resubmission prompts
     */
    public class TabWebViewClient extends WebViewClient {
        final WebViewController controller = WebViewController.this;
        final TitleFetcher titleFetcher;
        // The last zoom scale the body width was fitted to, and whether a fit is already posted
        float viewportWidth;
        boolean viewportPending;

        TabWebViewClient() {
            titleFetcher = new TitleFetcher(this, webView);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Posts a BooleanCallbackRunnable carrying true for the TitleFetcher at each page
            // start, ahead of the fetcher that onPageFinished posts, so on the UI thread they run
            // in that order.
            view.post(new BooleanCallbackRunnable(titleFetcher, true));
            // Shows the WebView again after the error page, e.g. when the retry reloads
            controller.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            view.post(titleFetcher);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Called for main-frame errors only; the listener shows the error page
            listener.onReceivedError();
        }

        @Override
        public void onScaleChanged(WebView view, float oldScale, float newScale) {
            // At most one fit is pending at a time. It runs 100 ms after the change, and only when
            // the WebView is on screen and the scale differs from the last fitted one by over
            // 0.01. With 1.0 fitted, 1.005 is ignored but 1.5 posts a fit.
            if (view.isShown() && !viewportPending && Math.abs(viewportWidth - newScale) > 0.01f) {
                // postDelayed returns true when the runnable was queued, which marks the fit as
                // pending.
                viewportPending = view.postDelayed(new ViewportWidthRunnable(this, newScale, view), 100);
            }
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // The dialog cannot be cancelled, so the SslErrorHandler is answered only through one
            // of the two buttons, whose listeners hold this client and the handler.
            new AlertDialog.Builder(activity)
                    .setTitle("安全警告")
                    .setMessage("该网站的安全证书有问题, 是否继续访问?\n" + error.getUrl())
                    .setCancelable(false)
                    .setPositiveButton("继续", new SslProceedListener(this, handler))
                    .setNegativeButton("取消", new SslCancelListener(this, handler))
                    .show();
        }

        @Override
        public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
            // Builds the name and password form in code; the password input type masks what is
            // typed.
            LinearLayout layout = new LinearLayout(activity);
            layout.setOrientation(LinearLayout.VERTICAL);
            EditText name = new EditText(activity);
            name.setHint("用户名");
            name.setSingleLine();
            EditText password = new EditText(activity);
            password.setHint("密码");
            password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            layout.addView(name);
            layout.addView(password);
            // Not cancellable, so the HttpAuthHandler is answered only by the login or cancel
            // listener.
            new AlertDialog.Builder(activity)
                    .setTitle("登录 " + host)
                    .setMessage(realm)
                    .setView(layout)
                    .setCancelable(false)
                    .setPositiveButton("登录", new HttpAuthLoginListener(this, name, password, handler))
                    .setNegativeButton("取消", new HttpAuthCancelListener(this, handler))
                    .show();
        }

        @Override
        public void onFormResubmission(WebView view, Message dontResend, Message resend) {
            // WebView waits for one of the two Messages to be sent; each button's listener is
            // given one, resend for confirm and dontResend for cancel.
            new AlertDialog.Builder(activity)
                    .setTitle("重新提交表单")
                    .setMessage("此页面需要再次提交表单数据, 是否继续?")
                    .setCancelable(false)
                    .setPositiveButton("确定", new MessageClickListener(this, resend))
                    .setNegativeButton("取消", new MessageReplyListener(this, dontResend))
                    .show();
        }
    }

    /**
     * Progress, title, file chooser, full screen video and new windows go to the listener
     */
    private class ChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // The value runs from 0 to 100 and goes to the listener unchanged.
            listener.onProgressChanged(newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            // A title that changes after the page's title was fetched is read again at once
            if (!titleFetcher.enabled) {
                // SourceCallback receives the JSON-encoded script result, which showSource then
                // unquotes.
                view.evaluateJavascript(TITLE_SCRIPT, new SourceCallback(WebViewController.this));
            }
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            listener.showCustomView(view, callback);
        }

        @Override
        public void onHideCustomView() {
            listener.hideCustomView();
        }

        @Override
        public View getVideoLoadingProgressView() {
            return listener.getVideoLoadingProgressView();
        }

        @Override
        public Bitmap getDefaultVideoPoster() {
            return listener.getDefaultVideoPoster();
        }

        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            // resultMsg carries the WebViewTransport through which the new window's WebView is
            // returned; returning true tells WebView that a window is being created.
            listener.onCreateWindow(resultMsg);
            return true;
        }

        // Android 4.4 and older
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            listener.openFileChooser(uploadMsg);
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                         FileChooserParams fileChooserParams) {
            // Returning true commits to answering filePathCallback later, once, even with null on
            // cancel.
            listener.showFileChooser(filePathCallback);
            return true;
        }
    }

    /**
     * The page's title comes to showSource, from evaluateJavascript (JSON-encoded) or from the page
     * through the bridge (on the bridge's own thread)
     */
    public class JsInterface {
        final WebViewController controller = WebViewController.this;

        @JavascriptInterface
        public void showSource(String source) {
            String text = source;
            // A JSON string such as "My Page" with its quotes is unquoted to My Page; text that
            // fails to parse is kept as it came.
            if (text != null && text.startsWith("\"")) {
                try {
                    text = (String) new JSONTokener(text).nextValue();
                } catch (JSONException e) {
                    text = source;
                }
            }
            // Empty text and the literal null, which evaluateJavascript gives when the expression
            // yields nothing, are dropped.
            if (text == null || text.trim().length() == 0 || "null".equals(text)) {
                return;
            }
            final String title = text.trim();
            // The WebView and listener are used on the UI thread; saveFile gets the trimmed title,
            // the current URL and false.
            webView.post(new Runnable() {
                @Override
                public void run() {
                    listener.saveFile(title, webView.getUrl(), false);
                }
            });
            // Queued after the saveFile post, so it runs after that post on the same thread.
            webView.post(new DeferredCallRunnable(this, false));
        }
    }
}
