/*
 * Loading indicator that adds one image view and spins it around its center while the view is
 * attached to a window. Every constructor builds the animation once, attaching starts it and
 * detaching clears it, so adding and removing the view controls the spin.
 */
package com.drararia.push.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.drararia.push.R;

/**
 * page loading view with a rotating refresh icon
 */
public class LoadingView extends FrameLayout {
	private RotateAnimation rotateAnimation;
	private ImageView refreshIcon;
	private ImageView loadingImage;

	public LoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView(context);
	}

	public LoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public LoadingView(Context context) {
		super(context);
		initView(context);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Each attach restarts the same animation object from its beginning.
		startRotation();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		stopRotation();
	}

	/**
	 * init the loading UI
	 */
	private void initView(Context context) {
		// One turn per 1000 ms about the icon's center, repeating without end at constant speed
		// because of the linear interpolator.
		rotateAnimation = new RotateAnimation(0f, 359f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		rotateAnimation.setRepeatCount(RotateAnimation.INFINITE);
		rotateAnimation.setDuration(1000);
		rotateAnimation.setInterpolator(new LinearInterpolator());
		refreshIcon = new ImageView(context);
		refreshIcon.setLayoutParams(new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		refreshIcon.setImageResource(R.drawable.refresh_turn);
		this.addView(refreshIcon);

	}

	/**
	 * loading animation
	 */
	private void startRotation() {
		refreshIcon.startAnimation(rotateAnimation);
	}

	public void stopRotation() {
		// Public so callers can stop the spin while attached; it resumes only after the view is
		// detached and attached again, since startRotation runs only on attach.
		refreshIcon.clearAnimation();
	}

}
