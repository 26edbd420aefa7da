/*
 * Fetches tata lists from one server, each request naming its handler in the URL and, where
 * needed, a code parameter. Each list can be kept in preferences under a key built from a fixed
 * prefix and that code. Public list methods go through list, whose converter parses the answer and
 * saves it on the worker thread before the listener sees it. The load methods read the same keys
 * back through loadCache without any request.
 */
package com.tormevex.etool.etata;

import android.text.TextUtils;

import com.tormevex.etool.EToolMan;
import com.tormevex.etool.common.dta.HttpModuleHandleListener;
import com.tormevex.etool.common.dta.IHttpJsonConvert;
import com.tormevex.etool.common.dta.SuperDataMan;
import com.tormevex.etool.util.ReflectionUtil;
import com.tormevex.etool.util.TimeUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Data of the tata pages: discovery tips, the app family, articles by menu or category, and the
 * menus of the index pages by tab. Each list answer may be kept in the preferences; a "daily"
 * cache is read back only on the day it was written.
 */
public class TataDataMan extends SuperDataMan {
    private static final String SERVER_URL = "http://api.example/app/api.s?h=";

    private static TataDataMan dataMan;

    private TataDataMan() {
    }

    public synchronized static TataDataMan getDataMan() {
        if (dataMan == null) {
            dataMan = new TataDataMan();
        }
        return dataMan;
    }

    public void listTataTip(HttpModuleHandleListener l) {
        // A null code sends no parameters, so this request goes out as a GET.
        list("QueryTataTipHandler", null, "tata_tips", TataTip.class, l);
    }

    public List<TataTip> loadTataTipCache() {
        return loadCache("tata_tips", false, TataTip.class);
    }

    public void listTataApp(HttpModuleHandleListener l) {
        list("QueryTataAppHandler", null, "tata_apps", TataApp.class, l);
    }

    public List<TataApp> loadTataAppCache() {
        return loadCache("tata_apps", false, TataApp.class);
    }

    /** The articles of the menu whose id is code. */
    public void listTataActicleById(String code, HttpModuleHandleListener l) {
        list("QueryTataActicleByMenuHandler", code, "tata_menu_" + code, TataActicle.class, l);
    }

    public List<TataActicle> loadCacheByMenu(String code) {
        return loadCache("tata_menu_" + code, false, TataActicle.class);
    }

    public void listDuokanMeiwen(HttpModuleHandleListener l) {
        // Category lists with no cache key, like this one and the two below, are never kept and
        // have no load method.
        list("QueryTataActicleByCategoryHandler", "duokan_meiwen", null, TataActicle.class, l);
    }

    public void listKouyuIndexByCategory(String code, HttpModuleHandleListener l) {
        list("QueryTataActicleByCategoryHandler", code, null, TataActicle.class, l);
    }

    public void listXgnyyIndexByCategory(String code, HttpModuleHandleListener l) {
        list("QueryTataActicleByCategoryHandler", code, null, TataActicle.class, l);
    }

    public void listCommentDailyLine(String category, HttpModuleHandleListener l) {
        list("QueryTataActicleByCategoryHandler", category, "tata_daily_" + category, TataActicle.class, l);
    }

    public void listDailyLines(HttpModuleHandleListener l) {
        listCommentDailyLine("meiriyiju", l);
    }

    public List<TataActicle> getDailyLines() {
        return loadDailyCacheByCategory("meiriyiju");
    }

    public List<TataActicle> loadDailyCacheByCategory(String code) {
        // Read with the daily check, so a list saved yesterday under tata_daily_meiriyiju gives
        // null today until listDailyLines or saveDailyCacheByCategory writes it again.
        return loadCache("tata_daily_" + code, true, TataActicle.class);
    }

    public void saveDailyCacheByCategory(String code, List<TataActicle> las) {
        // Stamps the key with today's date as well, so a list saved here passes the daily check
        // for the rest of the day.
        saveCache("tata_daily_" + code, las);
    }

    public void listTingshuNewIndex(HttpModuleHandleListener l) {
        listTingshuIndexByTab("topindex", l);
    }

