/*
 * Shows an inflated view as a full-screen, translucent system alert window added directly to the
 * WindowManager. Subclasses inflate a layout with setContentLayout, then show adds the view and
 * hide removes it. The view's tag holds 1 while the view is attached and 0 after removal, and
 * isShowing reads that tag.
 */
package com.drararia.push.popup;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

public abstract class BaseOverlay {
	protected View contentView;
	protected Context context;
	/**
	 * Static, so every overlay shares the manager taken from the first context passed in.
	 */
	protected static WindowManager windowManager;
	protected LayoutParams layoutParams;
	
	private int style = android.R.style.Widget_PopupWindow;

	public BaseOverlay(Context context) {
		this.context = context;
		if (windowManager == null) 
			windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		
		layoutParams = new LayoutParams();
		layoutParams.type = LayoutParams.TYPE_SYSTEM_ALERT;
		layoutParams.flags = LayoutParams.FLAG_ALT_FOCUSABLE_IM;
		layoutParams.format = PixelFormat.TRANSLUCENT;
		layoutParams.width = LayoutParams.MATCH_PARENT;
        layoutParams.height = LayoutParams.MATCH_PARENT;
        layoutParams.gravity = Gravity.CENTER;
	}
	
	public abstract View createContentView();

    /**
     * 显示窗口
     */
    public void show() {
    	try {
    		// Removes a still-attached view first so it is never added twice; on the first show
    		// the tag is null, the unboxing throws, and the empty catch skips the hide.
    		if (((Integer) contentView.getTag()) == 1) hide();
    	} catch (Exception e) {}
    	contentView.setTag(1);
    	windowManager.addView(contentView, layoutParams);
    }
    
    
    /**
     * set contentView layout
     */
    public void setContentLayout(int layout) {
    	contentView = View.inflate(context, layout, null);
    }
    
    /**
     * findview
     */
    public View findView(int id) {
    	return contentView.findViewById(id);
    }

    public boolean isShowing() {
    	return Integer.valueOf(1).equals(contentView.getTag());
    }
    
    /** 去除对话框 */
    public void hide(){
    	if (contentView != null && windowManager != null && isShowing()) {
    		contentView.setTag(0);
    		windowManager.removeView(contentView);
    	}
    }
	
	public void setStyle(int style) { this.style = style; }
}
