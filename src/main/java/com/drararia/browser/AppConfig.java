/*
 * Holds fixed build and feature settings as compile-time constants; because they are static final
 * primitives and strings, the compiler copies their values into each class that reads them, so a
 * change here only takes effect after those classes are rebuilt.
 */
package com.drararia.browser;

public final class AppConfig {

    public static final String APPLICATION_ID = "com.agz558.kdfjgh";
    public static final boolean DEBUG_LOG = false;
    public static final String BUILD_TYPE = "release";
    public static final String VERSION_NAME = "1.0.0";
    /**
     * Kept as a string holding the same digits as BUILD_NUMBER.
     */
    public static final String VERSION_CODE = "1092508";
    public static final String BUILD_NUMBER = "1092508";
    
    public static final boolean ENABLE_UPDATE = true;
    public static final boolean ENABLE_CACHE = false;
    public static final boolean ENABLE_DOWNLOADS = true;
    public static final boolean ENABLE_TRACKING = false;
    public static final boolean ENABLE_ANALYTICS = false;
    public static final boolean ENABLE_NOTIFICATIONS = true;
    
    public static final int MAX_RETRY_COUNT = 3;
    public static final String CHANNEL = "drararia";
    public static final int UPDATE_POLICY = 1;
    public static final boolean SHOW_SPLASH = true;
    public static final int MODE_ACTIVE = 1;
    public static final int MODE_IDLE = 0;
}
