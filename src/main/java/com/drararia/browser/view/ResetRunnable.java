package com.drararia.browser.view;

/**
 * When run, sets the AnimatedProgressBar's progress back to 0.
 */
class ResetRunnable implements Runnable {
    final AnimatedProgressBar outer;

    ResetRunnable(AnimatedProgressBar logEntry) {
        this.outer = logEntry;
    }

    @Override
    public void run() {
        this.outer.setProgress(0);
    }
}
