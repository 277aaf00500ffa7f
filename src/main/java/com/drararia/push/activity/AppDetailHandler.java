/*
 * Passes MSG_UPDATE_UI messages that carry an AppInfo to AppDetailActivity's download-UI update on
 * this handler's looper thread. Other message codes are ignored.
 */
package com.drararia.push.activity;

import android.os.Handler;
import android.os.Message;

import com.drararia.push.bean.AppInfo;

class AppDetailHandler extends Handler {
	final AppDetailActivity activity;

	AppDetailHandler(AppDetailActivity activity) {
		this.activity = activity;
	}
	
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
        case AppDetailActivity.MSG_UPDATE_UI:
            AppDetailActivity.callUpdateDownloadUI(activity, (AppInfo) msg.obj);
            break;
        }
    }
};
