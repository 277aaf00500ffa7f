package app.analytics.upload;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Fills a {@link Payload} (the cached id snapshot, as {@link PayloadEncoder} writes it) or a
 * {@link Response} (the log server's reply, {"status","msg","data":{...}}) from bytes.
 */
public class ResponseParser {

	private final ParserFactory factory;

	public ResponseParser() {
		this(new ParserFactory.DefaultFactory());
	}

	public ResponseParser(ParserFactory factory) {
		this.factory = factory;
	}

	public void parse(Payload payload, byte[] bytes) throws Exception {
		JSONObject json = factory.read(bytes);
		Map<String, DeviceValue> values = new HashMap<>();
		JSONObject ids = json.getJSONObject("ids");
		Iterator<String> keys = ids.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			JSONObject item = ids.getJSONObject(key);
			DeviceValue value = new DeviceValue();
			value.setValue(item.getString("value"));
			value.setTimestamp(item.getLong("ts"));
			value.setChangeCount(item.getInt("count"));
			values.put(key, value);
		}
		payload.setDeviceValues(values);
		JSONArray array = json.optJSONArray("changes");
		if (array != null) {
			List<IdChange> changes = new ArrayList<>(array.length());
			for (int i = 0; i < array.length(); i++) {
				JSONObject item = array.getJSONObject(i);
				IdChange change = new IdChange();
				change.setKey(item.getString("key"));
				change.setOldValue(item.has("old") ? item.getString("old") : null);
				change.setNewValue(item.getString("new"));
				change.setTimestamp(item.getLong("ts"));
				changes.add(change);
			}
			payload.setIdChanges(changes);
		}
	}

	public void parse(Response response, byte[] bytes) throws Exception {
		JSONObject json = factory.read(bytes);
		response.status = json.getInt("status");
		response.setMessage(json.optString("msg", null));
		JSONObject data = json.optJSONObject("data");
		if (data != null) {
			Map<String, String> entries = new HashMap<>();
			Iterator<String> keys = data.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				entries.put(key, data.getString(key));
			}
			response.setData(entries);
		}
	}
}
