/*
 * Uploads a push device token to the report server once, on the worker thread that ReportManager
 * supplies. run skips empty tokens and tokens already stored under the device-token preference.
 * Otherwise it posts the token with the manager's uuid and stores it only after a 200 response, so
 * a failed upload is tried again on the next call.
 */
package com.drararia.analytics.report;

import android.text.TextUtils;

import com.drararia.analytics.AnalyticsConfig;
import com.drararia.analytics.http.HttpHelper;
import com.drararia.analytics.http.HttpHelper.ResponseObj;

import java.util.HashMap;

class DeviceTokenReporter implements Runnable {

    final String deviceToken;

    final ReportManager manager;

    DeviceTokenReporter(ReportManager manager, String deviceToken) {
        this.manager = manager;
        this.deviceToken = deviceToken;
    }

    @Override
    public void run() {
        String savedToken = AnalyticsConfig.getPreference(
                manager.context, AnalyticsConfig.deviceTokenKey);
        if (savedToken.equals(this.deviceToken)
                || TextUtils.isEmpty(this.deviceToken)) {
            return;
        }

        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("uuid", manager.obtainUuid());
        map.put("deviceToken", this.deviceToken);
        // Together with the check above, a post happens only when no token was ever stored, so a
        // later, different token is not sent.
        if (!TextUtils.isEmpty(savedToken)) {
            // 已保存过设备令牌，则不上报了
            return;
        }

        ResponseObj resObj = HttpHelper
                .post("https://report.example:8089/imSdk/restfulApi/deviceTokenReport", map);
        if (resObj.code == 200) {
            AnalyticsConfig.setPreference(
                    manager.context, AnalyticsConfig.deviceTokenKey,
                    this.deviceToken);
        }

    }

}
