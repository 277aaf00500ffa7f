/*
 * Callback passed to pushAgent.enable by RegisterCallback; it ignores both the success and the
 * failure result.
 */
package com.drararia.push.init;

import com.umeng.message.IUmengCallback;

class PushEnableCallback implements IUmengCallback {
    final RegisterCallback registerCallback;

    PushEnableCallback(RegisterCallback registerCallback){
        this.registerCallback = registerCallback;
    }

    @Override
    public void onSuccess() {
    }

    @Override
    public void onFailure(String s, String s1) {
    }
}
