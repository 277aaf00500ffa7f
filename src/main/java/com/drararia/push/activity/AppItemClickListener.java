/*
 * Opens a new AppDetailActivity for a tapped recommended item. The view tag indexes
 * recommendViews, the item's AppInfo is stored with the app manager, and its appId is passed under
 * "dataa1", the same string as BaseActivity.KEY_APP_IDS.
 */
package com.drararia.push.activity;

import android.content.Intent;
import android.view.View;

import com.drararia.push.bean.AppInfo;

class AppItemClickListener implements View.OnClickListener{
	final AppDetailActivity activity;

	AppItemClickListener(AppDetailActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		Object tag = v.getTag();
		if (tag != null) {
			int position = (Integer) tag;
			AppDetailActivity.AppItemHolder holder = activity.recommendViews.get(position);
			AppInfo info = holder.info;
			// mark
			activity.appManager.putAppInfo(info);
			Intent intent = new Intent(activity, AppDetailActivity.class);
			intent.putExtra("dataa1", info.appId);
			activity.startActivity(intent);
		}
	}
}
