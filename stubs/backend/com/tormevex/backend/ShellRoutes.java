/* The backend stand-in's handlers for the main screen: app update (and its file), the user's
 * messages, feedback. */
package com.tormevex.backend;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class ShellRoutes {

    static void register() {
        Backend.route("*", "apk", null, req -> new Backend.Reply(200, "application/vnd.android.package-archive", new byte[2048]));
        Backend.route("app.example", "/api.s", "QueryAppUpdateHandler", req -> Backend.ok(req.store.get("appUpdate")));
        // A message with no openId goes to every user.
        Backend.route("app.example", "/api.s", "QueryUserMsgHandler", req -> {
            List<String> types = Arrays.asList(String.valueOf(req.param("types")).split(","));
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> m : req.store.list("msgs")) {
                Object to = m.get("openId");
                if ((to == null || Store.same(to, req.param("openId"))) && types.contains(String.valueOf(m.get("type")))) {
                    out.add(m);
                }
            }
            return Backend.ok(out);
        });
        Backend.route("app.example", "/api.s", "AddFeedHandler", req -> {
            if (req.param("content") == null || req.param("content").trim().isEmpty()) {
                return Backend.fail("反馈内容为空");
            }
            Map<String, Object> feed = new LinkedHashMap<>();
            feed.put("openId", req.param("openId"));
            feed.put("content", req.param("content"));
            return Backend.ok(req.store.add("feeds", feed));
        });
    }
}
