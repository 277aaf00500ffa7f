/*
 * Draws a thin loading bar. setProgress clamps each value to 0..100 and either animates the drawn
 * progress up to it with an ease-out quint curve or sets it at once. Reaching 100 fades the bar
 * out, after which ResetRunnable empties it. onDraw fills a rectangle of the loading colour, as
 * wide as the progress share of the view.
 */
package com.drararia.browser.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;

import com.drararia.browser.BrowerseActivity;

/**
 * A thin loading bar: moves smoothly up to each progress set, fades out at 100 and then empties.
 */
public class AnimatedProgressBar extends View {
    private static final long PROGRESS_DURATION = 500;
    private static final long ALPHA_DURATION = 200;
    // progress is the value drawn; maxProgress the last value set, which ProgressAnimation moves to
    int progress = 0;
    int maxProgress = 0;
    private final Paint paint = new Paint();
    private final Interpolator interpolator = new EaseOutQuintInterpolator();

    public AnimatedProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(BrowerseActivity.loadingColor);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Progress 40 on a view 1080 pixels wide draws 432 pixels; the 100f keeps the division in
        // floating point.
        canvas.drawRect(0, 0, getWidth() * progress / 100f, getHeight(), paint);
    }

    public void setProgress(int value) {
        value = Math.max(0, Math.min(100, value));
        // Stops a running ProgressAnimation, so the next one starts from the progress already
        // drawn.
        clearAnimation();
        // A lower value starts a new load: the bar jumps back to it
        if (value < progress) {
            progress = value;
        }
        maxProgress = value;
        // A load that starts while the bar is faded out brings it back over 200 ms.
        if (value > 0 && getAlpha() < 1f) {
            animate().alpha(1f).setDuration(ALPHA_DURATION).start();
        }
        if (value > progress) {
            // The animation covers the gap from progress to value: from 30 to 80 it moves by 50
            // over 500 ms.
            ProgressAnimation animation = new ProgressAnimation(this, progress, value - progress, value);
            animation.setDuration(PROGRESS_DURATION);
            animation.setInterpolator(interpolator);
            startAnimation(animation);
        } else {
            invalidate();
            // finish is reached here only when 100 needs no animation, such as setProgress(100)
            // while 100 is already drawn.
            if (value >= 100) {
                finish();
            }
        }
    }

    /**
     * Fades the full bar out, then ResetRunnable empties it for the next load
     */
    void finish() {
        animate().alpha(0f).setDuration(ALPHA_DURATION).start();
        postDelayed(new ResetRunnable(this), ALPHA_DURATION);
    }
}
