/*
 * Tests AppInfoManager: fetching app details from the stub server, the rules for pending apps and
 * cached infos, and how installed package versions choose update or open buttons. Answer records
 * the code, payload and thread of a PushCallback result so a test can poll on its code. The
 * installed-apps test drops the manager singleton so the next instance sees packages installed
 * just before. It drops it again at the end, so later tests don't inherit those installs.
 */
package com.drararia.push.app;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.drararia.push.PushTests;
import com.drararia.push.R;
import com.drararia.push.activity.AppListActivity;
import com.drararia.push.bean.AppInfo;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.StubServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppInfoManagerTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void server() {
        StubServer.start();
    }

    /** Records what the request answers, and on which thread. */
    static class Answer implements PushCallback {
        /**
         * Boxed so null means no answer yet; the waiting test polls on it.
         */
        Integer code;
        Object result;
        boolean onMain;

        public void onRequestSucceeded(int code, Object result) {
            answer(code, result);
        }

        public void onRequestFailed(int code, String msg) {
            answer(code, msg);
        }

        private void answer(int code, Object result) {
            // Records whether the callback ran on the main looper; the detail request asserts it
            // did.
            this.onMain = Looper.myLooper() == Looper.getMainLooper();
            this.result = result;
            // Assigned last, since a non-null code is what tells a waiting test that the other
            // fields are set.
            this.code = code;
        }
    }

    private static AppInfo app(String appId, String packageName, int versionCode) {
        AppInfo info = new AppInfo();
        info.appId = appId;
        info.packageName = packageName;
        info.versionCode = versionCode;
        return info;
    }

    private void install(String packageName, int versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionCode = versionCode;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        // Registers the package with the shadow package manager, whose installed versions are
        // compared with the server's.
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    @SuppressWarnings("unchecked")
    @Test
    public void appDetailsComeFromThePushServer() throws Exception {
        final Answer answer = new Answer();
        AppInfoManager.getInstance(app).requestAppDetails(new String[]{"1001", "1003"}, answer);
        PushTests.await("the app details", new PushTests.Condition() {
            public boolean holds() {
                return answer.code != null;
            }
        });
        // 200 on success, with a list of AppInfo in the order the ids were asked.
        assertEquals(Integer.valueOf(200), answer.code);
        assertTrue(answer.onMain);
        List<AppInfo> apps = (List<AppInfo>) answer.result;
        assertEquals(2, apps.size());
        AppInfo notes = apps.get(0);
        assertEquals("1001", notes.appId);
        assertEquals("随手记事本", notes.title);
        assertEquals("com.example.notes", notes.packageName);
        assertEquals(3, notes.versionCode);
        assertEquals(224, notes.size);
        assertEquals(3, notes.screenshots.size());
        // Recommends of 1001 are 1002 and 1003, the two rows the detail test waits for.
        assertArrayEquals(new String[]{"1002", "1003"}, notes.recommends);
        // 126 for an app neither installed nor pending, the state shown as 下载.
        assertEquals(126, notes.state);
        assertEquals("1003", apps.get(1).appId);
        List<String> bodies = StubServer.received("/imSdk/restfulApi/appDetail");
        // The last body is a form field, decoded here, whose value is the ids as a JSON array.
        assertEquals("appId=[\"1001\",\"1003\"]", URLDecoder.decode(bodies.get(bodies.size() - 1), "UTF-8"));
    }

    @Test
    public void rules() throws Exception {
        AppInfoManager manager = AppInfoManager.getInstance(app);
        // No ids: fails with 500 at once and asks nothing.
        int asked = StubServer.received("/imSdk/restfulApi/appDetail").size();
        Answer answer = new Answer();
        // An empty array fails with 500 synchronously, so the code is checked without waiting.
        manager.requestAppDetails(new String[0], answer);
        // Null ids with a null callback must return without throwing.
        manager.requestAppDetails(null, null);
        assertEquals(Integer.valueOf(500), answer.code);
        // Gives any request that had been sent time to reach the stub before the counts are
        // compared.
        Thread.sleep(200);
        assertEquals(asked, StubServer.received("/imSdk/restfulApi/appDetail").size());
        // Apps are the same app when their ids are the same; a pending download's state carries over.
        manager.getPendingApps().clear();
        AppInfo pending = app("2001", "com.example.pending", 1);
        pending.state = 123;
        pending.filePath = "/sdcard/x.apk";
        assertTrue(manager.addPending(pending));
        // Same id 2001 counts as a duplicate even though package and version differ, so the add is
        // refused.
        assertFalse(manager.addPending(app("2001", "other", 2)));
        AppInfo fresh = app("2001", "com.example.pending", 1);
        // The fresh info, matched to the pending one by id, takes its state 123 and file path;
        // pushId 7 is set on every info marked.
        manager.markAppStates(new ArrayList<AppInfo>(Arrays.asList(fresh)), 7);
        assertEquals(123, fresh.state);
        assertEquals("/sdcard/x.apk", fresh.filePath);
        assertEquals(7, fresh.pushId);
        // Removal also matches by id, so a different object with id 2001 empties the list.
        manager.removePending(fresh);
        assertTrue(manager.getPendingApps().isEmpty());
        // The last info put under an id is the one found.
        manager.putAppInfo(app("2002", "a", 1));
        manager.putAppInfo(app("2002", "b", 1));
        // A later putAppInfo under the same id replaces the earlier one.
        assertEquals("b", manager.getAppInfo("2002").packageName);
    }

    @Test
    public void installedAppsShowUpdateOrOpen() throws Exception {
        // Installed before the start: notes older than the server's 3, weather newer than 5, puzzle the same 2.
        install("com.example.notes", 2);
        install("com.example.weather", 6);
        install("com.example.puzzle", 2);
        // Drops the singleton so the next getInstance builds a manager that reads the packages
        // installed above.
        PushTests.drop(AppInfoManager.class, "instance");
        Intent intent = new Intent(app, AppListActivity.class).putExtra("dataa1", new String[]{"1001", "1002", "1003"})
                .putExtra("data3", 7);
        AppListActivity list = Robolectric.buildActivity(AppListActivity.class, intent).setup().get();
        final RecyclerView rows = (RecyclerView) list.findViewById(R.id.recyclerview);
        PushTests.await("three rows", new PushTests.Condition() {
            public boolean holds() {
                return rows.getChildCount() == 3;
            }
        });
        String[] buttons = new String[3];
        for (int i = 0; i < 3; i++) {
            buttons[i] = ((TextView) rows.getChildAt(i).findViewById(R.id.tv_down)).getText().toString();
        }
        // Expected labels come from the string resources: only an installed version older than the
        // server's gives update, and equal or newer gives open.
        assertArrayEquals(new String[]{app.getString(R.string.drararia_update), app.getString(R.string.app_open),
                app.getString(R.string.app_open)}, buttons);
        // Dropped again so later tests don't get a manager built while these packages were
        // installed.
        PushTests.drop(AppInfoManager.class, "instance");
    }
}
