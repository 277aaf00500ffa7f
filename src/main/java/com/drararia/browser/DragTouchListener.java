/*
 * Moves the back button with the finger and, on release, snaps it to a column inset from the right
 * edge of the web view, keeping its vertical position between the margins and saving the final
 * point through FloatWindowManager. ACTION_DOWN caches the sizes and start coordinates that the
 * move and release steps read, so each gesture depends on it arriving first.
 */
package com.drararia.browser;

import android.graphics.Point;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.drararia.browser.floating.FloatWindowManager;

class DragTouchListener implements View.OnTouchListener{
    private int startViewX;
    //performs the drag for the back button.
    final BrowerseActivity activity;
    /**
     * Raw screen coordinates at ACTION_DOWN, compared on release with lastRawX and lastRawY to
     * tell a drag from a tap.
     */
    int downRawX;
    int downRawY;
    int lastRawX;
    int lastRawY;
    private int topMargin;
    private int buttonHeight;
    private int bottomMargin;
    private int buttonY;
    DragTouchListener(BrowerseActivity activity) {
        this.activity = activity;
        topMargin = this.activity.getResources().getDimensionPixelOffset(R.dimen.top_margin);
        bottomMargin = this.activity.getResources().getDimensionPixelOffset(R.dimen.back_bottom_margin);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        //performs the back button drag operations.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // The web view width and height are cached here, and the release clamp uses those
                // cached values.
                activity.webViewWidth = activity.webView.getWidth();
                activity.webViewHeight = activity.webView.getHeight();
                buttonHeight = activity.backButton.getHeight();
                buttonY = (int) activity.backButton.getY();
                startViewX = (int) activity.backButton.getX();
                downRawX = lastRawX = (int) event.getRawX();
                downRawY = lastRawY = (int) event.getRawY();

                break;
            }
            case MotionEvent.ACTION_MOVE: {
                lastRawX = (int) event.getRawX();
                lastRawY = (int) event.getRawY();

                // Offsets the target by one button height on both axes, so a finger at (500, 800)
                // with a 100-pixel button gives (400, 700).
                Point point=new Point(lastRawX-buttonHeight,lastRawY-buttonHeight);
                activity.animateBackButton(point);
                Log.i("touch", lastRawX + "     " + lastRawY);
                break;
            }
            case MotionEvent.ACTION_UP: {
                Point lastYStop = new Point();
                int y = (int) activity.backButton.getY();
                // Example with topMargin 20, cached height 1000 and a 100-pixel button: y 10
                // becomes 20, y 950 becomes 880 (1000 - 100 - 20), and y 500 stays; x is always
                // width - 100 - 20.
                if (y < topMargin) {
                    lastYStop.set(activity.webViewWidth - buttonHeight - topMargin, topMargin);
                } else if (y > activity.webViewHeight - buttonHeight -topMargin) {
                    lastYStop.set(activity.webViewWidth - buttonHeight -topMargin, activity.webViewHeight - buttonHeight -topMargin);
                } else {
                    lastYStop.set(activity.webViewWidth - buttonHeight -topMargin, y);
                }
                // A snapped y of 0, for example when topMargin is 0 and the button was above the
                // top, skips both the animation and the save.
                if(lastYStop.y!=0){
                    activity.animateBackButton(lastYStop);
                    FloatWindowManager.getInstance().savePosition(lastYStop);
                }
                // a move of more than 20 pixels consumes the touch instead of clicking
                if (Math.abs(downRawX - lastRawX) > 20 || Math.abs(downRawY - lastRawY) > 20) {
                    return true;
                }
                break;
            }
            default:
                break;
        }
        // Returning false lets the view's own touch handling run, so a press that stayed within 20
        // pixels still counts as a click.
        return false;
    }
}
