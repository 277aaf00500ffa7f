/*
 * Reads and writes typed values in one SharedPreferences file named "config", opened privately
 * (mode 0). Every method first opens the file from the Context it is given if the static handle is
 * still null; after that, later contexts are ignored and all callers share that handle. Each typed
 * value has a plain pair of methods that use the key as given and a Mapped pair that stores under
 * KeyEncoder.encode(key). A value written by a Mapped method can only be read back by the matching
 * Mapped getter, unless the encoded and plain keys happen to be equal. The constants at the end
 * are the key names callers pass in.
 */
package com.drararia.browser.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用存储配置
 *
 */
public class PrefsConfig {
    /**
     * This name selects the file. Changing it makes every previously saved value unreachable,
     * since nothing migrates the old file.
     */
    private static final String PREFS_NAME = "config";
    /**
     * Opened on first use and kept for the life of the process. It is shared by every get and put
     * method and by clear.
     */
    private static SharedPreferences prefs;//配置
    private static String TAG = PrefsConfig.class.getSimpleName();


    /**
     * 存储boolean
     **/
    public static void putBoolean(Context context, String key, boolean value) {
        // The first call from any method fixes which Context opens the file. A null handle with a
        // null context would fail here.
        if (prefs == null) {
            prefs = context.getSharedPreferences(PREFS_NAME, 0);
        }
        // commit writes to storage synchronously before it returns. Its boolean success result is
        // discarded, so callers cannot tell whether the write failed.
        prefs.edit().putBoolean(key, value).commit();
    }

    /**
     * Mapped setters take the same input as the plain ones. The only difference is that the stored
     * key is passed through KeyEncoder.encode first.
     */
    public static void putMappedBoolean(Context context, String key,
                                        boolean value) {
        if (prefs == null) {
            prefs = context.getSharedPreferences(PREFS_NAME, 0);
        }
        prefs.edit().putBoolean(KeyEncoder.encode(key), value).commit();
    }

    /**
     * 存储String
     **/
    public static void putString(Context context, String key, String value) {
        if (prefs == null) {
            prefs = context.getSharedPreferences(PREFS_NAME, 0);
        }
        prefs.edit().putString(key, value).commit();
    }

    public static void putMappedString(Context context, String key,
                                       String value) {
        if (prefs == null) {
            prefs = context.getSharedPreferences(PREFS_NAME, 0);
        }
        prefs.edit().putString(KeyEncoder.encode(key), value).commit();
    }

    /**
     * 清空SharedPreferences
     **/
    public static void clear(Context context) {
        if (prefs == null) {
            prefs = context.getSharedPreferences(PREFS_NAME, 0);
        }
        // Removes every entry in the file, plain and mapped keys alike, not just the ones named by
        // the constants below.
        prefs.edit().clear().commit();
    }


    /**
     * 存储Long
     **/
    public static void putLong(Context context, String key, long value) {
        if (prefs == null) {
            prefs = context.getSharedPreferences(PREFS_NAME, 0);
        }
        prefs.edit().putLong(key, value).commit();
    }

    public static void putMappedLong(Context context, String key, long value) {
        if (prefs == null) {
            prefs = context.getSharedPreferences(PREFS_NAME, 0);
        }
        prefs.edit().putLong(KeyEncoder.encode(key), value).commit();
    }


    /**
     * 存储int
     **/
    public static void putInt(Context context, String key, int value) {
        if (prefs == null) {
            prefs = context.getSharedPreferences(PREFS_NAME, 0);
        }
        prefs.edit().putInt(key, value).commit();
    }

    public static void putMappedInt(Context context, String key, int value) {
        if (prefs == null) {
            prefs = context.getSharedPreferences(PREFS_NAME, 0);
        }
        prefs.edit().putInt(KeyEncoder.encode(key), value).commit();
    }


    /**
     * 存储Float
     **/
    public static void putFloat(Context context, String key, float value) {
        if (prefs == null) {
            prefs = context.getSharedPreferences(PREFS_NAME, 0);
        }
        prefs.edit().putFloat(key, value).commit();
    }

    public static void putMappedFloat(Context context, String key, float value) {
        if (prefs == null) {
            prefs = context.getSharedPreferences(PREFS_NAME, 0);
        }
        prefs.edit().putFloat(KeyEncoder.encode(key), value).commit();
    }


    /**
     * Returns the stored value, or the caller's default when the key is absent. As with the other
     * getters, a key saved earlier under a different type makes SharedPreferences throw
     * ClassCastException.
     */
    public static String getString(Context context, String key,
                                   String defautl) {
        if (prefs == null) {
            prefs = context.getSharedPreferences(PREFS_NAME, 0);
        }
        return prefs.getString(key, defautl);
    }

