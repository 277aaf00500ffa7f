/*
 * Keeps one reporter per process and, while exception catching is on, installs it once as the
 * default uncaught-exception handler. On a crash it stores the throwable through ReportManager and
 * then passes it to the handler that was set before, so the usual crash handling still runs.
 * buildReport turns a throwable into a text report.
 */
package com.drararia.analytics.diagnostics;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.drararia.analytics.AnalyticsConfig;
import com.drararia.analytics.SdkConstants;
import com.drararia.analytics.report.ReportManager;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 生成异常报告; 开启异常捕获时作为默认的未捕获异常处理器, 把异常存为错误记录后交给原来的处理器
 */
public class CrashReporter implements Thread.UncaughtExceptionHandler {

    private static CrashReporter instance;

    private final Context context;

    private Thread.UncaughtExceptionHandler defaultHandler;

    /**
     * Guards against a second install, which would make defaultHandler this reporter itself and
     * loop forever on a crash.
     */
    private boolean installed = false;

    private CrashReporter(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized CrashReporter getInstance(Context context) {
        if (instance == null)
            instance = new CrashReporter(context);
        // init runs first so the saved catch setting decides whether to install.
        AnalyticsConfig.init(context);
        if (AnalyticsConfig.getCatchExceptions() && !instance.installed) {
            instance.installed = true;
            instance.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(instance);
        }
        return instance;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // Checked again at crash time, so turning catching off later stops the saving even though
        // the handler stays installed.
        if (AnalyticsConfig.getCatchExceptions()) {
            ReportManager.getInstance(context).saveException(ex);
        }
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }

    /**
     * 异常报告: 应用版本, 设备, 系统版本和异常堆栈
     */
    public String buildReport(Context context, Throwable ex) {
        // The report reads like "pkg 1.2(12)", then a line with manufacturer, model, "Android 10
        // (API 29)" and the SDK version, then the stack trace; if the version lookup fails, the
        // first line is only the package name.
        StringWriter writer = new StringWriter();
        PrintWriter printer = new PrintWriter(writer);
        printer.print(context.getPackageName());
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            printer.print(" " + info.versionName + "(" + info.versionCode + ")");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        printer.println();
        printer.println(Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE
                + " (API " + Build.VERSION.SDK_INT + "), sdk " + SdkConstants.versionName);
        ex.printStackTrace(printer);
        printer.flush();
        return writer.toString();
    }
}
