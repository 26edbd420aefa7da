package com.tormevex.etool.util;

import com.google.gson.Gson;

import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Fills beans from the Maps gson makes of the server's JSON: every field whose name is a key of
 * the map takes its value, converted to the field's type (gson's doubles into int/long fields,
 * whole numbers into String fields without ".0", nested maps into beans). A value that does not
 * fit leaves its field as it was.
 */
public class ReflectionUtil {

    private static final Gson GSON = new Gson();

    public static <T> T fillObjectByReflect(Class<T> c, Map map) {
        if (map == null) {
            return null;
        }
        T o = GSON.fromJson("{}", c);
        for (Class k = c; k != null && k != Object.class; k = k.getSuperclass()) {
            for (Field f : k.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) || f.isSynthetic() || map.get(f.getName()) == null) {
                    continue;
                }
                try {
                    f.setAccessible(true);
                    f.set(o, value(map.get(f.getName()), f));
                } catch (Exception e) {
                    // leaves the field as it was
                }
            }
        }
        return o;
    }

    /** The beans of the list under "datas"; an empty list when there is none. */
    public static <T> List<T> fillMapByReflect(Class<T> c, Map map) {
        List<T> list = new ArrayList<T>();
        Object datas = map == null ? null : map.get("datas");
        if (datas instanceof List) {
            for (Object item : (List) datas) {
                if (item instanceof Map) {
                    list.add(fillObjectByReflect(c, (Map) item));
                }
            }
        }
        return list;
    }

    /** The object as a Map whose "datas" is the list of beans. */
    public static Map fillMapByReflect(Class c, JSONObject json) {
        Map map = GSON.fromJson(json.toString(), HashMap.class);
        map.put("datas", fillMapByReflect(c, map));
        return map;
    }

    private static Object value(Object v, Field f) {
        Class t = f.getType();
        if (t == String.class && v instanceof Number && ((Number) v).doubleValue() == ((Number) v).longValue()) {
            return String.valueOf(((Number) v).longValue());
        }
        // a list goes through gson, which makes its items the field's element type
        if (t.isInstance(v) && !(v instanceof List)) {
            return v;
        }
        if (v instanceof Map && !t.isPrimitive() && !Map.class.isAssignableFrom(t)) {
            return fillObjectByReflect(t, (Map) v);
        }
        return GSON.fromJson(GSON.toJsonTree(v), f.getGenericType());
    }
}
