/*
 * Tests SuperDataMan.handle against a local backend route that echoes the request method and
 * posted fields, and tests the typed preference helpers. handle calls the listener on the main
 * looper, so the helper records the outcome in a shared array and idles the looper until it is
 * filled. Parameters may be name-value pairs, a plain object, a map or null, and the echoed method
 * shows whether a POST or a GET was sent.
 */
package com.tormevex.etool.common.dta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.tormevex.backend.Backend;
import com.tormevex.etool.EToolMan;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SuperDataManTest {

    /**
     * The h query value picks the handler, and the route below registers this one.
     */
    private static final String ECHO = "http://app.example/api.s?h=InfraEchoHandler";
    /**
     * Slot 0 is "ok" or "fail", slot 1 the input handed to the listener, and slot 2 the converted
     * data or the failure message.
     */
    private final Object[] result = new Object[3];

    @BeforeClass
    public static void startBackend() {
        Backend.start();
        // answers the method and the posted fields
        Backend.route("app.example", "/api.s", "InfraEchoHandler", req -> {
            // Copies the request parameters and removes h, so only the posted fields and the
            // method come back.
            Map<String, Object> m = new HashMap<>(req.params);
            m.remove("h");
            m.put("method", req.method);
            return Backend.ok(m);
        });
    }

    /**
     * Reads the answer as a map and returns its datas entry, where the echoed map is expected to
     * sit.
     */
    private static final IHttpJsonConvert DATAS = json ->
            EToolMan.getMananger().getGson().fromJson(json, HashMap.class).get("datas");

    /**
     * Polls up to 100 times, 50 ms apart, which is about five seconds. Each pass idles the main
     * looper so that callbacks posted there can run. If no callback arrives, result[0] stays null
     * and the caller's assertions fail.
     */
    private void handle(String url, Object params, IHttpJsonConvert convert) throws Exception {
        new SuperDataMan().handle(url, params, new HttpModuleHandleListener() {
            @Override
            public void onComplete(Object input, Object datas) {
                result[0] = "ok";
                result[1] = input;
                result[2] = datas;
            }

            @Override
            public void onFail(Object input, String msg) {
                result[0] = "fail";
                result[1] = input;
                result[2] = msg;
            }
        }, convert);
        for (int i = 0; i < 100 && result[0] == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void postsPairsAndDeliversTheConvertedAnswer() throws Exception {
        // A list of pairs is sent as a POST; the Chinese text and the ampersand check that the
        // field survives encoding.
        handle(ECHO, Arrays.<NameValuePair>asList(new BasicNameValuePair("name", "小明 & co")), DATAS);
        assertEquals("ok", result[0]);
        assertEquals(ECHO, result[1]);
        Map datas = (Map) result[2];
        assertEquals("POST", datas.get("method"));
        assertEquals("小明 & co", datas.get("name"));
    }

    static class Entity {
        /**
         * Fields with values are sent, id stays null so it must be left out, and the int page
         * comes back as the string "2".
         */
        String title = "书";
        Long id;
        int page = 2;
    }

    @Test
    public void sendsTheNonNullFieldsOfAnEntityAndGetsWithoutParams() throws Exception {
        handle(ECHO, new Entity(), DATAS);
        Map datas = (Map) result[2];
        assertEquals("书", datas.get("title"));
        assertEquals("2", datas.get("page"));
        assertFalse(datas.containsKey("id"));
        // Cleared so that the second handle waits for its own answer instead of stopping at once
        // on the first test's status.
        result[0] = null;
        // An object with no fields gives no parameters, so a GET is sent.
        handle(ECHO, new Object(), DATAS);
        assertEquals("GET", ((Map) result[2]).get("method"));
    }

    @Test
    public void failsOnAnHttpError() throws Exception {
        // No route matches this path, so the HTTP error reaches onFail with the URL as the input.
        handle("http://app.example/nothing.s?h=NoSuchHandler", new HashMap<String, String>(), DATAS);
        assertEquals("fail", result[0]);
        assertEquals("http://app.example/nothing.s?h=NoSuchHandler", result[1]);
    }

    @Test
    public void failsWhenTheConverterThrows() throws Exception {
        // Null parameters still reach the server. The converter's exception turns into onFail with
        // the exception's message.
        handle(ECHO, null, json -> {
            throw new IllegalStateException("unreadable");
        });
        assertEquals("fail", result[0]);
        assertEquals("unreadable", result[2]);
    }

    @Test
    public void keepsPrefsOfEachType() {
        // Before anything is saved, each getter returns the default it was given.
        assertEquals("d", SuperDataMan.getPref("infra_s", "d"));
        assertEquals(7, SuperDataMan.getPref("infra_i", 7));
        assertTrue(SuperDataMan.getPref("infra_b", true));
        SuperDataMan.savePref("infra_s", "值");
        SuperDataMan.savePref("infra_i", 3);
        SuperDataMan.savePref("infra_b", false);
        assertEquals("值", SuperDataMan.getPref("infra_s", "d"));
        assertEquals(3, SuperDataMan.getPref("infra_i", 7));
        assertFalse(SuperDataMan.getPref("infra_b", true));
        // An unset key with a null default returns null.
        assertNull(SuperDataMan.getPref("infra_none", (String) null));
    }
}
