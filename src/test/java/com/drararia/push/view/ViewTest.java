/*
 * Checks two custom views under Robolectric. CirclePageIndicator is drawn onto a canvas that
 * records each drawCircle call, so circle positions and fill can be compared with expected
 * numbers. The LoadingView inside the base_main layout must animate its icon only while attached.
 * The indicator test links the indicator to a four-page ViewPager and shows that a page change on
 * the pager both moves the filled circle and reaches the listener given to the indicator.
 */
package com.drararia.push.view;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.drararia.push.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class ViewTest {
    private final Activity host = Robolectric.buildActivity(Activity.class).setup().get();

    /** Records the circles drawn: x, radius and whether filled. */
    static class CircleCanvas extends Canvas {
        final List<float[]> circles = new ArrayList<float[]>();

        @Override
        public void drawCircle(float cx, float cy, float radius, Paint paint) {
            // Index 3 holds the paint colour as a float; 0xffffae00 is the int -20992, which a
            // float holds exactly, so casting back gives the same colour.
            circles.add(new float[]{cx, radius, paint.getStyle() == Paint.Style.FILL ? 1 : 0, paint.getColor()});
        }
    }

    @Test
    public void circleIndicatorDrawsOneCirclePerPageAndFillsTheCurrent() {
        ViewPager pager = new ViewPager(host);
        // Four empty pages are enough here: only the count and the current item matter to the
        // indicator.
        pager.setAdapter(new PagerAdapter() {
            public int getCount() {
                return 4;
            }

            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        });
        CirclePageIndicator indicator = new CirclePageIndicator(host);
        final List<Integer> selected = new ArrayList<Integer>();
        indicator.setViewPager(pager);
        // The listener is given to the indicator, not the pager, so it is reached only through the
        // indicator's own forwarding.
        indicator.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            public void onPageSelected(int position) {
                selected.add(position);
            }
        });
        indicator.setRadius(10);
        indicator.setFillColor(0xffffae00);
        // Sets a 200 by 22 px frame so onDraw has a width to centre the circles in.
        indicator.layout(0, 0, 200, 22);

        indicator.setCurrentItem(1);
        CircleCanvas canvas = new CircleCanvas();
        indicator.onDraw(canvas);
        assertEquals(5, canvas.circles.size());
        // Four stroked circles 30 px apart, centred in 200 px, then the filled one on page 1.
        float[] xs = {55, 85, 115, 145};
        for (int i = 0; i < 4; i++) {
            assertEquals(xs[i], canvas.circles.get(i)[0], 0.01);
            assertEquals(0f, canvas.circles.get(i)[2], 0);
        }
        // The filled circle is drawn last, on page 1's centre, 85.
        assertEquals(85, canvas.circles.get(4)[0], 0.01);
        assertEquals(0xffffae00, (int) canvas.circles.get(4)[3]);

        // A swipe on the pager moves the filled circle and reaches the caller's listener.
        pager.setCurrentItem(3);
        canvas = new CircleCanvas();
        indicator.onDraw(canvas);
        // Page 3's centre is 145, the last of the four.
        assertEquals(145, canvas.circles.get(4)[0], 0.01);
        assertEquals(3, (int) selected.get(selected.size() - 1));
    }

    @Test
    public void loadingViewOfBaseMainTurnsWhileAttached() {
        // base_main holds a LoadingView as the first child of the container baseLoadingView.
        host.setContentView(R.layout.base_main);
        ViewGroup container = (ViewGroup) host.findViewById(R.id.baseLoadingView);
        LoadingView loading = (LoadingView) container.getChildAt(0);
        ImageView icon = (ImageView) loading.getChildAt(0);
        assertNotNull(icon.getDrawable());
        // The turning animation is set once the view is in the attached layout.
        assertNotNull(icon.getAnimation());
        container.removeView(loading);
        // Detaching the LoadingView clears the icon's animation.
        assertNull(icon.getAnimation());
    }
}
