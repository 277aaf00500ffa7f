// Stand-in for com.umeng.message.IUmengRegisterCallback of the Umeng push SDK (com.umeng.sdk:push).
// The served SDK fails under Robolectric (VerifyError in PushAgent.onAppStart), so the app's calls
// are served by this small stand-in (see GAPS.md section 8). Only the members the app uses.
package com.umeng.message;

public interface IUmengRegisterCallback {
    void onSuccess(String deviceToken);

    void onFailure(String errCode, String errDesc);
}
