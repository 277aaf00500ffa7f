/*
 * Contract for indicators bound to a ViewPager; extending its page-change listener lets an
 * indicator receive the pager's scroll and selection callbacks.
 */
package com.drararia.push.view;

import android.support.v4.view.ViewPager;

public interface PageIndicator extends ViewPager.OnPageChangeListener {
	
    void setViewPager(ViewPager view);
    
    void setCurrentItem(int item);
    
    void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);
    
    void notifyDataChanged();
    
    void notifyPageChanged(ViewPager view, int pageNum);
}
