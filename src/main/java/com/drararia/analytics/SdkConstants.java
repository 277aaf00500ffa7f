/*
 * Fixed build values for the SDK: package name, version code and name, channel, a test-mode flag
 * and the build type, all as static constants.
 */
package com.drararia.analytics;

/**
 * SDK构建常量
 */
public final class SdkConstants {

    public final static String packageName = "com.drararia.analytics"; //sdk module中的包名
    public final static int versionCode = 1; //版本号
    public final static String versionName = "1.0"; //版本名
    public final static String channel = ""; //渠道

    public static final boolean testMode = false;//测试环境
    public static final String buildType = "release";//构建类型
}
