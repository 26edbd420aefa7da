/* The backend stand-in's handlers for the app's listen screens: listen articles (by id, by menu,
 * by category paged, by keyword paged) and the word look-up, from data/listen.json. */
package com.tormevex.backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class ListenRoutes {

    static final int PAGE_SIZE = 10;

    static void register() {
        String host = "app.example", path = "/api.s";
        Backend.route(host, path, "QueryDetailListenActicleHandler", req -> {
            Map<String, Object> la = req.store.find("listenActicles", "id", req.param("id"));
            return la == null ? Backend.fail("没有找到该听力") : Backend.ok(la);
        });
        Backend.route(host, path, "QueryListenActicleByMenuHandler",
                req -> Backend.ok(req.store.filter("listenActicles", "menuId", req.param("menuId"))));
        Backend.route(host, path, "QueryListenActicleByCategoryHandler", req -> {
            String category = req.param("category");
            List<Map<String, Object>> las;
            if (category == null || category.isEmpty() || "new".equals(category)) {
                las = ReadRoutes.newest(new ArrayList<>(req.store.list("listenActicles")));
            } else {
                las = req.store.filter("listenActicles", "category", category);
            }
            return Backend.ok(Backend.page(las, req.intParam("page", 1), PAGE_SIZE));
        });
        Backend.route(host, path, "QueryListenActicleByKeywordHandler", req -> {
            String keyword = String.valueOf(req.param("keyword")).trim().toLowerCase();
            List<Map<String, Object>> las = new ArrayList<>();
            for (Map<String, Object> la : req.store.list("listenActicles")) {
                if (!keyword.isEmpty() && String.valueOf(la.get("title")).toLowerCase().contains(keyword)) {
                    las.add(la);
                }
            }
            return Backend.ok(Backend.page(las, req.intParam("page", 1), PAGE_SIZE));
        });
        // The word's entry, and the dictionary phrase of the sentence that holds the word, if any.
        Backend.route(host, path, "QueryWordHandler", req -> {
            String word = String.valueOf(req.param("word")).trim().toLowerCase();
            String sentence = " " + String.valueOf(req.param("sentence")).toLowerCase().replaceAll("[^a-z']+", " ") + " ";
            Map<String, Object> found = null, phrase = null;
            for (Map<String, Object> w : req.store.list("listenWords")) {
                String text = String.valueOf(w.get("word"));
                if (text.equals(word)) {
                    found = w;
                } else if (text.contains(" ") && (" " + text + " ").contains(" " + word + " ")
                        && sentence.contains(" " + text + " ")) {
                    phrase = w;
                }
            }
            if (found == null) {
                return Backend.fail("没有找到该单词");
            }
            Map<String, Object> datas = new LinkedHashMap<>();
            datas.put("wordResult", found);
            datas.put("phraseResult", phrase);
            return Backend.ok(datas);
        });
    }
}
