package com.tormevex.etool.radio;

import android.text.TextUtils;

import com.tormevex.etool.EToolMan;
import com.tormevex.etool.common.dta.HttpModuleHandleListener;
import com.tormevex.etool.common.dta.SuperDataMan;
import com.tormevex.etool.read.ReadDataMan;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Radios from the server, and the radios kept on the device: each listened radio under
 * "radio_article_<id>", the history and the favourites as id lists, newest first.
 */
public class RadioDataMan extends SuperDataMan {
    private static final String SERVER_URL = ReadDataMan.SERVER_URL;

    private static RadioDataMan dataMan;

    private List<String> historys;
    private List<String> favors;

    private RadioDataMan() {
    }

    public synchronized static RadioDataMan getDataMan() {
        if (dataMan == null) {
            dataMan = new RadioDataMan();
            dataMan.historys = loadIds("radio_history");
            dataMan.favors = loadIds("radio_favor");
        }
        return dataMan;
    }

    private static List<String> loadIds(String key) {
        String json = getPref(key, "");
        return TextUtils.isEmpty(json) ? new ArrayList<String>()
                : (List<String>) EToolMan.getMananger().getGson().fromJson(json, List.class);
    }

    private static void saveIds(String key, List<String> ids) {
        savePref(key, EToolMan.getMananger().getGson().toJson(ids));
    }

    public void listCategory(HttpModuleHandleListener listener) {
        handle(SERVER_URL + "QueryRadioCategoryHandler", null, listener, ReadDataMan.listOf(RadioCategory.class));
    }

    public void listRadioByCategory(String type, HttpModuleHandleListener listener) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("type", type);
        handle(SERVER_URL + "QueryRadioByCategoryHandler", params, listener, ReadDataMan.listOf(Radio.class));
    }

    /** The listener gets the Radio, or null when the server has none with this id. */
    public void detailRadio(Long id, HttpModuleHandleListener listener) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("id", String.valueOf(id));
        handle(SERVER_URL + "DetailRadioHandler", params, listener, ReadDataMan.objectOf(Radio.class));
    }

    /** A radio listened to on this device, or null. */
    public Radio getRadio(Long id) {
        String json = getPref("radio_article_" + id, "");
        return TextUtils.isEmpty(json) ? null : EToolMan.getMananger().getGson().fromJson(json, Radio.class);
    }

    /** Keeps the radio and adds it to the history when it is not there yet. */
    public void saveRadio(Radio radio) {
        String id = String.valueOf(radio.getId());
        savePref("radio_article_" + id, EToolMan.getMananger().getGson().toJson(radio));
        if (!historys.contains(id)) {
            historys.add(0, id);
            saveIds("radio_history", historys);
        }
    }

    /** The radio opened last goes to the top of the history. */
    public void saveLastRadio(Radio radio) {
        historys.remove(String.valueOf(radio.getId()));
        saveRadio(radio);
    }

    public Radio getLastRadioActicle() {
        return radioAt(0);
    }

    /** MediaPlayer plays the streams, so there is no library to set up. */
    public boolean isInitRadioLib() {
        return true;
    }

    private Radio radioAt(int i) {
        return i >= 0 && i < historys.size() ? getRadio(Long.valueOf(historys.get(i))) : null;
    }

    private List<Radio> radios(List<String> ids) {
        List<Radio> rs = new ArrayList<Radio>();
        for (String id : ids) {
            Radio r = getRadio(Long.valueOf(id));
            if (r != null) {
                rs.add(r);
            }
        }
        return rs;
    }

    public List<Radio> listHistory() {
        return radios(historys);
    }

    /** The radio listened to before this one, or null. */
    public Radio listHistoryPrev(String id) {
        int i = historys.indexOf(id);
        return i < 0 ? null : radioAt(i + 1);
    }

    /** The radio listened to after this one, or null. */
    public Radio listHistoryNext(String id) {
        return radioAt(historys.indexOf(id) - 1);
    }

    public boolean isFavor(String id) {
        return favors.contains(id);
    }

    public void addFavorRadio(String id) {
        favors.remove(id);
        favors.add(0, id);
        saveIds("radio_favor", favors);
    }

    public void removeFavor(String id) {
        favors.remove(id);
        saveIds("radio_favor", favors);
    }

    public List<Radio> listFavorRadio() {
        return radios(favors);
    }
}
