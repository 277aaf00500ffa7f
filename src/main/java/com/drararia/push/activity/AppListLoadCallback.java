/*
 * Receives the result of the app-list request and updates the owning AppListActivity. Both
 * outcomes hide the loading indicator first. A failure shows the network error. A success either
 * installs the list in the activity's adapter or shows an error placeholder.
 */
package com.drararia.push.activity;

import com.drararia.push.R;
import com.drararia.push.app.PushCallback;
import com.drararia.push.bean.AppInfo;
import com.drararia.push.util.LogUtil;

import java.util.List;

class AppListLoadCallback implements PushCallback {

    final AppListActivity activity;

    AppListLoadCallback(AppListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRequestFailed(int errCode, String message) {
        activity.showLoading(false);
        activity.showNetworkError();
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onRequestSucceeded(int code, Object data) {
        try {
            activity.showLoading(false);
            // The cast checks only for List, not the element type. A payload that is not a list
            // throws here and falls to the catch, which shows the data-error message.
            List<AppInfo> appList = (List<AppInfo>) data;
            if (null != appList && appList.size() > 0) {
                // The manager gets the list before appInfos is replaced and the adapter is
                // rebuilt.
                activity.appManager.markAppStates(appList, activity.position);
                activity.appInfos = appList;
                activity.setupAdapter();
            } else {
                activity.showError(R.drawable.empt, "没有数据", false);
            }
        } catch (Exception e) {
            LogUtil.info(e.getLocalizedMessage(), e);
            activity.showError(R.drawable.empt, "数据异常", false);
        }
        // Runs after either branch, so the raw payload is logged even when reading it failed.
        LogUtil.info(String.valueOf(data));
    }
}
