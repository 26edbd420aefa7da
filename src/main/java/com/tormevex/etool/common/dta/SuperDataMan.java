/*
 * Stores settings in one private preferences file and runs form-encoded HTTP requests for the data
 * managers that extend it. handle starts a worker thread that runs form, then request, then the
 * caller's converter. It posts either the converted result or the exception's message to the main
 * looper. form flattens a list, map or entity into name=value pairs, and an empty result makes
 * request a GET.
 */
package com.tormevex.etool.common.dta;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.tormevex.etool.EToolApplication;

import org.apache.http.NameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

/**
 * Base of the data managers: the app's preferences and the server requests. handle() sends the
 * params as a form POST (a GET when there are none), reads the answer off the main thread, and
 * on the main thread hands the converted answer to the listener, or calls onFail on a network
 * or HTTP error or when the converter throws.
 */
public class SuperDataMan {

    /** Downloads allowed on a mobile (2G/3G) network. */
    public static final String SETTING_2G = "setting_2g";
    /** Playback goes on after the radio screen closes. */
    public static final String SETTING_PLAY_CLOSE = "setting_play_close";

    /**
     * Every getter and setter reopens the same private file named etool; apply writes to disk in
     * the background, but a read right after a save in the same process already sees the new
     * value.
     */
    private static SharedPreferences prefs() {
        return EToolApplication.getInstance().getSharedPreferences("etool", Context.MODE_PRIVATE);
    }

    public static String getPref(String key, String def) {
        return prefs().getString(key, def);
    }

    public static int getPref(String key, int def) {
        return prefs().getInt(key, def);
    }

    public static boolean getPref(String key, boolean def) {
        return prefs().getBoolean(key, def);
    }

    public static void savePref(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public static void savePref(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    public static void savePref(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    protected void handle(final String url, final Object params, final HttpModuleHandleListener listener,
                          final IHttpJsonConvert convert) {
        // Bound to the main looper, not the caller's, so handle may be called from any thread and
        // the listener still runs on the main thread.
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread() {
            @Override
            public void run() {
                try {
                    // Any exception from building the form, connecting, a non-200 status or the
                    // converter lands in the catch below. The listener gets url as input in both
                    // cases, and msg may be null when the exception carries no message.
                    final Object datas = convert.convert(request(url, form(params)));
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onComplete(url, datas);
                        }
                    });
                } catch (final Exception e) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onFail(url, e.getMessage());
                        }
                    });
                }
            }
        }.start();
    }

    /** The params as a form body: name/value pairs, a Map, or the non-null fields of an entity. */
    static String form(Object params) throws Exception {
        StringBuilder sb = new StringBuilder();
        if (params instanceof List) {
            for (Object o : (List) params) {
                NameValuePair p = (NameValuePair) o;
                add(sb, p.getName(), p.getValue());
            }
        } else if (params instanceof Map) {
            for (Object o : ((Map) params).entrySet()) {
                Map.Entry e = (Map.Entry) o;
                add(sb, String.valueOf(e.getKey()), e.getValue());
            }
        } else if (params != null) {
            // Walks from the entity's class up to, but not including, Object, so inherited fields
            // are sent too, while static and synthetic fields are skipped. For a new Comment with
            // only content "hi" set, the body holds content=hi plus createTime=0, contentType=0
            // and speakTime=0, since primitives are never null.
            for (Class c = params.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    if (!Modifier.isStatic(f.getModifiers()) && !f.isSynthetic()) {
                        f.setAccessible(true);
                        add(sb, f.getName(), f.get(params));
                    }
                }
            }
        }
        return sb.toString();
    }

    private static void add(StringBuilder sb, String name, Object value) throws Exception {
        if (value != null) {
            // Null values are left out entirely. Both name and value are URL-encoded as UTF-8, so
            // "a b&c" becomes "a+b%26c", and & separates every pair after the first.
            sb.append(sb.length() == 0 ? "" : "&").append(URLEncoder.encode(name, "UTF-8"))
                    .append('=').append(URLEncoder.encode(String.valueOf(value), "UTF-8"));
        }
    }

    private static String request(String url, String body) throws Exception {
        HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
        con.setConnectTimeout(15000);
        con.setReadTimeout(30000);
        // An empty body, from null params, an empty map or an entity whose fields are all null,
        // leaves the request as the default GET.
        if (body.length() > 0) {
            con.setDoOutput(true);
            con.setRequestMethod("POST");
            con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream os = con.getOutputStream();
            os.write(body.getBytes("UTF-8"));
            os.close();
        }
        try {
            // Only 200 counts as success; any other code, 201 and 204 included, fails with "HTTP
            // <code>".
            if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new Exception("HTTP " + con.getResponseCode());
            }
            InputStream in = con.getInputStream();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                bos.write(buf, 0, n);
            }
            in.close();
            return bos.toString("UTF-8");
        } finally {
            con.disconnect();
        }
    }
}
