/*
 * Static SDK settings: report URLs built on one base address, preference keys, and two flags,
 * debug and exception catching, cached in static fields and stored as strings in one private
 * SharedPreferences file. init loads the flags once per process; the setters change the cached
 * value and write it back at once, so the getters never read the file.
 */
package com.drararia.analytics;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 统计SDK配置信息
 */
public class AnalyticsConfig {
    /**
     * 上报接口的基础地址
     */
    public static final String baseUrl="https://i.analytics.example:8089/imSdk/restfulApi";

    /**
     * debug模式的存储key
     */
    public static final String debugKey = "debug";

    public static final String uuidKey="uuid";

    public static final String deviceTokenKey="device_tonken";

    /**
     * 设备token上报
     */
    public static final String deviceTokenReportUrl=baseUrl+"/deviceTokenReport";

    /**
     * 设备信息上报url
     */
    public static final String deviceReportUrl=baseUrl+"/deviceReport";

    /**
     * 是否捕获异常的存储key
     */
    public static final String catchExceptionKey = "catch_ecxeption";


    /**
     * 启动事件上报url
     */
    public static final String deviceActionUrl=baseUrl+"/deviceAction";

    /**
     * activity事件上报url
     */
    public static final String deviceActivityUrl=baseUrl+"/deviceActivity";

    /**
     * 设备自定义事件上报地址
     */
    public static final String customEventsUrl=baseUrl+"/customEvents";

    /**
     * 异常上报url
     */
    public static final String errorLogUrl=baseUrl+"/errorMsgLogs";

    private static final String prefsName = "drararia_analytics";
    /**
     * Stays true unless init finds a saved value under catchExceptionKey.
     */
    private static boolean catchExceptions = true;

    /**
     * Makes init read the file only once; setting it back to false forces a reload on the next
     * init.
     */
    public static boolean initialized = false;
    public static long sessionTimeout;
    private static boolean debugMode = false;//默认关闭debug
    public static int maxFailureCount = 5;

    public static void init(Context context) {
        if (!initialized) {
            initialized = true;
            // An unsaved key reads as "" and parseBoolean("") is false, so debug starts off; only
            // a saved "true", in any letter case, turns it on.
            debugMode = Boolean.parseBoolean(getPreference(context, debugKey));
            String catchValue = getPreference(context, catchExceptionKey);
            // 未保存过时保持默认值
            if (!catchValue.isEmpty()) catchExceptions = Boolean.parseBoolean(catchValue);
        }
    }

    public static boolean getDebugMode(){
        return debugMode;
    }

    public static void setDebugMode(Context context,boolean value){
        debugMode = value;
        // Stored as the text "true" or "false" so init can parse it back.
        setPreference(context,debugKey,value+"");
    }

    public static boolean getCatchExceptions(){
        return catchExceptions;
    }

    public static void setCatchExceptions(Context context,boolean value){
        catchExceptions = value;
        setPreference(context,catchExceptionKey,value+"");
    }

    public static String getPreference(Context context,String key){
        SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        // A missing key gives "" rather than null.
        return prefs.getString(key,"");
    }

    public static boolean setPreference(Context context,String key,String value){
        SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        // commit writes synchronously on the calling thread and returns whether it succeeded; the
        // setters ignore that result.
        return prefs.edit().putString(key,value).commit();
    }
}
