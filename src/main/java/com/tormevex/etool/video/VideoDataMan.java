/*
 * Fetches video and subscription lists from the server through SuperDataMan.handle, one handler
 * name per request, and turns each answer's "datas" array into a List of beans with
 * ReflectionUtil. For the daily index and the favorite subscriptions, the raw array is also saved
 * in preferences under the key that loadDailyCache and loadFavorVideoSubscriptions read back
 * without the network. All access goes through the single instance returned by getDataMan.
 */
package com.tormevex.etool.video;

import android.text.TextUtils;

import com.tormevex.etool.EToolMan;
import com.tormevex.etool.baike.BaikeActicle;
import com.tormevex.etool.common.dta.HttpModuleHandleListener;
import com.tormevex.etool.common.dta.IHttpJsonConvert;
import com.tormevex.etool.common.dta.SuperDataMan;
import com.tormevex.etool.user.User;
import com.tormevex.etool.user.UserDataMan;
import com.tormevex.etool.util.ReflectionUtil;
import com.tormevex.etool.video.index.VideoSubscription;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Video lists from the server. The daily index and my subscriptions are also kept for the next
 * start.
 */
public class VideoDataMan extends SuperDataMan {
    /**
     * Each request's handler name is appended to this base as the value of its h parameter.
     */
    private static final String SERVER_URL = "http://app.example/api.s?h=";

    private static VideoDataMan dataMan;

    private VideoDataMan() {
    }

    /**
     * Synchronized so that threads calling at the same time still share a single instance.
     */
    public synchronized static VideoDataMan getDataMan() {
        if (dataMan == null) {
            dataMan = new VideoDataMan();
        }
        return dataMan;
    }

    /** The list under "datas" of the answer, as beans of the class; kept under cacheKey if given. */
    private void list(String handler, Map<String, String> params, final Class c, final String cacheKey,
                      HttpModuleHandleListener listener) {
        handle(SERVER_URL + handler, params, listener, new IHttpJsonConvert() {
            @Override
            public Object convert(String json) {
                // Gson parses the answer into nested Maps and Lists, with numbers as doubles;
                // ReflectionUtil converts those into field types.
                Map result = EToolMan.getMananger().getGson().fromJson(json, HashMap.class);
                if (cacheKey != null) {
                    // The raw "datas" value is saved before any conversion; an answer without it
                    // is saved as JSON null, which load later turns into an empty list.
                    savePref(cacheKey, EToolMan.getMananger().getGson().toJson(result.get("datas")));
                }
                // Result is a Map, so this picks the overload that returns the List of beans; that
                // list is what the listener receives.
                return ReflectionUtil.fillMapByReflect(c, result);
            }
        });
    }

    private List load(String cacheKey, Class c) {
        String json = getPref(cacheKey, "");
        Map<String, Object> datas = new HashMap<String, Object>();
        // No saved text gives a null "datas" and so an empty list; the saved array is wrapped back
        // under "datas" so the same filler as list() can read it.
        datas.put("datas", TextUtils.isEmpty(json) ? null : EToolMan.getMananger().getGson().fromJson(json, List.class));
        return ReflectionUtil.fillMapByReflect(c, datas);
    }

    private static Map<String, String> param(String name, String value) {
        Map<String, String> params = new HashMap<String, String>();
        params.put(name, value);
        return params;
    }

    public void listEVideoIndex(HttpModuleHandleListener listener) {
        // The cache key here must match the one in loadDailyCache.
        list("QueryEVideoIndexHandler", null, BaikeActicle.class, "video_daily", listener);
    }

    public List<BaikeActicle> loadDailyCache() {
        return load("video_daily", BaikeActicle.class);
    }

    public void listVideoByRecomment(HttpModuleHandleListener listener) {
        list("QueryVideoByRecommentHandler", null, BaikeActicle.class, null, listener);
    }

    /** The videos of the source site but the one with this id. */
    public void listVideoRelevant(String sourceSite, Long id, HttpModuleHandleListener listener) {
        Map<String, String> params = param("sourceSite", sourceSite);
        // A null id is sent as the text "null".
        params.put("id", String.valueOf(id));
        list("QueryVideoRelevantHandler", params, BaikeActicle.class, null, listener);
    }

    public void listVideoSubscriptionsByCategory(String category, HttpModuleHandleListener listener) {
        list("QueryVideoSubscriptionByCategoryHandler", param("category", category), VideoSubscription.class, null, listener);
    }

    /** Without a signed-in user the server has none. */
    public void listMyFavoriteVideoSubscriptions(HttpModuleHandleListener listener) {
        User user = UserDataMan.getUserDataMan().getUser();
        // The same key is read by loadFavorVideoSubscriptions.
        list("QueryMyFavoriteVideoSubscriptionHandler", param("uId", user == null ? null : user.getOpenId()),
                VideoSubscription.class, "video_favor_subscriptions", listener);
    }

    public List<VideoSubscription> loadFavorVideoSubscriptions() {
        return load("video_favor_subscriptions", VideoSubscription.class);
    }
}
