package app.analytics.upload;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/**
 * The Android id that Google Services Framework assigns to the device (in hex), which differs from
 * the Settings.Secure id that {@link SecureAndroidIdProvider} reads. Null where GSF is not installed.
 */
public class AndroidIdProvider extends DeviceIdProvider {
  private static final String GSF_ID_KEY = "gsf_id";
  private static final Uri GSERVICES_URI = Uri.parse("content://com.google.android.gsf.gservices");
  private Context context;

  public AndroidIdProvider(Context context) {
    super(GSF_ID_KEY);
    this.context = context;
  }

  @Override
  public String fetchId() {
    Cursor cursor = null;
    try {
      cursor = context.getContentResolver().query(GSERVICES_URI, null, null,
          new String[] {"android_id"}, null);
      // One row: the queried name and its value, a decimal number.
      if (cursor == null || !cursor.moveToFirst() || cursor.getColumnCount() < 2) {
        return null;
      }
      String id = cursor.getString(1);
      return id == null ? null : Long.toHexString(Long.parseLong(id));
    } catch (Exception e) {
      return null;
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
  }
}
