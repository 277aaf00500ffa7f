/*
 * Splash-screen ad container that inflates its own layout into itself and routes clicks from the
 * skip button and the background to an AdListener. Skipping hides the view and then notifies the
 * listener, while clicking only notifies it. Every child is laid out at the top-left at its
 * measured size, so children overlap.
 */
package com.velmerix.adview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.drararia.push.R;
import com.velmerix.data.AdData;

/**
 * 开屏页广告
 */
public class SplashAd extends ViewGroup implements View.OnClickListener,AdMarker {
    private AdData adData;
    private AdListener listener;

    public SplashAd(Context context) {
        super(context);
        // Each constructor inflates the layout at once, so the skip and background ids must exist
        // in it or registering their click handlers fails.
        initView(context);
    }

    public SplashAd(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public SplashAd(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    //注册控件监听器
    public void setAdListenner(AdListener listenner){
        this.listener = listenner;
    }
    //初始化控件
    private void initView(Context context){
        // Passing this as the root attaches the inflated views as children of this container.
        inflate(context, R.layout.ad_splash, this);
        //注册跳过监听
        findViewById(R.id.bt_ad_jump).setOnClickListener(this);
        //注册点击监听
        findViewById(R.id.fl_ad_splash_bg).setOnClickListener(this);
    }
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChildren(widthMeasureSpec,heightMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for(int index=0;index<getChildCount();index++){
            View view = getChildAt(index);
            // Children are not offset from one another, so later children draw over earlier ones.
            view.layout(0,0,view.getMeasuredWidth(),view.getMeasuredHeight());
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.bt_ad_jump) {
            skipAd();
        } else if (id == R.id.fl_ad_splash_bg) {
            clickAd();
        }
    }

    //当用户选择跳过
    public void skipAd(){
        // Hidden before the callback, so a listener finds the view already GONE.
        setVisibility(GONE);
        if(listener!=null) listener.onAdSkip(adData);
    }
    //当用户点击广告资源
    public void clickAd(){
        // Clicking leaves the view visible; the listener decides what happens next.
        if(listener!=null) listener.onAdClick(adData);
    }
}
