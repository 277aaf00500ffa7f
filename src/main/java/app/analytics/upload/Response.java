package app.analytics.upload;

import java.util.Map;

/**
 * The log server's reply: status 1 when it took the upload, a message, and configuration entries.
 */
public class Response {

	public int status;
	private String message;
	private Map<String, String> data;

	public String getMessage() {
		return message;
	}

	void setMessage(String message) {
		this.message = message;
	}

	/** Configuration entries the server sends back (for {@link MessageQueue}). */
	public Map<String, String> getData() {
		return data;
	}

	void setData(Map<String, String> data) {
		this.data = data;
	}
}
