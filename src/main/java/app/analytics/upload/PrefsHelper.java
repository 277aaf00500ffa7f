package app.analytics.upload;

import android.content.Context;
import android.content.SharedPreferences;

final class PrefsHelper {
    private static final String PREFS_NAME = "analytics_upload";

    private PrefsHelper() {
    }

    /** The preferences of the upload fragment (invalid id keys, server configuration). */
    static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
