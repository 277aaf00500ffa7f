/*
 * Runnable that calls enterMainIfReady on the SplashActivity it was built with.
 */
package com.drararia.browser;

/**
 * 启动页延时结束后进入浏览器
 */
class DelayedStartTask implements Runnable {
    final SplashActivity activity;

    DelayedStartTask(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        this.activity.enterMainIfReady();
    }
}
