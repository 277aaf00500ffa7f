/*
 * Application subclass that, on creation, keeps the application context for static access through
 * getAppContext and then initializes the xUtils library; getAppContext returns null until onCreate
 * has run.
 */
package com.drararia.browser.app;

import android.content.Context;

import com.drararia.push.init.PushApplication;

import org.xutils.x;

public class BrowserApp extends PushApplication {
    private static Context appContext;
    static boolean initialized = false;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        initialize();
        x.Ext.init(this);
    }

    /**
     * 获取ApplicationContext
     */
    public static Context getAppContext() {
        return appContext;
    }

    private void initialize() {
    }
}
