/*
 * The backend stand-in's handlers for the app's tata screens (data/tata.json): discovery tips, the
 * app family, articles by menu or category, index pages (menus with their articles) by tab, view
 * counts, and the comments on any target (listed newest first by offset, counted, posted).
 */
package com.tormevex.backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class TataRoutes {

    static void register() {
        String host = "api.example", path = "/app/api.s";
        Backend.route(host, path, "QueryTataTipHandler", req -> Backend.ok(req.store.list("tataTips")));
        Backend.route(host, path, "QueryTataAppHandler", req -> Backend.ok(req.store.list("tataApps")));
        Backend.route(host, path, "QueryTataActicleByCategoryHandler",
                req -> Backend.ok(req.store.filter("tataActicles", "category", req.param("code"))));
        Backend.route(host, path, "QueryTataActicleByMenuHandler",
                req -> Backend.ok(req.store.filter("tataActicles", "menuId", req.param("code"))));
        // Each menu of the tab, with the articles of its category.
        Backend.route(host, path, "QueryTataMenuByTabHandler", req -> {
            List<Map<String, Object>> menus = new ArrayList<>();
            for (Map<String, Object> m : req.store.filter("tataMenus", "tab", req.param("code"))) {
                Map<String, Object> menu = new LinkedHashMap<>(m);
                menu.put("acticles", req.store.filter("tataActicles", "category", m.get("code")));
                menus.add(menu);
            }
            return Backend.ok(menus);
        });
        Backend.route(host, path, "TransferTataStatHandler", req -> {
            int n = 0;
            for (Map<String, Object> ta : req.store.filter("tataActicles", "id", req.param("id"))) {
                if (Store.same(ta.get("type"), req.param("type"))) {
                    ta.put("viewTimes", ((Number) ta.getOrDefault("viewTimes", 0)).intValue() + 1);
                    n++;
                }
            }
            return Backend.ok(n);
        });

        host = "app.example";
        path = "/api.s";
        Backend.route(host, path, "QueryCommentHandler", req -> {
            List<Map<String, Object>> cs = ReadRoutes.newest(comments(req));
            int from = Math.min(cs.size(), req.intParam("offset", 0));
            return Backend.ok(new ArrayList<>(cs.subList(from, Math.min(cs.size(), from + req.intParam("count", 20)))));
        });
        Backend.route(host, path, "QueryCommentSummaryHandler", req -> Backend.ok(String.valueOf(comments(req).size())));
        Backend.route(host, path, "AddCommentHandler", req -> {
            if (req.param("targetId") == null || req.param("source") == null || req.param("content") == null) {
                return Backend.fail("评论不完整");
            }
            Map<String, Object> c = new LinkedHashMap<>(req.params);
            c.remove("h");
            c.put("createTime", req.param("createTime") == null ? System.currentTimeMillis() : Long.parseLong(req.param("createTime")));
            return Backend.ok(req.store.add("tataComments", c));
        });
    }

    /** The comments on the request's target, oldest first. */
    private static List<Map<String, Object>> comments(Backend.Req req) {
        List<Map<String, Object>> cs = new ArrayList<>();
        for (Map<String, Object> c : req.store.filter("tataComments", "targetId", req.param("targetId"))) {
            if (Store.same(c.get("source"), req.param("source"))) {
                cs.add(c);
            }
        }
        return cs;
    }
}