    /** The menus of an index page; each one holds the articles of its category. */
    public void listTingshuIndexByTab(String tab, HttpModuleHandleListener l) {
        list("QueryTataMenuByTabHandler", tab, "tata_index_" + tab, TataActicleMenu.class, l);
    }

    public List<TataActicleMenu> loadNewDailyCache(String tab) {
        // All tata_index_ keys are written the same way by listTingshuIndexByTab; only the reader
        // decides on the daily check, which this one applies and the two course loaders skip.
        return loadCache("tata_index_" + tab, true, TataActicleMenu.class);
    }

    /** The CET daily index's cache. */
    public List<TataActicleMenu> loadNewDailyCache() {
        return loadNewDailyCache("cet_daily");
    }

    public void listCetDailyIndex(HttpModuleHandleListener l) {
        listTingshuIndexByTab("cet_daily", l);
    }

    public void listKouyuCourseIndex(HttpModuleHandleListener l) {
        listTingshuIndexByTab("kouyu_course", l);
    }

    public List<TataActicleMenu> loadKouyuCourseIndex() {
        return loadCache("tata_index_kouyu_course", false, TataActicleMenu.class);
    }

    public void listXgnyyCourseIndex(HttpModuleHandleListener l) {
        listTingshuIndexByTab("xgnyy_course", l);
    }

    public List<TataActicleMenu> loadXgnyyCourseIndex() {
        return loadCache("tata_index_xgnyy_course", false, TataActicleMenu.class);
    }

    /** Counts one view of the item; the answer is not used. */
    public void transferStat(String id, String type) {
        Map<String, String> params = new HashMap<String, String>();
        // A null id or type is left out of the form rather than sent.
        params.put("id", id);
        params.put("type", type);
        handle(SERVER_URL + "TransferTataStatHandler", params, new HttpModuleHandleListener() {
            public void onComplete(Object input, Object datas) {
            }

            public void onFail(Object input, String msg) {
            }
        }, new IHttpJsonConvert() {
            public Object convert(String json) {
                // Returning the raw text means parsing cannot fail here, and with the empty
                // listener both outcomes are dropped.
                return json;
            }
        });
    }

    /** A list answer; an answer that is not JSON fails. With a cacheKey the list is kept. */
    private <T> void list(String h, String code, final String cacheKey, final Class<T> c, HttpModuleHandleListener l) {
        Map<String, String> params = new HashMap<String, String>();
        if (code != null) {
            params.put("code", code);
        }
        handle(SERVER_URL + h, params, l, new IHttpJsonConvert() {
            public Object convert(String json) {
                List<T> las = parse(json, c);
                // Saving happens only after parse succeeds, so a failed or non-JSON answer leaves
                // the previous cache untouched.
                if (cacheKey != null) {
                    saveCache(cacheKey, las);
                }
                return las;
            }
        });
    }

    private static <T> List<T> parse(String json, Class<T> c) {
        // The JSON first becomes a HashMap through the app's shared Gson, and ReflectionUtil turns
        // that map into the List of c.
        return ReflectionUtil.fillMapByReflect(c, EToolMan.getMananger().getGson().fromJson(json, HashMap.class));
    }

    private void saveCache(String key, List<?> las) {
        // The list is stored as Gson JSON and its save date under key + "_day"; both writes happen
        // on every save, daily or not.
        savePref(key, EToolMan.getMananger().getGson().toJson(las));
        savePref(key + "_day", TimeUtil.getDate(System.currentTimeMillis()));
    }

    /** Null when nothing is kept, or for a daily cache, when it was kept on another day. */
    private <T> List<T> loadCache(String key, boolean daily, Class<T> c) {
        String json = getPref(key, "");
        // && binds tighter than ||, so the date is compared only for daily reads. An empty entry
        // gives null, a non-daily entry is returned whatever its date, and a daily entry saved on
        // another date gives null.
        if (TextUtils.isEmpty(json) || daily && !TimeUtil.getDate(System.currentTimeMillis()).equals(getPref(key + "_day", ""))) {
            return null;
        }
        // Wrapping the stored list under datas gives parse the shape it receives from a server
        // answer, so one path reads both.
        return parse("{\"datas\":" + json + "}", c);
    }
}
