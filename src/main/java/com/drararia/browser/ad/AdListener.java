/*
 * Callbacks telling the host how a splash ad ended, with its data.
 */
package com.drararia.browser.ad;

/**
 * Ad listener
 */

public interface AdListener {
    void onAdSkipped(AdInfo adSource);

    void onAdClicked(AdInfo adSource);

    void onAdTimeout(AdInfo adSource);
}
