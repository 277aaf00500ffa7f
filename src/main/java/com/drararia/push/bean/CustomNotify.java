/*
 * Parses the custom JSON of a push message into its app ids, web URL and push id; a malformed
 * string throws JSONException.
 */
package com.drararia.push.bean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推送消息 body.custom 中的自定义内容：{"appId":["id1","id2"],"webUrl":"http://...","pushId":1}
 */
public class CustomNotify {
    public String[] appId;
    public String webUrl;
    public int pushId;

    public static CustomNotify newInstance(String json) throws JSONException {
        JSONObject jo = new JSONObject(json);
        CustomNotify n = new CustomNotify();
        JSONArray ids = jo.optJSONArray("appId");
        // appId stays null when the array is missing, while optString gives an empty string and
        // optInt gives 0 for absent keys.
        if (ids != null) {
            n.appId = new String[ids.length()];
            for (int i = 0; i < ids.length(); i++) {
                n.appId[i] = ids.getString(i);
            }
        }
        n.webUrl = jo.optString("webUrl");
        n.pushId = jo.optInt("pushId");
        return n;
    }
}
