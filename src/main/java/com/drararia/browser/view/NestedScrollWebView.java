/*
 * A WebView that acts as a nested-scrolling child. On each vertical drag it first offers the
 * distance to a nested-scrolling parent, then reports which part the page can take and passes on
 * the rest. While the parent moves the view on screen, it cancels the WebView's own gesture, and
 * once the parent stops it restarts that gesture with a synthetic down event. All
 * NestedScrollingChild calls forward to a NestedScrollingChildHelper.
 */
package com.drararia.browser.view;

import android.content.Context;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.NestedScrollingChild;
import android.support.v4.view.NestedScrollingChildHelper;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

public class NestedScrollWebView extends WebView implements NestedScrollingChild {
	public static final String TAG = NestedScrollWebView.class.getSimpleName(); 
	/**
	 * Y of the previous event, corrected by how far the view moved in the window; each move's
	 * delta is measured from it.
	 */
	private int lastY; 
	private final int[] offsetInWindow = new int[2]; 
	/**
	 * Total on-screen shift of the view during the current gesture; it is reset on ACTION_DOWN and
	 * added to event locations.
	 */
	private int nestedOffsetY; 
	private NestedScrollingChildHelper childHelper; 

	public NestedScrollWebView(Context context) {
		super(context); 
		initNestedScrolling(); 
	}

	public NestedScrollWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle); 
		initNestedScrolling(); 
	}

	public NestedScrollWebView(Context context, AttributeSet attrs) {
		super(context, attrs); 
		initNestedScrolling(); 
	}

	private void initNestedScrolling() {
		childHelper = new NestedScrollingChildHelper(this); 
		setNestedScrollingEnabled(true); 
	}
	private final int[] consumedScroll = new int[2]; 
	private boolean	isDragging;
	private float downX,downY;
	private MotionEvent lastDownEvent;
	@Override 
	public boolean onTouchEvent(MotionEvent event) { 
		boolean returnValue = false; 
		final MotionEvent vtev=MotionEvent.obtain(event); 
		final int action = MotionEventCompat.getActionMasked(event); 
		if (action == MotionEvent.ACTION_DOWN) { 
			nestedOffsetY = 0; 
		} 
		int eventY = (int) event.getY(); 
		// Shifts the event by the accumulated window offset, so the WebView sees coordinates as if
		// the view had not moved.
		event.offsetLocation(0, nestedOffsetY); 
		switch (action) { 
		case MotionEvent.ACTION_DOWN: 
			lastY = eventY; 
			startNestedScroll(ViewCompat.SCROLL_AXIS_VERTICAL);
			returnValue = super.onTouchEvent(event);
			isDragging=false;
			downX=event.getX(); 
			downY=event.getY(); 
			lastDownEvent=MotionEvent.obtain(event);
			
			break; 
		case MotionEvent.ACTION_MOVE: 
			// Positive when the finger moves up: lastY 500 and eventY 480 give deltaY 20, a scroll
			// down of 20 pixels.
			int deltaY = lastY - eventY; 
			// The parent may take part of the distance first, and only the remainder is left for
			// this view.
			if (dispatchNestedPreScroll(0, deltaY, consumedScroll, offsetInWindow)) { 
				deltaY -= consumedScroll[1]; 
				vtev.offsetLocation(0, offsetInWindow[1]); 
				nestedOffsetY += offsetInWindow[1]; 
			} 
			int oldY = getScrollY(); 
			lastY = eventY - offsetInWindow[1]; 
			// Scrolling stops at the top. With scrollY 5 and deltaY -20, newScrollY is 0,
			// dyConsumed is -5, and dyUnconsumed of -15 is offered to the parent.
			int newScrollY = Math.max(0, oldY + deltaY);
			int dyConsumed = newScrollY - oldY;
			int dyUnconsumed = deltaY - dyConsumed;
			if (dispatchNestedScroll(0, dyConsumed, 0, dyUnconsumed, offsetInWindow)) {
				lastY -= offsetInWindow[1];
				vtev.offsetLocation(0, offsetInWindow[1]);
				nestedOffsetY += offsetInWindow[1];
			}

			// When the parent neither took distance nor moved the view, the WebView handles the
			// move itself.
			if(consumedScroll[1] == 0 && offsetInWindow[1] == 0){
				if(isDragging){
					// The parent stopped scrolling: restart the WebView's own gesture
					vtev.setAction(MotionEvent.ACTION_DOWN);
					isDragging = false;
					super.onTouchEvent(vtev);
				}
				else {
					returnValue = super.onTouchEvent(vtev);
				}
				vtev.recycle();
			}
			else if (Math.abs(lastY - eventY) >= 10 && !isDragging) {
				// The parent is scrolling: cancel the WebView's own gesture
				isDragging = true;
				MotionEvent cancelEvent = MotionEvent.obtain(0,0, MotionEvent.ACTION_CANCEL,0,0,0);
				super.onTouchEvent(cancelEvent);
			}
			break; 
		case MotionEvent.ACTION_UP: 
		// A second finger also ends the nested scroll, and the event still goes to the WebView.
		case MotionEvent.ACTION_POINTER_DOWN: 
		case MotionEvent.ACTION_CANCEL: 
			stopNestedScroll();
			returnValue = super.onTouchEvent(event);
			break; 
		}
		return returnValue;

	} 
	@Override
	public void setNestedScrollingEnabled(boolean enabled) { 
		childHelper.setNestedScrollingEnabled(enabled); 
	} 

	@Override
	public boolean isNestedScrollingEnabled() { 
		return childHelper.isNestedScrollingEnabled(); 
	} 

	@Override
	public boolean startNestedScroll(int axes) { 
		return childHelper.startNestedScroll(axes); 
	} 

	@Override
	public void stopNestedScroll() { 
		childHelper.stopNestedScroll(); 
	} 

	@Override
	public boolean hasNestedScrollingParent() { 
		return childHelper.hasNestedScrollingParent(); 
	} 

	@Override
	public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, 
			int dxUnconsumed, int dyUnconsumed, int[] offsetInWindow) { 
		return childHelper.dispatchNestedScroll(dxConsumed, dyConsumed, 
				dxUnconsumed, dyUnconsumed, offsetInWindow); 
	} 

	@Override
	public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, 
			int[] offsetInWindow) { 
		return childHelper.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow); 
	} 

	@Override
	public boolean dispatchNestedFling(float velocityX, float velocityY, 
			boolean consumed) { 
		return childHelper.dispatchNestedFling(velocityX, velocityY, consumed); 
	} 

	@Override
	public boolean dispatchNestedPreFling(float velocityX, float velocityY) { 
		return childHelper.dispatchNestedPreFling(velocityX, velocityY); 
	} 
}
