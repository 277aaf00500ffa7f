/*
 * Shows a list of image URLs as a full-screen swipeable gallery in a popup, opening at a given
 * page with a circle indicator below the images. Each URL gets one centered ImageView loaded
 * through the shared Universal Image Loader instance. All page views are built up front and handed
 * to ImagePagerAdapter, which only attaches and detaches them. Tapping any image dismisses the
 * popup.
 */
package com.drararia.push.popup;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.drararia.push.R;
import com.drararia.push.view.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

public class FullscreenShots extends BasePopup implements OnClickListener {

	private List<View> pageViews;
	int currentIndex = 0;
	private ViewPager viewPager;
	private LinearLayout pageLayout;
	private CirclePageIndicator indicator;
	private List<String> imageUrls = null;
	private DisplayImageOptions displayOptions;
	private ImageLoader imageLoader;
	private ImagePagerAdapter pagerAdapter = null;

	/**
	 * position and urls are stored before createContentView because it reads both; urls must be
	 * non-null, and position selects the opening page for both the pager and the indicator.
	 */
	public FullscreenShots(Activity context, int position, List<String> urls) {
		super(context);
		currentIndex = position;
		this.imageUrls = urls;
		createContentView();
	}

	@Override
	public View createContentView() {
		setContentLayout(R.layout.fullscreen_shots_layout);
		
		// Loading, empty-URI and failed images all show the default icon, and loaded results are
		// cached both in memory and on disk.
		displayOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_icon)
				.showImageForEmptyUri(R.drawable.default_icon).showImageOnFail(R.drawable.default_icon)
				.cacheInMemory(true).cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		
		viewPager = (ViewPager) findView(R.id.viewpager);
		indicator = (CirclePageIndicator) findView(R.id.indicator);
		pageViews = new ArrayList<View>();
		imageLoader = ImageLoader.getInstance();
		ImageView imageView;

		int screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
		int padding = (int) activity.getResources().getDimension(R.dimen.dip5);
		for (int i = 0; i < imageUrls.size(); i++){
			imageView = new ImageView(activity);
			imageView.setOnClickListener(this);
			imageView.setScaleType(ScaleType.FIT_XY);
			// Each image is 85% of the screen width wide and 5/3 of that tall, using integer
			// division; on a 1080-pixel screen that gives 918 wide and 918 / 3 * 5 = 1530 tall.
			imageView.setLayoutParams(new LayoutParams((int) (screenWidth * 0.85f), (int) (screenWidth * 0.85f) / 3 * 5));
			imageView.setBackgroundColor(0xffffffff);
			imageView.setId(i + 1000);
			imageView.setPadding(padding, padding, padding, padding);
			pageLayout = new LinearLayout(activity);
			pageLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			pageLayout.setGravity(Gravity.CENTER);
			imageLoader.displayImage(imageUrls.get(i), imageView, displayOptions);
			pageLayout.addView(imageView);
			pageViews.add(pageLayout);
		}

		pagerAdapter = new ImagePagerAdapter(pageViews);
		viewPager.setAdapter(pagerAdapter);
		// set current photo position when open
		viewPager.setCurrentItem(currentIndex);
		// indicator
		indicator.setViewPager(viewPager);
		indicator.setCurrentItem(currentIndex);
		indicator.setFillColor(Color.parseColor("#ffae00"));
		indicator.setStrokeColor(Color.parseColor("#b6b6b6"));
		indicator.setRadius(activity.getResources().getDimension(R.dimen.dip5));
		// reset indicator position
		RelativeLayout.LayoutParams rp = (RelativeLayout.LayoutParams) indicator.getLayoutParams();
		// Places the indicator below the vertical middle of the screen by half of 5/3 of 65% of
		// the screen width; with a 1080-pixel width, 702 / 3 * 5 / 2 adds 585 pixels to half the
		// screen height.
		rp.topMargin = (activity.getResources().getDisplayMetrics().heightPixels) / 2 + (int) (screenWidth * 0.65f) / 3 * 5 / 2;
		indicator.setLayoutParams(rp);
		indicator.setOnPageChangeListener(new PageChangeListener(this));
		return contentView;
	}

	@Override
	public void onClick(View v) {
		dismiss();
	}

	/**
	 * a pagerAdapter of viewPager
	 *
	 */
	private class ImagePagerAdapter extends PagerAdapter {
		private List<View> pages;
		
		public ImagePagerAdapter(List<View> views) {
			pages = views;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Pages stay in the list, so removing one from the container leaves it ready to be
			// added again later.
			container.removeView(pages.get(position));
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Adds the stored page instead of building a new one and returns the view itself as
			// the key object, which isViewFromObject matches by identity.
			container.addView(pages.get(position), 0);
			return pages.get(position);
		}
		
		public int getCount() {
			return pages.size();
		} 
		
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}

}
