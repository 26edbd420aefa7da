/* The backend stand-in's handlers for the app's radio screens (RadioDataMan). */
package com.tormevex.backend;

class RadioRoutes {

    static void register() {
        Backend.route("app.example", "/api.s", "QueryRadioCategoryHandler", req -> Backend.ok(req.store.list("radioCategories")));
        Backend.route("app.example", "/api.s", "QueryRadioByCategoryHandler",
                req -> Backend.ok(req.store.filter("radios", "category", req.param("type"))));
        Backend.route("app.example", "/api.s", "DetailRadioHandler", req -> Backend.ok(req.store.find("radios", "id", req.param("id"))));
    }
}
