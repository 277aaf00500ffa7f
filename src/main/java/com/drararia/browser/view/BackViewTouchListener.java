/*
 * Captures a BackView thumbnail whenever a touch ends on the listened view; returning false leaves
 * the event to the view's own handling.
 */
package com.drararia.browser.view;

import android.view.MotionEvent;
import android.view.View;

class BackViewTouchListener implements View.OnTouchListener {
    final BackView backView;

    BackViewTouchListener(BackView backView) {
        this.backView = backView;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            backView.captureThumbnail();
        }
        return false;
    }
}
