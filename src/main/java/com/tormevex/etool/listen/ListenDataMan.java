/*
 * Wraps the listen server calls and two article lists kept in the preferences. Each server method
 * builds a handler URL from API plus a handler name and passes key-value params and a converter to
 * the inherited handle. Each converter runs check first, so a non-200 answer becomes an exception.
 * Favourites and downloads are stored as JSON arrays of ListenActicle under their own keys. Every
 * read parses the stored string afresh, and every change writes the whole list back.
 */
package com.tormevex.etool.listen;

import com.tormevex.etool.EToolMan;
import com.tormevex.etool.common.dta.HttpModuleHandleListener;
import com.tormevex.etool.common.dta.IHttpJsonConvert;
import com.tormevex.etool.common.dta.SuperDataMan;
import com.tormevex.etool.util.ReflectionUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Listen articles: from the server (by id, by category, by keyword; pages start at 1), and the
 * favourite and downloaded ones kept in the preferences.
 */
public class ListenDataMan extends SuperDataMan {

    static final String API = "http://app.example/api.s?h=";
    private static final String FAVORS = "listen_favors";
    private static final String DOWNLOADS = "listen_downloads";
    private static ListenDataMan dataMan;

    /** A list answer as ListenActicles. */
    static final IHttpJsonConvert LIST = new IHttpJsonConvert() {
        @Override
        public Object convert(String json) {
            return ReflectionUtil.fillMapByReflect(ListenActicle.class, check(json));
        }
    };

    private ListenDataMan() {
    }

    public static ListenDataMan getListenDataMan() {
        // Created on the first call; later calls return the same instance.
        if (dataMan == null) {
            dataMan = new ListenDataMan();
        }
        return dataMan;
    }

    /** The answer as a Map; a failed answer throws with the server's message. */
    static Map check(String json) {
        // Gson parses JSON numbers in an untyped map as Double, hence the Number cast: a code of
        // 200 arrives as 200.0 and intValue gives 200. Without a "code" key the cast yields null
        // and intValue throws.
        Map map = EToolMan.getMananger().getGson().fromJson(json, HashMap.class);
        if (((Number) map.get("code")).intValue() != 200) {
            throw new IllegalStateException(String.valueOf(map.get("msg")));
        }
        return map;
    }

    static Map<String, String> params(String... kv) {
        Map<String, String> map = new HashMap<String, String>();
        // Arguments alternate key and value: params("category", "fm", "page", "2") gives
        // {category=fm, page=2}. An odd count throws on the missing last value.
        for (int i = 0; i < kv.length; i += 2) {
            map.put(kv[i], kv[i + 1]);
        }
        return map;
    }

    public void detail(Long id, HttpModuleHandleListener listener) {
        handle(API + "QueryDetailListenActicleHandler", params("id", String.valueOf(id)), listener, new IHttpJsonConvert() {
            @Override
            public Object convert(String json) {
                return ReflectionUtil.fillObjectByReflect(ListenActicle.class, (Map) check(json).get("datas"));
            }
        });
    }

    public void listByCategory(String category, int page, HttpModuleHandleListener listener) {
        handle(API + "QueryListenActicleByCategoryHandler", params("category", category, "page", String.valueOf(page)), listener, LIST);
    }

    public void query(String keyword, int page, HttpModuleHandleListener listener) {
        handle(API + "QueryListenActicleByKeywordHandler", params("keyword", keyword, "page", String.valueOf(page)), listener, LIST);
    }

    private List<ListenActicle> load(String key) {
        String json = getPref(key, "[]");
        // Arrays.asList is fixed-size, so copying into an ArrayList lets callers add and remove. A
        // missing key reads "[]", which gives an empty list.
        return new ArrayList<ListenActicle>(Arrays.asList(EToolMan.getMananger().getGson().fromJson(json, ListenActicle[].class)));
    }

    private void save(String key, List<ListenActicle> las) {
        savePref(key, EToolMan.getMananger().getGson().toJson(las));
    }

    /** The stored article with that id, or null. */
    private static ListenActicle find(List<ListenActicle> las, long id) {
        for (ListenActicle la : las) {
            if (la.getId() == id) {
                return la;
            }
        }
        return null;
    }

    public List<ListenActicle> listFavors() {
        return load(FAVORS);
    }

    public boolean isFavor(ListenActicle la) {
        return find(load(FAVORS), la.getId()) != null;
    }

    public void addFavor(ListenActicle la) {
        List<ListenActicle> las = load(FAVORS);
        // A duplicate id is ignored. New favourites go to the front, so the list runs newest
        // first.
        if (find(las, la.getId()) == null) {
            las.add(0, la);
            save(FAVORS, las);
        }
    }

    public void removeFavor(ListenActicle la) {
        List<ListenActicle> las = load(FAVORS);
        // When the id is absent, find returns null, remove(null) changes nothing, and the same
        // list is saved back.
        las.remove(find(las, la.getId()));
        save(FAVORS, las);
    }

    public boolean containDownloadListen(ListenActicle la) {
        return getDownloadListen(la.getId()) != null;
    }

    /** A downloaded article, which opens without the network. */
    public ListenActicle getDownloadListen(long id) {
        return find(load(DOWNLOADS), id);
    }

    public void saveDownloadListen(ListenActicle la) {
        List<ListenActicle> las = load(DOWNLOADS);
        // Drops any earlier copy with the same id before prepending, so downloading again moves
        // the article to the front with its newest data.
        las.remove(find(las, la.getId()));
        las.add(0, la);
        save(DOWNLOADS, las);
    }
}
