/*
 * Checks GuideActivity's pager and both ways it hands over to BrowerseActivity: the enter button
 * on the fifth page and reaching the blank last page. The first test also builds the browser from
 * the guide's own intent to check the guide overlay that one tap hides.
 */
package com.drararia.browser;

import android.app.Application;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.drararia.browser.util.PrefsConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GuideActivityTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Cleared so state stored by earlier tests cannot change what the guide or the browser
        // shows.
        PrefsConfig.clear(app);
    }

    @Test
    public void imagePagesEnterButtonOpensBrowserWithOverlayThatATapHides() {
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        ViewPager pager = (ViewPager) guide.findViewById(R.id.guide_page);
        assertEquals("four image pages, the button page and a blank page", 6, pager.getAdapter().getCount());
        assertTrue(pager.getChildAt(0) instanceof ImageView);
        // Index 4 is the fifth page, the one holding btn_main; it is jumped to without smooth
        // scrolling, and 100 ms of clock follows before the click.
        pager.setCurrentItem(4, false);
        Idle.advance(100);
        guide.findViewById(R.id.btn_main).performClick();
        Intent browser = shadowOf(app).getNextStartedActivity();
        assertEquals(BrowerseActivity.class.getName(), browser.getComponent().getClassName());
        // Entering the browser also finishes the guide, so back does not return to it.
        assertTrue(guide.isFinishing());

        // Started with the guide's intent, the browser shows the overlay.
        BrowerseActivity activity = Robolectric.buildActivity(BrowerseActivity.class, browser).setup().get();
        View overlay = activity.findViewById(R.id.iv_guide);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        overlay.performClick();
        assertEquals(View.GONE, overlay.getVisibility());
    }

    @Test
    public void lastBlankPageEntersBrowser() {
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        ViewPager pager = (ViewPager) guide.findViewById(R.id.guide_page);
        // Reaching the button page starts nothing by itself; only moving on to the blank page at
        // index 5 does.
        pager.setCurrentItem(4, false);
        assertEquals(null, shadowOf(app).getNextStartedActivity());
        pager.setCurrentItem(5, false);
        assertEquals(BrowerseActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
