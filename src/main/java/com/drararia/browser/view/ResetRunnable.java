package com.drararia.browser.view;

/**
 * When run, sets the LogEntry's progress back to 0.
 */
class ResetRunnable implements Runnable {
    final LogEntry outer;

    ResetRunnable(LogEntry logEntry) {
        this.outer = logEntry;
    }

    @Override
    public void run() {
        this.outer.setProgress(0);
    }
}
