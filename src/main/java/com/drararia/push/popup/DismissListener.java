/*
 * Forwards every PopupWindow dismissal, whatever its cause, to the owning popup's onDismiss hook.
 */
package com.drararia.push.popup;

import android.widget.PopupWindow.OnDismissListener;

class DismissListener implements OnDismissListener {
	final BasePopup popup;

	DismissListener(BasePopup pw) {
		popup = pw;
	}

	@Override
	public void onDismiss() {
		popup.onDismiss();
	}
	
}
