/*
 * Looks up a key in the application's manifest meta-data through PackageManager, with shortcuts
 * for the app key and channel entries.
 */
package com.drararia.analytics.diagnostics;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * 读取 AndroidManifest.xml 中 application 的 meta-data
 */
public class AppMetaData {

    /**
     * 统计的 appKey
     */
    private static final String appKeyName = "DRARARIA_APPKEY";

    /**
     * 渠道号
     */
    private static final String channelName = "DRARARIA_CHANNEL";

    /**
     * @return meta-data 的值 (数字也以字符串返回), 没有时返回 null
     */
    public static String getMetaData(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            // metaData is null when the application declares no meta-data at all; that case
            // returns null, like a missing key.
            Bundle metaData = info.metaData;
            if (metaData != null && metaData.get(key) != null) {
                // Non-string values are turned into text: a numeric android:value such as 123
                // arrives as the Integer 123 and is returned as "123".
                return String.valueOf(metaData.get(key));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String getAppKey(Context context) {
        return getMetaData(context, appKeyName);
    }

    public static String getChannelId(Context context) {
        return getMetaData(context, channelName);
    }
}
