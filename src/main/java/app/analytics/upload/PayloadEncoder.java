package app.analytics.upload;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.Charset;
import java.util.List;
import java.util.Map;

/**
 * Writes a {@link Payload} as UTF-8 JSON, the form that {@link ResponseParser} reads back:
 * {"ids":{key:{"value","ts","count"}},"changes":[{"key","old","new","ts"}]}.
 */
public class PayloadEncoder {

	public byte[] encode(Payload payload) throws JSONException {
		JSONObject json = new JSONObject();
		JSONObject ids = new JSONObject();
		Map<String, DeviceValue> values = payload.getIds();
		if (values != null) {
			for (Map.Entry<String, DeviceValue> entry : values.entrySet()) {
				DeviceValue value = entry.getValue();
				JSONObject item = new JSONObject();
				item.put("value", value.getValue());
				item.put("ts", value.getTimestamp());
				item.put("count", value.getChangeCount());
				ids.put(entry.getKey(), item);
			}
		}
		json.put("ids", ids);
		List<IdChange> changes = payload.getIdChanges();
		if (changes != null) {
			JSONArray array = new JSONArray();
			for (IdChange change : changes) {
				JSONObject item = new JSONObject();
				item.put("key", change.getKey());
				// A null old value (first change) leaves "old" out.
				item.put("old", change.getOldValue());
				item.put("new", change.getNewValue());
				item.put("ts", change.getTimestamp());
				array.put(item);
			}
			json.put("changes", array);
		}
		return json.toString().getBytes(Charset.forName("UTF-8"));
	}
}
