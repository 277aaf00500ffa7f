/*
 * Handles the app-detail request for AppDetailActivity. A non-empty list has its states marked
 * through the app manager, its first element becomes the activity's appInfo, and onAppInfoLoaded
 * runs. A failed request shows the retryable network error page.
 */
package com.drararia.push.activity;

import com.drararia.push.R;
import com.drararia.push.app.PushCallback;
import com.drararia.push.bean.AppInfo;
import com.drararia.push.util.LogUtil;

import java.util.List;

class AppDetailDataCallback implements PushCallback {
	final AppDetailActivity activity;

	AppDetailDataCallback(AppDetailActivity activity) {
		this.activity = activity;
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public void onRequestSucceeded(int code, Object response) {
		try {
			List<AppInfo> appInfoList = (List<AppInfo>)response;
			// A null or empty list does nothing and leaves the current view in place. A bad cast
			// or a downstream exception shows the non-retryable data error page.
			if (appInfoList != null && appInfoList.size() > 0) {
				// save
				activity.appManager.markAppStates(appInfoList, activity.position);
				activity.appInfo = appInfoList.get(0);
				activity.onAppInfoLoaded();
			}
		} catch (Exception e) {
			LogUtil.info(e.getLocalizedMessage(), e);
			activity.showError( R.drawable.empt, "数据异常", false );
		}
		// Logged whatever the outcome; String.valueOf turns a null response into "null" instead of
		// throwing.
		LogUtil.info(String.valueOf(response));
	}

	@Override
	public void onRequestFailed( int code, String message ) {
		activity.showNetworkError();
	}
}
