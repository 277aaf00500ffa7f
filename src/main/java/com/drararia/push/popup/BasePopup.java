/*
 * Wraps an activity-owned PopupWindow around a content view that subclasses inflate with
 * setContentLayout before the first show. The window is built lazily on the first show and reused
 * afterwards. Its back-key and dismiss listeners route back to dismiss and to the onDismiss hook.
 */
package com.drararia.push.popup;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import com.drararia.push.R;

import java.lang.reflect.Field;

public abstract class BasePopup {
	protected View contentView;
	protected PopupWindow popupWindow;
	private boolean shown = false;
	protected Activity activity;

	private int animStyle = R.style.popwin_anim_style;

	public BasePopup(Activity context) {
		activity = context;
	}

	public void show() {
		FrameLayout parent = (FrameLayout) ((ViewGroup) activity.getWindow().getDecorView()).findViewById(android.R.id.content);
		// The first call builds the window, so contentView and animStyle must be set by then;
		// later changes to animStyle do not reach an existing window.
		if (popupWindow == null) {

			// status bar height lookup; the result is not used
			try {
				Class<?> clazz = Class.forName("com.android.internal.R$dimen");
				Object obj = clazz.newInstance();
				Field field = clazz.getField("status_bar_height");
				int temp = Integer.parseInt(field.get(obj).toString());
				activity.getResources().getDimensionPixelSize(temp);
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Height comes from the activity's content frame, which reads 0 if that frame has not
			// been laid out yet.
			popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, parent.getHeight());
			popupWindow.setOutsideTouchable(true);
			// Focus lets the content view receive key events, which BackKeyListener needs in order
			// to catch the back key.
			popupWindow.setFocusable(true);
			popupWindow.setAnimationStyle(animStyle);
			contentView.setFocusable(true);
			contentView.setFocusableInTouchMode(true);
			contentView.setOnKeyListener(new BackKeyListener(this));
			popupWindow.setOnDismissListener(new DismissListener(this));

		} else {
			// Re-reads the content frame height on each later show, so the window follows a
			// resized frame.
			popupWindow.setHeight(parent.getHeight());
		}
		popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
		shown = true;
	}

	public abstract View createContentView();

	public void onDismiss() {}

	/**
	 * set contentView layout
	 */
	public void setContentLayout(int layout) {
		contentView = View.inflate(activity, layout, null);
	}

	/**
	 * findview
	 */
	public View findView(int id) {
		return contentView.findViewById(id);
	}

	/**
	 * set window full screen
	 */
	public void setFullScreen(boolean enable) {
		if (enable) {
			WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
			lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
			activity.getWindow().setAttributes(lp);
		} else {
			WindowManager.LayoutParams attr = activity.getWindow().getAttributes();
			attr.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
			activity.getWindow().setAttributes(attr);
		}
	}

	/**
	 * is showing
	 */
	public boolean isShowing() {
		return popupWindow != null ? popupWindow.isShowing() : false;
	}

	public void dismiss() {
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
			// Only this method clears shown, so a popup closed by an outside touch still reports
			// wasShown as true.
			shown = false;
		}
	}

	/**
	 * set pop-in animation style
	 */
	public void setAnimStyle(int animStyle) {
		this.animStyle = animStyle;
	}

	public boolean wasShown() {
		return shown;
	}

}
