/*
 * Shows a confirm dialog popup with a title, a message, an OK button and an optional cancel
 * button. Both buttons dismiss the popup and then notify an optional ButtonCallback.
 */
package com.drararia.push.popup;

import android.app.Activity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.drararia.push.R;

public class ConfirmDialog extends BasePopup implements OnClickListener {
	private TextView titleText, contentText;
	private Button sureButton, cancelButton;
	private ButtonCallback callback;
	
	public ConfirmDialog(Activity activity, String title, String content, boolean showcancel) {
		super(activity);
		// Style and layout must be set before createContentView, which looks up views in the
		// inflated layout, and before the first show builds the window.
		setAnimStyle(R.style.dialog_anim_style);
		setContentLayout(R.layout.dialog_base_layout);
		createContentView();

		// A null or empty title or content keeps whatever text the layout already has.
		if (title != null && !title.equals(""))
			titleText.setText(title);
		
		if (content != null && !content.equals(""))
			contentText.setText(content);
		
		if (!showcancel)
			cancelButton.setVisibility(View.GONE);
	}

	/**
	 * @see com.drararia.push.popup.BasePopup#createContentView()
	 */
	@Override
	public View createContentView() {
		titleText = (TextView) findView(R.id.tv_title);
		contentText = (TextView) findView(R.id.tv_content);
		sureButton = (Button) findView(R.id.btn_sure);
		cancelButton = (Button) findView(R.id.btn_cancel);
		sureButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		return contentView;
	}
	
	public Button getCancelButton() { return cancelButton; }
	
	public Button getSureButton() { return sureButton; }
	
	public void setCallback(ButtonCallback cb) { callback = cb; }
	
	public TextView getTitleText() { return titleText; }
	
	public TextView getContentText() { return contentText; }
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_cancel) {
			// Dismissing before the callback means the callback runs with the popup already
			// closed; with no callback set, a click only dismisses.
			dismiss();
			if (callback != null) 
				callback.onCancel();
		} else if (id == R.id.btn_sure) {
			dismiss();
			if (callback != null) 
				callback.onSure();
		}
	}

	public interface ButtonCallback {
		public void onSure();
		public void onCancel();
	}

}
