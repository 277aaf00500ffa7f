/*
 * Turns a raw JSON push message into a CustomNotify and opens a screen for it. dispatchRaw parses
 * the message with parseNotify and passes any result to openNotify. openNotify chooses a list,
 * detail, external ad or web view screen from the notify's app ids and URL. For the URL case it
 * tries tryOpenAdActivity first, which reports whether that launch succeeded.
 */
package com.drararia.push.notify;

import android.content.Context;
import android.content.Intent;

import com.drararia.push.util.LogUtil;
import com.drararia.push.activity.ActWebview;
import com.drararia.push.activity.AppDetailActivity;
import com.drararia.push.activity.AppListActivity;
import com.drararia.push.bean.CustomNotify;

import org.json.JSONException;
import org.json.JSONObject;

public class NotifyDispatcher {
	/**
	 * Returns null when display_type is not "custom", and also when the JSON fails to parse,
	 * because n keeps its null start value on the exception path.
	 */
	private static CustomNotify parseNotify(String rawdata) {
		CustomNotify n = null;
		try {
			JSONObject message = new JSONObject(rawdata);
			if (message.optString("display_type").equals("custom")) {
				JSONObject body = message.optJSONObject("body");
				String custom = body.optString("custom");
				n = CustomNotify.newInstance(custom);
			} else { return null; }
		} catch (JSONException e) { e.printStackTrace(); }
		return n;
	}

	public static void dispatchRaw(Context context, String rawdata) {
		CustomNotify n = parseNotify(rawdata);
		if (n != null) { openNotify(context, n); } 
		else { LogUtil.error("parase error costomNotify"); }
	}

	public static void openNotify(Context context, CustomNotify n) {
		Intent intent = null;
		// Two or more app ids open the list screen with the whole array, exactly one opens the
		// detail screen with that single id, and a null or empty array falls through to the URL
		// branch.
		if (n.appId != null && n.appId.length > 0)
			if (n.appId.length > 1) {
				intent = new Intent(context, AppListActivity.class);
				intent.putExtra("dataa1", n.appId);
			} else {
				intent = new Intent(context, AppDetailActivity.class);
				intent.putExtra("dataa1", n.appId[0]);
			}
		else {
			// Falls back to the in-app web view only when starting the ad action throws, for
			// example when no activity handles it.
			if (tryOpenAdActivity(context, n.webUrl, n.pushId)) return;
			intent = new Intent(context, ActWebview.class);
			intent.putExtra("webview_url", n.webUrl);
		}
		intent.putExtra("data3", n.pushId);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
	
	public static boolean tryOpenAdActivity(Context context, String url, int pushId) {
		try {
			Intent intent = new Intent("com.drararia.browser.AdActivity");
			intent.putExtra("data1", url);
			intent.putExtra("pushId", pushId);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
}
