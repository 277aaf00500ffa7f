/*
 * Feeds web-view page progress and file-chooser requests back into ActWebview. Progress values
 * show, update or hide the activity's progressBar. Every file-chooser entry point stores the web
 * view's callback on the activity and launches an image picker with request code REQUEST_FILE. The
 * stored callback field is the only link between the picker request and the result that comes back
 * for it.
 */
package com.drararia.push.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

class WebViewChromeClient extends WebChromeClient {

    final ActWebview activity;

    WebViewChromeClient(ActWebview activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        // At 100 the page has finished loading and the bar is hidden. Any other value shows the
        // bar at that percentage.
        if (newProgress == 100) {
            if (activity.progressBar != null) {
                activity.progressBar.setVisibility(View.GONE);
            }
        } else {
            activity.progressBar.setVisibility(View.VISIBLE);
            activity.progressBar.setProgress(newProgress);
        }
    }

    @Override
    public boolean onShowFileChooser(WebView webView,
                                     ValueCallback<Uri[]> filePathCallback,
                                     WebChromeClient.FileChooserParams fileChooserParams) {
        // A callback still pending from an earlier chooser is answered with null before it is
        // replaced, so the web view is not left waiting on it.
        if (activity.uploadMessageArray != null) {
            activity.uploadMessageArray.onReceiveValue(null);
        }
        activity.uploadMessageArray = filePathCallback;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
        intent.setType("image/*");
        activity.startActivityForResult(intent, ActWebview.REQUEST_FILE);
        // Returning true tells the web view that this client handles the chooser and will invoke
        // filePathCallback itself.
        return true;
    }

    /**
     * WebViews older than onShowFileChooser call these openFileChooser variants instead. They store
     * a single-Uri callback in uploadMessage instead of uploadMessageArray.
     */
    public void openFileChooser(ValueCallback<Uri> uploadMsg) {
        activity.uploadMessage = uploadMsg;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
        intent.setType("image/*");
        activity.startActivityForResult(intent, ActWebview.REQUEST_FILE);
    }

    public void openFileChooser(ValueCallback uploadMsg, String type) {
        activity.uploadMessage = uploadMsg;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
        intent.setType("image/*");
        activity.startActivityForResult(intent, ActWebview.REQUEST_FILE);
    }

    public void openFileChooser(ValueCallback<Uri> uploadMsg,
                                    String acceptType, String capture) {
        activity.uploadMessage = uploadMsg;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
        intent.setType("image/*");
        activity.startActivityForResult(intent, ActWebview.REQUEST_FILE);
    }

    /**
     * Keeps the default alert behaviour unchanged.
     */
    @Override
    public boolean onJsAlert(WebView view, String url, String message,
                             JsResult result) {
        return super.onJsAlert(view, url, message, result);
    }
}
