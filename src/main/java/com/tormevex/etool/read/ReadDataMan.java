package com.tormevex.etool.read;

import com.tormevex.etool.EToolMan;
import com.tormevex.etool.common.dta.HttpModuleHandleListener;
import com.tormevex.etool.common.dta.IHttpJsonConvert;
import com.tormevex.etool.common.dta.SuperDataMan;
import com.tormevex.etool.listen.ListenActicle;
import com.tormevex.etool.util.ReflectionUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reading articles from the server (newest first, by id, the reading plan), and what stays on the
 * phone: the favourite articles (newest first) and the ids of the articles read.
 */
public class ReadDataMan extends SuperDataMan {
    public static final String SERVER_URL = "http://app.example/api.s?h=";

    private static ReadDataMan dataMan;

    private List<ReadActicle> favors = new ArrayList<ReadActicle>();
    /** The ids read, as ",1,5,". */
    private String reads;

    private ReadDataMan() {
    }

    public synchronized static ReadDataMan getReadDataMan() {
        if (dataMan == null) {
            dataMan = new ReadDataMan();
            String json = getPref("read_article_favor", "[]");
            dataMan.favors.addAll(Arrays.asList(EToolMan.getMananger().getGson().fromJson(json, ReadActicle[].class)));
            dataMan.reads = getPref("read_article_reads", ",");
        }
        return dataMan;
    }

    /** A null type lists every article. */
    public void listReadActicles(String type, int page, HttpModuleHandleListener listener) {
        Map<String, String> params = new HashMap<String, String>();
        if (type != null) {
            params.put("type", type);
        }
        params.put("page", String.valueOf(page));
        handle(SERVER_URL + "QueryReadActicleHandler", params, listener, listOf(ReadActicle.class));
    }

    public void listReadPlan(int page, HttpModuleHandleListener listener) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("page", String.valueOf(page));
        handle(SERVER_URL + "QueryReadPlanHandler", params, listener, listOf(ReadActicle.class));
    }

    /** The listener gets null when there is no such article. */
    public void getReadActicle(long id, HttpModuleHandleListener listener) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("id", String.valueOf(id));
        handle(SERVER_URL + "QueryDetailReadActicleHandler", params, listener, objectOf(ReadActicle.class));
    }

    /**
     * The article of the type ("listen" or "read") to read along with; the listener gets it as a
     * ListenActicle (title, text, sound), or null when there is none.
     */
    public void getFollowReadActicle(String id, String type, HttpModuleHandleListener listener) {
        String handler = "QueryDetail" + Character.toUpperCase(type.charAt(0)) + type.substring(1) + "ActicleHandler";
        handle(SERVER_URL + handler + "&id=" + id, null, listener, objectOf(ListenActicle.class));
    }

    /** The list under "datas" of the answer, as beans of the class. */
    public static IHttpJsonConvert listOf(final Class c) {
        return new IHttpJsonConvert() {
            @Override
            public Object convert(String json) {
                return ReflectionUtil.fillMapByReflect(c, EToolMan.getMananger().getGson().fromJson(json, HashMap.class));
            }
        };
    }

    /** The object under "datas" of the answer as a bean of the class, or null. */
    public static IHttpJsonConvert objectOf(final Class c) {
        return new IHttpJsonConvert() {
            @Override
            public Object convert(String json) {
                Map result = EToolMan.getMananger().getGson().fromJson(json, HashMap.class);
                return result.get("datas") instanceof Map ? ReflectionUtil.fillObjectByReflect(c, (Map) result.get("datas")) : null;
            }
        };
    }

    public boolean isFavor(long id) {
        for (ReadActicle ra : favors) {
            if (ra.getId() == id) {
                return true;
            }
        }
        return false;
    }

    /** Adds the article to the favourites, or takes it out when it is there already. */
    public void toggleFavor(ReadActicle acticle) {
        int size = favors.size();
        for (int i = size - 1; i >= 0; i--) {
            if (favors.get(i).getId() == acticle.getId()) {
                favors.remove(i);
            }
        }
        if (favors.size() == size) {
            favors.add(0, acticle);
        }
        savePref("read_article_favor", EToolMan.getMananger().getGson().toJson(favors));
    }

    public List<ReadActicle> listFavors() {
        return new ArrayList<ReadActicle>(favors);
    }

    public int getFavorSize() {
        return favors.size();
    }

    public boolean isRead(long id) {
        return reads.contains("," + id + ",");
    }

    public void markRead(long id) {
        if (!isRead(id)) {
            reads += id + ",";
            savePref("read_article_reads", reads);
        }
    }
}
