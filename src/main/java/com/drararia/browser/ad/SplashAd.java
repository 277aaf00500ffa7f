/*
 * Full-size splash ad view that fetches ad data, shows its image and reports the outcome to an
 * AdListener. Attaching registers it on the EventBus, posts the fetch to the bus's background
 * thread and starts a four-second timeout. When the reply carries an image address, the fetch
 * posts a display event to the main thread, which loads the bitmap through ImageLoadCallback.
 * Skip, click and detach each cancel the pending timeout.
 */
package com.drararia.browser.ad;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.drararia.analytics.http.HttpHelper;
import com.drararia.browser.R;
import com.drararia.browser.event.EventBus;
import com.drararia.browser.event.Subscribe;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.Collections;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashAd extends ViewGroup implements View.OnClickListener, AdContainer {
    ImageView adImage;

    /**
     * Null until a fetch returns status 200; listener callbacks may receive null.
     */
    AdInfo adInfo;

    AdListener listener;

    // 等待handler
    private Handler handler;

    // 等待任务
    Runnable timeoutTask;

    public SplashAd(Context context) {
        this(context, null);
    }

    public SplashAd(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SplashAd(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    /**
     * 收到广告之后发送显示广告的信息, EventBus
     */
    @Subscribe(eventName = "getAdImage")
    private void loadAd(Object... extras) {
        // Posted with isPostOnUiThread false, so this synchronous network call runs on the bus
        // executor thread.
        HttpHelper.ResponseObj responseObj = HttpHelper.post("http://ads.example:8089/sdk/adRestfulApi/newWebAd", Collections.EMPTY_MAP);

        // Any non-200 status leaves adInfo as it was and shows nothing.
        if (responseObj.code != 200) {
            return;
        }
        adInfo = new AdInfo();

        try {
            Log.e("responseObj.result", responseObj.result);
            JSONObject result = new JSONObject(responseObj.result);
            // optString yields an empty string for missing keys, so absent fields never become
            // null.
            adInfo.imageUrl = result.optString("imageUrl");
            adInfo.webUrl = result.optString("webUrl");

            if (!TextUtils.isEmpty(adInfo.imageUrl)) {
                // The display event goes to the main thread since it touches views; showAd reads
                // the adInfo field rather than this extra.
                EventBus.getInstance().post("showAd", true, adInfo);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示广告图片
     */
    @Subscribe(eventName = "showAd")
    private void showAd(Object... extras) {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.NONE)       // 图片不需要做缩放处理
                .resetViewBeforeLoading(true)               // is called prior to starting load
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        ImageLoader.getInstance().loadImage(adInfo.imageUrl, options, new ImageLoadCallback(this));
    }

    public void setAdListenner(AdListener listener) {
        this.listener = listener;
    }

    /**
     * 初始化ImageView
     */
    private void initViews(Context context) {
        // Inflating into this ViewGroup adds the layout's views as its children.
        inflate(context, R.layout.ad_splash, this);
        findViewById(R.id.bt_ad_jump).setOnClickListener(this);

        adImage = (ImageView) findViewById(R.id.fl_ad_splash_bg);
        adImage.setOnClickListener(this);

        // The no-argument Handler binds to the constructing thread's Looper, normally the main
        // thread, where the timeout task will run.
        handler = new Handler();
        timeoutTask = new SplashTimeoutTask(this);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Children must be measured before onLayout reads their measured sizes.
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration has to precede the post below, because post only reaches objects already
        // registered.
        EventBus.getInstance().register(this);

        // Ad request
        EventBus.getInstance().post("getAdImage", false);
        // 等待图片, 等待超过4秒, 那么就直接跳过, 不显示广告
        handler.postDelayed(timeoutTask, 4 * 1000);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        handler.removeCallbacks(timeoutTask);
        EventBus.getInstance().unregister(this);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // 子View按测量的宽高布局
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Every child is pinned to the top-left corner at its measured size.
            child.layout(0, 0, child.getMeasuredWidth(), child.getMeasuredHeight());
        }
    }

    /**
     * 点击事件
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fl_ad_splash_bg:
                clickAd();
                break;
            case R.id.bt_ad_jump:
                skipAd();
                break;
        }
    }

    public void skipAd() {
        // 跳过广告
        handler.removeCallbacks(timeoutTask);
        // Hides the ad even if its image never loaded.
        setVisibility(GONE);
        if (listener != null) {
            listener.onAdSkipped(adInfo);
        }
    }

    public void clickAd() {
        // A click leaves the ad visible and only cancels the timeout before notifying the
        // listener.
        handler.removeCallbacks(timeoutTask);
        if (listener != null) {
            listener.onAdClicked(adInfo);
        }
    }
}
