/*
 * Base screen for the app's activities. onCreate installs a frame with loading, progress, error
 * and center containers. Subclasses inflate their own layout into the center through addLayout and
 * switch the overlays with showLoading, showProgress and showError. The error page's retry area
 * calls back into onRetry, which subclasses override to reload. The class also builds image
 * display options for subclasses and flushes analytics reports when destroyed.
 */
package com.drararia.push.activity;

import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.drararia.analytics.Analytics;
import com.drararia.push.R;

public class BaseActivity extends FragmentActivity{

	/**
	 * Keys for intents and saved state; KEY_APP_IDS has the same value that AppItemClickListener
	 * uses directly as an extra name.
	 */
	public static final String KEY_SAVED_IDS = "data2";
	public static final String KEY_APP_IDS = "dataa1";
	public static final String KEY_POSITION = "data3";
	private Resources.Theme theme;
	public ImageLoader imageLoader;

	// error
	protected View errorView = null;
	/**
	 * Filled in onCreate from base_main. showLoading, showProgress and showError dereference these
	 * fields, so calling them before super.onCreate throws NullPointerException.
	 */
	protected RelativeLayout loadingView = null;
	protected RelativeLayout progressView = null;
	protected RelativeLayout errorContainer = null;
	// center
	protected RelativeLayout contentContainer = null;
	public DisplayImageOptions displayOptions;
	/**
	 * When set, these replace the activity's own assets and resources through the getAssets and
	 * getResources overrides; while null, the platform's are returned.
	 */
	protected AssetManager assetManager;
	protected Resources resources;

	@Override
	public AssetManager getAssets() {
		if (assetManager == null) {
			return super.getAssets();
		}
		Log.e("getAssets","getAssets");
		return assetManager;
	}

	@Override
	public Resources getResources() {
		if (resources == null) {
			return super.getResources();
		}
		Log.e("getResources","getResources");
		return resources;
	}
	
	protected void showLoading(boolean flag){
		if (flag){
			loadingView.setVisibility(View.VISIBLE);
		}else{
			loadingView.setVisibility(View.GONE);
		}
	}
	protected void showProgress(boolean flag){
		if (flag){
			progressView.setVisibility(View.VISIBLE);
		}else{
			progressView.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// base_main must contain the four container ids looked up below. Subclasses add their
		// content only after this call.
		setContentView(R.layout.base_main);
		loadingView = (RelativeLayout) findViewById(R.id.baseLoadingView);
		errorContainer = (RelativeLayout) findViewById(R.id.baseErrorView);
		contentContainer = (RelativeLayout) findViewById(R.id.baseCenterView);
		progressView = (RelativeLayout) findViewById(R.id.baseProgress);
		initImageLoader();
	}
	
	
	
	protected void showNetworkError() {
		showError(R.drawable.net_error, "网络不给力，请稍后刷新", true);
	}
	/**
	 * Use android.view.View.inflate to get the view, then add the layout into center container
	 * @param layoutId int, the layout id
	 */
	protected void addLayout(int layoutId) {
		View view = View.inflate(this, layoutId, null);
		addContentView(view);
	}
	/**
	 * Add the view with LayoutParams FILL_PARENT,FILL_PARENT
	 * @param view android.view.View
	 */
	protected void addContentView(View view) {
		// FILL_PARENT is the older name of MATCH_PARENT, so the added view fills the center
		// container.
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		addViewWithParams(view, params);
	}

	protected void addViewWithParams(View view, ViewGroup.LayoutParams params) {
		contentContainer.addView(view, params);
	}

	protected void showError( int imgResId, String text, boolean showRetry ) {
		// Clearing first keeps a single error view when showError is called repeatedly. The
		// container stays visible until RetryClickListener hides it.
		errorContainer.removeAllViews();
		errorView = createErrorView( imgResId, text, showRetry );
		errorContainer.setVisibility(View.VISIBLE);
		errorContainer.addView(errorView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}
	

	protected View createErrorView(int imgResId, String text, boolean showRetry) {
		View errView = View.inflate(this, R.layout.show_error, null);
		ImageView errImg = (ImageView) errView.findViewById(R.id.show_error_img);
		TextView errText = (TextView) errView.findViewById(R.id.show_error_text);
		Button errRetry = (Button) errView.findViewById(R.id.show_error_retry);
		RelativeLayout layout = (RelativeLayout) errView.findViewById(R.id.retry_layout);
		// The click target is the whole retry_layout, not just the button. It is attached even
		// when showRetry is false; RetryClickListener then ignores the tap.
		layout.setOnClickListener(new RetryClickListener(this, showRetry));

		if ( !showRetry ) {
			errRetry.setVisibility(View.GONE);
		}
		errImg.setBackgroundResource(imgResId);
		errText.setText(text);
		return errView;
	}

	/**
	 * Does nothing by default. In subclasses that don't override it, a retry tap only swaps the
	 * error page for the loading view.
	 */
	protected void onRetry() {
		// used for sub class
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Reports are flushed each time any subclass is destroyed.
		Analytics.flushReports(this);
	}
	
	public void initImageLoader() {
		imageLoader = ImageLoader.getInstance();

		// Rebuilt on every onCreate. default_icon covers loading, empty URIs and failures. Images
		// are cached in memory and on disk, left unscaled, and decoded as RGB_565, which uses 2
		// bytes per pixel instead of 4 for ARGB_8888. Corners are rounded with a radius of 5
		// pixels.
		displayOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_icon)
				.showImageForEmptyUri(R.drawable.default_icon)
				.showImageOnFail(R.drawable.default_icon)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.imageScaleType(ImageScaleType.NONE)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new RoundedBitmapDisplayer(5)) // rounded corner
				.build();
	}
}
