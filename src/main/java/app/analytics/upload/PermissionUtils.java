package app.analytics.upload;

import android.content.Context;
import android.content.pm.PackageManager;

final class PermissionUtils {

    private PermissionUtils() {
    }

    static boolean hasPermission(Context context, String permission) {
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
}
