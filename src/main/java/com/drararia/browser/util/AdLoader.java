/*
 * Places an ad view from the ad SDK into the given container, replacing whatever the container
 * held. The SDK manager is first set up with the application context.
 */
package com.drararia.browser.util;

import android.app.Activity;
import android.util.Log;
import android.view.ViewGroup;

import com.velmerix.adview.SplashAd;
import com.velmerix.manager.AdManager;

/**
 * 在浏览器的广告位中显示广告SDK的广告控件
 */
public class AdLoader {
    private static final String TAG = "AdLoader";

    public static void showAd(Activity activity, String placementId, ViewGroup container) {
        // 广告SDK只保留第一次传入的context, 用application context避免持有Activity
        AdManager.getInstance(activity.getApplicationContext());
        // placementId is only logged; the ad view is created without it.
        Log.i(TAG, "show ad for placement " + placementId);
        SplashAd adView = new SplashAd(activity);
        // 广告位是否显示由浏览器决定 (showAdFlag, 全屏时隐藏)
        container.removeAllViews();
        // The view fills the container's width and takes the height it needs.
        container.addView(adView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }
}
