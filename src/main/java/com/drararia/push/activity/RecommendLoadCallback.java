/*
 * Handles the recommended-apps request for AppDetailActivity. A non-empty list has its states
 * marked by the app manager, is stored as the current appInfo's recommendList, and then
 * showRecommends runs. Handling errors and failed requests both show a short "failed to get
 * recommendations" toast.
 */
package com.drararia.push.activity;

import android.widget.Toast;

import com.drararia.push.app.PushCallback;
import com.drararia.push.bean.AppInfo;
import com.drararia.push.util.LogUtil;

import java.util.List;

class RecommendLoadCallback implements PushCallback {
	final AppDetailActivity activity;

	RecommendLoadCallback(AppDetailActivity activity) {
		this.activity = activity;
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public void onRequestSucceeded(int code, Object response) {
		try {
			List<AppInfo> appInfoList = (List<AppInfo>)response;
			if (appInfoList != null && appInfoList.size() > 0) {
				// save
				activity.appManager.markAppStates(appInfoList, activity.position);
				// Needs activity.appInfo to be loaded already; if it is null, the exception is
				// caught and the toast shows.
				activity.appInfo.recommendList = appInfoList;
				activity.showRecommends();
			}
		} catch (Exception e) {
			LogUtil.info(e.getLocalizedMessage(), e);
			Toast.makeText(activity.getApplicationContext(), "获取推荐失败", Toast.LENGTH_SHORT).show(); 
		}
		LogUtil.info(response.toString());
	}

	@Override
	public void onRequestFailed( int code, String message ) {
		Toast.makeText(activity.getApplicationContext(), "获取推荐失败", Toast.LENGTH_SHORT).show(); 
		// Still draws the recommendation section, using whatever list appInfo already holds.
		activity.showRecommends();
	}
}
