package com.drararia.push.activity;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * Only a completed load is used, and it replaces the backdrop. Start, failure and cancel leave the
 * backdrop unchanged.
 */
class ImageLoadListener implements ImageLoadingListener {
	final AppDetailActivity activity;

	ImageLoadListener(AppDetailActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onLoadingStarted(String paramString, View paramView) {
		
	}

	@Override
	public void onLoadingFailed(String paramString, View paramView,
			FailReason paramFailReason) {
		
	}

	@Override
	public void onLoadingComplete(String paramString, View paramView,
			Bitmap paramBitmap) {
		// A completed load with no bitmap keeps the current backdrop.
		if (paramBitmap != null) {
			activity.backdropView.setImageBitmap(paramBitmap);
		}
	}

	@Override
	public void onLoadingCancelled(String paramString, View paramView) {
		
	}
	
};
