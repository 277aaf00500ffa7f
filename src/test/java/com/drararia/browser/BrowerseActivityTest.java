/*
 * Exercises BrowerseActivity against preferences set before each start and a stub server started
 * once for the class. Each test builds a fresh screen through start and drives it through the
 * toolbar menu, touch gestures, back presses and dialogs. It then checks the WebView shadow,
 * started intents, toasts, snackbars and download requests. Tests that wait for server replies
 * poll with Idle.step, while timed UI effects are moved on with Idle.advance.
 */
package com.drararia.browser;

import android.Manifest;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.drararia.browser.floating.FloatWindowManager;
import com.drararia.browser.util.PrefsConfig;
import com.drararia.push.storage.FileStorage;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowView;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BrowerseActivityTest {
    private Application app;

    @BeforeClass
    public static void server() {
        StubServer.start();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        PrefsConfig.clear(app);
        PrefsConfig.putMappedString(app, "hostUrl", "http://www.webshell.example/");
        PrefsConfig.putMappedBoolean(app, "refresh", true);
        PrefsConfig.putMappedBoolean(app, "showNavicationBar", true);
    }

    /**
     * Runs create through resume, then 100 ms of clock, so tasks the screen posts on start have
     * run before the test looks at it.
     */
    private BrowerseActivity start() {
        BrowerseActivity activity = Robolectric.buildActivity(BrowerseActivity.class).setup().get();
        Idle.advance(100);
        return activity;
    }

    /**
     * The cast relies on the toolbar's menu being a MenuBuilder, whose performItemAction
     * dispatches the item as a tap would.
     */
    private static void click(Menu menu, int id) {
        ((MenuBuilder) menu).performItemAction(menu.findItem(id), 0);
    }

    private ShadowWebView web(BrowerseActivity activity) {
        return shadowOf(activity.webView);
    }

    @Test
    public void toolbarMenuShareRefreshCleanExitAndUp() {
        // The key is written with its trailing space because that is the key the screen reads, as
        // the config test in SplashActivityTest also shows.
        PrefsConfig.putMappedBoolean(app, "cleanCacheEnable ", true);
        BrowerseActivity activity = start();
        assertEquals("http://www.webshell.example/", web(activity).getLastLoadedUrl());
        Menu menu = ((Toolbar) activity.findViewById(R.id.toolBar)).getMenu();
        assertTrue(menu.findItem(R.id.clean_webview).isVisible());
        // With history, the home button goes back in the page instead of leaving.
        web(activity).setCanGoBack(true);
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertEquals(1, web(activity).getGoBackInvocations());
        click(menu, R.id.menu_share);
        Intent share = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        // The chooser wraps the real share intent, whose text must carry the current page URL.
        Intent text = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(text.getStringExtra(Intent.EXTRA_TEXT).contains(activity.webView.getUrl()));
        click(menu, R.id.menu_reflash);
        assertEquals(1, web(activity).getReloadInvocations());
        click(menu, R.id.clean_webview);
        assertTrue(web(activity).wasClearCacheCalled() && web(activity).wasClearHistoryCalled());
        click(menu, R.id.menu_exit);
        assertTrue(activity.isFinishing());

        // A second screen built after the flag is turned off shows the menu without the clean
        // item.
        PrefsConfig.putMappedBoolean(app, "cleanCacheEnable ", false);
        menu = ((Toolbar) start().findViewById(R.id.toolBar)).getMenu();
        assertFalse(menu.findItem(R.id.clean_webview).isVisible());
    }

    /**
     * Feeds view a down, five moves 20 ms apart at equal fifths of the way, and an up; from y 10
     * to 400 the moves land at 88, 166, 244, 322 and 400. One second of clock afterwards lets
     * snapping or refresh animations finish.
     */
    private static void drag(View view, float fromX, float fromY, float toX, float toY) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        for (int i = 1; i <= 5; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE,
                    fromX + (toX - fromX) * i / 5, fromY + (toY - fromY) * i / 5, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, toX, toY, 0));
        Idle.advance(1000);
    }

    /** The spinner's animation ends (and the listener runs) only when the views are really drawn. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pullToRefreshReloadsOnlyWhenEnabled() {
        ShadowView.setUseRealViewAnimations(true);
        ShadowView.setUseRealDrawTraversals(true);
        BrowerseActivity activity = start();
        // Pulls from near the top down by 390 px, enough to trigger a refresh when it is enabled.
        drag(activity.swipeRefreshLayout, 100, 10, 100, 400);
        assertEquals(1, web(activity).getReloadInvocations());
        // After the reload the spinner must be off again.
        assertFalse(activity.swipeRefreshLayout.isRefreshing());

        // With refresh off, the same pull on a new screen must not reload.
        PrefsConfig.putMappedBoolean(app, "refresh", false);
        activity = start();
        drag(activity.swipeRefreshLayout, 100, 10, 100, 400);
        assertEquals(0, web(activity).getReloadInvocations());
    }

    @Test
    public void adViewLaysItsPartsOutFromItsOwnCorner() {
        // The first child of ad_layout is the ad view itself.
        ViewGroup ad = (ViewGroup) ((ViewGroup) start().findViewById(R.id.ad_layout)).getChildAt(0);
        ad.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        // Laid out at 10,400, its image must still sit at 0,0 to 300,100, relative to the ad view
        // and filling its 300 by 100 size.
        ad.layout(10, 400, 310, 500);
        View image = ad.getChildAt(0);
        assertEquals("0,0,300,100", image.getLeft() + "," + image.getTop() + "," + image.getRight() + "," + image.getBottom());
    }

    @Test
    public void toolbarFollowsShowNavicationBar() {
        // setUp turns the flag on, so the toolbar shows; turned off it is GONE, not just
        // INVISIBLE.
        assertEquals(View.VISIBLE, start().findViewById(R.id.toolBar).getVisibility());
        PrefsConfig.putMappedBoolean(app, "showNavicationBar", false);
        BrowerseActivity activity = start();
        assertEquals(View.GONE, activity.findViewById(R.id.toolBar).getVisibility());
    }

    @Test
    public void floatingButtonDragsSnapsToEdgeKeepsPlaceAndClearsOnClick() {
        BrowerseActivity activity = start();
        View button = activity.backButton;
        // The top margin bounds the vertical position and also sets the gap kept from the right
        // edge.
        int top = activity.getResources().getDimensionPixelOffset(R.dimen.top_margin);
        // Drags 2010 px upward, far past the top of the screen.
        drag(button, 10, 10, 10, -2000);
        Point saved = FloatWindowManager.getInstance().getSavedPosition();
        // Snapping puts it at the web view width minus the button height minus the margin; a 480
        // px web view, 56 px button and 16 px margin would give 408.
        assertEquals(activity.webView.getWidth() - button.getHeight() - top, saved.x);
        assertEquals("dragged above the top, it stops at the top margin", top, saved.y);
        // The saved position and the button's actual Y must agree after the drag.
        assertEquals(saved.y, (int) button.getY());

        // FloatWindowManager is reached through getInstance, so the saved point outlives the first
        // screen and the new one reads it.
        activity = start();
        // The extra clock lets the new screen place the button before its Y is read.
        Idle.advance(500);
        assertEquals("a new screen puts it at the saved place", saved.y, (int) activity.backButton.getY());
        // A click clears the page cache and history, checked once a second of clock has run.
        activity.backButton.performClick();
        Idle.advance(1000);
        assertTrue(web(activity).wasClearCacheCalled() && web(activity).wasClearHistoryCalled());
    }

    @Test
    public void withoutHistorySecondBackWithinIntervalExits() throws Exception {
        BrowerseActivity activity = start();
        // Without page history, the first press only warns with a toast.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertEquals(app.getString(R.string.again_exit), ShadowToast.getTextOfLatestToast());
        // the app reads the wall clock (System.currentTimeMillis), so the wait is real
        Thread.sleep(1600);
        activity.onBackPressed();
        // The 1600 ms pause exceeds the 1.5 s window, so this press counts as a new first press.
        assertFalse("a press after 1.5 s only warns again", activity.isFinishing());
        // Right after a warning, a press within the window closes the screen.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void longPressedImageDownloadsOnlyWithStoragePermission() {
        BrowerseActivity activity = start();
        String image = "http://www.webshell.example/files/ad-1.png";
        // The hit test result reports that a long press landed on an image at this URL.
        web(activity).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, image));
        // Loading the image URL with that hit result opens a confirm dialog whose positive button
        // asks for the download.
        activity.loadUrl(image);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Idle.advance(500);
        // Without WRITE_EXTERNAL_STORAGE, a snackbar names the missing permission and
        // DownloadManager gets no request.
        assertEquals(app.getString(R.string.no_write_premis),
                text(activity, android.support.design.R.id.snackbar_text).getText().toString());
        DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(0, shadowOf(downloads).getRequestCount());

        // After the grant, the same flow queues exactly one request for that URI, saved under the
        // URL's file name.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.loadUrl(image);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Idle.advance(500);
        assertEquals(1, shadowOf(downloads).getRequestCount());
        DownloadManager.Request request = shadowOf(downloads).getRequest(0);
        assertEquals(image, shadowOf(request).getUri().toString());
        assertTrue(shadowOf(request).getDestination().toString().endsWith("/ad-1.png"));
    }

    /**
     * One overload searches an activity and the other a dialog, since a dialog's views live in its
     * own window.
     */
    private static TextView text(android.app.Activity activity, int id) {
        return (TextView) activity.findViewById(id);
    }

    private static TextView text(android.app.Dialog dialog, int id) {
        return (TextView) dialog.findViewById(id);
    }

    @Test
    public void updateDialogDownloadsAndInstallsOrCloses() throws Exception {
        BrowerseActivity activity = start();
        // The update offer comes from the stub server, so this polls up to 250 steps for the
        // dialog to appear.
        for (int i = 0; i < 250 && activity.updateDialog == null; i++) {
            Idle.step();
        }
        assertTrue(activity.updateDialog.isShowing());
        assertTrue(text(activity.updateDialog, R.id.tipTextView).getText().toString().startsWith("有新的版本升级"));
        // Cancel only dismisses the dialog; the screen stays.
        text(activity.updateDialog, R.id.bt_cancel).performClick();
        assertFalse(activity.updateDialog.isShowing());

        // A fresh screen gets the offer again, this time for the confirm path.
        activity = start();
        for (int i = 0; i < 250 && activity.updateDialog == null; i++) {
            Idle.step();
        }
        text(activity.updateDialog, R.id.bt_ok).performClick();
        assertEquals("正在下载中", ShadowToast.getTextOfLatestToast());
        Intent install = null;
        // getNextStartedActivity consumes intents, so other starts seen while polling are dropped
        // and only a VIEW intent ends the loop.
        for (int i = 0; i < 250 && install == null; i++) {
            Idle.step();
            Intent started = shadowOf(app).getNextStartedActivity();
            if (started != null && Intent.ACTION_VIEW.equals(started.getAction())) {
                install = started;
            }
        }
        assertNotNull("the installer is started", install);
        // The installer is opened with the APK MIME type, and the downloaded file must exist in
        // the app's APK directory.
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(new File(FileStorage.getApkDir(app), "browser-2.apk").isFile());
        assertFalse(StubServer.received("/files/browser-2.apk").isEmpty());
    }

    @Test
    public void expiredTrialDialogClosesTheApp() throws Exception {
        BrowerseActivity activity = start();
        for (int i = 0; i < 250 && activity.overdueDialog == null; i++) {
            Idle.step();
        }
        assertEquals("应用已过试用期,不能使用此应用", text(activity.overdueDialog, R.id.tipTextView).getText().toString());
        // With the cancel button gone and back ignored, OK is the only way out, and it closes the
        // screen.
        assertEquals(View.GONE, activity.overdueDialog.findViewById(R.id.bt_cancel).getVisibility());
        activity.overdueDialog.onBackPressed();
        assertTrue("back does not pass it", activity.overdueDialog.isShowing());
        activity.overdueDialog.findViewById(R.id.bt_ok).performClick();
        assertFalse(activity.overdueDialog.isShowing());
        assertTrue(activity.isFinishing());
    }
}
