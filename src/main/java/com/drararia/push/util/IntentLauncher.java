/*
 * Starts other apps from any Context, either through a package's launch intent or by handing an
 * apk path to the system installer. Both paths add FLAG_ACTIVITY_NEW_TASK because the context need
 * not be an Activity. The FileProvider authority is built from the running package name plus
 * FILE_PROVIDER_SUFFIX, so it must match the provider declared in the manifest.
 */
package com.drararia.push.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * 打开/安装应用
 */
public class IntentLauncher {

    /** AndroidManifest.xml 中 FileProvider 的 authorities 为 包名 + 此后缀 */
    public static final String FILE_PROVIDER_SUFFIX = ".fileprovider";

    /**
     * 打开已安装的应用；包没有启动界面时不打开任何界面
     */
    public static void openApp(Context context, String packageName) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * 调用系统安装器安装 apk；7.0 起以 FileProvider 的 content:// 地址交给安装器
     */
    public static void installApk(Context context, String filePath) {
        File file = new File(filePath);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // FileProvider.getUriForFile throws IllegalArgumentException when the file lies
            // outside the paths configured for that provider.
            uri = FileProvider.getUriForFile(context, context.getPackageName() + FILE_PROVIDER_SUFFIX, file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(file);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
