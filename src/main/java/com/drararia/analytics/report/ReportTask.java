/*
 * A Runnable that performs one upload pass for ReportManager, using its database and fields
 * directly. It reads every stored ReportEvent and ErrorReport with state 0, sends the errors first
 * in one request, then sorts events into batches through dispatchEvents and posts each non-empty
 * batch to its URL. Every request carries the uuid from obtainUuid. A 200 response deletes the
 * sent rows; any other response raises each row's errorCount and drops rows that pass
 * AnalyticsConfig.maxFailureCount.
 */
package com.drararia.analytics.report;

import android.text.TextUtils;

import com.drararia.analytics.AnalyticsConfig;
import com.drararia.analytics.bean.ErrorReport;
import com.drararia.analytics.bean.ReportEvent;
import com.drararia.analytics.diagnostics.Logger;
import com.drararia.analytics.http.HttpHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("ALL")
class ReportTask implements Runnable {

    final ReportManager manager;

    ReportTask(ReportManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        manager.eventCount = 0;
        List<ReportEvent> events = manager.database.findEventByState(0, ReportEvent.class);
        List<ErrorReport> errors = manager.database.findEventByState(0, ErrorReport.class);

        // A null or empty list leads to no request at all.
        if (errors != null && errors.size() > 0) {
            uploadErrors(errors);
        }

        if(events != null && events.size() > 0){
            // Batches are created fresh for each run. The string given is the key their entries
            // are posted under.
            final ReportManager.ReportBatch openBatch = manager.new ReportBatch("opens");
            final ReportManager.ReportBatch activityBatch = manager.new ReportBatch("activitys");
            final ReportManager.ReportBatch pagerBatch = manager.new ReportBatch("pagers");
            final ReportManager.ReportBatch eventBatch = manager.new ReportBatch("events");
            // dispatchEvents fills each batch's entries and events from this one list.
            manager.dispatchEvents(events, openBatch, activityBatch, pagerBatch, eventBatch);
            // upload events
            if (openBatch.entries != null && openBatch.entries.length() > 0) {
                String uuid=manager.obtainUuid();
                // A batch is posted only when a uuid is available. Otherwise its rows stay stored
                // with errorCount unchanged and are picked up again on a later run.
                if(!TextUtils.isEmpty(uuid)){
                    uploadBatch(AnalyticsConfig.deviceActionUrl, openBatch);
                }
            }

            if (activityBatch.entries != null && activityBatch.entries.length() > 0) {
                String uuid=manager.obtainUuid();
                if(!TextUtils.isEmpty(uuid)){
                    uploadBatch(AnalyticsConfig.deviceActivityUrl, activityBatch);
                }
            }



            if (eventBatch.entries != null && eventBatch.entries.length() > 0) {
                String uuid=manager.obtainUuid();
                if(!TextUtils.isEmpty(uuid)){
                    uploadBatch(AnalyticsConfig.customEventsUrl,eventBatch);
                }

            }

        }


    }

    private void uploadBatch(String url, ReportManager.ReportBatch batch) {
        Map<String, Object> params = new HashMap<String, Object>();
        // obtainUuid is called again here, so the value sent is read fresh rather than reused from
        // the check in run.
        params.put("uuid", manager.obtainUuid());
        params.put(batch.key, batch.entries);


        // Only code 200 counts as success. Any other status, 201 included, takes the failure
        // branch.
        if (HttpHelper.post(url, params).code == 200) {
            for (ReportEvent event : batch.events) {
                manager.database.deleteById(event.id, ReportEvent.class);
            }
            Logger.info("ReportManager", "上报成功===="+url);
        } else {
            // delete event with too much retry count
            for (ReportEvent event : batch.events) {
                // Example with a limit of 3: failures raise errorCount to 1, 2 and 3, and each is
                // written back. The fourth failure makes it 4, which is over 3, so the row is
                // deleted. Each row thus gets limit plus one attempts.
                event.errorCount++;
                if(event.errorCount > AnalyticsConfig.maxFailureCount) {
                    manager.database.deleteById(event.id, ReportEvent.class);
                }else{
                    manager.database.updateById(event);
                }
            }
        }
    }

    private void uploadErrors(final List<ErrorReport> reports) {

       List<Object> errors=new ArrayList<>();
        for (ErrorReport report:reports){
            // Each stored report is turned into a map by buildErrorMap, and all of them go in one
            // list under the errors key.
            errors.add(manager.buildErrorMap(report));
        }
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("uuid", manager.obtainUuid());
        params.put("errors", errors);
        if (HttpHelper.post(AnalyticsConfig.errorLogUrl, params).code == 200) {
            for (ErrorReport event : reports) {
                manager.database.deleteById(event.id,  ErrorReport.class);
            }
            Logger.info("ReportManager", "上报成功===="+AnalyticsConfig.errorLogUrl);
        } else {
            // delete error with too much retry count
            for (ErrorReport event : reports) {
                // Same retry rule as uploadBatch: the row is removed once its count exceeds
                // maxFailureCount, otherwise the new count is saved.
                event.errorCount++;
                if(event.errorCount > AnalyticsConfig.maxFailureCount){
                    manager.database.deleteById(event.id,  ErrorReport.class);
                }else{
                    manager.database.updateById(event);
                }

            }
        }
    }
}
