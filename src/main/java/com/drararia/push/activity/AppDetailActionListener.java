/*
 * Handles taps on recommended-app buttons in the detail screen. The view's tag is an index into
 * the activity's recommendViews, and the state code of that item's AppInfo picks the action: start
 * a download, open the app by package name, or install the file at filePath.
 */
package com.drararia.push.activity;

import android.view.View;

import com.drararia.push.bean.AppInfo;
import com.drararia.push.util.IntentLauncher;

class AppDetailActionListener implements View.OnClickListener {
	final AppDetailActivity activity;

	AppDetailActionListener(AppDetailActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		Object tag = v.getTag();
		// Views without a tag are ignored, and state codes other than the five checked below do
		// nothing.
		if (tag != null) {
			int position = (Integer) tag;
			AppDetailActivity.AppItemHolder holder = activity.recommendViews.get(position);
			AppInfo appInfo = holder.info;
			if (appInfo.state == 126 || appInfo.state == 124 ||
					appInfo.state == 128) {
				AppDetailActivity.callStartDownload(activity, appInfo);
			} else if (appInfo.state == 130) {
				// launch
				IntentLauncher.openApp(activity.getApplicationContext(), appInfo.packageName);
			} else if (appInfo.state == 127) {
				IntentLauncher.installApk(activity.getApplicationContext(), appInfo.filePath);
			}
		}
	}
};
