/*
 * Creates one manager up front whose single Gson getMananger and getGson hand to every caller for
 * JSON conversion.
 */
package com.tormevex.etool;

import com.google.gson.Gson;

/** Holder of the app-wide shared objects. */
public class EToolMan {

    private static final EToolMan MANAGER = new EToolMan();
    private final Gson gson = new Gson();

    public static EToolMan getMananger() {
        return MANAGER;
    }

    public Gson getGson() {
        return gson;
    }
}
