/*
 * Opens the detail screen for a tapped row. The full AppInfo is first stored in AppInfoManager.
 * Only its appId and pushId travel in the intent, under the keys "dataa1" and "data3".
 */
package com.drararia.push.adapter;

import android.content.Intent;
import android.view.View;

import com.drararia.push.activity.AppDetailActivity;
import com.drararia.push.app.AppInfoManager;
import com.drararia.push.bean.AppInfo;

class AppItemClickListener implements View.OnClickListener {

    final AppListAdapter adapter;

    AppItemClickListener(AppListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View view) {
        int position = (Integer) view.getTag();
        AppInfo appInfo = adapter.items.get(position);
        AppInfoManager.getInstance(
                adapter.context).putAppInfo(appInfo);
        Intent intent = new Intent(adapter.context, AppDetailActivity.class);
        intent.putExtra("dataa1", appInfo.appId);
        intent.putExtra("data3", appInfo.pushId);
        adapter.context.startActivity(intent);
    }
}
