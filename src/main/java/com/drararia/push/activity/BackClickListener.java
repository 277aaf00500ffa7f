/*
 * Finishes the owning AppListActivity when its back button is tapped.
 */
package com.drararia.push.activity;

import android.view.View;

class BackClickListener implements View.OnClickListener {
	final AppListActivity activity;

	BackClickListener(AppListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}

};
