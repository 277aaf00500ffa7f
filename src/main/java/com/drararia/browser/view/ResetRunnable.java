package com.drararia.browser.view;

/**
 * When run, sets the AnimatedProgressBar's progress back to 0.
 */
class ResetRunnable implements Runnable {
    final AnimatedProgressBar progressBar;

    ResetRunnable(AnimatedProgressBar progressBar) {
        this.progressBar = progressBar;
    }

    @Override
    public void run() {
        this.progressBar.setProgress(0);
    }
}
