/*
 * Returns the device serial: Build.SERIAL below API 26, and from 26 on Build.getSerial(), but null
 * whenever the permission is missing or refused.
 */
package app.analytics.upload;

import android.content.Context;
import android.os.Build;

public class SerialProvider extends DeviceIdProvider {
  private static final String SERIAL_KEY = "serial";
  private Context context;

  public SerialProvider(Context context) {
    super(SERIAL_KEY);
    this.context = context;
  }

  @Override
  public String fetchId() {
    // From Android 8 the serial is read through Build.getSerial(), which needs READ_PHONE_STATE.
    if (Build.VERSION.SDK_INT >= 26) {
      if (!PermissionUtils.hasPermission(context, "android.permission.READ_PHONE_STATE")) {
        return null;
      }
      try {
        return Build.getSerial();
      } catch (SecurityException e) {
        return null;
      }
    }
    return Build.SERIAL;
  }
}
