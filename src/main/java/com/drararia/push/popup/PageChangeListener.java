/*
 * Each page the pager selects is written straight into the currentIndex field of the
 * FullscreenShots passed in at construction; nothing else is kept here.
 */
package com.drararia.push.popup;

import android.support.v4.view.ViewPager;

/**
 * Keeps the viewer's current index on the page the user has swiped to.
 */
class PageChangeListener extends ViewPager.SimpleOnPageChangeListener {
	final FullscreenShots shots;

	PageChangeListener(FullscreenShots shots) {
		this.shots = shots;
	}

	@Override
	public void onPageSelected(int position) {
		shots.currentIndex = position;
	}
}
