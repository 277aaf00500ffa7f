/*
 * Horizontal scroller that arbitrates touch gestures with an optional enclosing ViewPager and
 * vertical ScrollView, both supplied through setParentViews. Within 200 ms of a finger going down,
 * each move decides whether the ScrollView may intercept, while the ViewPager is always told not
 * to. If neither parent was supplied, touches behave as in a plain HorizontalScrollView.
 */
package com.drararia.push.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;

public class ScreenShotHorizontalScrollView extends HorizontalScrollView {
    private ViewPager viewPager;
    private ScrollView parentScrollView;
	/* 在 ScrollView 里面如果上下滑动,则上下滑动的事件不能被 HorizontalScrollView 拦截，
     * 如果在 ScrollView 里面的 HorizontalScrollView 左右滑动.则右 HorizontalScrollView 处理拦截，
     * ScrollView 不进行处理; 如果在 ViewPager 里面的 ScrollView,则 ScrollView 上下滑动由自己处理，
     * 而其所在的 ViewPager 左右滑动应该由 ViewPager 自己处理 */

    public ScreenShotHorizontalScrollView(Context context) {
        super(context);
    }

    public ScreenShotHorizontalScrollView(Context context,
                                          AttributeSet attrs){
        super(context,attrs);
    }

    public ScreenShotHorizontalScrollView(Context context, AttributeSet attrs,
                                          int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Time and y position of the most recent ACTION_DOWN, which the move handling measures
     * against.
     */
    private long lastDownTime = 0;
    private float lastDownY = 0.0f;
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastDownTime = System.currentTimeMillis();
                lastDownY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Moves later than 200 ms after the down change nothing, so the parents keep
                // whatever state was requested last.
                if (System.currentTimeMillis() - lastDownTime <= 200) {
                    // A vertical travel above 30 px counts as a vertical swipe: the ScrollView may
                    // take it, but the ViewPager stays blocked.
                    if (Math.abs(ev.getY() - lastDownY) > 30) {
                        if(viewPager !=null){
                            viewPager.requestDisallowInterceptTouchEvent(true);
                        }

                        if (parentScrollView != null) {
                            parentScrollView.requestDisallowInterceptTouchEvent(false);
                        }
                    } else {
                        if (viewPager != null) {
                            viewPager.requestDisallowInterceptTouchEvent(true);
                        }

                        if (parentScrollView != null) {
                            parentScrollView.requestDisallowInterceptTouchEvent(true);
                        }
                    }
                }
                break;
            default:
                break;
        }
        // The event always reaches the base class, so horizontal scrolling works whatever the
        // parents were told.
        return super.onTouchEvent(ev);
    }
    /**
     * Either argument may be null; that parent is then simply skipped.
     */
    public  void setParentViews(ViewPager viewPager, ScrollView parentScrollView){
        this.viewPager=viewPager;
        this.parentScrollView=parentScrollView;
    }
}
