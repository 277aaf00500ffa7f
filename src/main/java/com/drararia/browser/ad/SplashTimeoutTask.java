/*
 * Runnable posted four seconds after attach that reports a timeout, passing adInfo even if still
 * null.
 */
package com.drararia.browser.ad;

// 定义一个获取广告失败之后的回调
class SplashTimeoutTask implements Runnable {
    final SplashAd splashAd;

    SplashTimeoutTask(SplashAd splashAd) {
        this.splashAd = splashAd;
    }

    @Override
    public void run() {
        if (splashAd.listener != null) {
            splashAd.listener.onAdTimeout(splashAd.adInfo);
        }
    }
}
