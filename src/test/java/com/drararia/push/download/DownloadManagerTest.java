/*
 * Tests DownloadManager against the stub server. It covers a full download that ends recorded,
 * handed to the installer and reported, the no-space and failed paths, cancel, and
 * ProgressListener's throttling. A listener added in setUp and removed in tearDown appends each
 * state AppInfoManager announces to states. Tests wait on that list or count its entries. setUp
 * clears downloads and registers 1000 free blocks for the APK dir, and freeSpace changes that
 * within a test.
 */
package com.drararia.push.download;

import android.app.Application;
import android.content.Intent;

import com.drararia.analytics.bean.ReportEvent;
import com.drararia.analytics.db.AppInfoDb;
import com.drararia.analytics.db.ReportDb;
import com.drararia.push.PushTests;
import com.drararia.push.R;
import com.drararia.push.app.AppInfoManager;
import com.drararia.push.bean.AppInfo;
import com.drararia.push.storage.FileStorage;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Synchronized, so appends from whichever thread announces a state and reads by the polling
     * test don't interfere.
     */
    private final List<Integer> states = Collections.synchronizedList(new ArrayList<Integer>());
    private final AppStateListener listener = new AppStateListener() {
        public void onStateChanged(AppInfo appInfo) {
            states.add(appInfo.state);
        }
    };
    private AppInfoManager manager;
    private DownloadManager downloads;

    @BeforeClass
    public static void server() {
        StubServer.start();
    }

    @Before
    public void setUp() throws Exception {
        PushTests.freshDownloads();
        manager = AppInfoManager.getInstance(app);
        // The manager comes from getInstance and is shared across tests, so this listener is
        // removed in tearDown to stop later tests' states reaching this list.
        manager.addListener(listener);
        downloads = DownloadManager.getInstance(app);
        freeSpace(1000);
    }

    @After
    public void tearDown() {
        manager.removeListener(listener);
    }

    private void freeSpace(int blocks) {
        // 1000 total blocks, with the given number free and available.
        ShadowStatFs.registerStats(FileStorage.getApkDir(app), 1000, blocks, blocks);
    }

    private static AppInfo weather(String downloadUrl) {
        AppInfo info = new AppInfo();
        info.appId = "1002";
        info.title = "天天天气";
        info.packageName = "com.example.weather";
        // 225, the byte length the downloaded file is checked to have.
        info.size = 225;
        // pushId 9 is what the pushDownload report must carry.
        info.pushId = 9;
        info.downloadUrl = downloadUrl;
        return info;
    }

    private void awaitState(final int state) throws Exception {
        PushTests.await("state " + state, new PushTests.Condition() {
            public boolean holds() {
                // Uses contains rather than the latest entry, so a state already passed through
                // still counts.
                return states.contains(state);
            }
        });
    }

    @Test
    public void downloadIsRecordedInstalledAndReported() throws Exception {
        AppInfo info = weather("https://push.example:8089/files/weather-5.apk");
        assertTrue(downloads.startDownload(info));
        awaitState(127);
        PushTests.await("the installer", new PushTests.Condition() {
            public boolean holds() {
                return shadowOf(app).peekNextStartedActivity() != null;
            }
        });
        // The first announced state is 123, before the 127 that was waited for.
        assertEquals(Integer.valueOf(123), states.get(0));
        assertEquals(225, new File(info.filePath).length());
        assertTrue(manager.getDownloadedApps().contains(info));
        assertFalse(manager.getPendingApps().contains(info));
        // The download is persisted in AppInfoDb with state 127 and the file path.
        List<AppInfo> saved = AppInfoDb.getInstance(app).findAppInfo("appId = ?", new String[]{"1002"}, AppInfo.class);
        assertEquals(127, saved.get(0).state);
        assertEquals(info.filePath, saved.get(0).filePath);
        Intent installer = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        PushTests.await("the pushDownload report", new PushTests.Condition() {
            public boolean holds() {
                // Reads events stored with state 0 and looks for one naming this push and package.
                for (ReportEvent event : ReportDb.getInstance(app).findEventByState(0, ReportEvent.class)) {
                    if ("pushDownload".equals(event.eventId) && "9".equals(String.valueOf(event.eventParams.get("pushId")))
                            && "com.example.weather".equals(event.eventParams.get("packageName"))) {
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Test
    public void noSpaceFailureAndCancel() throws Exception {
        // Too little space: no download, state 128 and the storage toast.
        freeSpace(0);
        AppInfo info = weather("https://push.example:8089/files/weather-5.apk");
        assertFalse(downloads.startDownload(info));
        assertEquals(128, info.state);
        assertEquals("存储卡空间不足", ShadowToast.getTextOfLatestToast());
        assertTrue(manager.getPendingApps().isEmpty());
        // A failed download: state 128, its toast, and it no longer counts as pending.
        freeSpace(1000);
        // Cleared so the wait for 128 can't be satisfied by the earlier no-space attempt.
        states.clear();
        // Points at a file the stub doesn't serve, so the download fails.
        info = weather("https://push.example:8089/files/missing.apk");
        assertTrue(downloads.startDownload(info));
        awaitState(128);
        PushTests.await("the failure toast", new PushTests.Condition() {
            public boolean holds() {
                return app.getString(R.string.drararia_downerror).equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertTrue(manager.getPendingApps().isEmpty());
        // A second start while it is pending adds no task; cancel gives 126 and ends the pending.
        info.state = 123;
        // Marked pending by hand; startDownload then refuses because the app is already pending.
        assertTrue(manager.addPending(info));
        assertFalse(downloads.startDownload(info));
        // Cancel returns true, sets 126 and removes the pending entry.
        assertTrue(downloads.cancelDownload(info));
        assertEquals(126, info.state);
        assertTrue(manager.getPendingApps().isEmpty());
    }

    @Test
    public void progressIsReportedAtMostEvery500ms() {
        // An empty URL, since the task is never run; its ProgressListener is driven directly.
        AppInfo info = weather("");
        DownloadTask task = new DownloadTask(info, app);
        ProgressListener progress = new ProgressListener(task);
        // Sets the last update 501 ms back, so the first call is outside the window and reported,
        // while the second, right after, is not; downSize still becomes 20.
        task.lastUpdateTime = System.currentTimeMillis() - 501;
        progress.onProgress(10, 225, false);
        progress.onProgress(20, 225, false);
        assertEquals(1, states.size());
        assertEquals(123, info.state);
        assertEquals(20, info.downSize);
        // The last chunk is always reported.
        progress.onProgress(225, 225, true);
        assertEquals(2, states.size());
        // Once the task is cancelled, even the final chunk is not announced, and the listener
        // reports itself cancelled.
        task.cancelled = true;
        progress.onProgress(225, 225, true);
        assertEquals(2, states.size());
        assertTrue(progress.isCancelled());
    }
}