    public static String getMappedString(Context context, String key,
                                         String defautl) {
        if (prefs == null) {
            prefs = context.getSharedPreferences(PREFS_NAME, 0);
        }
        // The != compares object references. If the first lookup returns the very default object,
        // that default is returned. Otherwise the value is read a second time and returned. For a
        // stored "abc" with default "x", the result is "abc"; for a missing key, it is "x".
        return prefs.getString(KeyEncoder.encode(key), defautl) != defautl ? prefs
                .getString(KeyEncoder.encode(key), defautl)
                : defautl;
    }


    public static int getInt(Context context, String key, int defautl) {
        if (prefs == null) {
            prefs = context.getSharedPreferences(PREFS_NAME, 0);
        }
        return prefs.getInt(key, defautl);
    }

    /**
     * The key must be encoded the same way as in putMappedInt, or this returns the default.
     */
    public static int getMappedInt(Context context, String key, int defautl) {
        if (prefs == null) {
            prefs = context.getSharedPreferences(PREFS_NAME, 0);
        }
        return prefs.getInt(KeyEncoder.encode(key), defautl);
    }


    public static long getLong(Context context, String key, long defautl) {
        if (prefs == null) {
            prefs = context.getSharedPreferences(PREFS_NAME, 0);
        }
        return prefs.getLong(key, defautl);
    }

    public static long getMappedLong(Context context, String key, long defautl) {
        if (prefs == null) {
            prefs = context.getSharedPreferences(PREFS_NAME, 0);
        }
        return prefs.getLong(KeyEncoder.encode(key), defautl);
    }


    public static float getFloat(Context context, String key, float defautl) {
        if (prefs == null) {
            prefs = context.getSharedPreferences(PREFS_NAME, 0);
        }
        return prefs.getFloat(key, defautl);
    }

    public static float getMappedFloat(Context context, String key,
                                       float defautl) {
        if (prefs == null) {
            prefs = context.getSharedPreferences(PREFS_NAME, 0);
        }
        return prefs.getFloat(KeyEncoder.encode(key), defautl);
    }

    public static boolean getBoolean(Context context, String key,
                                     boolean defautl) {
        if (prefs == null) {
            prefs = context.getSharedPreferences(PREFS_NAME, 0);
        }
        return prefs.getBoolean(key, defautl);
    }

    public static boolean getMappedBoolean(Context context, String key,
                                           boolean defautl) {
        if (prefs == null) {
            prefs = context.getSharedPreferences(PREFS_NAME, 0);
        }
        return prefs.getBoolean(KeyEncoder.encode(key), defautl);
    }

    /**
     * Key names used throughout the app. Renaming any value orphans data already saved under the
     * old name.
     */
    public static final String START_PAGE_IMAGE_URL = "startPageImageURL";//启动页图片
    public static final String SPLASH_TIME = "splashTime";//启动页显示的时间
    public static final String VERSION = "version";//版本
    public static final String UPDATE_VERSION = "updataVersion";//更新信息
    public static final String IMAGE_LOAD_SUCCESS = "imageloadSucess";//判断图片是否加载成功
    public static final String AD_ENABLE = "AdEnable";//广告使能
    public static final String AD_DISPLAY_TIME = "AdDisplayTime";//广告显示时间
    public static final String AD_DISPLAY_COUNT = "AdDisplayCount";//广告显示次数
    public static final String DISPLAY_TIMES = "displaytimes";//显示次数
    public static final String AD_IMAGE_URL = "AdImageURL";//广告图片链接
    public static final String AD_URL = "AdURL";//广告链接
    public static final String REFRESH = "refresh";//刷新
    /**
     * The stored key includes the trailing space. Code that types the text by hand instead of
     * using this constant will address a different entry, as will CLEAN_CACHE_ENABLE below.
     */
    public static final String LOCATION_ENABLE = "locationEnable ";//定位
    public static final String CLEAN_CACHE_ENABLE = "cleanCacheEnable ";//清除缓存
    public static final String SHOW_PROGRESS_BAR = "showProgressBar";//显示进度条
    public static final String SHOW = "show";//显示
    public static final String SHOW_NAVIGATION_BAR = "showNavicationBar";//显示导航栏
    public static final String NAVIGATION_BG_COLOR = "navicationBgColor";//导航背景色
    public static final String NAVIGATION_TXT_COLOR = "navicationTxtColor";//导航文字颜色
    public static final String LOAD_PROGRESS_STYLE = "loadProgressStyle";//进度条样式
    /**
     * Like the other constants, this is only a key name; the address itself is whatever string a
     * caller stores under it.
     */
    public static final String HOST_URL = "hostUrl";//主页地址


}
