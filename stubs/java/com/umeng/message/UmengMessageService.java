// Stand-in for com.umeng.message.UmengMessageService of the Umeng push SDK (com.umeng.sdk:push).
// The served SDK fails under Robolectric (VerifyError in PushAgent.onAppStart), so the app's calls
// are served by this small stand-in (see GAPS.md section 8). As in the SDK, it is an IntentService:
// the SDK starts it with an intent whose "body" extra carries the raw message JSON, and each intent
// is handed to onMessage on the service's worker thread.
package com.umeng.message;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class UmengMessageService extends IntentService {

    public UmengMessageService() {
        super("UmengMessageService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            onMessage(this, intent);
        }
    }

    public abstract void onMessage(Context context, Intent intent);
}
