package com.tormevex.etool.baike;

import com.tormevex.etool.EToolMan;
import com.tormevex.etool.common.dta.HttpModuleHandleListener;
import com.tormevex.etool.common.dta.IHttpJsonConvert;
import com.tormevex.etool.common.dta.SuperDataMan;
import com.tormevex.etool.read.ReadDataMan;

import java.util.HashMap;
import java.util.Map;

/** Baike articles and categories from the server, and the last video categories kept. */
public class BaikeDataMan extends SuperDataMan {

    private static BaikeDataMan dataMan;

    private BaikeDataMan() {
    }

    public synchronized static BaikeDataMan getBaikeDataMan() {
        if (dataMan == null) {
            dataMan = new BaikeDataMan();
        }
        return dataMan;
    }

    /** The video categories, each with some of its articles. */
    public void pullBaikeVideoCategory(HttpModuleHandleListener listener) {
        handle(ReadDataMan.SERVER_URL + "QueryBaikeCategoryHandler&type=" + BaikeActicle.TYPE_VIDEO, null, listener, new IHttpJsonConvert() {
            @Override
            public Object convert(String json) {
                return EToolMan.getMananger().getGson().fromJson(json, BaikeCategoryData.class);
            }
        });
    }

    public BaikeCategoryData getCacheBaikeVideo() {
        return EToolMan.getMananger().getGson().fromJson(getPref("baike_video_category", ""), BaikeCategoryData.class);
    }

    public void putCacheBaikeCategory(BaikeCategoryData data) {
        savePref("baike_video_category", EToolMan.getMananger().getGson().toJson(data));
    }

    /** A page of the articles of a type and category (null for any), newest first; the listener gets the List. */
    public void listBaike(String type, String category, int page, HttpModuleHandleListener listener) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("type", type);
        params.put("category", category);
        params.put("page", String.valueOf(page));
        handle(ReadDataMan.SERVER_URL + "QueryBaikeByTypeHandler", params, listener, ReadDataMan.listOf(BaikeActicle.class));
    }

    /** The listener gets null when there is no such article. */
    public void getBaike(Long id, HttpModuleHandleListener listener) {
        handle(ReadDataMan.SERVER_URL + "QueryDetailBaikeHandler&id=" + id, null, listener, ReadDataMan.objectOf(BaikeActicle.class));
    }
}
