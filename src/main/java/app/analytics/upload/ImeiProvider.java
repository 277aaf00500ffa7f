/*
 * Supplies the telephony device id to the shared provider machinery under the key "imei". The
 * lookup runs only when READ_PHONE_STATE is granted; without that permission fetchId returns null.
 */
package app.analytics.upload;

import android.content.Context;
import android.telephony.TelephonyManager;

public class ImeiProvider extends DeviceIdProvider {
    private static final String IMEI_KEY = "imei";
    private Context context = null;

    public ImeiProvider(Context context) {
        super(IMEI_KEY);
        this.context = context;
    }

    @Override
    public String fetchId() {
        TelephonyManager telephonyManager = (TelephonyManager)this.context.getSystemService("phone");

        try {
            if (PermissionUtils.hasPermission(this.context, "android.permission.READ_PHONE_STATE")) {
                return telephonyManager.getDeviceId();
            }
        } catch (Exception e) {
            return null;
        }

        return null;
    }

}
