/*
 * The backend stand-in's handlers for the app's video screens (VideoDataMan). The videos are the
 * baike articles of type "video" (readBaikes, read.json); subscriptions and the picks are video.json's.
 */
package com.tormevex.backend;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class VideoRoutes {

    static void register() {
        String host = "app.example", path = "/api.s";
        Backend.route(host, path, "QueryEVideoIndexHandler",
                req -> Backend.ok(ReadRoutes.newest(videos(req, null, null))));
        Backend.route(host, path, "QueryVideoByRecommentHandler", req -> {
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> r : req.store.list("videoRecommends")) {
                out.addAll(videos(req, "id", r.get("baikeId")));
            }
            return Backend.ok(out);
        });
        Backend.route(host, path, "QueryVideoRelevantHandler", req -> {
            List<Map<String, Object>> out = videos(req, "sourceSite", req.param("sourceSite"));
            out.removeIf(v -> Store.same(v.get("id"), req.param("id")));
            return Backend.ok(out);
        });
        Backend.route(host, path, "QueryVideoSubscriptionByCategoryHandler",
                req -> Backend.ok(req.store.filter("videoSubscriptions", "category", req.param("category"))));
        Backend.route(host, path, "QueryMyFavoriteVideoSubscriptionHandler", req -> {
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> f : req.store.filter("videoSubscriptionFavors", "uId", req.param("uId"))) {
                out.add(req.store.find("videoSubscriptions", "id", f.get("sid")));
            }
            return Backend.ok(out);
        });
    }

    private static List<Map<String, Object>> videos(Backend.Req req, String field, Object value) {
        return ReadRoutes.select(req.store.list("readBaikes"), "type", "video", field, value);
    }
}
