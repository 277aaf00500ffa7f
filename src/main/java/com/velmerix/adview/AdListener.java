/*
 * Callbacks that receive the ad data when an ad is clicked, shown or skipped.
 */
package com.velmerix.adview;

import com.velmerix.data.AdData;

/**
 * 广告监听器，用于监听广告在开屏页的展示效果
 */
public interface AdListener {
    void onAdClick(AdData data);
    void onAdShow(AdData data);
    void onAdSkip(AdData data);
}
