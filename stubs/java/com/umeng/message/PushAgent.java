// Stand-in for com.umeng.message.PushAgent of the Umeng push SDK (com.umeng.sdk:push).
// The served SDK fails under Robolectric (VerifyError: Expecting a stackmap frame in
// PushAgent.onAppStart; with verification off the test JVM dies), see GAPS.md section 8. This
// stand-in keeps the SDK's local side: register hands out a device token (made once per install and
// kept, like the SDK's), enable turns push on, and the push service class is remembered. There is
// no Umeng channel on this machine; messages reach the app's service as the SDK delivers them, by
// starting it with the raw message JSON in the intent's "body" extra.
package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class PushAgent {
    private static final String PREFS = "umeng_push_standin";
    private static PushAgent instance;
    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private PushAgent(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent(context);
        }
        return instance;
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** Records the app launch (the SDK counts launches for its statistics). */
    public void onAppStart() {
        SharedPreferences p = prefs();
        p.edit().putInt("launchCount", p.getInt("launchCount", 0) + 1)
                .putLong("lastLaunch", System.currentTimeMillis()).apply();
    }

    /** Gives the device token to the callback on the main thread, as the SDK does after registering. */
    public void register(final IUmengRegisterCallback callback) {
        String token = prefs().getString("deviceToken", "");
        if (token.length() == 0) {
            // This stub never calls onFailure and contacts no server: it builds the token from two
            // random UUIDs with the hyphens removed, cut to 44 characters, while the SDK obtains
            // it by registering with Umeng.
            token = (UUID.randomUUID().toString() + UUID.randomUUID().toString()).replace("-", "").substring(0, 44);
            prefs().edit().putString("deviceToken", token).apply();
        }
        final String deviceToken = token;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(deviceToken);
            }
        });
    }

    /** The token given by register, or "" before the first registration. */
    public String getRegistrationId() {
        return prefs().getString("deviceToken", "");
    }

    public void enable(final IUmengCallback callback) {
        prefs().edit().putBoolean("enabled", true).apply();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Here enable always succeeds at once and never calls onFailure, unlike the SDK,
                // which can report a failure.
                callback.onSuccess();
            }
        });
    }

    public <U extends UmengMessageService> void setPushIntentServiceClass(Class<U> clazz) {
        prefs().edit().putString("pushIntentService", clazz.getName()).apply();
    }
}
