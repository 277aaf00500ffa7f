/*
 * Robolectric tests for the upload package. They cover LocalStorage saving device-id snapshots to
 * umeng_it.cache and reloading them, SecureAndroidIdProvider's normalising and capped history, and
 * LogUploader flushing. Also covered are the UploadPolicy and LatencyPolicy reactions to
 * configuration fed through MessageQueue, TimeSlots arithmetic and EventTracker counting. The
 * android_id value is changed through Settings.Secure between refreshes. LocalStorage.instance is
 * set to null whenever a test needs getInstance to build a new instance from the saved file rather
 * than reuse memory.
 */
package app.analytics.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.provider.Settings;
import android.util.Base64;

import org.robolectric.RuntimeEnvironment;

import com.umeng.analytics.h;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class UploadFragmentTest {

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Clears the singleton so each test starts from what is on disk, not from a previous
        // test's instance.
        LocalStorage.instance = null;
    }

    private void setAndroidId(String id) {
        Settings.Secure.putString(context.getContentResolver(), "android_id", id);
    }

    @Test
    public void refreshSavesSnapshotThatANewInstanceReloads() {
        setAndroidId("id-1");
        LocalStorage.getInstance(context).refresh();
        // refresh has written the snapshot file under getFilesDir.
        assertTrue(new File(context.getFilesDir(), "umeng_it.cache").exists());

        // Without clearing the singleton, getInstance would return the same object and the reload
        // would prove nothing.
        LocalStorage.instance = null;
        LocalStorage reloaded = LocalStorage.getInstance(context);
        DeviceValue value = reloaded.getSnapshot().getIds().get("android_id");
        assertEquals("id-1", value.getValue());
        // The first observed value already counts as one change, from null to id-1.
        assertEquals(1, value.getChangeCount());

        // The reloaded provider knows id-1, so the next change records it as the old value.
        setAndroidId("id-2");
        reloaded.refresh();
        List<String> olds = new ArrayList<>();
        for (IdChange change : reloaded.getSnapshot().getIdChanges()) {
            if ("android_id".equals(change.getKey())) {
                olds.add(change.getOldValue() + ">" + change.getNewValue());
            }
        }
        // Both changes appear in order: null>id-1 was saved before the reload and id-1>id-2 was
        // added after it.
        assertEquals("[null>id-1, id-1>id-2]", olds.toString());
        assertEquals(2, reloaded.getSnapshot().getIds().get("android_id").getChangeCount());

        // Once sent, the changes are dropped from the saved snapshot.
        reloaded.clearPending();
        LocalStorage.instance = null;
        // A fresh instance loaded from disk has no changes, which shows that clearPending also
        // saved the cleared state.
        assertTrue(LocalStorage.getInstance(context).getSnapshot().getIdChanges().isEmpty());
    }

    @Test
    public void providerNormalizesAndKeepsTenChanges() {
        SecureAndroidIdProvider provider = new SecureAndroidIdProvider(context);
        // Whitespace, a zero surrounded by spaces, and "Unknown" are all treated as no id. refresh
        // returns false for each and no record is created.
        for (String blank : new String[] {"  ", " 0 ", "Unknown"}) {
            setAndroidId(blank);
            assertFalse(blank, provider.refresh());
        }
        assertNull(provider.getRecord());

        // Surrounding spaces are trimmed, and this first real value is recorded as a change from
        // null.
        setAndroidId(" abc ");
        assertTrue(provider.refresh());
        assertEquals("abc", provider.getRecord().getValue());
        assertNull(provider.getHistory().get(0).getOldValue());
        // The same value after trimming is not a change, so refresh returns false.
        setAndroidId("abc");
        assertFalse(provider.refresh());

        // Eleven more values bring the count to 12 (abc, then v1 to v11), but history keeps 10.
        // The two oldest entries, null>abc and abc>v1, drop out, so index 0 is v1>v2 and index 9
        // is v10>v11.
        for (int i = 1; i <= 11; i++) {
            setAndroidId("v" + i);
            assertTrue(provider.refresh());
        }
        assertEquals(12, provider.getRecord().getChangeCount());
        assertEquals(10, provider.getHistory().size());
        assertEquals("v1", provider.getHistory().get(0).getOldValue());
        assertEquals("v11", provider.getHistory().get(9).getNewValue());
    }

    @Test
    public void flushEncodesSnapshotAndKeepsEnvelopeWhenNoLogServerAnswers() throws Exception {
        h store = h.a(context);
        store.j().b();
        setAndroidId("flush-id");
        RecordingListener listener = new RecordingListener();
        LogUploader uploader = new LogUploader(context, listener);
        UploadMessage message = new UploadMessage();
        // Gives flush a pending message to encode; the second flush below runs without one.
        uploader.setMessage(message);

        uploader.flush();

        // The body data is Base64 of UTF-8 JSON, and decoding it yields the snapshot with its ids
        // map.
        JSONObject snapshot = new JSONObject(new String(Base64.decode(message.body.data, Base64.DEFAULT), "UTF-8"));
        assertEquals("flush-id", snapshot.getJSONObject("ids").getJSONObject("android_id").getString("value"));
        // Umeng's log servers are not among the app's host names: no reply, so the envelope is saved.
        assertEquals(1, store.j().c());
        // The listener's onDone is never called on this path.
        assertEquals(0, listener.done);

        // A flush without a pending message sends the cached envelopes; unanswered, they stay.
        new LogUploader(context, listener).flush();
        assertEquals(1, store.j().c());
        assertEquals(0, listener.done);
        store.j().b();
    }

    @Test
    public void policiesFollowTheServerConfiguration() {
        RecordingListener source = new RecordingListener();
        LogUploader uploader = new LogUploader(context, source);
        UploadPolicy upload = UploadPolicy.getInstance(context);
        LatencyPolicy latency = LatencyPolicy.getInstance(context, source);
        uploader.addResponseListener(upload);
        // Registering both policies as response listeners lets configuration passed through the
        // queue reach them.
        uploader.addResponseListener(latency);
        MessageQueue queue = MessageQueue.getInstance(context);

        // Mode 2 enables uploading with an 8 h interval; max_age is set to 100 h at the same time.
        configure(queue, "2", String.valueOf(100 * 3600 * 1000L));
        assertTrue(upload.isEnabled());
        assertEquals(8 * 3600 * 1000L, upload.getIntervalMs());
        UploadMessage message = new UploadMessage();
        message.body.summary = "s";
        message.body.records.add(new UploadMessage.Record());
        message.body.records.add(new UploadMessage.Record());
        // applyPolicy removes the summary and keeps one of the two records. That record gets
        // expireTime − startTime = 60000, a 60 s lifetime.
        upload.applyPolicy(message, context);
        assertNull(message.body.summary);
        assertEquals(1, message.body.records.size());
        assertEquals(60000L, message.body.records.get(0).expireTime - message.body.records.get(0).startTime);

        // Out-of-range modes are ignored; mode 0 turns the policy off.
        configure(queue, "7", null);
        assertEquals(8 * 3600 * 1000L, upload.getIntervalMs());
        configure(queue, "0", null);
        assertFalse(upload.isEnabled());
        // Once the policy is disabled, the delay is 0 as well.
        assertEquals(0L, upload.getDelayMs());

        h.a(context).j().b();
        // Under the configuration so far, an owner timestamp 10 h old does not trigger a refresh,
        // while one 40 h old does and yields hash 0.
        source.last = System.currentTimeMillis() - 10 * 3600 * 1000L;
        assertFalse(latency.refresh());
        source.last = System.currentTimeMillis() - 40 * 3600 * 1000L;
        assertTrue(latency.refresh());
        assertEquals(0L, latency.getHash());
        // With a 24 h age limit the same age gives a fresh hash within the configured window.
        configure(queue, null, String.valueOf(24 * 3600 * 1000L));
        assertTrue(latency.refresh());
        assertTrue(latency.getElapsedMs() >= 40 * 3600 * 1000L);
        // Not while the owner is busy, nor while Umeng still holds unsent envelopes.
        source.busy = true;
        assertFalse(latency.refresh());
        source.busy = false;
        h.a(context).a(new byte[] {1});
        assertFalse(latency.refresh());
        h.a(context).j().b();
    }

    /**
     * Builds a map holding only the non-null settings, so a null argument leaves that setting as
     * it was, as the interval check after mode 7 shows. The map is added to the queue, and the
     * queue's pending entries are cleared afterwards.
     */
    private static void configure(MessageQueue queue, String mode, String maxAge) {
        Map<String, String> entries = new HashMap<>();
        if (mode != null) entries.put("upload_mode", mode);
        if (maxAge != null) entries.put("max_age", maxAge);
        queue.add(entries);
        queue.clearPending();
    }

    @Test
    public void timeSlotsCountSixMinuteSlots() {
        Calendar c = Calendar.getInstance();
        // clear() zeroes every field, including milliseconds, so t is exactly 13:47:20.000 in the
        // default time zone.
        c.clear();
        c.set(2024, Calendar.MARCH, 5, 13, 47, 20);
        // A day has 24 × 60 / 6 = 240 six-minute slots.
        long t = c.getTimeInMillis();
        // 13:47 is slot 137 of the day; 19787 whole days since 1.1.1970 plus the partial one.
        assertEquals(String.valueOf(137 + 19788 * 240L), TimeSlots.getSlotId(t));
        // Slot 137 runs from 13:42 to 13:48, and 40 s remain after 13:47:20.
        assertEquals(40000L, TimeSlots.millisToSlotEnd(t));
        assertEquals(100000L, TimeSlots.millisToSlotEdge(t));
        // One hour later is 14:47 on the same day; 24 h later falls on the next day.
        assertTrue(TimeSlots.isSameDay(t, t + 3600 * 1000L));
        assertFalse(TimeSlots.isSameDay(t, t + 24 * 3600 * 1000L));
    }

    @Test
    public void eventTrackerCountsAndMerges() {
        final List<Object> saved = new ArrayList<>();
        BaseCallback callback = new BaseCallback() {
            @Override
            public void onComplete(Object obj, boolean retval) {
                saved.add(obj);
            }
        };
        EventTracker tracker = new EventTracker();
        tracker.track(callback, "open");
        tracker.track(callback, "open");
        tracker.track(callback, "share");
        // Every track call hands the callback one object, repeated names included.
        assertEquals(3, saved.size());
        assertEquals(2, tracker.getEntries().get("open").getCount());

        tracker.merge(new CacheEntry("open", 1L, 5));
        tracker.merge(new CacheEntry("close", 1L, 4));
        // merge adds an incoming count to an existing name, so 2 + 5 = 7. An unknown name is
        // stored with its own count.
        assertEquals(7, tracker.getEntries().get("open").getCount());
        assertEquals(4, tracker.getEntries().get("close").getCount());
        // An empty classifier is never found, so a second one replaces the first.
        tracker.merge(new CacheEntry("", 1L, 2));
        tracker.merge(new CacheEntry("", 1L, 3));
        assertEquals(3, tracker.getEntries().get("").getCount());
    }

    /**
     * A ResultListener whose fields the tests set or read. busy and last feed LatencyPolicy, done
     * and cleared count callbacks, and canClear always answers true.
     */
    static class RecordingListener implements ResultListener {
        int done;
        int cleared;
        boolean busy;
        long last;

        @Override public boolean canClear() { return true; }
        @Override public void onClear() { cleared++; }
        @Override public void onDone() { done++; }
        @Override public boolean isBusy() { return busy; }
        @Override public long getLastTimestamp() { return last; }
    }
}
