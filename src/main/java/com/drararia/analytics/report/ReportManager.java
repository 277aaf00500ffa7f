/*
 * Collects analytics events and error reports in a local database and schedules their upload to a
 * report server. saveEvent, saveError and saveException insert a record, raise eventCount and call
 * tryUpload. tryUpload hands the shared ReportTask to a single-thread executor once more than 20
 * records are counted and the network is up. The same executor runs DeviceTokenReporter jobs, so
 * token reports and uploads never overlap. dispatchEvents sorts stored events by type into
 * ReportBatch objects, and obtainUuid fetches and caches the device id that reports carry.
 */
package com.drararia.analytics.report;

import android.content.Context;
import android.text.TextUtils;

import com.drararia.analytics.AnalyticsConfig;
import com.drararia.analytics.bean.ErrorReport;
import com.drararia.analytics.bean.ReportEvent;
import com.drararia.analytics.db.ReportDb;
import com.drararia.analytics.diagnostics.AppMetaData;
import com.drararia.analytics.diagnostics.CrashReporter;
import com.drararia.analytics.http.HttpHelper;
import com.drararia.analytics.http.HttpHelper.ResponseObj;
import com.drararia.push.util.DeviceInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ScheduledThreadPoolExecutor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReportManager {

    private static final String TAG = "ReportManager";

    /**
     * Counts records saved since start; tryUpload compares it against 20, and nothing in this
     * class resets it.
     */
    int eventCount = 0;

    private static ReportManager instance;

    Context context;

    ReportDb database;

    private ScheduledThreadPoolExecutor executor;

    private Runnable uploadTask;

    private ReportManager(Context context) {
        this.context = context;
        database = ReportDb.getInstance(context);
        // One worker thread, so queued uploads and token reports run one after another in
        // submission order.
        executor = new ScheduledThreadPoolExecutor(1);
        uploadTask = new ReportTask(this);
    }


    /**
     * Lazily creates the single instance. The context from the first call is kept, and contexts
     * passed later are ignored.
     */
    public static synchronized ReportManager getInstance(Context context) {

        if (instance == null)
            instance = new ReportManager(context);

        return instance;
    }

    /**
     * 按不同类型区分事件并进行包装存放
     */
    final void dispatchEvents(List<ReportEvent> originalEvents,
                              ReportBatch activityStart, ReportBatch activityDuration,
                              ReportBatch pageReport, ReportBatch customReport) {
        // Each case appends to entries and events together, so entries[i] of a batch is the JSON
        // for events[i]. Types other than 0 to 3 are dropped without notice.
        for (ReportEvent report : originalEvents) {
            switch (report.type) {
                case 0:

                    activityStart.entries.put(buildActivityStartJson(report));

                    activityStart.events.add(report);

                    break;

                case 1:

                    activityDuration.entries
                            .put(buildActivityDurationJson(report));

                    activityDuration.events.add(report);

                    break;

                case 2:

                    // Page events take no fields from the report; each one adds the same one-entry
                    // map.
                    pageReport.entries.put(buildEmptyMap(report));

                    pageReport.events.add(report);

                    break;

                case 3: {
                    customReport.entries.put(buildCustomEventJson(report));
                    customReport.events.add(report);

                    break;
                }
            }

        }

    }

    private JSONObject buildActivityDurationJson(ReportEvent report) {

        JSONObject jsonObject = new JSONObject();
        // On a JSONException the object keeps only the fields put before the failure and is still
        // returned.
        try {
            jsonObject.put("activityName", report.activityName);
            jsonObject.put("duration", report.duration);
            jsonObject.put("packageName", context.getPackageName());
            jsonObject.put("time", report.time);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    private JSONObject buildCustomEventJson(ReportEvent report) {

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("time", report.time);
            jsonObject.put("eventId", report.eventId);
            // wrap turns the params into a JSON-compatible value, such as a JSONObject for a Map,
            // or null when it cannot. A null value leaves the key out.
            jsonObject.put("eventParams", JSONObject.wrap(report.eventParams));
            jsonObject.put("eventDuration", report.eventDuration);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    private Map<String, Object> buildEmptyMap(ReportEvent report) {
        HashMap<String, Object> m = new HashMap<String, Object>();
        m.put("", "");
        return m;
    }

    private JSONObject buildActivityStartJson(ReportEvent report) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("packageName", context.getPackageName());
            jsonObject.put("action", 1);
            jsonObject.put("time", report.time);
            jsonObject.put("activityName", report.activityName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    private Map<String, Object> buildDeviceInfo() {
        HashMap<String, Object> deviceInfo = new HashMap<String, Object>();
        deviceInfo.put("channelId", AppMetaData.getChannelId(context));
        deviceInfo.put("appKey", AppMetaData.getAppKey(context));
        deviceInfo.put("packageName", context.getPackageName());
        deviceInfo.put("imei", DeviceInfo.getDeviceId(context));
        deviceInfo.put("imsi", DeviceInfo.getImsi(context));
        deviceInfo.put("model", android.os.Build.MODEL);
        deviceInfo.put("mac", DeviceInfo.getMacAddress(context));
        deviceInfo.put("systemVer", android.os.Build.VERSION.RELEASE);
        deviceInfo.put("resolution", DeviceInfo.getScreenResolution(context));
        deviceInfo.put("devInfo", android.os.Build.DEVICE);
        deviceInfo.put("fingerprint", android.os.Build.FINGERPRINT);
        deviceInfo.put("releId", android.os.Build.ID);
        deviceInfo.put("product", android.os.Build.PRODUCT);
        deviceInfo.put("serial", android.os.Build.SERIAL);
        deviceInfo.put("radioVer", android.os.Build.getRadioVersion());
        deviceInfo.put("releTime", android.os.Build.VERSION.RELEASE);
        return deviceInfo;
    }

    Map<String, Object> buildErrorMap(ErrorReport report) {
        HashMap<String, Object> m = new HashMap<String, Object>();
        m.put("time", report.time);
        m.put("errorMsg", report.errorMsg);
        return m;
    }

    public String obtainUuid() {

        String uuid = AnalyticsConfig.getPreference(context,
                AnalyticsConfig.uuidKey);
        // With no stored uuid, this makes a blocking POST of the device map built below, so it
        // waits on the network.
        if (TextUtils.isEmpty(uuid)) {
            Map<String, Object> deviceInfo = buildDeviceInfo();
            ResponseObj resObj = HttpHelper
                    .post("https://report.example:8089/imSdk/restfulApi/deviceReport", deviceInfo);
            if (resObj.code == 200) {
                try {
                    JSONObject json = new JSONObject(resObj.result);
                    uuid = json.optString("uuid");
                    // The uuid is saved only when it is non-empty. A failed or unparsable response
                    // therefore stores nothing, and the next call asks the server again; the value
                    // returned in that case is whatever the preference or optString produced.
                    if (!TextUtils.isEmpty(uuid))
                        AnalyticsConfig.setPreference(context,
                                AnalyticsConfig.uuidKey, uuid);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        return uuid;
    }

    public void reportDeviceToken(String deviceToken) {
        DeviceTokenReporter reporter = new DeviceTokenReporter(this,
                deviceToken);
        // Queued on the shared single worker behind any upload already submitted.
        executor.execute(reporter);
    }

    public void saveEvent(ReportEvent evt) {
        database.insertReport(evt);
        eventCount++;
        tryUpload();
    }

    public void saveError(String error) {
        ErrorReport report = new ErrorReport();
        report.errorMsg = error;
        report.time = System.currentTimeMillis();

        database.insertReport(report);

        eventCount++;

        tryUpload();
    }

    public void saveException(Throwable exception) {
        String error = CrashReporter.getInstance(
                context)
                .buildReport(context, exception);
        // The crash text built for the exception is stored and counted like any other error
        // string.
        saveError(error);
    }

    public void forceFlush() {
        // 21 is one above the threshold in tryUpload, so an upload is queued whenever the network
        // is connected.
        eventCount = 21;
        tryUpload();
    }

    private void tryUpload() {
        // For example, the 21st save brings eventCount to 21 and queues an upload. Since the count
        // is not reset in this class, every later save queues another run of the same task.
        if (eventCount > 20 && DeviceInfo.isNetworkConnected(context)) {
            executor.execute(uploadTask);
        }
    }

    class ReportBatch {

        /**
         * Holds the JSON form of each event, in the same order as events.
         */
        public JSONArray entries;

        /**
         * Set at construction; this class never reads it.
         */
        public String key;

        public ReportBatch(String key) {
            entries = new JSONArray();
            this.key = key;
        }

        public List<ReportEvent> events = new ArrayList<ReportEvent>();
    }
}
