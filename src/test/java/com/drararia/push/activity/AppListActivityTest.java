/*
 * Robolectric tests of the app list screen, opened with an array of app ids against the stub
 * server. freshDevice resets downloads, storage space and the manager's lists, and the detail and
 * adapter tests call it as well. start builds the screen the same way for every case. rows and
 * errorShown are conditions for PushTests.await, because the list fills in after a request
 * completes. The tests cover loaded rows and the tap on a row, then the no-data, unknown-id,
 * failed-request and retry paths.
 */
package com.drararia.push.activity;

import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.format.Formatter;
import android.view.View;
import android.widget.TextView;

import com.drararia.push.PushTests;
import com.drararia.push.R;
import com.drararia.push.app.AppInfoManager;
import com.drararia.push.storage.FileStorage;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;


import stubserver.StubServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppListActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void server() {
        StubServer.start();
    }

    @Before
    public void freshDevice() throws Exception {
        freshDevice(app);
    }

    /**
     * Each test is a new process on a device where none of the catalogue's apps is downloaded or
     * pending, with room for downloads: what the app keeps for a process's life (its managers, the
     * APK dir, the FileProvider's roots) is made anew for this test's application.
     */
    public static void freshDevice(Application app) throws Exception {
        PushTests.freshDownloads();
        // Registers 1000 total, free and available blocks for the APK dir, so a download's space
        // check passes; DownloadManagerTest lowers free blocks to 0 to make it fail.
        ShadowStatFs.registerStats(FileStorage.getApkDir(app), 1000, 1000, 1000);
        AppInfoManager manager = AppInfoManager.getInstance(app);
        // Cleared after freshDownloads so no entry left by an earlier test turns a row's button
        // away from 下载.
        manager.getDownloadedApps().clear();
        manager.getPendingApps().clear();
    }

    private AppListActivity start(String[] ids) {
        // As NotifyDispatcher opens it for a message with several app ids.
        Intent intent = new Intent(app, AppListActivity.class).putExtra("data3", 7)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // With null, the "dataa1" extra is left out entirely, which is the no-data case
        // errorViewsAndRetry checks first.
        if (ids != null) {
            intent.putExtra("dataa1", ids);
        }
        return Robolectric.buildActivity(AppListActivity.class, intent).setup().get();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static PushTests.Condition rows(final AppListActivity a, final int count) {
        return new PushTests.Condition() {
            public boolean holds() {
                // Counts laid-out children, so it holds only once the adapter's rows are attached,
                // not merely when data has arrived.
                return ((RecyclerView) a.findViewById(R.id.recyclerview)).getChildCount() == count;
            }
        };
    }

    private static PushTests.Condition errorShown(final AppListActivity a) {
        return new PushTests.Condition() {
            public boolean holds() {
                // Also requires errorView itself, since the tests read its text right after the
                // wait.
                return a.errorContainer.getVisibility() == View.VISIBLE && a.errorView != null;
            }
        };
    }

    @Test
    public void listShowsPushedAppsAndOpensTheTappedOne() throws Exception {
        AppListActivity a = start(new String[]{"1001", "1002"});
        PushTests.await("two rows", rows(a, 2));
        View row = ((RecyclerView) a.findViewById(R.id.recyclerview)).getChildAt(0);
        assertEquals("随手记事本", text(row, R.id.tv_title));
        // Same size line as on the detail screen: 224 formatted by the platform, then the download
        // count.
        assertEquals(Formatter.formatFileSize(a, 224) + " | 12850次下载", text(row, R.id.tv_size_down_count));
        assertTrue(text(row, R.id.tv_summary).startsWith("随手记事本是一款"));
        assertEquals("下载", text(row, R.id.tv_down));
        assertEquals(View.GONE, a.loadingView.getVisibility());
        final android.widget.ImageView icon = (android.widget.ImageView) row.findViewById(R.id.iv_icon);
        PushTests.await("the icon from the server", new PushTests.Condition() {
            public boolean holds() {
                // Matched by class name, so the check holds once the server image is shown as a
                // RoundedDrawable, not just any drawable.
                return icon.getDrawable() != null && icon.getDrawable().getClass().getName().contains("RoundedDrawable");
            }
        });

        // The tap opens the detail screen with the tapped row's id and forwards "data3" unchanged;
        // the loaded info is also left in the manager under 1001.
        row.performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(AppDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1001", next.getStringExtra("dataa1"));
        assertEquals(7, next.getIntExtra("data3", 0));
        assertEquals("随手记事本", AppInfoManager.getInstance(a).getAppInfo("1001").title);
    }

    @Test
    public void errorViewsAndRetry() throws Exception {
        AppListActivity none = start(null);
        // Missing ids give 没有数据 immediately and hide retry, since there is nothing to reload.
        assertEquals("没有数据", text(none.errorView, R.id.show_error_text));
        assertEquals(View.GONE, none.errorView.findViewById(R.id.show_error_retry).getVisibility());

        AppListActivity unknown = start(new String[]{"9999"});
        // An id the stub server doesn't answer for also ends in 没有数据, but only after the request
        // returns, hence the wait.
        PushTests.await("the no-data view", errorShown(unknown));
        assertEquals("没有数据", text(unknown.errorView, R.id.show_error_text));

        // A failed request (non-200) reaches the screen through its load callback.
        final AppListActivity a = start(new String[]{"1001", "1002"});
        PushTests.await("two rows", rows(a, 2));
        // Request count before the retry, compared at the end to prove the retry asked the server
        // again.
        int asked = StubServer.received("/imSdk/restfulApi/appDetail").size();
        // Drives the failure path directly: any failed callback shows the network error text with
        // retry visible, here with code 404.
        new AppListLoadCallback(a).onRequestFailed(404, "网络错误");
        assertEquals("网络不给力，请稍后刷新", text(a.errorView, R.id.show_error_text));
        assertEquals(View.VISIBLE, a.errorView.findViewById(R.id.show_error_retry).getVisibility());

        // The adapter in place before the retry; the reload counts as done once a different
        // instance replaces it.
        final Object shown = a.adapter;
        a.errorView.findViewById(R.id.retry_layout).performClick();
        // The retry hides the error container at once, before the new request returns.
        assertEquals(View.GONE, a.errorContainer.getVisibility());
        PushTests.await("the reload", new PushTests.Condition() {
            public boolean holds() {
                return a.adapter != shown;
            }
        });
        PushTests.await("two rows", rows(a, 2));
        assertEquals(View.GONE, a.loadingView.getVisibility());
        assertTrue(StubServer.received("/imSdk/restfulApi/appDetail").size() > asked);
    }
}
