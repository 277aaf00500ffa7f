/*
 * Receives image loader results for a splash ad view; only a completed load has an effect, making
 * the view visible and putting the bitmap into its image view.
 */
package com.drararia.browser.ad;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

class ImageLoadCallback implements ImageLoadingListener {
    final SplashAd splashAd;

    ImageLoadCallback(SplashAd splashAd) {
        this.splashAd = splashAd;
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {

    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        // Failed or cancelled loads leave the view's visibility untouched.
        splashAd.setVisibility(View.VISIBLE);
        splashAd.adImage.setImageBitmap(loadedImage);
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {

    }
}
