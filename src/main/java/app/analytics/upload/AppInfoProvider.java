package app.analytics.upload;

import android.content.Context;
import android.content.pm.PackageInfo;

/**
 * This install of the app: its package name and first install time, which change when the app is
 * installed anew.
 */
public class AppInfoProvider extends DeviceIdProvider {
  private static final String APP_INFO_KEY = "app_info";
  private Context context;

  public AppInfoProvider(Context context) {
    super(APP_INFO_KEY);
    this.context = context;
  }

  @Override
  public String fetchId() {
    try {
      PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
      return info.packageName + "@" + info.firstInstallTime;
    } catch (Exception e) {
      return null;
    }
  }
}
