/*
 * Eases animations out as 1 - (1 - t)^5; for example, t = 0.5 gives 0.96875.
 */
package com.drararia.browser.view;

import android.view.animation.Interpolator;

/**
 *  A simple interpolator for easing out.
 */
final class EaseOutQuintInterpolator implements Interpolator {
    @Override
    public float getInterpolation(float input) {
        input -= 1f;
        return input * (input * input * input * input) + 1f;
    }
}
