/*
 * The backend stand-in's handlers for the app's tingshu and xiaoxue screens (data/tingshu.json):
 * the listening categories, the kinds of menus and the menus of a kind or category (the menus are
 * tata.json's articles of type "menu"), menus by keyword (paged) and hot words, and today's
 * article (one of listen.json's meiwen articles, a different one each day).
 */
package com.tormevex.backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

class TingshuRoutes {

    static final int PAGE_SIZE = 10;

    static void register() {
        String host = "api.example", path = "/app/api.s";
        Backend.route(host, path, "QueryTingShuNewMenuHandler", req -> Backend.ok(req.store.list("tingshuNavMenus")));
        Backend.route(host, path, "QueryTingShuLevelMenuHandler", req -> Backend.ok(req.store.list("tingshuMenuTypes")));
        Backend.route(host, path, "QueryTataMenuHotwordHandler", req -> Backend.ok(req.store.list("tingshuHotwords")));
        // A kind's menus are those of its categories; "paihangbang" ranks every menu by its views.
        Backend.route(host, path, "QueryTingShuActicleByTypeHandler", req -> {
            String code = req.param("code");
            Map<String, Object> type = req.store.find("tingshuMenuTypes", "code", code);
            List<?> codes = type == null ? null : (List<?>) type.get("codes");
            List<Map<String, Object>> menus = new ArrayList<>();
            for (Map<String, Object> m : req.store.filter("tataActicles", "type", "menu")) {
                if ("paihangbang".equals(code) || (codes != null ? codes.contains(m.get("category")) : Store.same(m.get("category"), code))) {
                    addOnce(menus, m);
                }
            }
            if ("paihangbang".equals(code)) {
                menus.sort((a, b) -> Double.compare(((Number) b.get("viewTimes")).doubleValue(), ((Number) a.get("viewTimes")).doubleValue()));
            }
            return Backend.ok(menus);
        });
        // The app URL-encodes "k" before the form does it again.
        Backend.route(host, path, "QueryTataMenuByKeywordHandler", req -> {
            String k = Objects.toString(req.decoded("k"), "").trim().toLowerCase();
            List<Map<String, Object>> menus = new ArrayList<>();
            for (Map<String, Object> m : req.store.filter("tataActicles", "type", "menu")) {
                if (!k.isEmpty() && (m.get("title") + " " + m.get("subtitle")).toLowerCase().contains(k)) {
                    addOnce(menus, m);
                }
            }
            return Backend.ok(Backend.page(menus, req.intParam("page", 1), PAGE_SIZE));
        });
        Backend.route(host, path, "QueryXiaoxueTodayHandler", req -> {
            List<Map<String, Object>> las = req.store.filter("listenActicles", "category", "meiwen");
            List<Map<String, Object>> today = new ArrayList<>();
            if (!las.isEmpty()) {
                Map<String, Object> la = las.get((int) (System.currentTimeMillis() / 86400000L % las.size()));
                Map<String, Object> ta = new LinkedHashMap<>();
                ta.put("id", la.get("id"));
                ta.put("title", la.get("title"));
                ta.put("imgUrl", la.get("imgUrl"));
                ta.put("type", "listen");
                ta.put("target", la);
                today.add(ta);
            }
            return Backend.ok(today);
        });
    }

    /** A menu stands in several categories: it is listed once. */
    private static void addOnce(List<Map<String, Object>> menus, Map<String, Object> m) {
        for (Map<String, Object> o : menus) {
            if (Store.same(o.get("id"), m.get("id"))) {
                return;
            }
        }
        menus.add(m);
    }
}
