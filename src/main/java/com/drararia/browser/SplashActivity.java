/*
 * Runs the launch screen: it shows the stored start-page image, posts the app id to a remote
 * config endpoint, resets stored defaults on first run or after an app version change, and then
 * picks a full-screen ad with a countdown, the plain start page with a countdown, or an ad-slot
 * load. Preferences link the steps: parseDynamicInfo writes the keys that showAdOrStartPage and
 * the start-page image read. The flags readyToEnterMain, countingDown and resumed, and the
 * countdownSeconds value, are fields that the handler and callbacks built with this activity can
 * reach.
 */
package com.drararia.browser;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.drararia.analytics.Analytics;
import com.drararia.analytics.diagnostics.AppMetaData;
import com.drararia.browser.util.AdAvailabilityChecker;
import com.drararia.browser.util.PrefsConfig;
import com.drararia.browser.app.BrowserApp;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class SplashActivity extends AppCompatActivity {
    /**
     * Whether the main activity may be entered now.
     */
    public boolean readyToEnterMain;
    //change dynamic info url with the new url if neeed.
    private final String dynamicInfoUrl = "https://www.dynamic-info.example/restfulApi/getDynamicInfo";
    Context appContext = BrowserApp.getAppContext();
    /**
     * Set true whenever showAdOrStartPage starts a countdown, and cleared by either click handler
     * after it has opened the next screen.
     */
    boolean countingDown = true;
    boolean adShown = false;
    /**
     * Whether the user clicked the ad.
     */
    boolean adClicked = false;
    /**
     * Countdown time in seconds.
     */
    int countdownSeconds = 1;
    /**
     * Ad picture url from the dynamic info.
     */
    private static String adImageUrl = "";
    public boolean resumed = false;
    /**
     * Built with a reference to this activity; showAdOrStartPage posts message -1 to it one second
     * after choosing the splash mode.
     */
    public Handler countdownHandler = new SplashCountdownHandler(this);
    TextView skipTextView;
    ImageView startPageImageView;
    ImageView adImageView;
    LinearLayout skipLayout;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        adImageView = (ImageView) findViewById(R.id.imageView);
        startPageImageView = (ImageView) findViewById(R.id.startPageImageView);
        skipLayout = (LinearLayout) findViewById(R.id.layout_skip);
        skipTextView=(TextView)findViewById(R.id.tv_second);
        //显示启动页图片
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
                .cacheOnDisk(
                        true)
                .bitmapConfig(
                        Bitmap.Config.RGB_565)
                .build();
        // Reads the image URL stored by an earlier parseDynamicInfo run; on a first launch this is
        // the empty default written by resetDefaultSettings.
        ImageLoader.getInstance().displayImage(PrefsConfig.getMappedString(appContext, "startPageImageURL", ""), startPageImageView, defaultOptions);
        Analytics.reportActivityStart(this);
        String appVersionName = "";
        String storedVersionName = PrefsConfig.getMappedString(appContext, "version", "");
        // The "show" flag defaults to false, so a launch with no stored value takes the reset
        // branch below.
        boolean firstInit = PrefsConfig.getMappedBoolean(appContext, "show",
                false);

        try {
            appVersionName = this.getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // The config request is sent before the reset below, so it goes out on every launch
        // whether or not defaults are rewritten.
        requestDynamicInfo();
        // If the package lookup fails, appVersionName stays empty and only a missing "show" flag
        // triggers the reset; otherwise a stored "1.0" against an installed "1.1" also resets.
        if (!firstInit || (!appVersionName.equals("") && !appVersionName.equals(storedVersionName))) {
            //reset default settings, the display count and the stored version.
            resetDefaultSettings();
            // Zeroing displaytimes restarts the ad showing count against AdDisplayCount.
            PrefsConfig.putMappedInt(appContext, "displaytimes", 0);
            PrefsConfig.putMappedBoolean(appContext, "show", true);
            PrefsConfig.putMappedString(appContext, "version", appVersionName);
        }
        showAdOrStartPage();
    }

    private void showAdOrStartPage() {
        if (PrefsConfig.getMappedBoolean(appContext, "AdEnable",
                false)) {
            // The ad runs while displaytimes is at most AdDisplayCount - 1: with the default count
            // of 5, stored counts 0 to 4 show it and 5 falls back to the start page;
            // AdAvailabilityChecker must also return true.
            if (PrefsConfig
                    .getMappedInt(appContext, "displaytimes", 0) <= (PrefsConfig.getMappedInt(appContext, "AdDisplayCount", 5) - 1)
                    && AdAvailabilityChecker.isAvailable(appContext)) {
                startPageImageView.setVisibility(View.INVISIBLE);
                adShown = true;
                // The skip label and countdownSeconds both take AdDisplayTime, which defaults to 1
                // in these reads but is written as 3 by resetDefaultSettings and parseDynamicInfo.
                skipTextView.setText("跳过(" + PrefsConfig.getMappedInt(appContext, "AdDisplayTime", 1) + "S)");
                countdownSeconds = PrefsConfig.getMappedInt(appContext, "AdDisplayTime", 1);
                adImageView.setVisibility(View.VISIBLE);
                Glide.with(appContext).load(PrefsConfig.getMappedString(appContext, "AdImageURL", "")).listener(new SplashImageListener(this)).into(adImageView);
                countingDown = true;
                countdownSeconds = PrefsConfig.getMappedInt(appContext, "AdDisplayTime", 1);
                // Posts message -1 to countdownHandler after 1000 ms, the same start the no-ad
                // branch below uses.
                countdownHandler.sendMessageDelayed(countdownHandler.obtainMessage(-1), 1000);
            } else {
                // With ads enabled but the showing count used up or the checker refusing, the
                // start page is shown instead and the same one-second countdown message is posted.
                countdownSeconds = PrefsConfig.getMappedInt(appContext, "AdDisplayTime", 1);
                adImageView.setVisibility(View.GONE);
                skipLayout.setVisibility(View.GONE);
                startPageImageView.setVisibility(View.VISIBLE);
                countingDown = true;
                countdownHandler.sendMessageDelayed(countdownHandler.obtainMessage(-1), 1000);
            }
        } else {
            /**
             * 如果开屏广告关闭,只显示启动页,并加载广告位广告
             */
            startPageImageView.setVisibility(View.VISIBLE);
            adImageView.setVisibility(View.GONE);
            skipLayout.setVisibility(View.GONE);
            RelativeLayout ad_rl = (RelativeLayout) findViewById(R.id.adsRl);
            String adPlaceId = "YOUR_AD_PLACE_ID";
            // An empty or literal "null" place id skips the ad slot and schedules DelayedStartTask
            // after 3000 ms; otherwise SplashAdLoader fills the adsRl layout.
            if (TextUtils.isEmpty(adPlaceId) || "null".equals(adPlaceId)) {
                // 如果adPlaceId为空，则不展示广告
                new Handler().postDelayed(new DelayedStartTask(this), 3000);
                return;
            }
            com.drararia.browser.util.SplashAdLoader.loadSplashAd(this, adPlaceId, ad_rl);
        }
    }

    /**
     * Writes the defaults for first run and after an app version change; splash ads are disabled
     * and updataVersion goes to -1, so the next parseDynamicInfo that reads any other publishTime
     * overwrites these values.
     */
    private void resetDefaultSettings() {
        PrefsConfig.putMappedBoolean(appContext, "showNavicationBar", true);
        PrefsConfig.putMappedBoolean(appContext, "showProgressBar", true);
        PrefsConfig.putMappedInt(appContext, "loadProgressStyle", 1);
        // The keys for location and cache clearing include a trailing space, matching the keys
        // parseDynamicInfo writes.
        PrefsConfig.putMappedBoolean(appContext, "locationEnable ", false);
        PrefsConfig.putMappedBoolean(appContext, "cleanCacheEnable ", false);
        PrefsConfig.putMappedInt(appContext, "splashTime", 3);
        PrefsConfig.putMappedBoolean(appContext, "refresh", true);
        PrefsConfig.putMappedBoolean(appContext, "AdEnable", false);
        PrefsConfig.putMappedInt(appContext, "AdDisplayTime", 3);
        PrefsConfig.putMappedString(appContext, "AdImageURL", "");
        PrefsConfig.putMappedInt(appContext, "AdDisplayCount", 5);
        PrefsConfig.putMappedString(appContext, "AdURL", "");
        PrefsConfig.putMappedString(appContext, "hostUrl", AppMetaData.getMetaData(this.getApplication(), "hostUrl"));
        PrefsConfig.putMappedString(appContext, "startPageImageURL", "");
        PrefsConfig.putMappedInt(appContext, "updataVersion", -1);
    }

    /**
     * Gets an update dynamic information JSON configuration file from the server.
     *
     */
    private void requestDynamicInfo() {
        // Sends the appoid value from AppMetaData as a body parameter, and the response goes to a
        // DynamicInfoCallback built with this activity.
        RequestParams params = new RequestParams(dynamicInfoUrl);
        String appOid = AppMetaData.getMetaData(this.getApplication(), "appoid");

        params.addBodyParameter("appoid", appOid);

        x.http().post(params, new DynamicInfoCallback(this));
    }

    /**
     * Parses the downloaded dynamic info and stores it when its version changed.
     *
     * @param dynamicInfoStr the downloaded JSON text
     */
    final void parseDynamicInfo(String dynamicInfoStr) {
        try {
            // Every field is read before anything is stored, so a missing key or wrong type throws
            // JSONException and leaves the preferences unchanged; only the static adImageUrl may
            // already hold the new value by then.
            JSONObject jObject = new JSONObject(dynamicInfoStr);
            //显示地址导航栏
            boolean showNavicationBar = jObject.getBoolean("showNavicationBar");
            //显示进度条
            boolean showProgressBar = jObject.getBoolean("showProgressBar");
            //进度条样式
            int loadProgressStyle = jObject.getInt("loadProgressStyle");
            //定位开启
            boolean locationEnable = jObject.getBoolean("locationEnable");
            //启动清除缓存
            boolean cleanCacheEnable = jObject.getBoolean("cleanCacheEnable");
            //启动图显示时间
            int splashTime = jObject.getInt("splashTime");
            //启动页是否刷新
            boolean refresh = jObject.getBoolean("refresh");
            //开屏广告开启
            boolean normalAd = jObject.getBoolean("normalAd");
            //开屏广告图片
            adImageUrl = jObject.getString("adImageURL");
            //开屏广告展示次数
            int adDisplayCount = jObject.getInt("adDisplayCount");
            //开屏广告跳转链接
            String adUrl = jObject.getString("adURL");
            //hostUrl
            String hostUrl = jObject.getString("hostUrl");
            //启动页图片
            String welcomeImage = jObject.getString("welcomImage");
            //配置版本号
            int publishTime = jObject.getInt("publishTime");
            // When ads are enabled and the ad image URL changed, displaytimes goes back to 0 so
            // the new image gets a full AdDisplayCount of showings; this runs before the store
            // below, so it compares against the previous URL.
            if (PrefsConfig.getMappedBoolean(appContext, "AdEnable",
                    false)) {
                if (!PrefsConfig.getMappedString(appContext, "AdImageURL",
                        "").equals(adImageUrl)) {
                    PrefsConfig.putMappedInt(appContext, "displaytimes", 0);
                }
            }
            // Stores the values only when publishTime differs from the stored updataVersion:
            // stored 7 and received 8 writes everything and saves 8, and a later response still
            // carrying 8 is ignored; AdDisplayTime is set to 3 rather than taken from the
            // response.
            if (PrefsConfig.getMappedInt(appContext, "updataVersion", -1) != publishTime) {
                //显示地址导航栏
                PrefsConfig.putMappedBoolean(appContext, "showNavicationBar", showNavicationBar);
                //显示进度条
                PrefsConfig.putMappedBoolean(appContext, "showProgressBar", showProgressBar);
                //进度条样式
                PrefsConfig.putMappedInt(appContext, "loadProgressStyle", loadProgressStyle);
                //定位开启
                PrefsConfig.putMappedBoolean(appContext, "locationEnable ", locationEnable);
                //启动清除缓存
                PrefsConfig.putMappedBoolean(appContext, "cleanCacheEnable ", cleanCacheEnable);
                //启动图显示时间
                PrefsConfig.putMappedInt(appContext, "splashTime", splashTime);
                //启动页是否刷新
                PrefsConfig.putMappedBoolean(appContext, "refresh", refresh);
                //开屏广告开启
                PrefsConfig.putMappedBoolean(appContext, "AdEnable", normalAd);
                //开屏广告显示时间
                PrefsConfig.putMappedInt(appContext, "AdDisplayTime", 3);
                //开屏广告图片
                PrefsConfig.putMappedString(appContext, "AdImageURL", adImageUrl);
                //开屏广告展示次数
                PrefsConfig.putMappedInt(appContext, "AdDisplayCount", adDisplayCount);
                //开屏广告跳转链接
                PrefsConfig.putMappedString(appContext, "AdURL", adUrl);
                //hostUrl
                PrefsConfig.putMappedString(appContext, "hostUrl", hostUrl);
                //启动页图片
                PrefsConfig.putMappedString(appContext, "startPageImageURL", welcomeImage);
                //更新版本号
                PrefsConfig.putMappedInt(appContext, "updataVersion", publishTime);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A call while the gate is not armed only arms it, and the next one opens BrowerseActivity and
     * finishes this activity; because onResume sets the flag, a call while resumed enters at once.
     */
    public void enterMainIfReady() {
        if (readyToEnterMain) {
            Intent intent = new Intent(this, BrowerseActivity.class);
            startActivity(intent);
            finish();
        } else {
            readyToEnterMain = true;
        }
    }

    /**
     * Opens the AdURL stored from the config, then clears countingDown and records that the ad was
     * followed.
     */
    public void iv_adOnClick(View view) {
        openAdBrowser(PrefsConfig.getMappedString(appContext, "AdURL", ""));

        adClicked = true;
        countingDown = false;
    }

    /**
     * Opens the browser at once and clears countingDown.
     */
    public void timeCountOnClick(View view) {
        openMainBrowser();
        countingDown = false;
    }

    /**
     * Passes url under BrowerseActivity.urlExtraKey and finishes this activity, so back does not
     * return to the splash screen.
     */
    public void openAdBrowser(String url) {
        Intent intent = new Intent(SplashActivity.this, AdBrowerseActivity.class);
        intent.putExtra(BrowerseActivity.urlExtraKey, url);
        startActivity(intent);
        finish();
    }

    public void openMainBrowser() {
        Intent intent = new Intent(SplashActivity.this, BrowerseActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen clears both flags, so after a pause enterMainIfReady needs two calls
        // unless onResume runs first.
        readyToEnterMain = false;
        resumed = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        readyToEnterMain = true;
        resumed = true;
    }
}
