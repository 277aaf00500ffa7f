/*
 * Drives the Analytics facade end to end, checking the form bodies that StubServer records for
 * each endpoint and the rows left in ReportDb. Each test builds a unique mark from System.nanoTime
 * and puts it into names and messages. bodies() then picks out only this test's requests among
 * everything the server has received. Module singletons are reset by reflection before each test,
 * and uploads finish off the test thread. For that reason, assertions on them poll through waitFor
 * and await.
 */
package com.drararia.analytics;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.drararia.analytics.bean.ErrorReport;
import com.drararia.analytics.bean.ReportEvent;
import com.drararia.analytics.db.ReportDb;
import com.drararia.analytics.diagnostics.CrashReporter;
import com.drararia.analytics.report.ReportManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSystemClock;

import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The analytics jobs through the Analytics API, against the server stand-in. A plain Application
 * keeps the push module's start (its own device token report) out of these counts; Analytics is
 * instrumented so that its clock is Robolectric's (ShadowSystemClock.advanceBy).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, instrumentedPackages = "com.drararia.analytics.Analytics")
public class AnalyticsTest {
    /**
     * Common path prefix; bodies() appends the endpoint name to it.
     */
    static final String API = "/imSdk/restfulApi/";
    Application app;
    String mark;
    /**
     * Saved so tearDown can restore the default handler, which enableExceptionCatching changes.
     */
    Thread.UncaughtExceptionHandler handler;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        app = RuntimeEnvironment.getApplication();
        mark = "m" + System.nanoTime();
        handler = Thread.getDefaultUncaughtExceptionHandler();
        // each test has a new application: drop the module's singletons of the one before
        reset(ReportManager.class, "instance");
        reset(ReportDb.class, "instance");
        reset(CrashReporter.class, "instance");
        // Also makes AnalyticsConfig initialise again against the new application.
        AnalyticsConfig.initialized = false;
    }

    @After
    public void tearDown() {
        Thread.setDefaultUncaughtExceptionHandler(handler);
        // Restarts the server so that a test which stopped it does not leave the next test without
        // one.
        StubServer.start();
    }

    @Test
    public void eventsAreSavedThenUploadedInTheirBatchesWithTheUuid() throws Exception {
        Analytics.reportActivityStart(app, "Open" + mark);
        Analytics.onActivityStart(app);
        // Robolectric's clock moves exactly 5 s, so the reported duration is 5000 ms, matched
        // below as "duration":5000.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
        Analytics.reportActivityDuration(app);
        Map<String, Object> values = new HashMap<String, Object>();
        values.put("pushId", 7);
        Analytics.reportCustomEvent(app, "event" + mark, values);
        // Three rows are saved locally before any upload: the activity start, its duration and the
        // custom event.
        assertEquals(3, events().size());

        // One flush sends each kind to its own endpoint: deviceAction, deviceActivity and
        // customEvents, all with the same uuid.
        Analytics.flushReports(app);
        Map<String, String> opens = form(await("deviceAction", "Open" + mark));
        Map<String, String> activitys = form(await("deviceActivity", "\"duration\":5000"));
        Map<String, String> custom = form(await("customEvents", "event" + mark));
        String uuid = Analytics.getDeviceToken(app);
        assertFalse(uuid.isEmpty());
        assertEquals(uuid, opens.get("uuid"));
        assertEquals(uuid, activitys.get("uuid"));
        assertEquals(uuid, custom.get("uuid"));
        assertEquals(1, new JSONArray(opens.get("opens")).getJSONObject(0).getInt("action"));
        JSONObject event = new JSONArray(custom.get("events")).getJSONObject(0);
        assertEquals(7, event.getJSONObject("eventParams").getInt("pushId"));
        // Rows leave the database only after the upload, so the test polls until they are gone.
        waitFor(new Check() {
            public boolean ok() {
                return events().isEmpty();
            }
        });
    }

    @Test
    public void deviceReportIsAskedOnceAndANewTokenReportedOnce() throws Exception {
        // Counts earlier deviceReport requests so that only the request from this test is
        // measured.
        int asked = StubServer.received(API + "deviceReport").size();
        String uuid = Analytics.getDeviceToken(app);
        assertFalse(uuid.isEmpty());
        assertEquals(uuid, Analytics.getDeviceToken(app));
        // The second getDeviceToken returned the same uuid without asking the server again.
        assertEquals(asked + 1, StubServer.received(API + "deviceReport").size());

        Analytics.reportDeviceToken(app, "token" + mark);
        Map<String, String> sent = form(await("deviceTokenReport", "token" + mark));
        assertEquals(uuid, sent.get("uuid"));
        assertEquals("token" + mark, sent.get("deviceToken"));
        Analytics.reportDeviceToken(app, "token" + mark);
        Analytics.reportDeviceToken(app, "other" + mark);
        Thread.sleep(1000);
        // After one second, exactly one deviceTokenReport contains the mark. Neither the repeated
        // token nor the different one sent afterwards caused another request.
        assertEquals(1, bodies("deviceTokenReport", mark).size());
    }

    @Test
    public void errorsAndUncaughtExceptionsAreSavedAndUploaded() throws Exception {
        Analytics.recordError(app, "screen" + mark);
        Analytics.reportException(app, new IllegalStateException("caught" + mark));
        Analytics.enableExceptionCatching(app, true);
        Thread crashing = new Thread(new Runnable() {
            public void run() {
                throw new RuntimeException("uncaught" + mark);
            }
        });
        crashing.start();
        // The default uncaught handler runs in the dying thread, so join guarantees the error is
        // saved before the database is read.
        crashing.join();
        List<ErrorReport> saved = errors();
        assertEquals(3, saved.size());
        // The uncaught error is saved last, and its message holds the exception type and text plus
        // stack frames from this class.
        assertTrue(saved.get(2).errorMsg.contains("RuntimeException: uncaught" + mark));
        assertTrue(saved.get(2).errorMsg.contains("at " + getClass().getName()));

        Analytics.flushReports(app);
        // All three errors go in one errorMsgLogs request, in the order they were saved.
        JSONArray sent = new JSONArray(form(await("errorMsgLogs", "uncaught" + mark)).get("errors"));
        assertEquals(3, sent.length());
        assertEquals("screen" + mark, sent.getJSONObject(0).getString("errorMsg"));
        assertTrue(sent.getJSONObject(1).getString("errorMsg").contains("caught" + mark));
        waitFor(new Check() {
            public boolean ok() {
                return errors().isEmpty();
            }
        });
    }

    @Test
    public void anActivityShownTenDaysOrMoreIsDropped() {
        Analytics.onActivityStart(app);
        ShadowSystemClock.advanceBy(Duration.ofDays(10));
        Analytics.reportActivityDuration(app);
        // A duration of 10 days or more is dropped, while 10 days less one second is kept with its
        // exact millisecond value.
        assertTrue(events().isEmpty());
        Analytics.onActivityStart(app);
        ShadowSystemClock.advanceBy(Duration.ofDays(10).minusSeconds(1));
        Analytics.reportActivityDuration(app);
        assertEquals(Duration.ofDays(10).minusSeconds(1).toMillis(), events().get(0).duration);
    }

    @Test
    public void uploadsPast20EventsOrOnFlushAndOnlyWithANetwork() throws Exception {
        Analytics.getDeviceToken(app);
        for (int i = 1; i <= 20; i++) {
            Analytics.reportCustomEvent(app, "first" + mark);
        }
        Thread.sleep(1000);
        // Twenty events stay below the upload threshold: nothing with the mark is sent within a
        // second.
        assertEquals(0, bodies("customEvents", mark).size());
        Analytics.reportCustomEvent(app, "more" + mark);
        // The 21st event triggers an upload that carries all 21 events in one request.
        assertEquals(21, new JSONArray(form(await("customEvents", "more" + mark)).get("events")).length());
        waitFor(new Check() {
            public boolean ok() {
                return events().isEmpty();
            }
        });

        network(false);
        for (int i = 1; i <= 21; i++) {
            Analytics.reportCustomEvent(app, "offline" + mark);
        }
        Analytics.flushReports(app);
        Thread.sleep(1000);
        // With the network down, the flush sends nothing new: only the earlier request carries the
        // mark, and all 21 offline rows remain.
        assertEquals(1, bodies("customEvents", mark).size());
        assertEquals(21, events().size());
        network(true);
        Analytics.flushReports(app);
        Analytics.flushReports(app);
        await("customEvents", "offline" + mark);
        Thread.sleep(1000);
        assertEquals("one upload at a time, each event sent once", 1, bodies("customEvents", "offline" + mark).size());
    }

    @Test
    public void aFailedUploadCountsPerEntryAndDropsItPastMaxFailureCount() throws Exception {
        Analytics.getDeviceToken(app);
        Analytics.reportCustomEvent(app, "event" + mark);
        Analytics.recordError(app, "screen" + mark);
        StubServer.stop();
        // Each flush fails against the stopped server and raises every entry's errorCount by one.
        // For a limit of 3, counts run 1, 2, 3, and the fourth flush deletes both rows.
        for (int i = 1; i <= AnalyticsConfig.maxFailureCount + 1; i++) {
            final int failures = i;
            Analytics.flushReports(app);
            waitFor(new Check() {
                public boolean ok() {
                    List<ReportEvent> events = events();
                    // Waits until this round's failure has been counted, or on the last round
                    // until the rows are gone.
                    return events.isEmpty() || events.get(0).errorCount == failures;
                }
            });
            boolean kept = i <= AnalyticsConfig.maxFailureCount;
            assertEquals(kept ? 1 : 0, events().size());
            assertEquals(kept ? 1 : 0, errors().size());
            if (kept) {
                assertEquals(i, errors().get(0).errorCount);
            }
        }
        // No request from this test reached either endpoint while the server was down.
        assertEquals(0, bodies("customEvents", mark).size() + bodies("errorMsgLogs", mark).size());
    }

    interface Check {
        boolean ok();
    }

    /**
     * Polls up to 400 times at 50 ms intervals, about 20 s, then checks once more so that a
     * timeout fails the test.
     */
    static void waitFor(Check check) throws InterruptedException {
        for (int i = 0; i < 400 && !check.ok(); i++) {
            Thread.sleep(50);
        }
        assertTrue(check.ok());
    }

    static List<String> bodies(String endpoint, String mark) throws Exception {
        List<String> found = new ArrayList<String>();
        for (String body : StubServer.received(API + endpoint)) {
            // Bodies are form-encoded, so they are decoded before the mark is searched for.
            if (URLDecoder.decode(body, "UTF-8").contains(mark)) {
                found.add(body);
            }
        }
        return found;
    }

    /** The body received on an endpoint that contains mark, waiting for it up to 20 s. */
    static String await(final String endpoint, final String mark) throws Exception {
        waitFor(new Check() {
            public boolean ok() {
                try {
                    // Exactly one matching body is required; a duplicate keeps the wait going
                    // until it fails.
                    return bodies(endpoint, mark).size() == 1;
                } catch (Exception e) {
                    // ok() cannot throw checked exceptions, so they are rethrown as an assertion
                    // failure.
                    throw new AssertionError(e);
                }
            }
        });
        return bodies(endpoint, mark).get(0);
    }

    static Map<String, String> form(String body) throws Exception {
        Map<String, String> fields = new HashMap<String, String>();
        for (String pair : body.split("&")) {
            // The limit of 2 keeps any '=' inside the value; a pair without '=' throws on kv[1].
            String[] kv = pair.split("=", 2);
            fields.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
        }
        return fields;
    }

    List<ReportEvent> events() {
        // Rows of state 0. The tests expect them to stay while uploads fail and to disappear after
        // an upload succeeds.
        return ReportDb.getInstance(app).findEventByState(0, ReportEvent.class);
    }

    List<ErrorReport> errors() {
        return ReportDb.getInstance(app).findEventByState(0, ErrorReport.class);
    }

    void network(boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Sets the active network to a Wi-Fi network that is either connected or disconnected, in
        // both its detailed state and its plain state.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true,
                connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
    }

    /**
     * Nulls a static field by reflection; setAccessible lets this work on private fields.
     */
    static void reset(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }
}
