package app.analytics.upload;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Queues the configuration entries that the log server sends back with its replies and applies
 * them: clearPending saves the queued entries and tells every registered {@link ResponseListener},
 * which reads them through the {@link ConfigReader}.
 */
public class MessageQueue {
	private static final String KEY_UPLOAD_MODE = "upload_mode";
	private static final String KEY_MAX_AGE = "max_age";
	private static final String KEY_LATENT_WINDOW = "latent_window";

	private static MessageQueue instance;

	private final SharedPreferences prefs;
	private final List<Map<String, String>> pending = new ArrayList<>();
	private final List<ResponseListener> listeners = new CopyOnWriteArrayList<>();
	private final ConfigReader reader = new ConfigReader();

	private MessageQueue(Context context) {
		prefs = PrefsHelper.getPrefs(context.getApplicationContext());
	}

	/** Only the first caller's Context is used. */
	public static synchronized MessageQueue getInstance(Context context) {
		if (instance == null) {
			instance = new MessageQueue(context);
		}
		return instance;
	}

	public ConfigReader getConfigReader() {
		return reader;
	}

	public void addResponseListener(ResponseListener listener) {
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	/** Queues the entries of one reply; a null reply adds nothing. */
	public synchronized void add(Map<String, String> entries) {
		if (entries != null) {
			pending.add(entries);
		}
	}

	/** Saves the queued entries in the order they came, then tells the listeners. */
	public void clearPending() {
		synchronized (this) {
			if (pending.isEmpty()) {
				return;
			}
			SharedPreferences.Editor editor = prefs.edit();
			for (Map<String, String> entries : pending) {
				for (Map.Entry<String, String> entry : entries.entrySet()) {
					editor.putString(entry.getKey(), entry.getValue());
				}
			}
			editor.commit();
			pending.clear();
		}
		for (ResponseListener listener : listeners) {
			listener.onResult(reader);
		}
	}

	/**
	 * Reads the saved configuration; a missing or malformed entry gives the caller's default.
	 */
	public class ConfigReader {

		public int getUploadMode(int defaultMode) {
			return (int) read(KEY_UPLOAD_MODE, defaultMode);
		}

		public long getMaxAge(long defaultMs) {
			return read(KEY_MAX_AGE, defaultMs);
		}

		public int getLatentWindow(int defaultMs) {
			return (int) read(KEY_LATENT_WINDOW, defaultMs);
		}

		private long read(String key, long defaultValue) {
			String value = prefs.getString(key, null);
			if (value == null) {
				return defaultValue;
			}
			try {
				return Long.parseLong(value.trim());
			} catch (NumberFormatException e) {
				return defaultValue;
			}
		}
	}
}
