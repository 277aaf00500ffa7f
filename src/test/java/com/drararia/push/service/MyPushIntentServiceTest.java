/*
 * Feeds raw push messages, shaped as the SDK's JSON, into MyPushIntentService and checks which
 * activity each opens and with which extras. deliver starts one service and passes every message
 * through onStartCommand. The service handles them on its worker thread, so deliver polls the
 * application's started-activity queue until the expected number has arrived, keeping them in
 * started in arrival order. One test sends app-list, app-detail and ad-browser messages; the other
 * removes the ad browser so that a web message must fall back to ActWebview.
 */
package com.drararia.push.service;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.drararia.push.PushTests;
import com.drararia.push.activity.ActWebview;
import com.drararia.push.activity.AppDetailActivity;
import com.drararia.push.activity.AppListActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Push messages reach the app through the push SDK's service and open their screens. */
@RunWith(RobolectricTestRunner.class)
public class MyPushIntentServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Collects across polls, because one poll may see only some of the activities.
     */
    private final List<Intent> started = new ArrayList<Intent>();

    @Before
    public void checkActivities() {
        // startActivity throws, as on a device, when no activity answers an intent.
        shadowOf(app).checkActivities(true);
    }

    /**
     * The custom field is itself a JSON string nested in body, e.g.
     * {"display_type":"custom","body":{"custom":"{\"pushId\":7}"}}.
     */
    private static String message(String displayType, String custom) throws Exception {
        return new JSONObject().put("display_type", displayType)
                .put("body", new JSONObject().put("custom", custom)).toString();
    }

    /** Hands each raw message to the service as the SDK does, and collects the activities opened. */
    private void deliver(int opened, String... messages) throws Exception {
        // One service instance for all messages; each intent gets its own start id, 1, 2, 3 and so
        // on.
        MyPushIntentService service = Robolectric.buildService(MyPushIntentService.class).create().get();
        for (int i = 0; i < messages.length; i++) {
            // For an IntentService, onStartCommand queues the intent for the worker thread, so
            // nothing has opened yet when this returns.
            service.onStartCommand(new Intent(app, MyPushIntentService.class).putExtra("body", messages[i]), 0, i + 1);
        }
        // A final copy of the count, for use inside the anonymous Condition.
        final int count = opened;
        PushTests.await(count + " activities", new PushTests.Condition() {
            public boolean holds() {
                // Robolectric hands out the most recent first.
                List<Intent> latest = new ArrayList<Intent>();
                for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
                    // Inserting at the front turns the newest-first queue back into arrival order
                    // within this poll.
                    latest.add(0, next);
                }
                started.addAll(latest);
                // At least, not exactly, so an extra activity ends the wait; the tests then check
                // the exact size themselves.
                return started.size() >= count;
            }
        });
    }

    @Test
    public void messagesOpenTheirScreens() throws Exception {
        // Four messages but three expected screens: the first has display_type notification.
        deliver(3,
                message("notification", "{\"appId\":[\"1001\"],\"pushId\":1}"),
                message("custom", "{\"appId\":[\"1001\",\"1002\"],\"pushId\":7}"),
                message("custom", "{\"appId\":[\"1003\"],\"pushId\":8}"),
                message("custom", "{\"webUrl\":\"http://www.webshell.example/ad.html\",\"pushId\":9}"));
        // The message that is not "custom" opened nothing: the first screen is the next message's.
        assertEquals(3, started.size());
        Intent list = started.get(0);
        assertEquals(AppListActivity.class.getName(), list.getComponent().getClassName());
        // Two app ids open the list screen, with the whole id array in "dataa1" and the pushId in
        // "data3".
        assertArrayEquals(new String[]{"1001", "1002"}, list.getStringArrayExtra("dataa1"));
        assertEquals(7, list.getIntExtra("data3", 0));
        Intent detail = started.get(1);
        assertEquals(AppDetailActivity.class.getName(), detail.getComponent().getClassName());
        // A single app id opens the detail screen instead, with that id as a plain string.
        assertEquals("1003", detail.getStringExtra("dataa1"));
        assertEquals(8, detail.getIntExtra("data3", 0));
        Intent ad = started.get(2);
        // A webUrl without app ids opens the ad browser by its action, with the URL in "data1" and
        // the id under "pushId".
        assertEquals("com.drararia.browser.AdActivity", ad.getAction());
        assertEquals("http://www.webshell.example/ad.html", ad.getStringExtra("data1"));
        assertEquals(9, ad.getIntExtra("pushId", 0));
    }

    @Test
    public void webMessageFallsBackToWebviewWithoutAdBrowser() throws Exception {
        Intent adAction = new Intent("com.drararia.browser.AdActivity");
        // Finds the activity that answers the ad browser's action in this test's package manager.
        ComponentName adBrowser = app.getPackageManager().resolveActivity(adAction, 0).activityInfo.getComponentName();
        // With that activity removed and checkActivities on, starting the ad action would throw,
        // so the service must choose ActWebview.
        shadowOf(app.getPackageManager()).removeActivity(adBrowser);
        // An empty appId array counts as no app, so the webUrl decides the screen.
        deliver(1, message("custom", "{\"appId\":[],\"webUrl\":\"http://www.webshell.example/ad.html\",\"pushId\":9}"));
        Intent web = started.get(0);
        assertEquals(ActWebview.class.getName(), web.getComponent().getClassName());
        assertEquals("http://www.webshell.example/ad.html", web.getStringExtra("webview_url"));
        assertEquals(9, web.getIntExtra("data3", 0));
    }
}
