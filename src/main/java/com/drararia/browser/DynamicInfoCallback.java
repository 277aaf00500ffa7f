/*
 * Receives the result of the dynamic configuration request made through xUtils. On success the
 * response text goes to the SplashActivity's parseDynamicInfo; errors, cancellation and completion
 * are only logged.
 */
package com.drararia.browser;

import android.util.Log;

import org.xutils.common.Callback;

/**
 * 动态配置请求的回调, 把返回的内容交给 parseDynamicInfo
 */
class DynamicInfoCallback implements Callback.CommonCallback<String> {
    private static final String TAG = "DynamicInfo";
    final SplashActivity activity;

    DynamicInfoCallback(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(String result) {
        this.activity.parseDynamicInfo(result);
    }

    @Override
    public void onError(Throwable ex, boolean isOnCallback) {
        // A failed request never reaches parseDynamicInfo, so nothing is parsed and only the
        // exception's stack trace is logged.
        Log.e(TAG, "getDynamicInfo failed", ex);
    }

    @Override
    public void onCancelled(CancelledException cex) {
        Log.i(TAG, "getDynamicInfo cancelled");
    }

    @Override
    public void onFinished() {
        Log.i(TAG, "getDynamicInfo finished");
    }
}
