package app.analytics.upload;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns the bytes that {@link ResponseParser} is given into the object it reads fields from.
 */
public interface ParserFactory {

	public JSONObject read(byte[] bytes) throws JSONException;

	/** UTF-8 JSON text, as {@link PayloadEncoder} writes it and the log server answers. */
	public static class DefaultFactory implements ParserFactory {

		@Override
		public JSONObject read(byte[] bytes) throws JSONException {
			return new JSONObject(new String(bytes, java.nio.charset.Charset.forName("UTF-8")));
		}
	}
}
