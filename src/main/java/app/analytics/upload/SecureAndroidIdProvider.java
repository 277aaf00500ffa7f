/*
 * Reads the Settings.Secure android_id value through the context's ContentResolver and returns it
 * as this provider's id, or null when it is unset or the read fails.
 */
package app.analytics.upload;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;

public class SecureAndroidIdProvider extends DeviceIdProvider {
  /**
   * Used both as this provider's key and as the Settings.Secure name that is read.
   */
  private static final String ANDROID_ID = "android_id";
  private Context context;

  public SecureAndroidIdProvider(Context context) {
    super(ANDROID_ID);
    this.context = context;
  }

  @Override
  public String fetchId() {
    String androidId = null;

    try {
      ContentResolver resolver = context.getContentResolver();
      androidId = Settings.Secure.getString(resolver, ANDROID_ID);
    } catch (Exception e) {}
    return androidId;
  }
}
