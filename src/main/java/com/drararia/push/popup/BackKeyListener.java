/*
 * Dismisses the owning popup when the back key reaches its content view.
 */
package com.drararia.push.popup;

import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnKeyListener;

class BackKeyListener implements OnKeyListener {
	final BasePopup popup;

	BackKeyListener(BasePopup pw) {
		popup = pw;
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && popup.popupWindow != null) {
			popup.dismiss();
		}
		// Returning false leaves the key event unconsumed, so other handlers still see it.
		return false;
	}
}
