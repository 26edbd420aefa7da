/* The backend stand-in's handlers for the app's read screens: reading articles (newest first, by
 * id, the reading plan), translation word by word from the data file's dictionary, the spoken
 * lines' translations posted, baike articles (by id, by type and category, the categories) and
 * the word lists, from data/read.json. */
package com.tormevex.backend;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class ReadRoutes {

    static final int PAGE_SIZE = 5;

    static void register() {
        String host = "app.example", path = "/api.s";
        Backend.route(host, path, "QueryReadActicleHandler", req -> Backend.ok(Backend.page(
                newest(select(req.store.list("readActicles"), "type", req.param("type"), null, null)), req.intParam("page", 1), PAGE_SIZE)));
        Backend.route(host, path, "QueryDetailReadActicleHandler", req -> {
            Map<String, Object> a = req.store.find("readActicles", "id", req.param("id"));
            return a == null ? Backend.fail("没有找到该文章") : Backend.ok(a);
        });
        // The plan: the articles that have a plan day, in day order.
        Backend.route(host, path, "QueryReadPlanHandler", req -> {
            List<Map<String, Object>> plan = new ArrayList<>();
            for (Map<String, Object> a : req.store.list("readActicles")) {
                if (a.get("planDay") != null) {
                    plan.add(a);
                }
            }
            plan.sort((a, b) -> Double.compare((Double) a.get("planDay"), (Double) b.get("planDay")));
            return Backend.ok(Backend.page(plan, req.intParam("page", 1), PAGE_SIZE));
        });
        Backend.route(host, path, "TranslateHandler", req -> Backend.ok(translate(req.store, String.valueOf(req.param("text")).trim())));
        Backend.route(host, path, "UpdateTranslateHandler", req -> {
            Map<String, Object> t = new LinkedHashMap<>();
            for (String name : new String[]{"speakText", "contentType", "url", "translateText"}) {
                t.put(name, req.param(name));
            }
            return Backend.ok(req.store.add("readSpokenTranslates", t));
        });
        Backend.route(host, path, "QueryDetailBaikeHandler", req -> {
            Map<String, Object> a = req.store.find("readBaikes", "id", req.param("id"));
            return a == null ? Backend.fail("没有找到该百科") : Backend.ok(a);
        });
        Backend.route(host, path, "QueryBaikeByTypeHandler", req -> Backend.ok(Backend.page(
                newest(select(req.store.list("readBaikes"), "type", req.param("type"), "category", req.param("category"))),
                req.intParam("page", 1), PAGE_SIZE)));
        // Each category with its first three articles of the type.
        Backend.route(host, path, "QueryBaikeCategoryHandler", req -> {
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> c : req.store.list("readBaikeCategories")) {
                Map<String, Object> category = new LinkedHashMap<>(c);
                category.put("baikeIds", Backend.page(select(req.store.list("readBaikes"), "type", req.param("type"), "category", c.get("type")), 1, 3));
                out.add(category);
            }
            return Backend.ok(out);
        });
        Backend.route(host, path, "QueryWordMenuHandler", req -> Backend.ok(req.store.list("readWordMenus")));
        Backend.route(host, path, "QueryWordByMenuHandler", req -> Backend.ok(req.store.filter("readWords", "menuId", req.param("menuId"))));
    }

    /** The items whose fields have the values given; a null or empty value selects any. */
    static List<Map<String, Object>> select(List<Map<String, Object>> all, String f1, Object v1, String f2, Object v2) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> m : all) {
            if ((v1 == null || "".equals(v1) || Store.same(m.get(f1), v1)) && (v2 == null || "".equals(v2) || Store.same(m.get(f2), v2))) {
                out.add(m);
            }
        }
        return out;
    }

    /** The last added first. */
    static List<Map<String, Object>> newest(List<Map<String, Object>> list) {
        Collections.reverse(list);
        return list;
    }

    /**
     * Word by word from the dictionary (English to Chinese): English words are looked up
     * ignoring case and punctuation; a text with Chinese in it goes the other way, taking the
     * longest dictionary word at each place. Unknown words come back as they are.
     */
    @SuppressWarnings("unchecked")
    static String translate(Store store, String text) {
        Map<String, Object> dict = (Map<String, Object>) store.get("readDict");
        StringBuilder out = new StringBuilder();
        if (!text.matches("(?s).*[\\u4e00-\\u9fa5].*")) {
            for (String w : text.split("\\s+")) {
                Object cn = dict.get(w.toLowerCase().replaceAll("[^a-z']", ""));
                out.append(cn != null ? cn : " " + w + " ");
            }
            return out.toString().trim().replaceAll(" +", " ");
        }
        for (int i = 0; i < text.length(); ) {
            String en = null;
            int len = 0;
            for (Map.Entry<String, Object> e : dict.entrySet()) {
                String cn = (String) e.getValue();
                if (cn.length() > len && text.startsWith(cn, i)) {
                    en = e.getKey();
                    len = cn.length();
                }
            }
            out.append(en != null ? " " + en + " " : text.substring(i, i + 1));
            i += Math.max(len, 1);
        }
        return out.toString().trim().replaceAll(" +", " ");
    }
}
