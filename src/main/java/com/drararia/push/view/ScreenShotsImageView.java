/*
 * Image view that, on every touch event, asks the ViewPager set through setViewPager not to
 * intercept, so swipes starting on the image are not taken over by that pager.
 */
package com.drararia.push.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

public class ScreenShotsImageView extends ImageView{
    private ViewPager viewPager=null;

    public ScreenShotsImageView(Context context) {
        super(context);
    }

    public ScreenShotsImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScreenShotsImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 禁止外层 ViewPager 拦截触摸事件
        if(viewPager!=null) {
            viewPager.requestDisallowInterceptTouchEvent(true);
        }
        return super.onTouchEvent(event);
    }

    /**
     * Until a pager is set, touches are handled as in a plain ImageView.
     */
    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
    }
}
