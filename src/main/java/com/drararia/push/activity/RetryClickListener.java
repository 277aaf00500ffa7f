/*
 * Handles taps on the error page's retry area. The tap acts only when the network is reachable and
 * the page was built as retryable. It then swaps the error container for the loading view and
 * calls the activity's onRetry; otherwise it does nothing.
 */
package com.drararia.push.activity;

import android.view.View;

import com.drararia.push.util.DeviceInfo;

class RetryClickListener implements View.OnClickListener {
	final BaseActivity activity;
	final boolean retryable;

	RetryClickListener(BaseActivity activity, boolean retryable) {
		this.activity = activity;
		this.retryable = retryable;
	}
	
	@Override
	public void onClick(View v) {
		if (DeviceInfo.isNetworkAvailable(activity.getApplicationContext()) && retryable) {
			// The error container is hidden only when a loading view exists, so the error page
			// never disappears without something replacing it.
			if (activity.loadingView != null) {
				activity.loadingView.setVisibility( View.VISIBLE );
				if (activity.errorContainer != null) {
					activity.errorContainer.setVisibility(View.GONE);
				}
			}
			// 重试
			activity.onRetry();
		}
		return;
	}
};
