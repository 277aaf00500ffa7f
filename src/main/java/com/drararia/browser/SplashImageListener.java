/*
 * Reacts to the Glide load of the splash ad image: on failure it swaps the ad image and skip area
 * for the static start page image, and on success it shows the skip area and counts the display.
 */
package com.drararia.browser;

import android.util.Log;
import android.view.View;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.drararia.browser.util.PrefsConfig;

/**
 * 加载启动页广告图的监听器
 */
class SplashImageListener implements RequestListener<String,GlideDrawable> {
    final SplashActivity activity;

   SplashImageListener(SplashActivity activity) {
        this.activity = activity;
    }
   
    @Override
    public boolean onException(Exception e, String model,
			Target<GlideDrawable> target,
			boolean isFirstResource) {
    	activity.adImageView.setVisibility(View.GONE);
        activity.skipLayout.setVisibility(View.GONE);
        activity.startPageImageView.setVisibility(View.VISIBLE);
        Log.i("----->", "onException");
		// Returning false in both callbacks leaves Glide to do its usual handling of the target.
		return false;
	}

	@Override
	public boolean onResourceReady(GlideDrawable resource, String model,
			Target<GlideDrawable> target,
			boolean isFromCache, boolean isFirstResource) {
		activity.skipLayout.setVisibility(View.VISIBLE);
        Log.i("----->", "onResourceReady");
        // Adds one to the persisted "displaytimes" count, which starts from 0 when absent.
        int adDisplayTimes = PrefsConfig.getMappedInt(activity.appContext, "displaytimes", 0) + 1;
        PrefsConfig.putMappedInt(activity.appContext, "displaytimes", adDisplayTimes);
        Log.i("----->", PrefsConfig.getMappedInt(activity.appContext, "displaytimes", 0) + "");
		return false;
	}

   
}
