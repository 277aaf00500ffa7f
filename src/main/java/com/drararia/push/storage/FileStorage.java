/*
 * Resolves and creates on-disk folders for downloaded APK files and icons, and reads and writes
 * string values in a private SharedPreferences file named by CONFIG_PREFS_NAME. Both folder
 * getters use external storage when it is mounted and otherwise fall back to an app-private
 * folder. getApkDir caches its result for the life of the process, while getIconDir recomputes its
 * folder on every call.
 */
package com.drararia.push.storage;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * 文件存储相关
 */

public class FileStorage {

    public static final String CONFIG_PREFS_NAME = "drararia_config";
    public static final String KEY_PRE_PACKAGES = "pre_packages";
    public static final String KEY_DEVICE_TOKEN = "deviceToken";
    public static final String API_BASE_URL = "http://api.sdkhost.example:8089/imSdk/restfulApi/";
    public static final String APP_DETAIL_URL = API_BASE_URL + "appDetail";
    public static final String STORAGE_DIR_NAME = "drararia";
    public static final String APK_DIR_NAME = "downApk";
    public static final String ICON_DIR_NAME = "icon";

    /**
     * Set once by getApkDir and never reset, so a later change in external storage state does not
     * move the APK folder.
     */
    private static File cachedApkDir = null;

    public static final int MAX_RETRIES = 5;
    public static long ONE_HOUR_MS = 60 * 60 * 1000;
    public static long THREE_SECONDS_MS = 3000;


    /**
     * Synchronized so that concurrent first calls build and store the cached folder only once.
     */
    public synchronized static File getApkDir(Context context) {
        if (cachedApkDir == null) {
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                cachedApkDir = new File(Environment.getExternalStorageDirectory(), FileStorage.STORAGE_DIR_NAME + "/" + FileStorage.APK_DIR_NAME);
            } else {
                // context.getDir returns an app-private folder inside the app's data directory and
                // creates it if needed, and APK_DIR_NAME is nested under it.
                cachedApkDir = new File(context.getDir(FileStorage.STORAGE_DIR_NAME, Context.MODE_PRIVATE), APK_DIR_NAME);
            }

            if (!cachedApkDir.exists()) {
                cachedApkDir.mkdirs();
            }
        }

        return cachedApkDir;
    }

    /**
     * Unlike getApkDir, this method is neither cached nor synchronized, so the mount check runs
     * again on each call.
     */
    public static File getIconDir(Context context) {

        File iconDir = null;

        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            iconDir = new File(Environment.getExternalStorageDirectory(), FileStorage.STORAGE_DIR_NAME + "/" + FileStorage.ICON_DIR_NAME);
        } else {
            iconDir = new File(context.getDir(FileStorage.STORAGE_DIR_NAME, Context.MODE_PRIVATE), FileStorage.ICON_DIR_NAME);
        }

        if (!iconDir.exists()) {
            iconDir.mkdirs();
        }

        return iconDir;
    }

    public static String getConfigString(Context context, String key) {
        // Returns an empty string when the key has never been written.
        return context.getSharedPreferences(CONFIG_PREFS_NAME, Context.MODE_PRIVATE).getString(key, "");
    }

    public static boolean setConfigString(Context context, String key, String value) {
        // commit writes synchronously and returns whether the write succeeded.
        return context.getSharedPreferences(CONFIG_PREFS_NAME, Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }

}
