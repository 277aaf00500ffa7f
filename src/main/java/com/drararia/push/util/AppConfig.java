/*
 * Holds constants for preference keys, broadcast action strings, retry and display limits, file
 * paths and server URLs, plus typed getters and setters over a private SharedPreferences file
 * named "config". Each setter commits synchronously and returns the value it was given, not
 * whether the write succeeded. Getters return 0 or false for a key that has never been written.
 */
package com.drararia.push.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * 更新的相关
 */

public class AppConfig {
    /**
     * This file is separate from FileStorage.CONFIG_PREFS_NAME, so values written here are not
     * visible through FileStorage.getConfigString.
     */
    public static final String PREFS_NAME = "config";
    public static final String KEY_LAST_TIME = "lasttime";
    public static final String KEY_LAST_DAY = "lastDay";
    public static final String KEY_LAST_MONTH = "lastmonth";
    /**
     * Key strings are stored exactly as spelled, so renaming one leaves values saved under the old
     * key unreachable.
     */
    public static final String KEY_TODAY_SHOW_NUM = "tedayshownum";
    public static final String KEY_TODAY_UPDATED = "tedayisupdate";
    public static final String KEY_TODAY_RETRY = "tedayretry";
    public static final String KEY_IMMEDIATE = "isimmediately";
    public static final String KEY_FAST_UPDATE = "isfastupdate";
    public static final String KEY_PHONE_NUMBER = "phonenumber";
    public static final int MODE_DEFAULT = 0;
    public static final int TYPE_DAILY = 1;
    public static final int MODE_SECOND = 2;
    public static final String ACTION_UPDATE_TIME = "com.immt.action.updatetime";
    public static final String ACTION_UPDATE_ADVERT = "com.immt.action.updateadvert";
    public static final String ACTION_SHOW_ADVERT = "com.immt.showadvert";
    public static final String ACTION_SETTING_ALARM = "com.immt.action.settingalemr";
    /**
     * 10 * 60 * 1000 = 600,000 ms, or ten minutes.
     */
    public static final long RETRY_DELAY_MS = 10 * 60 * 1000;
    /**
     * Not final, so other code can change the limit at runtime.
     */
    public static int MAX_RETRY_COUNT = 3;
    public static final int MAX_SHOW_COUNT = 5;
    /**
     * 24 * 60 * 60 * 1000 = 86,400,000 ms, or one day.
     */
    public static final long ONE_DAY_MS = 24 * 60 * 60 * 1000l;
    public static final String TOKEN_PLACEHOLDER = "$%%6&*3)";
    /**
     * Built from File.separator into an absolute path ending in a separator, pointing at the files
     * folder inside the data directory of the com.immt.advert package.
     */
    public static final String ADVERT_FILES_DIR = File.separator + "data" + File.separator + "data" + File.separator + "com.immt.advert" + File.separator + "files"
            + File.separator;// 推送广告文件目录
    /**
     * Evaluated once when AppConfig is first initialized, so this path is fixed at that moment and
     * does not follow later changes in external storage.
     */
    public static final String APK_TEMP_DIR = Environment
            .getExternalStorageDirectory().getPath()
            + File.separator
            + "ApkOL"
            + File.separator + "tem" + File.separator;// 临时文件目录
    public static final String IMAGE_DIR = Environment
            .getExternalStorageDirectory().getAbsolutePath() + "//image//";// 图片文件目录

    public static String AD_TEL_URL = "http://ad.adserver.example/mobilead/AdTelServlet?";
    public static String MARKET_BASE_URL = "http://market.appstore.example:8880/market/servlet/";
    /**
     * The concatenation runs at class initialization, so reassigning MARKET_BASE_URL later changes
     * neither EXTEND_LIST_URL nor EXTEND_DETAIL_URL. This URL ends with an empty enChannel
     * parameter, ready for a value to be appended.
     */
    public static String EXTEND_LIST_URL = MARKET_BASE_URL
            + "ExtendListServlet?newid=4&f=2&typeid=18&enChannel=";
    public static String EXTEND_DETAIL_URL = MARKET_BASE_URL
            + "/ExtendDetailServlet/";

    public static long getLastTime(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .getLong(KEY_LAST_TIME, 0);
    }

    /**
     * commit blocks until the value is written, so calling this on the main thread puts disk I/O
     * there; the same holds for every setter below.
     */
    public static long setLastTime(Context context, long lastTime) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putLong(KEY_LAST_TIME, lastTime).commit();
        return lastTime;
    }

    public static long getLastDay(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .getLong(KEY_LAST_DAY, 0);
    }

    public static long setLastDay(Context context, long lastDay) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putLong(KEY_LAST_DAY, lastDay).commit();
        return lastDay;
    }

    public static long getLastMonth(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .getLong(KEY_LAST_MONTH, 0);
    }

    public static long setLastMonth(Context context, long lastMonth) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putLong(KEY_LAST_MONTH, lastMonth).commit();
        return lastMonth;
    }

    /**
     * This class never resets the count. It keeps its stored value across restarts until
     * setTodayShowNum writes a new one.
     */
    public static int getTodayShowNum(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .getInt(KEY_TODAY_SHOW_NUM, 0);
    }

    public static int setTodayShowNum(Context context, int todayShowNum) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putInt(KEY_TODAY_SHOW_NUM, todayShowNum).commit();
        return todayShowNum;
    }

    /**
     * As with the show count, nothing here clears this flag when the day changes; it holds until
     * setTodayUpdate overwrites it.
     */
    public static boolean isTodayUpdate(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .getBoolean(KEY_TODAY_UPDATED, false);
    }

    public static boolean setTodayUpdate(Context context, boolean isUpdate) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putBoolean(KEY_TODAY_UPDATED, isUpdate).commit();
        return isUpdate;
    }

    /**
     * Defaults to 0 when no retry count has been stored.
     */
    public static int getTodayRetry(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .getInt(KEY_TODAY_RETRY, 0);
    }

    public static int setTodayRetry(Context context, int todayRetry) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putInt(KEY_TODAY_RETRY, todayRetry).commit();
        return todayRetry;
    }

    public static boolean isImmediately(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .getBoolean(KEY_IMMEDIATE, false);
    }

    /**
     * Returns the argument rather than the commit result, so a failed write still reports the
     * requested value.
     */
    public static boolean setImmediately(Context context, boolean isImmediately) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putBoolean(KEY_IMMEDIATE, isImmediately).commit();
        return isImmediately;
    }
}
