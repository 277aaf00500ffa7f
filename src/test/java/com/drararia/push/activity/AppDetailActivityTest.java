/*
 * Robolectric tests of the app detail screen, run against the stub push server on a fresh device
 * each time. The open helper builds the screen from an intent carrying a single app id. It then
 * polls until the app and exactly two recommend views have loaded, so each test starts with the
 * server's answer already on screen. Tests read views through the row and text helpers and drive
 * clicks and AppInfoManager state notifications. They idle the main looper so posted UI work has
 * run before each assertion.
 */
package com.drararia.push.activity;

import com.drararia.push.PushTests;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;

import com.drararia.push.R;
import com.drararia.push.app.AppInfoManager;
import com.drararia.push.bean.AppInfo;
import com.drararia.push.view.CirclePageIndicator;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubserver.StubServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppDetailActivityTest {
    /**
     * Shared test application; started activities and popup windows are read from its shadow, so
     * it must be the same instance the screen runs in.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void server() {
        // Started once for the class, before any activity is built, so the detail request made in
        // open has a server to answer it.
        StubServer.start();
    }

    @Before
    public void freshDevice() throws Exception {
        // Reuses the list tests' reset, so no download, pending entry or low-space setting from an
        // earlier test changes the buttons checked here.
        AppListActivityTest.freshDevice(app);
    }

    /** Opens the detail as NotifyDispatcher does for a message with one app id, and waits for its recommends. */
    private ActivityController<AppDetailActivity> open(String id) throws Exception {
        // Here "dataa1" holds a single string id, where the list screen takes an array; "data3" is
        // the int 7, which the list test sees forwarded to the detail intent.
        Intent intent = new Intent(app, AppDetailActivity.class).putExtra("dataa1", id).putExtra("data3", 7)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // setup() runs create, start and resume, so loading has already begun when the wait
        // starts.
        final ActivityController<AppDetailActivity> c = Robolectric.buildActivity(AppDetailActivity.class, intent).setup();
        PushTests.await("the app and its recommends", new PushTests.Condition() {
            public boolean holds() {
                // Two, because app 1001 lists two recommends (1002 and 1003 in
                // AppInfoManagerTest); a smaller count would let a test run before the second row
                // exists.
                return c.get().appInfo != null && c.get().recommendViews != null && c.get().recommendViews.size() == 2;
            }
        });
        return c;
    }

    private static View row(AppDetailActivity a, int i) {
        // Children of ll_recommend are the recommend rows in the order they came back: index 0 is
        // 天天天气 and index 1 is 方块拼图 for app 1001.
        return ((ViewGroup) a.findViewById(R.id.ll_recommend)).getChildAt(i);
    }

    private static String text(View root, int id) {
        // Looks the id up under root rather than the whole window, so ids that appear both in the
        // header and in each recommend row, such as tv_down, resolve to the intended one.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void detailShowsTheAppShotsRecommendsAndDownloadsIt() throws Exception {
        ActivityController<AppDetailActivity> c = open("1001");
        final AppDetailActivity a = c.get();
        assertEquals("随手记事本", text(a.contentContainer, R.id.tv_title));
        assertEquals(4, ((RatingBar) a.findViewById(R.id.rb_xing)).getProgress());
        // The expected size is built with the same platform formatter the screen is checked
        // against, so the unit text follows the device settings; 12850 is the download count.
        assertEquals(Formatter.formatFileSize(a, 224) + " | 12850次下载", text(a.contentContainer, R.id.tv_size_down_count));
        assertEquals(View.GONE, a.loadingView.getVisibility());
        // Placed lower in its parent, the page still lays its bar and content out from its own top.
        View page = (View) a.findViewById(R.id.appbar).getParent();
        // Lays the page out 60 px lower with the same height; child positions stay relative to the
        // page, so the bar's top remains 0 and the scroll view still ends at the page's height.
        page.layout(0, 60, page.getWidth(), page.getHeight() + 60);
        assertEquals(0, a.findViewById(R.id.appbar).getTop());
        assertEquals(page.getHeight(), a.findViewById(R.id.scroll_view).getBottom());

        // The description expands and collapses; its "more" hint shows only while collapsed.
        TextView details = (TextView) a.findViewById(R.id.details);
        View more = a.findViewById(R.id.drararia_tv_more);
        assertEquals(View.VISIBLE, more.getVisibility());
        // Clicks on ll_detail toggle: the first sets 50 max lines and hides the hint, and the
        // second returns to 4 lines and shows it.
        a.findViewById(R.id.ll_detail).performClick();
        assertEquals(50, details.getMaxLines());
        assertEquals(View.GONE, more.getVisibility());
        a.findViewById(R.id.ll_detail).performClick();
        assertEquals(4, details.getMaxLines());
        assertEquals(View.VISIBLE, more.getVisibility());

        // The second screenshot opens the full-screen pager on that page, with one dot a page.
        ViewGroup shots = (ViewGroup) ((ViewGroup) a.findViewById(R.id.introduction_screen_shot_horizontalScrollView)).getChildAt(0);
        // Three thumbnails, matching the three screenshots AppInfoManagerTest reads for app 1001.
        assertEquals(3, shots.getChildCount());
        shots.getChildAt(1).performClick();
        // The popup is shown through posted work, so the looper must run before the latest popup
        // is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ViewPager pager = (ViewPager) popup.getContentView().findViewById(R.id.viewpager);
        assertEquals(3, pager.getAdapter().getCount());
        // Item 1 is zero-based, matching the tapped second thumbnail.
        assertEquals(1, pager.getCurrentItem());
        assertNotNull((CirclePageIndicator) popup.getContentView().findViewById(R.id.indicator));
        ((ViewGroup) pager.getChildAt(0)).getChildAt(0).performClick();
        assertFalse(popup.isShowing());

        // The recommends are the apps 1001 lists, not 1001 itself.
        assertEquals("天天天气", text(row(a, 0), R.id.tv_name));
        assertEquals("方块拼图", text(row(a, 1), R.id.tv_name));
        assertEquals("下载", text(row(a, 1), R.id.tv_down));
        // Tapping the second recommend's icon opens another detail screen for that recommend's id,
        // 1003, rather than reusing 1001.
        a.recommendViews.get(1).iconView.performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(AppDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1003", next.getStringExtra("dataa1"));

        // Download: progress while it runs, then "downloaded", the installer, and install on tap.
        final TextView down = (TextView) a.findViewById(R.id.bt_down);
        down.performClick();
        // The cancel button appears as soon as the click starts the download, before any progress
        // arrives.
        assertEquals(View.VISIBLE, a.findViewById(R.id.drararia_bt_cancel_down).getVisibility());
        PushTests.await("the download", new PushTests.Condition() {
            public boolean holds() {
                return down.getVisibility() == View.VISIBLE && "下载完成".equals(down.getText().toString());
            }
        });
        PushTests.await("the installer", new PushTests.Condition() {
            public boolean holds() {
                // The installer is started from the application context, so it is polled on the
                // application's shadow, not the activity's.
                return shadowOf(app).peekNextStartedActivity() != null;
            }
        });
        Intent installer = shadowOf(app).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", installer.getType());
        // Tapping the finished button starts the installer again for the same file URI.
        down.performClick();
        assertEquals(installer.getData(), shadowOf(app).getNextStartedActivity().getData());
        c.destroy();
    }

    @Test
    public void buttonsFollowEachState() throws Exception {
        ActivityController<AppDetailActivity> c = open("1001");
        AppDetailActivity a = c.get();
        AppInfoManager manager = AppInfoManager.getInstance(a);
        TextView down = (TextView) a.findViewById(R.id.bt_down);
        AppInfo recommend = a.recommendViews.get(0).info;
        // States and labels pair by index: 123 and 133 are busy, showing cancel with the label in
        // tv_state, while every other state shows the label on the down button; 128 and 126 both
        // read 下载.
        int[] states = {123, 133, 127, 128, 124, 126, 130};
        String[] labels = {"下载中", "等待下载", "下载完成", "下载", "更新", "下载", "打开"};
        for (int i = 0; i < states.length; i++) {
            a.appInfo.state = states[i];
            recommend.state = states[i];
            // Each info is announced separately, so the header and the first recommend row both
            // update; the idle then runs the resulting UI work before the checks.
            manager.notifyStateChanged(a.appInfo);
            manager.notifyStateChanged(recommend);
            shadowOf(Looper.getMainLooper()).idle();
            boolean busy = states[i] == 123 || states[i] == 133;
            assertEquals(busy ? View.VISIBLE : View.GONE, a.findViewById(R.id.drararia_bt_cancel_down).getVisibility());
            assertEquals(busy ? View.GONE : View.VISIBLE, down.getVisibility());
            assertEquals(labels[i], busy ? text(a.contentContainer, R.id.tv_state) : down.getText().toString());
            assertEquals(labels[i], text(row(a, 0), R.id.tv_down));
        }

        // Downloading (123): cancel stops it and offers the download again.
        a.appInfo.state = 123;
        manager.notifyStateChanged(a.appInfo);
        shadowOf(Looper.getMainLooper()).idle();
        a.findViewById(R.id.drararia_bt_cancel_down).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Cancel moves the app to 126, the same state whose label is 下载.
        assertEquals(126, a.appInfo.state);
        assertEquals(View.VISIBLE, down.getVisibility());
        assertEquals("下载", down.getText().toString());
        c.destroy();
    }

    @Test
    public void missingIdShowsDataError() {
        // With no "dataa1" extra, the error text is checked right after setup, with no wait.
        AppDetailActivity a = Robolectric.buildActivity(AppDetailActivity.class,
                new Intent(app, AppDetailActivity.class)).setup().get();
        assertEquals("数据异常", text(a.errorView, R.id.show_error_text));
    }
}
