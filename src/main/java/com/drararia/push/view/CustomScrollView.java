/*
 * Scroll view that reports whether scrolling has come within a given distance of the content's
 * bottom.
 */
package com.drararia.push.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class CustomScrollView extends ScrollView {
	
	    public CustomScrollView(Context context, AttributeSet attrs) {
	        super(context, attrs);
	    }
	    
	    public boolean isScrolledToBottom(int bottom) {
	    	int height = getHeight();
	    	int computeVerticalScrollRange = computeVerticalScrollRange();
	    	int scrollY = getScrollY();
	        // True when the visible height covers the content left below scrollY minus the margin:
	        // height 800, range 2000, bottom 100, scrollY 1100 gives 2000-100-1100 = 800, so 800
	        // >= 800 is true.
	        return height >= computeVerticalScrollRange - bottom - scrollY;
	    }
	    
	    public int getScrollRange() {
	    	return computeVerticalScrollRange();
	    }
	}
