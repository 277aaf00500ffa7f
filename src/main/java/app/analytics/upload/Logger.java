package app.analytics.upload;

import android.util.Log;

/**
 * Log output of the upload fragment.
 */
final class Logger {
	private static final String TAG = "AnalyticsUpload";

	private Logger() {
	}

	static void log(Throwable e) {
		Log.e(TAG, String.valueOf(e), e);
	}

	static void log(String message) {
		Log.e(TAG, message);
	}

	static void info(String message) {
		Log.i(TAG, message);
	}
}
