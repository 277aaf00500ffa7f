/*
 * Passes info messages to Logcat only while the debug flag is on, checked again on every call.
 */
package com.drararia.analytics.diagnostics;

import android.util.Log;

import com.drararia.analytics.AnalyticsConfig;

/**
 * SDK日志, 只在debug模式下输出
 */
public class Logger {

    public static void info(String tag, String msg) {
        if (AnalyticsConfig.getDebugMode()) {
            Log.i(tag, msg);
        }
    }
}
