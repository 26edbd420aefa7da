/*
 * Caches and fetches the listening section's data. Network queries go through the inherited handle
 * method with an IHttpJsonConvert that parses the response with the shared Gson into a map, then
 * builds typed lists through ReflectionUtil.fillMapByReflect. Several converters also write the
 * parsed list to preferences, and the matching load methods read it back. Favourite ids live in an
 * in-memory list that is rewritten as JSON under "tingshu_article_favor" on every change. Each
 * favourite's article is stored separately under "tingshu_article_" plus its id. One shared
 * instance is created lazily by getDataMan, which loads the favourites once.
 */
package com.tormevex.etool.tingshu;

import android.text.TextUtils;

import com.tormevex.etool.EToolMan;
import com.tormevex.etool.common.dta.HttpModuleHandleListener;
import com.tormevex.etool.common.dta.IHttpJsonConvert;
import com.tormevex.etool.common.dta.SuperDataMan;
import com.tormevex.etool.etata.TataActicle;
import com.tormevex.etool.util.ReflectionUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class TingshuDataMan extends SuperDataMan {
    /**
     * Base of every request URL; each method picks the server handler through the "h" query
     * parameter it appends.
     */
    private static final String SERVER_URL = "http://api.example/app/";

    /**
     * Ordered oldest to newest: addFavor appends at the end and listFavors reads backwards.
     * loadFavors replaces the whole list when a saved one exists.
     */
    private List<String> favors = new ArrayList<String>();

    private TingshuDataMan() {
    }

    private static TingshuDataMan dataMan;

    /**
     * Synchronized so that two first calls from different threads cannot create two instances.
     * Favourites are read from preferences only when the instance is created.
     */
    public synchronized static TingshuDataMan getDataMan() {
        if (dataMan == null) {
            dataMan = new TingshuDataMan();
            dataMan.loadFavors();
        }
        return dataMan;
    }

    public void queryTataMenuByKeywords(String keyword, int page, final HttpModuleHandleListener httpModuleHandleListener) {
        String pullUrl = SERVER_URL + "api.s?h=QueryTataMenuByKeywordHandler";
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        try {
            // The keyword is percent-encoded as UTF-8 before it is added. Every Java platform
            // supports UTF-8, so the empty catch is not reached in practice.
            nameValuePairs.add(new BasicNameValuePair("k", URLEncoder.encode(keyword, "utf-8")));
            nameValuePairs.add(new BasicNameValuePair("page", String.valueOf(page)));
        } catch (UnsupportedEncodingException e) {
        }

        handle(pullUrl, nameValuePairs, httpModuleHandleListener, new IHttpJsonConvert() {
            @Override
            public Object convert(String json) {
                // Starts as an empty list, so a parse or reflection exception yields an empty
                // result rather than null.
                List<TataActicle> acticles = new ArrayList<TataActicle>();
                try {
                    Class<TataActicle> c = TataActicle.class;
                    Map result = EToolMan.getMananger().getGson().fromJson(json, HashMap.class);
                    acticles = ReflectionUtil.fillMapByReflect(c, result);
                } catch (Exception e) {
                }
                return acticles;
            }
        });
    }

    public void listHotwords(final HttpModuleHandleListener httpModuleHandleListener) {
        String url = SERVER_URL + "api.s?&h=QueryTataMenuHotwordHandler";
        Map<String, String> params = new HashMap<String, String>();
        handle(url, params, httpModuleHandleListener, new IHttpJsonConvert() {
            @Override
            public Object convert(String json) {
                // Unlike the other converters, this one starts as null. The catch puts in an empty
                // list so that an exception still returns a list.
                List<Hotword> acticles = null;
                try {
                    Class<Hotword> c = Hotword.class;
                    Map result = EToolMan.getMananger().getGson().fromJson(json, HashMap.class);
                    acticles = ReflectionUtil.fillMapByReflect(c, result);
                } catch (Exception e) {
                    acticles = new ArrayList<Hotword>();
                }
                return acticles;
            }
        });
    }

    public void loadFavors() {
        // The empty default covers both "never saved" and "cleared by clearFavors"; in either case
        // the current list is kept.
        String json = getPref("tingshu_article_favor", "");
        if (!TextUtils.isEmpty(json)) {
            // With raw List.class, Gson turns a JSON array of strings into String elements, so
            // contains and remove by id keep matching.
            favors = (List<String>) EToolMan.getMananger().getGson().fromJson(json, List.class);
        }
    }

    public boolean isFavor(String id) {
        return favors.contains(id);
    }

    /**
     * The list is written back straight away so that the next loadFavors sees the same ids.
     * addFavor keeps ids unique, so one removal is enough.
     */
    public void removeFavor(String id) {
        favors.remove(id);

        String data = EToolMan.getMananger().getGson().toJson(favors);
        savePref("tingshu_article_favor", data);
    }

    public List<TataActicle> listFavors() {
        List<TataActicle> results = new ArrayList<TataActicle>();
        // Walks backwards, so the newest favourite comes first. Ids with no saved article are
        // skipped, so the result can be shorter than listFavorSize().
        for (int i = favors.size() - 1; i >= 0; i--) {
            // Reads the article JSON that saveTingshuMenu stored under the same prefix and id.
            String menuJson = getPref("tingshu_article_" + favors.get(i), "");
            if (!TextUtils.isEmpty(menuJson)) {
                TataActicle menu = EToolMan.getMananger().getGson().fromJson(menuJson, TataActicle.class);
                results.add(menu);
            }
        }
        return results;
    }

    public int listFavorSize() {
        return favors.size();
    }

    public void clearFavors() {
        // Saving an empty string instead of "[]" is enough, because loadFavors treats an empty
        // string as no saved list.
        savePref("tingshu_article_favor", "");
        favors.clear();
    }

    /**
     * Re-adding an existing id moves it to the end, which makes it the newest. Example: favors [a,
     * b, c] and addFavor("a") give [b, c, a], so listFavors returns a, c, b.
     */
    public void addFavor(String code) {
        if (favors.contains(code)) {
            favors.remove(code);
        }
        favors.add(code);
        String data = EToolMan.getMananger().getGson().toJson(favors);
        savePref("tingshu_article_favor", data);
    }

    /**
     * code must be the same id that is passed to addFavor, or listFavors will not find this
     * article.
     */
    public void saveTingshuMenu(TataActicle r, String code) {
        String data = EToolMan.getMananger().getGson().toJson(r);
        savePref("tingshu_article_" + code, data);
    }

    public void listTingShuMenus(final HttpModuleHandleListener httpModuleHandleListener) {
        String url = SERVER_URL + "api.s?h=QueryTingShuNewMenuHandler";
        Map<String, String> params = new HashMap<String, String>();
        handle(url, params, httpModuleHandleListener, new IHttpJsonConvert() {
            @Override
            public Object convert(String json) {
                List<NavigationMenu> acticles = new ArrayList<NavigationMenu>();
                try {
                    Class<NavigationMenu> c = NavigationMenu.class;
                    Map result = EToolMan.getMananger().getGson().fromJson(json, HashMap.class);
                    acticles = ReflectionUtil.fillMapByReflect(c, result);
                    // The save happens only after fillMapByReflect returns. If parsing throws, the
                    // cached menus keep their earlier contents.
                    saveMenus(acticles);
                } catch (Exception e) {
                }
                return acticles;
            }
        });
    }

    /**
     * Returns the cached menus. When nothing is cached or the cache parses to an empty list, four
     * built-in entries are returned instead and are not saved, so the returned list is never
     * empty.
     */
    public List<NavigationMenu> loadMenus() {
        String json = getPref("tingshu_menus", "");
        List<NavigationMenu> rs = new ArrayList<NavigationMenu>();
        if (!TextUtils.isEmpty(json)) {
            List data = EToolMan.getMananger().getGson().fromJson(json, List.class);
            Map<String, Object> datas = new HashMap<String, Object>();
            // Wrapping the saved array under "datas" gives it the map shape that fillMapByReflect
            // receives from the network converters.
            datas.put("datas", data);
            rs = ReflectionUtil.fillMapByReflect(NavigationMenu.class, datas);
        }

        if (rs == null || rs.size() < 1) {
            NavigationMenu tsm = new NavigationMenu();
            tsm.setCategory("书虫");
            tsm.setCode("tingshu_shuchong");
            rs.add(tsm);

            NavigationMenu tsm1 = new NavigationMenu();
            tsm1.setCategory("有声读物");
            tsm1.setCode("tingshu_duwu");
            rs.add(tsm1);

            NavigationMenu tsm2 = new NavigationMenu();
            tsm2.setCategory("TED演讲");
            tsm2.setCode("tingshu_ted");
            rs.add(tsm2);

            NavigationMenu tsm3 = new NavigationMenu();
            tsm3.setCategory("名人传记");
            tsm3.setCode("tingshu_mingrenzhuanji");
            rs.add(tsm3);
        }
        return rs;
    }

    public void saveMenus(List<NavigationMenu> menus) {
        String data = EToolMan.getMananger().getGson().toJson(menus);
        savePref("tingshu_menus", data);
    }

    public void listTataMenuTypes(final HttpModuleHandleListener httpModuleHandleListener) {
        String url = SERVER_URL + "api.s?h=QueryTingShuLevelMenuHandler";
        Map<String, String> params = new HashMap<String, String>();
        handle(url, params, httpModuleHandleListener, new IHttpJsonConvert() {
            @Override
            public Object convert(String json) {
                List<TataMenuType> acticles = new ArrayList<TataMenuType>();
                try {
                    Class<TataMenuType> c = TataMenuType.class;
                    Map result = EToolMan.getMananger().getGson().fromJson(json, HashMap.class);
                    acticles = ReflectionUtil.fillMapByReflect(c, result);
                    saveTataMenuTypes(acticles);
                } catch (Exception e) {
                }
                return acticles;
            }
        });
    }

    public void listTataActicleByTypes(final String code, final HttpModuleHandleListener httpModuleHandleListener) {
        // The category code is placed in the URL itself, so the params map stays empty.
        String url = SERVER_URL + "api.s?h=QueryTingShuActicleByTypeHandler&code=" + code;
        Map<String, String> params = new HashMap<String, String>();
        handle(url, params, httpModuleHandleListener, new IHttpJsonConvert() {
            @Override
            public Object convert(String json) {
                List<TataActicle> acticles = new ArrayList<TataActicle>();
                try {
                    Class<TataActicle> c = TataActicle.class;
                    Map result = EToolMan.getMananger().getGson().fromJson(json, HashMap.class);
                    acticles = ReflectionUtil.fillMapByReflect(c, result);
                    // Each category's articles are cached under their own key, which
                    // loadTataMenuByCategory reads back with the same code.
                    saveTataMenuByCategory(code, acticles);
                } catch (Exception e) {
                }
                return acticles;
            }
        });
    }

    public void saveTataMenuByCategory(String code, List<TataActicle> articles) {
        String data = EToolMan.getMananger().getGson().toJson(articles);
        savePref("tatamenu_types_" + code, data);
    }

    public List<TataActicle> loadTataMenuByCategory(String code) {
        List<TataActicle> list;
        // No cached entry for this code gives an empty list rather than null.
        String json = getPref("tatamenu_types_" + code, "");
        if (TextUtils.isEmpty(json)) {
            list = new ArrayList<TataActicle>();
        } else {
            List data = EToolMan.getMananger().getGson().fromJson(json, List.class);
            Map<String, Object> datas = new HashMap<String, Object>();
            datas.put("datas", data);
            list = ReflectionUtil.fillMapByReflect(TataActicle.class, datas);
        }
        return list;
    }

    public List<TataMenuType> loadTataMenuTypes() {
        List<TataMenuType> list;
        // Reads what saveTataMenuTypes wrote. The listTataMenuTypes converter calls
        // saveTataMenuTypes after each parse that does not throw.
        String json = getPref("tingshu_tatamenu_types", "");
        if (TextUtils.isEmpty(json)) {
            list = new ArrayList<TataMenuType>();
        } else {
            List data = EToolMan.getMananger().getGson().fromJson(json, List.class);
            Map<String, Object> datas = new HashMap<String, Object>();
            datas.put("datas", data);
            list = ReflectionUtil.fillMapByReflect(TataMenuType.class, datas);
        }
        return list;
    }

    public void saveTataMenuTypes(List<TataMenuType> menuTypes) {
        String data = EToolMan.getMananger().getGson().toJson(menuTypes);
        savePref("tingshu_tatamenu_types", data);
    }
}
