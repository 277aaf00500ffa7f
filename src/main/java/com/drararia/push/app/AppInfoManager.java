/*
 * Keeps one shared registry of apps: installed packages split into user and system lists,
 * downloaded apps whose files still exist, a pending list and a map keyed by appId. App-detail
 * requests go through the event bus in three hops: requestAppDetails posts "requestAppInfo", its
 * subscriber runs the HTTP post and parses "appDetailList", then posts a success or error event
 * whose subscriber calls the PushCallback. markAppStates merges tracked state into fetched AppInfo
 * objects and compares their versions with installed user apps. State changes reach registered
 * AppStateListeners through notifyStateChanged.
 */
package com.drararia.push.app;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.alibaba.fastjson.JSON;
import com.drararia.browser.event.EventBus;
import com.drararia.browser.event.Subscribe;
import com.drararia.analytics.db.AppInfoDb;
import com.drararia.analytics.http.HttpHelper;
import com.drararia.push.bean.AppInfo;
import com.drararia.push.download.AppStateListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppInfoManager {
	private static AppInfoManager instance;
	public ArrayList<AppInfo> userApps = new ArrayList<>();
	public List<AppInfo> systemApps = new ArrayList<>();
	private List<AppStateListener> listeners = new ArrayList<>();
	/**
	 * Filled only by putAppInfo, keyed by appId; a repeated appId replaces the earlier entry.
	 */
	private HashMap<String, AppInfo> appInfoMap = new HashMap<>();
	private List<AppInfo> pendingApps = new ArrayList<>();
	private List<AppInfo> downloadedApps = new ArrayList<>();
	private Context context;

	private AppInfoManager(Context context) {
		this.context = context;
		EventBus.getInstance().register(this);
		loadFromDb();
	}

	/**
	 * The context is used only on the first call; later calls ignore their argument and return the
	 * existing instance.
	 */
	public static synchronized AppInfoManager getInstance(Context context) {
		if (instance == null) {
			instance = new AppInfoManager(context);
		}
		return instance;
	}

	private void loadFromDb() {
		loadInstalledApps();
		// Only rows in these states are read, and of those only entries whose file is still on
		// disk become downloaded apps.
		List<AppInfo> appInfos = AppInfoDb.getInstance(this.context)
				.findAppInfo(
						"state IN (?,?,?,?) ",
						new String[] { "0", "127", "123", "132" },
						AppInfo.class);
		if (appInfos != null && appInfos.size() > 0) {
			for (AppInfo appInfo : appInfos) {
				File file = new File(appInfo.filePath);
				if (file.exists()) {
					downloadedApps.add(appInfo);
				}
			}
		}
	}

	public List<AppInfo> getSystemApps() {
		// Reloads the installed packages only while the system list is still empty.
		if (systemApps.size() <= 0) {
			loadInstalledApps();
		}
		return systemApps;
	}

	private void loadInstalledApps() {
		List<PackageInfo> packageInfos = context.getPackageManager()
				.getInstalledPackages(0);
		for (int i = 0; i < packageInfos.size(); i++) {
			PackageInfo packageInfo = packageInfos.get(i);
			AppInfo appInfo = new AppInfo();
			// A failure on one package skips that package and the loop continues with the next.
			try {
				appInfo.title = packageInfo.applicationInfo.loadLabel(
						context.getPackageManager()).toString();
				appInfo.packageName = packageInfo.packageName;
				appInfo.versionName = packageInfo.versionName;
				appInfo.versionCode = packageInfo.versionCode;

				// A clear FLAG_SYSTEM bit means a user-installed app.
				if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
					userApps.add(appInfo);
				} else {
					systemApps.add(appInfo);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void requestAppDetails(String[] appIds, PushCallback callback) {
		// Null or empty ids fail at once with code 500 and nothing is posted.
		if (appIds == null || appIds.length <= 0) {
			if (callback != null) {
				callback.onRequestFailed(500, "参数错误");
			}
			return;
		}
		JSONArray jsonArray = new JSONArray();
		for (String appId : appIds) {
			jsonArray.put(appId);
		}
		Map<String, Object> params = new HashMap<>();
		params.put("appId", jsonArray);
		// The url, params and callback become args[0], args[1] and args[2] of onRequestAppInfo.
		EventBus.getInstance().post(
				"requestAppInfo", false,
				"https://push.example:8089/imSdk/restfulApi/appDetail", params, callback);
	}

	@Subscribe(eventName = "requestAppInfo")
	private void onRequestAppInfo(Object... args) {
		String reqUrl = (String) args[0];
		Map<String, Object> params = (Map<String, Object>) args[1];
		PushCallback callback = (PushCallback) args[2];
		HttpHelper.ResponseObj responseObj = HttpHelper.post(reqUrl, params);
		// Only a 200 response is parsed; any other code is passed on to the error event unchanged.
		if (responseObj.code == 200) {
			try {
				JSONObject jsonObject = new JSONObject(responseObj.result);
				// A missing "appDetailList" key gives an empty string here rather than an
				// exception.
				String strAppDetails = jsonObject.optString("appDetailList");
				List<AppInfo> appInfos = JSON.parseArray(strAppDetails, AppInfo.class);
				EventBus.getInstance().post(
						"sendSuccessResult", true, responseObj.code, appInfos, callback);
			} catch (JSONException e) {
				e.printStackTrace();
				EventBus.getInstance().post(
						"sendErrorResult", true, responseObj.code, "解析错误", callback);
			}
		} else {
			EventBus.getInstance().post(
					"sendErrorResult", true, responseObj.code, "网络错误", callback);
		}
	}

	@Subscribe(eventName = "sendSuccessResult")
	private void onSendSuccessResult(Object... args) {
		int code = (int) args[0];
		Object result = args[1];
		PushCallback callback = (PushCallback) args[2];
		// The callback is used without a null check, so this path needs a non-null callback.
		callback.onRequestSucceeded(code, result);
	}

	@Subscribe(eventName = "sendErrorResult")
	private void onSendErrorResult(Object... args) {
		int code = (int) args[0];
		String msg = (String) args[1];
		PushCallback callback = (PushCallback) args[2];
		callback.onRequestFailed(code, msg);
	}

	public void markAppStates(List<AppInfo> appInfos, int pushId) {
		List<AppInfo> copy = new ArrayList<>();
		copy.addAll(appInfos);
		// The copy holds the same AppInfo objects, so the state and filePath written here change
		// the caller's list.
		for (AppInfo newApp : copy) {
			if (downloadedApps.contains(newApp)
					|| pendingApps.contains(newApp)) {
				// Membership uses AppInfo.equals, but the copied values come from the first entry
				// whose appId matches.
				AppInfo tracked = findByAppId(newApp.appId);
				if (tracked != null) {
					newApp.state = tracked.state;
					newApp.filePath = tracked.filePath;
				}
			}
		}
		for (AppInfo userApp : userApps) {
			for (AppInfo appInfo : appInfos) {
				appInfo.pushId = pushId;
				if (userApp.packageName.equals(appInfo.packageName)) {
					// 124: installed version is older, 130: already installed
					if (userApp.versionCode < appInfo.versionCode) {
						appInfo.state = 124;
					} else {
						appInfo.state = 130;
					}
				}
			}
		}
	}

	/**
	 * Downloaded apps are searched before pending ones and the first match wins; appId must be
	 * non-null.
	 */
	private AppInfo findByAppId(String appId) {
		for (AppInfo appInfo : downloadedApps) {
			if (appId.equals(appInfo.appId))
				return appInfo;
		}
		for (AppInfo appInfo : pendingApps) {
			if (appId.equals(appInfo.appId))
				return appInfo;
		}
		return null;
	}

	public AppInfo findByPackageName(String pkgName) {
		for (AppInfo appInfo : downloadedApps) {
			if (pkgName.equals(appInfo.packageName)) {
				return appInfo;
			}
		}
		for (AppInfo appInfo : pendingApps) {
			if (pkgName.equals(appInfo.packageName)) {
				return appInfo;
			}
		}
		return null;
	}

	public void notifyStateChanged(AppInfo ap) {
		// Listeners are called in the order they were added.
		if (listeners.size() > 0) {
			for (AppStateListener listener : listeners) {
				listener.onStateChanged(ap);
			}
		}
	}

	public void addListener(AppStateListener l) {
		// A listener already in the list is not added twice.
		if (!listeners.contains(l)) {
			listeners.add(l);
		}
	}

	public void removeListener(AppStateListener l) {
		if (listeners.contains(l)) {
			listeners.remove(l);
		}
	}

	/**
	 * Returns the live list, so changes by the caller affect notifications.
	 */
	public List<AppStateListener> getListeners() {
		return listeners;
	}

	public void removePending(AppInfo appInfo) {
		// Every element equal to appInfo is removed, not just the first.
		Iterator<AppInfo> iterator = getPendingApps().iterator();
		while (iterator.hasNext()) {
			AppInfo next = iterator.next();
			if (next.equals(appInfo)) {
				iterator.remove();
			}
		}
	}

	/**
	 * Returns false and leaves the list unchanged when an equal entry is already pending.
	 */
	public boolean addPending(AppInfo appInfo) {
		if (getPendingApps().contains(appInfo)) {
			return false;
		}
		if (getPendingApps().contains(appInfo)) {
			return false;
		}
		getPendingApps().add(appInfo);
		return true;
	}

	/**
	 * Returns the first entry with this taskId, or null when none matches.
	 */
	public AppInfo findByTaskId(List<AppInfo> appInfos, long taskId) {
		AppInfo appInfo = null;
		for (AppInfo ei : appInfos) {
			if (ei.taskId == taskId) {
				appInfo = ei;
				break;
			}
		}
		return appInfo;
	}

	public List<AppInfo> getPendingApps() {
		return pendingApps;
	}

	public List<AppInfo> getDownloadedApps() {
		return downloadedApps;
	}

	public void addDownloadedApp(AppInfo ai) {
		this.downloadedApps.add(ai);
	}

	public void putAppInfo(AppInfo appInfo) {
		appInfoMap.put(appInfo.appId, appInfo);
	}

	public void putAppInfos(List<AppInfo> appInfos) {
		for (AppInfo app : appInfos) {
			putAppInfo(app);
		}
	}

	/**
	 * Scans the map entries in turn and returns null when no key equals appId.
	 */
	public AppInfo getAppInfo(String appId) {
		AppInfo appInfo = null;
		Iterator<Map.Entry<String, AppInfo>> iterator = appInfoMap.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<String, AppInfo> item = iterator.next();
			if (item.getKey().equals(appId)) {
				appInfo = item.getValue();
				break;
			}
		}
		return appInfo;
	}
}
