package com.tormevex.etool.quanzi;

import android.text.TextUtils;

import com.tormevex.etool.EToolMan;
import com.tormevex.etool.baike.BaikeActicle;
import com.tormevex.etool.baike.BaikeActiclesList;
import com.tormevex.etool.baike.BaikeCategory;
import com.tormevex.etool.common.dta.HttpModuleHandleListener;
import com.tormevex.etool.common.dta.IHttpJsonConvert;
import com.tormevex.etool.common.dta.SuperDataMan;
import com.tormevex.etool.etata.TataActicle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The community's topics (as BaikeActicles): by category, the categories with their top topics,
 * the latest community messages, the user's own topics and posting one. Lists are cached in the
 * preferences under a key ("type_" + category, "mytopic_" + openId).
 */
public class TopicDataMan extends SuperDataMan {
    private static final String URL = "http://app.example/api.s?h=";
    private static TopicDataMan dataMan;

    private TopicDataMan() {
    }

    public static synchronized TopicDataMan getDataMan() {
        if (dataMan == null)
            dataMan = new TopicDataMan();
        return dataMan;
    }

    private static final IHttpJsonConvert TOPICS = new IHttpJsonConvert() {
        @Override
        public Object convert(String json) {
            return EToolMan.getMananger().getGson().fromJson(json, BaikeActiclesList.class);
        }
    };

    /** Page (from 0) of the topics of a category, newest first; datas is a BaikeActiclesList. */
    public void queryTopicMsgByCategory(String type, int page, HttpModuleHandleListener listener) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("category", type);
        params.put("page", String.valueOf(page));
        handle(URL + "QueryTopicHandler", params, listener, TOPICS);
    }

    /** Page (from 0) of the latest community messages; datas is a BaikeActiclesList. */
    public void queryQuanziMsgs(int page, HttpModuleHandleListener listener) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("page", String.valueOf(page));
        handle(URL + "QueryQuanziMsgHandler", params, listener, TOPICS);
    }

    /** The topic categories, each with its most viewed topics; datas is a List of BaikeCategory. */
    public void queryTopicCategories(HttpModuleHandleListener listener) {
        handle(URL + "QueryTopicCategoryHandler", new HashMap<String, String>(), listener, new IHttpJsonConvert() {
            @Override
            public Object convert(String json) {
                Map result = EToolMan.getMananger().getGson().fromJson(json, HashMap.class);
                return new ArrayList<BaikeCategory>(Arrays.asList(EToolMan.getMananger().getGson()
                        .fromJson(EToolMan.getMananger().getGson().toJson(result.get("datas")), BaikeCategory[].class)));
            }
        });
    }

    /** All topics of the user (openId), kept under "mytopic_" + openId; datas is a BaikeActiclesList. */
    public void queryMyTopics(final String openId, HttpModuleHandleListener listener) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("openId", openId);
        handle(URL + "QueryTopicHandler", params, listener, new IHttpJsonConvert() {
            @Override
            public Object convert(String json) {
                BaikeActiclesList list = (BaikeActiclesList) TOPICS.convert(json);
                saveBaikeCache("mytopic_" + openId, list.getDatas());
                return list;
            }
        });
    }

    /**
     * Posts a topic of the user (openId), about the shared article ta when not null. The listener
     * gets "ok" (the topic is added to the user's cached topics) or the server's message.
     */
    public void addTopic(final String openId, String category, String title, String content, TataActicle ta,
                         HttpModuleHandleListener listener) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("openId", openId);
        params.put("category", category);
        params.put("title", title);
        params.put("content", content);
        if (ta != null) {
            params.put("targetId", String.valueOf(ta.getId()));
            params.put("targetType", ta.getType());
            params.put("imgUrl", TextUtils.isEmpty(ta.getBigImgUrl()) ? ta.getImgUrl() : ta.getBigImgUrl());
            params.put("sourceSite", ta.getTitle());
        }
        handle(URL + "AddTopicHandler", params, listener, new IHttpJsonConvert() {
            @Override
            public Object convert(String json) {
                Map result = EToolMan.getMananger().getGson().fromJson(json, HashMap.class);
                if (((Number) result.get("code")).intValue() != 200) {
                    return result.get("msg");
                }
                List<BaikeActicle> mine = new ArrayList<BaikeActicle>(Arrays.asList(EToolMan.getMananger().getGson()
                        .fromJson(EToolMan.getMananger().getGson().toJson(result.get("datas")), BaikeActicle.class)));
                mine.addAll(loadBaikeCacheBy("mytopic_" + openId));
                saveBaikeCache("mytopic_" + openId, mine);
                return "ok";
            }
        });
    }

    public void saveBaikeCache(String key, List<BaikeActicle> las) {
        savePref("topic_cache_" + key, las == null ? "" : EToolMan.getMananger().getGson().toJson(las));
    }

    public List<BaikeActicle> loadBaikeCacheBy(String key) {
        String json = getPref("topic_cache_" + key, "");
        return TextUtils.isEmpty(json) ? new ArrayList<BaikeActicle>()
                : new ArrayList<BaikeActicle>(Arrays.asList(EToolMan.getMananger().getGson().fromJson(json, BaikeActicle[].class)));
    }

    public int getBaikeCacheSize(String key) {
        return loadBaikeCacheBy(key).size();
    }
}
