/*
 * The backend stand-in's data: every stubs/backend/data/*.json file is read at start into one
 * map of named collections (lists of JSON objects); what the app posts is added to them in memory.
 */
package com.tormevex.backend;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Store {

    private final Map<String, Object> data = new LinkedHashMap<>();
    private long nextId = 100000;

    @SuppressWarnings("unchecked")
    Store() {
        File[] files = new File("stubs/backend/data").listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.getName().endsWith(".json")) {
                try (Reader r = new InputStreamReader(new FileInputStream(f), StandardCharsets.UTF_8)) {
                    data.putAll(Backend.GSON.fromJson(r, LinkedHashMap.class));
                } catch (Exception e) {
                    throw new IllegalStateException("bad data file " + f, e);
                }
            }
        }
    }

    /** The named collection; an unknown name gives a new empty one. */
    @SuppressWarnings("unchecked")
    public synchronized List<Map<String, Object>> list(String name) {
        Object o = data.get(name);
        if (!(o instanceof List)) {
            o = new ArrayList<Map<String, Object>>();
            data.put(name, o);
        }
        return (List<Map<String, Object>>) o;
    }

    /** Any other value kept under a name (a map, a string, a number), or null. */
    public synchronized Object get(String name) {
        return data.get(name);
    }

    public synchronized void put(String name, Object value) {
        data.put(name, value);
    }

    /** The first object of the collection whose field equals the value, compared as text. */
    public synchronized Map<String, Object> find(String name, String field, Object value) {
        for (Map<String, Object> m : list(name)) {
            if (same(m.get(field), value)) {
                return m;
            }
        }
        return null;
    }

    /** Every object of the collection whose field equals the value, compared as text. */
    public synchronized List<Map<String, Object>> filter(String name, String field, Object value) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> m : list(name)) {
            if (same(m.get(field), value)) {
                out.add(m);
            }
        }
        return out;
    }

    /** Adds the object, giving it a new numeric "id" when it has none; returns it. */
    public synchronized Map<String, Object> add(String name, Map<String, Object> item) {
        if (item.get("id") == null) {
            item.put("id", nextId++);
        }
        list(name).add(item);
        return item;
    }

    /** Numbers read from JSON come back as doubles: 3.0 and "3" are the same value here. */
    public static boolean same(Object a, Object b) {
        return a != null && b != null && text(a).equals(text(b));
    }

    public static String text(Object o) {
        if (o instanceof Double && ((Double) o) == Math.rint((Double) o)) {
            return String.valueOf(((Double) o).longValue());
        }
        return String.valueOf(o);
    }
}
