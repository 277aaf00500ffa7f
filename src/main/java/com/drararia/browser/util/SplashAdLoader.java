/*
 * Adds the app's own splash ad view, filling the container, to the splash screen. Its listener
 * routes events back to SplashActivity: a skip or a timeout calls enterMainIfReady, and a click
 * opens the ad's webUrl in the ad browser.
 */
package com.drararia.browser.util;

import android.view.View;
import android.view.ViewGroup;

import com.drararia.browser.SplashActivity;
import com.drararia.browser.ad.AdInfo;
import com.drararia.browser.ad.AdListener;
import com.drararia.browser.ad.SplashAd;

/**
 * 开屏广告关闭时, 在启动页中显示应用自己的开屏广告(从广告服务器获取, 4秒超时)
 */
public class SplashAdLoader {

    public static void loadSplashAd(SplashActivity activity, String placeId, ViewGroup container) {
        SplashAd splashAd = new SplashAd(activity);
        // 图片加载完成后才显示广告
        splashAd.setVisibility(View.INVISIBLE);
        splashAd.setAdListenner(new SplashAdListener(activity));
        // MATCH_PARENT in both directions makes the ad cover the whole container.
        container.addView(splashAd, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * 跳过或超时进入浏览器, 点击打开广告页面
     */
    static class SplashAdListener implements AdListener {
        final SplashActivity activity;

        SplashAdListener(SplashActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onAdSkipped(AdInfo adSource) {
            // Skip and timeout take the same path, so the splash screen is left the same way
            // whether or not the user acted.
            activity.enterMainIfReady();
        }

        @Override
        public void onAdClicked(AdInfo adSource) {
            // The click only opens the ad page; leaving the splash screen is up to openAdBrowser.
            activity.openAdBrowser(adSource.webUrl);
        }

        @Override
        public void onAdTimeout(AdInfo adSource) {
            activity.enterMainIfReady();
        }
    }
}
