/* The backend stand-in's handlers for the app's ad settings (AdMgr) and monitor calls (MonitorDataMan). */
package com.tormevex.backend;

import java.util.LinkedHashMap;
import java.util.Map;

class AdRoutes {

    static void register() {
        Backend.route("app.example", "/api.s", "QueryAdConfigsHandler", req -> Backend.ok(req.store.get("adConfigs")));
        Backend.route("app.example", "/api.s", "TransferMonitorHandler", req -> {
            if (req.param("event") == null) {
                return Backend.fail("no event");
            }
            Map<String, Object> event = new LinkedHashMap<>();
            event.put("targetId", req.param("id"));
            event.put("event", req.param("event"));
            return Backend.ok(req.store.add("adMonitorEvents", event));
        });
    }
}
