/*
 * A SwipeRefreshLayout that stops claiming touches for pull-to-refresh while an assigned ViewGroup
 * is scrolled more than one pixel down, so that view can scroll back up itself.
 */
package com.drararia.browser.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

public class ScrollSwipeRefreshLayout extends SwipeRefreshLayout {
    private ViewGroup viewGroup;

    public ScrollSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollSwipeRefreshLayout(Context context) {
        super(context);
    }

    /**
     * Until this is called, interception follows only SwipeRefreshLayout's own rules.
     */
    public void setViewGroup(ViewGroup group) {
        viewGroup = group;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Leave the touch to the wrapped view while it is scrolled down
        return viewGroup != null && viewGroup.getScrollY() > 1 ? false
                : super.onInterceptTouchEvent(event);
    }
}
