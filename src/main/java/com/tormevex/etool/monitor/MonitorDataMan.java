/*
 * Sends one statistics event per call and ignores the outcome.
 */
package com.tormevex.etool.monitor;

import com.tormevex.etool.common.dta.HttpModuleHandleListener;
import com.tormevex.etool.common.dta.IHttpJsonConvert;
import com.tormevex.etool.common.dta.SuperDataMan;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports what the user saw or tapped (an ad, an app, a shared image) to the server's statistics.
 */
public class MonitorDataMan extends SuperDataMan {
    private static MonitorDataMan dataMan;

    private MonitorDataMan() {
    }

    /**
     * Created on first use; synchronized so that concurrent first calls share one instance.
     */
    public static synchronized MonitorDataMan getDataMan() {
        if (dataMan == null)
            dataMan = new MonitorDataMan();
        return dataMan;
    }

    public void transfer(String id, String event) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("id", id);
        params.put("event", event);
        // The listener ignores both success and failure, and convert ignores the body, so the
        // caller never learns whether the event was recorded.
        handle("http://app.example/api.s?h=TransferMonitorHandler", params, new HttpModuleHandleListener() {
            @Override
            public void onComplete(Object input, Object datas) {
            }

            @Override
            public void onFail(Object input, String msg) {
            }
        }, new IHttpJsonConvert() {
            @Override
            public Object convert(String json) {
                return "ok";
            }
        });
    }
}
