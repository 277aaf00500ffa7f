/*
 * Robolectric tests of BackView's edge swipes. open() builds the browser activity, finds the
 * BackView and puts a PageEngine into its WebView so the page gets a real width. swipe() replays a
 * finger drag and then steps the settle animation, and tap() touches the page. Each test pushes
 * history entries through ShadowWebView, then checks the goBack and goForward counts, the loaded
 * URL and the thumbnail bitmaps held by the ImageViews at child 0 and child 2.
 */
package com.drararia.browser.view;

import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.ImageView;

import com.drararia.browser.BrowerseActivity;
import com.drararia.browser.R;
import com.drararia.browser.util.PrefsConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Edge swipes on the page: back from the left edge, forward from the right, each showing the page's thumbnail. */
@RunWith(RobolectricTestRunner.class)
public class BackViewTest {

    /**
     * Sends DOWN at fromX, then ten MOVE events each a tenth further and 16 ms apart, then UP at
     * 176 ms, all at half the height; e.g. a drag from 2 to 402 moves through 42, 82 … 402.
     */
    static void swipe(BackView view, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE,
                    fromX + (toX - fromX) * i / 10, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 176, MotionEvent.ACTION_UP, toX, y, 0));
        // The page settles frame by frame; Robolectric draws no frames, so each one's computeScroll is run here
        for (int i = 0; i < 60; i++) {
            // Sixty 16 ms steps move the clock about 960 ms in all, with computeScroll run after
            // each step.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            view.computeScroll();
        }
        // Runs whatever the settle left queued on the main looper, so the asserts below each swipe
        // see its outcome.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A DOWN and an UP at (50, 50), 50 ms apart; the tests tap the current page before leaving it,
     * and the first test's message ties a's thumbnail to the finger leaving a.
     */
    static void tap(WebView web) {
        long t = SystemClock.uptimeMillis();
        web.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
        web.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 50, 50, 0));
    }

    /** The browser's BackView, laid out, with its page's engine in place. */
    static BackView open() {
        // Stored prefs are cleared so the activity starts from defaults in this test's fresh
        // application.
        PrefsConfig.clear(RuntimeEnvironment.getApplication());
        BrowerseActivity activity = Robolectric.buildActivity(BrowerseActivity.class).setup().get();
        // Runs the work the activity posted while starting, before its views are looked up.
        WebViewControllerTest.idle();
        BackView backView = (BackView) activity.findViewById(R.id.backview);
        // Without the engine the WebView gets no frame under Robolectric and its width stays 0, so
        // there would be no thumbnail size to compare.
        PageEngine.attach((WebView) backView.findViewById(R.id.webview));
        return backView;
    }

    @Test
    public void edgeSwipesGoBackAndForwardShowingThumbnails() {
        BackView backView = open();
        WebView web = (WebView) backView.findViewById(R.id.webview);
        ImageView backImage = (ImageView) backView.getChildAt(0);
        ImageView forwardImage = (ImageView) backView.getChildAt(2);
        int width = backView.getWidth();
        // The page fills the BackView, so a full-page thumbnail is exactly this width.
        assertEquals(width, web.getWidth());
        ShadowWebView history = shadowOf(web);

        history.pushEntryToHistory("http://www.webshell.example/a");
        tap(web);
        history.pushEntryToHistory("http://www.webshell.example/b");
        // A drag from x=2 to a quarter of the width, e.g. 120 on a 480 wide view, is too short to
        // go back but still shows the back thumbnail.
        swipe(backView, 2, width / 4f);
        assertEquals("a short swipe stays", 0, history.getGoBackInvocations());
        assertEquals("a's thumbnail, taken when the finger left a", width,
                ((BitmapDrawable) backImage.getDrawable()).getBitmap().getWidth());
        assertNull(forwardImage.getDrawable());

        // A drag from x=2 to ten pixels short of the right edge is long enough to go back.
        swipe(backView, 2, width - 10);
        assertEquals(1, history.getGoBackInvocations());
        assertEquals("http://www.webshell.example/a", web.getUrl());
        // Child 1 is the page; a left of 0 shows it slid back after the swipe ended.
        assertEquals("the page is back in place", 0, backView.getChildAt(1).getLeft());

        // The mirror gesture, from two pixels inside the right edge to x=10, goes forward.
        swipe(backView, width - 2, 10);
        assertEquals(1, history.getGoForwardInvocations());
        assertEquals("b's thumbnail, taken as the back swipe began", width,
                ((BitmapDrawable) forwardImage.getDrawable()).getBitmap().getWidth());
        assertEquals("http://www.webshell.example/b", web.getUrl());
    }

    @Test
    public void onlyTheLastEightPagesKeepAThumbnail() {
        BackView backView = open();
        WebView web = (WebView) backView.findViewById(R.id.webview);
        ImageView backImage = (ImageView) backView.getChildAt(0);
        // Pushes pages 0 to 9, tapping each while it is the current page.
        for (int i = 0; i < 10; i++) {
            shadowOf(web).pushEntryToHistory("http://www.webshell.example/" + i);
            tap(web);
        }
        // Page 9 is current, so the short swipe shows page 8 in the back image without navigating.
        swipe(backView, 2, backView.getWidth() / 4f);
        assertNotNull("page 8's thumbnail", ((BitmapDrawable) backImage.getDrawable()).getBitmap());
        // Eight goBack calls move from page 9 to page 1, so the next short swipe shows page 0
        // behind it.
        for (int i = 0; i < 8; i++) {
            web.goBack();
        }
        swipe(backView, 2, backView.getWidth() / 4f);
        // The drawable is still there, but its bitmap is null because page 0 is beyond the last
        // eight.
        assertNull("page 0's thumbnail was dropped", ((BitmapDrawable) backImage.getDrawable()).getBitmap());
    }
}
