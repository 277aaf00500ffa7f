/*
 * Sends one binary envelope by HTTP POST to each URL in com.umeng.analytics.a.i in turn and
 * returns the body of the first 200 reply. handle checks connectivity and the listener's busy
 * flag, then calls post per URL; post turns every failure into null so the loop moves on. Without
 * a listener, only connectivity gates a send.
 */
package app.analytics.upload;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Posts an envelope to the log servers that the served Umeng library names
 * (com.umeng.analytics.a.i), one after the other until one answers.
 */
public class SessionHelper {
	/**
	 * Used for both connect and read, so each URL that does not answer costs at least ten seconds.
	 */
	private static final int TIMEOUT_MS = 10000;

	private final Context context;
	private ResultListener listener;

	public SessionHelper(Context context) {
		// The application context is kept so the helper never holds on to an Activity.
		this.context = context.getApplicationContext();
	}

	public void setListener(ResultListener listener) {
		this.listener = listener;
	}

	/**
	 * The reply of the first server that answers 200, or null when the device is offline, the owner
	 * is busy with another send, or no server answered (the caller then keeps the envelope).
	 */
	public byte[] handle(byte[] envelope) {
		// Both checks run before any connection is opened; either one returns null without trying
		// a single URL.
		if (!isOnline() || (listener != null && listener.isBusy())) {
			return null;
		}
		for (String url : com.umeng.analytics.a.i) {
			byte[] reply = post(url, envelope);
			if (reply != null) {
				return reply;
			}
		}
		return null;
	}

	private boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	private byte[] post(String url, byte[] envelope) {
		HttpURLConnection connection = null;
		InputStream in = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(TIMEOUT_MS);
			connection.setReadTimeout(TIMEOUT_MS);
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "envelope/binary");
			// Must equal the bytes written, the whole envelope, so the body goes out in one piece
			// without chunking.
			connection.setFixedLengthStreamingMode(envelope.length);
			OutputStream out = connection.getOutputStream();
			out.write(envelope);
			// Closed before getResponseCode so the request is complete when the status is read.
			out.close();
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Logger.info("log server " + url + " answered " + connection.getResponseCode());
				return null;
			}
			in = connection.getInputStream();
			return FileUtils.readAll(in);
		} catch (Exception e) {
			Logger.info("log server " + url + " not reached: " + e);
			return null;
		} finally {
			FileUtils.closeQuietly(in);
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
