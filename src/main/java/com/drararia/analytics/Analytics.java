/*
 * Static entry points that turn app calls into ReportEvent records, or into error and exception
 * saves, and pass them to the ReportManager from getInstance. Event types are 0 for an activity
 * start, 1 for an activity duration and 3 for a custom event. Configuration calls go to
 * AnalyticsConfig instead. A single static start timestamp is shared by onActivityStart and
 * reportActivityDuration, so they must be called in that order, and only one activity is timed at
 * a time.
 */
package com.drararia.analytics;

import android.content.Context;

import com.drararia.analytics.bean.ReportEvent;
import com.drararia.analytics.diagnostics.CrashReporter;
import com.drararia.analytics.report.ReportManager;

import java.util.HashMap;
import java.util.Map;

/**
 * 对外的接口类，只提供对外的接口，不做逻辑的处理
 */
public class Analytics {

    /**
     * Wall-clock millis of the last onActivityStart. A value of 0 means none has happened yet, and
     * reportActivityDuration then drops its report. Only onActivityStart writes this field, so it
     * is not cleared after a duration is reported.
     */
    private static long activityStartTime=0;
    /**
     * 是否开启异常捕获
     *
     * @param context
     * @param enabled 是否开启， true 开启
     */
    public static void enableExceptionCatching(Context context, boolean enabled) {
        // The flag is stored through AnalyticsConfig first, and only then is
        // CrashReporter.getInstance called with the same context.
        AnalyticsConfig.setCatchExceptions(context,enabled);
        CrashReporter.getInstance(context);
    }

    /**
     * 设置会话超时时间
     * @param timeOut 毫秒
     */
    public static void setSessionTimeout(long timeOut) {
        // Written straight to the static field, with no context or init call, as milliseconds
        // exactly as given.
        AnalyticsConfig.sessionTimeout = timeOut;
    }

    /**
     * 设置debug模式
     * @param debugEnabled
     */

    public static void setDebugMode(Context context, boolean debugEnabled) {
        AnalyticsConfig.setDebugMode(context,debugEnabled);
    }

    /**
     * 记录Activity移除屏幕时长
     * @param activity
     */
    public static void reportActivityDuration(Context activity){
         long activityRemovedTime=System.currentTimeMillis();
        // Example: a start at 1,000 ms and a removal at 6,000 ms give a duration of 5,000 ms.
        long duration=activityRemovedTime-activityStartTime;
        // The ten-day cap works out to 864,000,000 ms, which still fits in an int. A start of 0
        // skips the report entirely.
        if(activityStartTime!=0&&duration<10*24*60*60*1000){//时长超过10天则丢弃该条数据
            // The recorded name is the simple class name of the context passed in, so that context
            // must be the activity itself.
            final String activityName = activity.getClass().getSimpleName();
            ReportEvent event = new ReportEvent();
            event.type = 1;
            event.activityName = activityName;
            event.duration = duration;
            // The clock is read a second time here, so time can be slightly later than the end
            // point used for duration.
            event.time = System.currentTimeMillis();
            ReportManager.getInstance(activity).saveEvent(event);
        }
    }

    /**
     * 记录Activity显示到屏幕的时间
     * @param activity
     */
    public static void onActivityStart(Context activity){
        // Overwrites any earlier start, so the next duration report measures from this call.
        activityStartTime=System.currentTimeMillis();
        AnalyticsConfig.init(activity);
    }

    /**
     * 上报设备token
     * @param context
     * @param deviceToken
     */
    public static void reportDeviceToken(Context context,String deviceToken){
        ReportManager.getInstance(context).reportDeviceToken(deviceToken);
    }

    /**
     * 保存一条错误记录
     * @param context
     * @param error
     */
    public static void recordError(final Context context ,String error){
        ReportManager.getInstance(context).saveError(error);
    }

    /**
     * 异常上报
     * @param context
     * @param throwable
     */
    public static void reportException(Context context,Throwable throwable){
        ReportManager.getInstance(context).saveException(throwable);
    }

    /**
     * 上传activity启动次数、当前时间
     * @param context
     * @param className
     */
    public static void reportActivityStart(Context context, String className) {
        // init is called before the event is saved, even when onActivityStart was never called.
        AnalyticsConfig.init(context);
        ReportEvent event = new ReportEvent();
        event.type = 0;
        event.activityName = className;
        event.time = System.currentTimeMillis();
        ReportManager.getInstance(context).saveEvent(event);

    }

    /**
     * 上传activity启动次数、当前时间
     * @param context
     */
    public static void reportActivityStart(Context context){
        // Uses the same simple class name that reportActivityDuration records, so start and
        // duration events carry matching names.
        String className = context.getClass().getSimpleName();
        reportActivityStart(context, className);
    }


    /**
     *  上传自定义事件
     * @param context
     * @param name  用户给与name
     */
    public static void reportCustomEvent(Context context,String name) {
        // Passes an empty mutable HashMap, which then reaches the four-argument form with duration
        // 0. All custom events therefore take one path.
        reportCustomEvent(context, name, new HashMap<String, Object>());
    }

    /**
     *  上传自定义事件
     * @param context
     * @param name 用户给与name
     * @param values
     */
    public static void reportCustomEvent(Context context,String name, Map<String, Object> values) {
        reportCustomEvent(context, name, values, 0);
    }

    /**
     *  上传自定义事件
     * @param context
     * @param name
     * @param values
     * @param duration
     */
    public static void reportCustomEvent(Context context,String name,
                                         Map<String, Object> values, int duration) {

        // Custom events carry their name in eventId. The activityName and duration fields stay at
        // their defaults.
        ReportEvent event = new ReportEvent();
        event.type = 3;
        event.time = System.currentTimeMillis();
        event.eventId = name;
        event.eventParams = values;
        event.eventDuration = duration;
        ReportManager.getInstance(context).saveEvent(event);
    }

    /**
     * 获取设备Token
     * @param context
     * @return 设备Token
     */
    public static String getDeviceToken(Context context) {
        // Returns whatever obtainUuid gives. ReportTask sends that same value as the uuid in every
        // upload.
        return ReportManager.getInstance(context).obtainUuid();
    }

    /**
     * 未实现接口，总是返回""
     * @param context
     * @param key
     * @return ""
     */
    public static String getCustomValue(Context context,String key){
        return "";
    }


    public static void flushReports(final Context context) {
        // Calls forceFlush on the ReportManager for this context.
        ReportManager.getInstance(context).forceFlush();
    }

}
