package com.drararia.browser.view;

import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Steps an AnimatedProgressBar from startProgress toward endProgress by writing its progress field
 * each frame and redrawing. At the end it calls finish if maxProgress has reached 100.
 */
class ProgressAnimation extends Animation {
    final AnimatedProgressBar bar;
    final int startProgress;
    final int delta;
    final int endProgress;

    ProgressAnimation(AnimatedProgressBar bar, int start, int diff, int end) {
        this.bar = bar;
        this.startProgress = start;
        this.delta = diff;
        this.endProgress = end;
    }

    @Override
    protected void applyTransformation(float time, Transformation t) {
        // With start 20, delta 60 and time 0.5, progress is 50. Values past endProgress are
        // skipped rather than clamped.
        int increment = (int) (delta * time);
        int progress = startProgress + increment;
        if (progress <= endProgress) {
            bar.progress = progress;
            bar.invalidate();
        }
        // A time within 0.0005 of 1 counts as finished, which allows for float rounding.
        if (1 - time < 0.0005 && bar.maxProgress >= 100) {
            bar.finish();
        }
    }

    @Override
    public boolean willChangeBounds() {
        return false;
    }
}
