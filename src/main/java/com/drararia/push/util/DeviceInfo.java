/*
 * Static helpers read device, network, telephony, storage and app facts from Android system
 * services, /proc files and Build fields, and return them as strings, numbers or arrays. Most
 * methods take a Context only to reach a system service and keep no state. getDeviceId and
 * getCachedNetworkTypeName are different: they store their first result in static fields and reuse
 * it on later calls. getImei, getImsi and getPhoneNumber check READ_PHONE_STATE for this package
 * before reading telephony identifiers, and report a missing grant as null or an empty string.
 * Many methods swallow exceptions and fall back to defaults such as an empty string or -1 instead
 * of throwing.
 */
package com.drararia.push.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class DeviceInfo {
    /**
     * Reassigned to a fresh builder on each getBuildInfo call, so text from one call never carries
     * into the next.
     */
    private static StringBuilder infoBuilder;
    private static final String memInfoPath = "/proc/meminfo";
    private static final String cpuInfoPath = "/proc/cpuinfo";

    public static int getPhoneType(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getPhoneType();

    }

    // 判断WIFI网络是否可用
    public static boolean isWifiAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Asks only whether a Wi-Fi connection is possible, which differs from
        // isNetworkConnected's check for an active network that is connected.
        return cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isAvailable();

    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            // Flags 0 requests no extra package details; the call serves only as an existence
            // test, and NameNotFoundException means the package is not installed.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            System.out.println("未安装" + packageName);
            return false;
        }

    }

    // 获取最后已知的位置：经度、纬度、海拔
    public static double[] getLocation(Context context) {
        double[] location = new double[3];
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_FINE);
        criteria.setAltitudeRequired(true);
        criteria.setBearingRequired(false);
        criteria.setCostAllowed(true);
        criteria.setPowerRequirement(Criteria.POWER_LOW);
        // Passing true limits the choice to enabled providers. When none fits, provider is null
        // and no cached fix is read.
        String provider = lm.getBestProvider(criteria, true);
        Location lastKnownLocation = provider == null ? null : lm.getLastKnownLocation(provider);
        // With no provider or no cached fix, the array keeps its zero defaults, so callers get
        // {0.0, 0.0, 0.0} in longitude, latitude, altitude order.
        if (lastKnownLocation != null) {
            location[0] = lastKnownLocation.getLongitude();
            location[1] = lastKnownLocation.getLatitude();
            location[2] = lastKnownLocation.getAltitude();
        }
        System.out.println("获取的真实地址 longitude=" + location[0] + "  latitude=" + location[1]
                + "   altitude=" + location[2]);
        return location;
    }

    public static int getSdkInt() {
        return Build.VERSION.SDK_INT;
    }

    public static String getPackageName(Context context) {
        String packageName = "";
        try {
            // Looks up this app's own package info and returns its name; any failure leaves the
            // empty string set above.
            packageName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).packageName;
        } catch (Exception e) {

        }
        return packageName;
    }

    /**
     * Holds the first value computed by getCachedNetworkTypeName and is never cleared, so later
     * network changes are not reflected. Even an empty name is kept, since it is non-null.
     */
    private static String cachedNetworkTypeName = null;
    /**
     * Cache for getDeviceId. A null result from the telephony service leaves it null, so the
     * lookup is tried again on the next call.
     */
    private static String deviceId = null;
    private static String cachedValue = null;

    String label = null;

    // 获取电话的MAC地址
    public static String getMacAddress(Context context) {
        String mac = "";
        try {
            WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            // A missing WifiManager or missing connection info leaves mac as the empty string, and
            // so does any exception.
            WifiInfo info = (wifi == null) ? null : wifi.getConnectionInfo();
            if (info != null) mac = info.getMacAddress();
        } catch (Exception e) {

        }
        return mac;

    }

    public static String getNullPlaceholder() {
        return null;
    }

    // 获取电话的deviceId
    public static String getDeviceId(Context context) {
        // Only a non-null ID is cached, after which the telephony service is not asked again. No
        // permission check is made here, unlike getImei.
        if (DeviceInfo.deviceId == null) {
            DeviceInfo.deviceId = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        }
        // A null ID is reported as the string "0" rather than null.
        return DeviceInfo.deviceId == null ? "0" : DeviceInfo.deviceId;
    }

    // 获取屏幕分辨率
    public static String getScreenResolution(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
        StringBuffer sb = new StringBuffer();
        // Width comes first, then height; for example, 1080 by 1920 pixels gives "1080*1920".
        sb.append(dm.widthPixels).append("*").append(dm.heightPixels);
        return sb.toString();

    }

    // 获取网络的国家代码
    public static String getNetworkCountryIso(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getNetworkCountryIso();
    }

    // 获取网络运营商代码（MCC+MNC）
    public static String getNetworkOperatorCode(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getNetworkOperator();
    }

    // 获取网络运营商名字
    public static String getNetworkOperatorName(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getNetworkOperatorName();
    }

    // 获取设备正在使用的网络类型
    public static int getNetworkType(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getNetworkType();
    }

    // 获取当期网络状 是否可用
    public static boolean isNetworkConnected(Context context) {

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if ((info != null) && info.isConnected()) {
            return true;
        }
        return false;
    }

    // 获取设备正在使用的网络类型
    public static String getNetworkTypeName(Context context) {
        // Returns "OFFLINE" when no active network is connected. Otherwise the name comes from a
        // second lookup, which is null-checked again because the active network can change between
        // the two calls.
        if (!isNetworkConnected(context)) {
            return "OFFLINE";
        }

        // try to get name, offline if no connection
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return (info != null) ? info.getTypeName() : "OFFLINE";
    }

    // 获取系统中还可用的RAM大小（MB）
    public static long getAvailableRamMb(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        // availMem is in bytes, and dividing twice by 1024 truncates to whole MB; for example,
        // 1,610,612,736 bytes gives 1536.
        return mi.availMem / 1024 / 1024;
    }

    // 获取总的RAM大小（MB）
    public static long getTotalRamMb(Context context) {
        try {

            FileReader mfReader = new FileReader(memInfoPath);
            BufferedReader in = new BufferedReader(mfReader);
            // Reads only the first line and splits it on whitespace. For example, "MemTotal:
            // 2048000 kB" gives result[1] = "2048000", and 2048000 / 1024 = 2000 MB.
            String[] result = in.readLine().split("\\s+");
            long memorySize = Long.valueOf(result[1]) / 1024;
            in.close();
            return memorySize;

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Reached only when the file cannot be opened or read, so -1 marks a failed lookup.
        return -1;

    }

    // 获取cpu的Model
    public static String getCpuModel() {
        String cpuModel = null;

        try {
            FileReader fReader = new FileReader(cpuInfoPath);
            BufferedReader in = new BufferedReader(fReader);
            // Only the first line is used. The limit of 2 splits at the first colon and the
            // whitespace after it, and keeps any later colons in the value; for example,
            // "Processor\t: ARMv7 rev 1" gives result[1] = "ARMv7 rev 1".
            String[] result = in.readLine().split(":\\s+", 2);

            for (int i = 0; i < result.length; i++) {
                Log.w("msg", " .....  " + result[i]);
            }

            cpuModel = result[1];
            in.close();
            return cpuModel;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Still null here, because this point is reached only after a read error.
        return cpuModel;

    }

    // 获取硬件参数
    public static String getBuildInfo() {
        // One field per line, each with a Chinese label; the last field has no trailing newline,
        // and PRODUCT appears twice.
        infoBuilder = new StringBuilder();
        infoBuilder.append("产品： ").append(Build.PRODUCT).append("\n");
        infoBuilder.append("主板 ：").append(Build.BOARD).append("\n");
        infoBuilder.append("引导模式： ").append(Build.BOOTLOADER).append("\n");
        infoBuilder.append("品牌： ").append(Build.BRAND).append("\n");
        infoBuilder.append("CPU指令集： ").append(Build.CPU_ABI).append("\n");
        infoBuilder.append("CPU_ABI2 ：").append(Build.CPU_ABI2).append("\n");
        infoBuilder.append("设备： ").append(Build.DEVICE).append("\n");
        infoBuilder.append("显示屏参数：： ").append(Build.DISPLAY).append("\n");
        infoBuilder.append("指纹： ").append(Build.FINGERPRINT).append("\n");
        infoBuilder.append("硬件制造商： ").append(Build.HARDWARE).append("\n");
        infoBuilder.append("主机： ").append(Build.HOST).append("\n");
        infoBuilder.append("ID ：").append(Build.ID).append("\n");
        infoBuilder.append("制造商： ").append(Build.MANUFACTURER).append("\n");
        infoBuilder.append("模型： ").append(Build.MODEL).append("\n");
        infoBuilder.append("产品： ").append(Build.PRODUCT).append("\n");
        infoBuilder.append("标题： ").append(Build.TAGS).append("\n");
        infoBuilder.append("时间： ").append(Build.TIME).append("\n");
        infoBuilder.append("种类： ").append(Build.TYPE);

        return infoBuilder.toString();
    }

    /**
     * Overwritten with the telephony service on every getCarrierName call.
     */
    private static TelephonyManager telephonyManager;
    public static Context appContext;

    // imei
    public static String getImei(Context context) {
        TelephonyManager TelephonyMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        PackageManager pm = context.getPackageManager();
        // The permission is checked for this app's own package name. Without it the method returns
        // null and never calls getDeviceId.
        boolean allowed =
                (PackageManager.PERMISSION_GRANTED == pm.checkPermission("android.permission.READ_PHONE_STATE",
                        context.getPackageName()));
        return allowed ? TelephonyMgr.getDeviceId() : null;
    }

    // imsi
    public static String getImsi(Context context) {
        String imsi = "";
        try {
            TelephonyManager TelephonyMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            PackageManager pm = context.getPackageManager();
            boolean allowed =
                    (PackageManager.PERMISSION_GRANTED == pm.checkPermission("android.permission.READ_PHONE_STATE",
                            context.getPackageName()));
            // Nested ternary: no permission gives "", and a granted permission with a null
            // subscriber ID also gives "". Any exception keeps the initial "".
            imsi = allowed ? TelephonyMgr.getSubscriberId() == null ? "" : TelephonyMgr.getSubscriberId() : "";
        } catch (Exception e) {
        }
        return imsi;
    }

    // 当前的手机号码
    public static String getPhoneNumber(Context context) {
        TelephonyManager TelephonyMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        PackageManager pm = context.getPackageManager();
        boolean allowed =
                (PackageManager.PERMISSION_GRANTED == pm.checkPermission("android.permission.READ_PHONE_STATE",
                        context.getPackageName()));
        // Returns null when READ_PHONE_STATE is not granted; otherwise it returns whatever
        // getLine1Number yields.
        return allowed ? TelephonyMgr.getLine1Number() : null;
    }

    // 判断网络是否可用
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connect = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // Gives false when there is no active network; otherwise it gives that network's
        // isAvailable result.
        return connect.getActiveNetworkInfo() != null ? connect.getActiveNetworkInfo().isAvailable() : false;
    }

    // 获取本机的IP
    public static String getLocalIpAddress() {
        String ip = "";
        try {
            // Returns the first non-loopback address in interface enumeration order, which may be
            // IPv4 or IPv6 and may belong to any interface. The result is "" when there is no such
            // address or the interfaces cannot be listed.
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        System.out.println("获取到的内网IP:" + inetAddress.getHostAddress().toString());
                        return inetAddress.getHostAddress().toString();
                    }
                }
            }
        } catch (SocketException ex) {
            System.out.println("WifiPreference IpAddress  " + ex.toString());
        }
        return ip;
    }

    // 获取载体运营商的名字，无法识别时返回null
    public static String getCarrierName(Context context) {
        String carrier = "";
        try {

            telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // A null subscriber ID makes startsWith throw, and the exception is caught, so the
            // method then returns "" rather than null. An ID that matches none of the prefixes
            // returns null.
            String subscriberId = telephonyManager.getSubscriberId();
            /** 中国移动 **/
            if (subscriberId.startsWith("46000") || subscriberId.startsWith("46002")) {
                carrier = "中国移动";
            }
            /** 中国联通 **/
            else if (subscriberId.startsWith("46001")) {
                carrier = "中国联通";
            }
            /** 中国电信 **/
            else if (subscriberId.startsWith("46003")) {
                carrier = "中国电信";
            } else {
                carrier = null;
            }
        } catch (Exception e) {
        }
        return carrier;
    }

    // 获取手机的SDK版本
    public static String getSdkVersion() {
        return Build.VERSION.SDK;

    }

    // 获取手机的型号
    public static String getModel() {
        return Build.MODEL;

    }

    // 获取设备正在使用的网络类型
    public static String getCachedNetworkTypeName(Context context) {
        if (DeviceInfo.cachedNetworkTypeName == null) {
            NetworkInfo info =
                    ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            // When there is no active network, "" is cached; being non-null, that empty name is
            // also returned on all later calls.
            DeviceInfo.cachedNetworkTypeName = info == null ? "" : info.getTypeName();
        }
        return DeviceInfo.cachedNetworkTypeName;
    }

    /** Determine whether a SD card mounted. */
    public static boolean isSdCardMounted() {
        // Only MEDIA_MOUNTED counts; a read-only mount or any other state returns false.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /** Get the available spare size of the SD card, in MB. */
    public static long getAvailableSdCardMb() {
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        // The product is formed in long before dividing. For example, 262,144 blocks of 4096 bytes
        // is 1,073,741,824 bytes, or 1024 MB.
        return availableBlocks * blockSize / 1024 / 1024;
    }

    public static boolean hasEnoughSdSpace(int minimal) {
        double sdFreeMB = DeviceInfo.getAvailableSdCardMb();
        // The comparison is strict: with minimal 100 and exactly 100 MB free, the result is false.
        return sdFreeMB > minimal;
    }

    public static boolean fileExists(String path, String fileName) {
        return new File(path, fileName).exists();
    }

    /*** Get installation directory of the SD card. */
    public static String getSdCardPath() {
        String ret = "";
        // Returns "" when external storage is not mounted.
        if (DeviceInfo.isSdCardMounted()) {
            ret = Environment.getExternalStorageDirectory().toString();
        }
        return ret;
    }

    public static String getDeviceSummary() {
        // Returns the same multi-line text as getBuildInfo, rebuilt on each call.
        return getBuildInfo();
    }

    /**
     * 获取版本号
     * 
     * @return 当前应用的版本号
     */
    public static String getVersionCode(Context ctx) {
        String versionCode = "";
        try {
            PackageManager manager = ctx.getPackageManager();
            PackageInfo info = manager.getPackageInfo(ctx.getPackageName(), 0);
            // The integer version code becomes a string, so 12 becomes "12"; a failed lookup
            // leaves "".
            versionCode = String.valueOf(info.versionCode);

        } catch (Exception e) {

        }
        return versionCode;
    }
}
