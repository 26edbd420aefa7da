/*
 * Fetches today's articles through the inherited handle call and turns the reply into TataActicle
 * objects. It also stores article lists as Gson JSON strings in preferences and reads today's list
 * back. Both paths end in ReflectionUtil.fillMapByReflect, so a stored list is rewrapped to look
 * like a server reply.
 */
package com.tormevex.etool.xiaoxue;

import android.text.TextUtils;

import com.tormevex.etool.EToolMan;
import com.tormevex.etool.common.dta.HttpModuleHandleListener;
import com.tormevex.etool.common.dta.IHttpJsonConvert;
import com.tormevex.etool.common.dta.SuperDataMan;
import com.tormevex.etool.etata.TataActicle;
import com.tormevex.etool.util.ReflectionUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Today's article from the server, and the article lists kept in preferences (today's and the
 * meiwen lists by category).
 */
public class XiaoxueDataMan extends SuperDataMan {
    private static final String SERVER_URL = "http://api.example/app/";
    private static XiaoxueDataMan dataMan;

    private XiaoxueDataMan() {
    }

    public synchronized static XiaoxueDataMan getDataMan() {
        if (dataMan == null) {
            dataMan = new XiaoxueDataMan();
        }
        return dataMan;
    }

    /**
     * Replies with today's articles; a reply that can't be read gives an empty list.
     */
    public void listToday(HttpModuleHandleListener httpModuleHandleListener) {
        handle(SERVER_URL + "api.s?h=QueryXiaoxueTodayHandler", new HashMap<String, String>(), httpModuleHandleListener, new IHttpJsonConvert() {
            @Override
            public Object convert(String json) {
                List<TataActicle> acticles = new ArrayList<TataActicle>();
                try {
                    // Any failure while parsing or filling is swallowed, and the empty list made
                    // above is returned instead.
                    Map result = EToolMan.getMananger().getGson().fromJson(json, HashMap.class);
                    acticles = ReflectionUtil.fillMapByReflect(TataActicle.class, result);
                } catch (Exception e) {
                }
                return acticles;
            }
        });
    }

    public List<TataActicle> loadToday() {
        return load("xiaoxue_today");
    }

    public void saveToday(List<TataActicle> las) {
        savePref("xiaoxue_today", EToolMan.getMananger().getGson().toJson(las));
    }

    public void saveCacheByCategory(String code, List<TataActicle> las) {
        // Each category has its own key; for example, code "3" is stored under
        // "xiaoxue_category_3", so saving one category leaves the others unchanged.
        savePref("xiaoxue_category_" + code, EToolMan.getMananger().getGson().toJson(las));
    }

    /**
     * The stored array is wrapped under "datas", the shape ReflectionUtil reads from a reply.
     */
    private List<TataActicle> load(String key) {
        String json = getPref(key, "");
        // A key that was never saved returns the empty default and gives an empty list.
        if (TextUtils.isEmpty(json)) {
            return new ArrayList<TataActicle>();
        }
        Map<String, Object> datas = new HashMap<String, Object>();
        // Without a type token, Gson reads the stored array as a List of Maps, which the
        // reflection helper then maps onto TataActicle fields.
        datas.put("datas", EToolMan.getMananger().getGson().fromJson(json, List.class));
        return ReflectionUtil.fillMapByReflect(TataActicle.class, datas);
    }
}
