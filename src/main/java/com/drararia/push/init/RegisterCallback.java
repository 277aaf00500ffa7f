/*
 * Receives the push registration result. On success it reports the device token to Analytics and
 * then enables push with a PushEnableCallback, so push is enabled only after registration
 * succeeds. On failure it only logs the second argument.
 */
package com.drararia.push.init;

import android.content.Context;
import android.util.Log;

import com.drararia.analytics.Analytics;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;

class RegisterCallback implements IUmengRegisterCallback {
    final PushApplication app;
    final Context context;
    final PushAgent pushAgent;

    RegisterCallback(PushApplication app, Context context, PushAgent pushAgent) {
        this.app = app;
        this.context = context;
        this.pushAgent = pushAgent;
    }

    @Override
    public void onSuccess(String deviceToken) {
        Analytics.reportDeviceToken(context, deviceToken);
        pushAgent.enable(new PushEnableCallback(this));
    }

    @Override
    public void onFailure(String s, String s1) {
        Log.e("TAG", s1);
    }
}
