/*
 * Delivers MESSAGE_APP_INFO updates to AppListActivity.refreshItem on the handler's looper. It
 * drops them while the adapter is still null, because there are no rows to refresh before the data
 * loads.
 */
package com.drararia.push.activity;

import android.os.Handler;
import android.os.Message;

import com.drararia.push.bean.AppInfo;

class AppListHandler extends Handler {
	final AppListActivity activity;

	AppListHandler(AppListActivity activity) {
		this.activity = activity;
	}
	
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
        case AppListActivity.MESSAGE_APP_INFO:
        	if (activity.adapter != null) {
        		AppInfo info = (AppInfo) msg.obj;
        		activity.refreshItem(info);
        	}
            break;
        }
    }
};
