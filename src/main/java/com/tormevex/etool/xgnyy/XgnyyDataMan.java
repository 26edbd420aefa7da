/*
 * Keeps, as JSON in preferences, the ids of items already read and, for each course id, the ids of
 * that course's items, and answers how many of a course's items are read. One lazily built
 * instance loads the history once; each later change updates the in-memory list and writes it
 * back. The static isHistoryChange flag is raised by addHistory and lowered by the index screen
 * after it reloads.
 */
package com.tormevex.etool.xgnyy;

import android.text.TextUtils;

import com.tormevex.etool.EToolMan;
import com.tormevex.etool.common.dta.SuperDataMan;
import com.tormevex.etool.etata.TataActicle;

import java.util.ArrayList;
import java.util.List;

public class XgnyyDataMan extends SuperDataMan {
    private static XgnyyDataMan dataMan;
    public static boolean isHistoryChange = true;

    private List<String> historyListens = new ArrayList<String>();

    private XgnyyDataMan() {
    }

    /**
     * Synchronized so two first callers cannot build two instances; the history is loaded before
     * the instance is handed out.
     */
    public static synchronized XgnyyDataMan getDataMan() {
        if (dataMan == null) {
            dataMan = new XgnyyDataMan();
            dataMan.loadData();
        }
        return dataMan;
    }

    public void loadData() {
        String json = this.getPref("xgnyy_article_history", "");
        if (!TextUtils.isEmpty(json)) {
            historyListens = EToolMan.getMananger().getGson().fromJson(json, List.class);
        }
    }
    
    public List<String> getMenuInfos(String id) {
        String json = this.getPref("xgnyy_menu_id_" + id, "");
        return TextUtils.isEmpty(json) ? new ArrayList<String>() : EToolMan.getMananger().getGson().fromJson(json, List.class);
    }
    
    /**
     * Total is the number of ids saved for the course and read is how many of them are in the
     * history; a course with nothing saved gives {0, 0}.
     */
    public int[] loadMenuInfos(String id) {
        List<String> datas = getMenuInfos(id);
        int totalSize = datas.size();
        int readed = 0;
        for (String data : datas) {
            if (historyListens.contains(data)) {
                readed ++;
            }
        }
        return new int[]{readed, totalSize};
    }
    
    public void saveMenuInfos(String id, List<TataActicle> las) {
        List<String> ids = new ArrayList<String>();
        for (TataActicle ta : las) {
            ids.add(String.valueOf(ta.getId()));
        }
        String data = EToolMan.getMananger().getGson().toJson(ids);
        this.savePref("xgnyy_menu_id_" + id, data);
    }

    /**
     * Raises the change flag even when the id is already present; an id is added at most once, so
     * the history holds no duplicates.
     */
    public void addHistory(String code) {
        isHistoryChange = true;
        if (!historyListens.contains(code)) {
            historyListens.add(code);
            String data = EToolMan.getMananger().getGson().toJson(historyListens);
            this.savePref("xgnyy_article_history", data);
        }
    }

    public boolean isHistory(String id) {
        return historyListens.contains(id);
    }

    public void clearMenuHistory(String id) {
        List<String> menuInfos = getMenuInfos(id);
        if (menuInfos != null) {
            for (String s : menuInfos) {
                historyListens.remove(s);
            }
            String data = EToolMan.getMananger().getGson().toJson(historyListens);
            this.savePref("xgnyy_article_history", data);
        }
    }
    
    public void removeHistory(String id) {
        historyListens.remove(id);
        String data = EToolMan.getMananger().getGson().toJson(historyListens);
        this.savePref("xgnyy_article_history", data);
    }

}
