package anet.channel;

import android.app.ActivityManager;

/**
 * Stand-in for anet.channel.GlobalAppRuntimeInfo of the push SDK's networking AAR (Alibaba ANet),
 * which cannot run here (see GAPS section 8). Only the member that anetwork.channel calls:
 * isAppBackground, read from the process importance the system gives this app.
 */
public class GlobalAppRuntimeInfo {

    public static boolean isAppBackground() {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(info);
        return info.importance > ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
    }
}
