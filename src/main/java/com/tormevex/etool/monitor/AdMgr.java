/*
 * Fetches a map of ad positions from the server and stores it as JSON in one preference. Each
 * place's getter reads that stored copy, not the last fetch. Getters therefore see new settings
 * only after a load has saved them, and a saved copy carries over to the next start.
 */
package com.tormevex.etool.monitor;

import com.tormevex.etool.EToolMan;
import com.tormevex.etool.common.dta.HttpModuleHandleListener;
import com.tormevex.etool.common.dta.IHttpJsonConvert;
import com.tormevex.etool.common.dta.SuperDataMan;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The ad settings from the server: for each place, the positions where an ad may go (an empty
 * list means no ad there). Loaded at start and kept in the preferences for the next start.
 */
public class AdMgr extends SuperDataMan {
    private static final String AD_CONFIGS_KEY = "ad_configs";
    private static AdMgr adMgr;

    private AdMgr() {
    }

    public static synchronized AdMgr getAdMgr() {
        if (adMgr == null)
            adMgr = new AdMgr();
        return adMgr;
    }

    public void loadAdConfigsFromServer(HttpModuleHandleListener listener) {
        // The whole answer is parsed into a map. datas is saved only when it is itself a map, but
        // it is returned to the listener whatever it is.
        handle("http://app.example/api.s?h=QueryAdConfigsHandler", new HashMap<String, String>(), listener, new IHttpJsonConvert() {
            @Override
            public Object convert(String json) {
                Map result = EToolMan.getMananger().getGson().fromJson(json, HashMap.class);
                Object datas = result.get("datas");
                if (datas instanceof Map) {
                    savePref(AD_CONFIGS_KEY, EToolMan.getMananger().getGson().toJson(datas));
                }
                return datas;
            }
        });
    }

    /**
     * Gson reads JSON numbers in a map as doubles, so each is taken as a Number and cut to an int;
     * for example, 2.0 and 5.0 give 2 and 5. A missing key makes the loop throw and yields an
     * empty list. A failure partway returns the positions read before it.
     */
    private List<Integer> getPoses(String key) {
        List<Integer> poses = new ArrayList<Integer>();
        try {
            Map configs = EToolMan.getMananger().getGson().fromJson(getPref(AD_CONFIGS_KEY, "{}"), HashMap.class);
            for (Object pos : (List) configs.get(key)) {
                poses.add(((Number) pos).intValue());
            }
        } catch (Exception e) {
            // no setting for this place: no ad
        }
        return poses;
    }

    public List<Integer> getTataIndexPos() {
        return getPoses("tataIndexPos");
    }

    public List<Integer> getDiscovery() {
        return getPoses("discovery");
    }

    public List<Integer> getTataFamily() {
        return getPoses("tataFamily");
    }

    public List<Integer> getRadioListPos() {
        return getPoses("radioListPos");
    }

    public List<Integer> getDuotingIndexPos() {
        return getPoses("duotingIndexPos");
    }
}
