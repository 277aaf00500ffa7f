/*
 * Wraps android.util.Log so that each message is tagged with the caller's simple class name,
 * method and line number, with a shared tag as an optional prefix. Every public method checks the
 * static enabled flag and then calls getCallerTag. getCallerTag reads the stack two frames up, so
 * it must be called directly by a public method, which must in turn be called directly by the code
 * being logged.
 */
package com.drararia.push.util;

import android.text.TextUtils;
import android.util.Log;

/**
 * 包装、格式化Android SDK本身的{@link Log}调用
 */
public class LogUtil {

    private LogUtil() {
    }

    /**
     * Public and mutable; set it to empty or null to drop the prefix and use only the caller text
     * as the tag.
     */
    public static String tag = "drararia_log";
    /**
     * When false, every logging method returns without building a tag or writing anything.
     */
    public static boolean enabled = true;

    private static String getCallerTag() {
        // Frame 0 is this method, frame 1 is the public logging method, and frame 2 is the code
        // that called it. Adding another wrapper layer would tag the wrong frame.
        StackTraceElement caller = new Throwable().getStackTrace()[2];

        String clsName = caller.getClassName();
        // lastIndexOf returns -1 for a class with no package, so the +1 keeps the whole name.
        String simpleClsName = clsName.substring(clsName.lastIndexOf(".") + 1);

        // For example "MainActivity.onCreate(L:42)", which becomes
        // "drararia_log:MainActivity.onCreate(L:42)" while tag is non-empty.
        String logText = String.format("%s.%s(L:%d)", simpleClsName, caller.getMethodName(), caller.getLineNumber());

        if (!TextUtils.isEmpty(tag)) {
            return tag + ":" + logText;
        }

        return logText;
    }

    public static void debug(String text) {
        if (LogUtil.enabled) {
            Log.d(getCallerTag(), text);
        }
    }

    public static void debug(String text, Throwable t) {
        if (LogUtil.enabled) {
            Log.d(getCallerTag(), text, t);
        }
    }

    public static void info(String text) {
        if (LogUtil.enabled) {
            Log.i(getCallerTag(), text);
        }
    }

    public static void info(String text, Throwable t) {
        if (LogUtil.enabled) {
            Log.i(getCallerTag(), text, t);
        }
    }

    public static void verbose(String text) {
        if (LogUtil.enabled) {
            Log.v(getCallerTag(), text);
        }
    }

    public static void verbose(String text, Throwable t) {
        if (LogUtil.enabled) {
            Log.v(getCallerTag(), text, t);
        }
    }

    public static void warn(String text) {
        if (LogUtil.enabled) {
            Log.w(getCallerTag(), text);
        }

    }

    public static void warn(Throwable t) {
        if (LogUtil.enabled) {
            Log.w(getCallerTag(), t);
        }

    }

    public static void warn(String text, Throwable t) {
        if (LogUtil.enabled) {
            Log.w(getCallerTag(), text, t);
        }
    }

    public static void error(String text) {
        if (LogUtil.enabled) {
            Log.e(getCallerTag(), text);
        }

    }

    public static void error(String text, Throwable t) {
        if (LogUtil.enabled) {
            Log.e(getCallerTag(), text, t);
        }

    }

    public static void wtf(String text) {
        if (LogUtil.enabled) {
            Log.wtf(getCallerTag(), text);
        }

    }

    public static void wtf(String text, Throwable t) {
        if (LogUtil.enabled) {
            Log.wtf(getCallerTag(), text, t);
        }

    }

    public static void wtfThrowable(Throwable t) {
        if (LogUtil.enabled) {
            Log.wtf(getCallerTag(), t);
        }
    }

}
