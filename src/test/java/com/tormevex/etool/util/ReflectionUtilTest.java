/*
 * Checks how ReflectionUtil fills beans by reflection. It covers single beans from maps parsed by
 * the app's Gson, and lists of beans from the "datas" key of both Gson maps and org.json objects.
 */
package com.tormevex.etool.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tormevex.etool.EToolMan;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ReflectionUtilTest {

    /** An inner (non-static) bean, as KouyuDataMan's are. */
    class Item {
        /**
         * The fields cover a primitive long and int, a boxed Long, a String, a nested bean and an
         * untyped Object.
         */
        private long id;
        private int num;
        private Long time;
        private String code;
        private String title;
        private Item child;
        private Object target;
    }

    /**
     * Gson reads every JSON number into a raw HashMap as a Double. The fill therefore has to
     * narrow, for example 12.0 to the long 12.
     */
    private static Map gsonMap(String json) {
        return EToolMan.getMananger().getGson().fromJson(json, HashMap.class);
    }

    @Test
    public void fillsFieldsFromGsonValues() {
        // The 'extra' key has no matching field and must be skipped. 'num' holds a string that
        // cannot become an int.
        Item item = ReflectionUtil.fillObjectByReflect(Item.class, gsonMap(
                "{'id':12,'time':1500000000000,'code':42,'title':'标题','extra':1,'num':'x',"
                        + "'child':{'id':3},'target':{'k':'v'}}"));
        assertEquals(12L, item.id);
        assertEquals(Long.valueOf(1500000000000L), item.time);
        // The number 42 arrives as 42.0, yet the String field gets "42", not "42.0".
        assertEquals("42", item.code);
        assertEquals("标题", item.title);
        assertEquals(0, item.num); // a value that does not fit leaves the field as it was
        // A nested map is turned into a bean of the field's type, recursively.
        assertEquals(3L, item.child.id);
        // An Object field keeps the parsed map itself.
        assertEquals("v", ((Map) item.target).get("k"));
    }

    @Test
    public void fillsTheListUnderDatas() throws Exception {
        List<Item> list = ReflectionUtil.fillMapByReflect(Item.class, gsonMap("{'code':200,'datas':[{'num':1},{'num':2}]}"));
        assertEquals(2, list.size());
        assertEquals(2, list.get(1).num);
        // A map without "datas" yields an empty list, not null.
        assertTrue(ReflectionUtil.fillMapByReflect(Item.class, gsonMap("{'code':200}")).isEmpty());

        // The JSONObject overload returns a map in which "datas" holds the filled beans.
        Map map = ReflectionUtil.fillMapByReflect(Item.class, new JSONObject("{'datas':[{'title':'a'}]}"));
        assertEquals("a", ((List<Item>) map.get("datas")).get(0).title);
    }
}
