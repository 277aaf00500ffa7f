/*
 * Drives the splash countdown at one second per message: each message decrements the activity's
 * seconds, ends the countdown at zero, and reposts itself after 1000 ms while counting continues.
 */
package com.drararia.browser;

import android.os.Handler;
import android.os.Message;
import android.view.View;

/**
 * 倒计时Handler
 */
class SplashCountdownHandler extends Handler {
    final SplashActivity activity;

    SplashCountdownHandler(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        activity.countdownSeconds--;
        // At zero the skip views hide and, unless the ad was clicked, the main browser opens;
        // starting from 3, this happens on the third message.
        if (activity.countdownSeconds <= 0) {
            activity.skipTextView.setVisibility(View.GONE);
            activity.skipLayout.setVisibility(View.GONE);
            activity.countingDown = false;
            if (!activity.adClicked) {
                activity.openMainBrowser();
            }
        }
        if (activity.adShown) {
            activity.skipTextView.setText("跳过(" + activity.countdownSeconds + "S)");
        } else {
            activity.skipTextView.setVisibility(View.GONE);
        }
        if (activity.countingDown) {
            Message countdownMsg = activity.countdownHandler.obtainMessage(-1);
            activity.countdownHandler.sendMessageDelayed(countdownMsg, 1000L);
        }
    }
}
