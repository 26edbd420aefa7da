package com.tormevex.etool.listen;

import com.tormevex.etool.EToolMan;
import com.tormevex.etool.common.dta.HttpModuleHandleListener;
import com.tormevex.etool.common.dta.SuperDataMan;
import com.tormevex.etool.etata.TataActicle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Listen menus: a menu's articles from the server, and the favourite menus kept in the preferences. */
public class ListenMenuDataMan extends SuperDataMan {

    private static final String FAVORS = "listen_menu_favors";
    private static ListenMenuDataMan dataMan;

    private ListenMenuDataMan() {
    }

    public static ListenMenuDataMan getDataMan() {
        if (dataMan == null) {
            dataMan = new ListenMenuDataMan();
        }
        return dataMan;
    }

    /** The menu's articles, as a List of ListenActicle. */
    public void listActicles(long menuId, HttpModuleHandleListener listener) {
        handle(ListenDataMan.API + "QueryListenActicleByMenuHandler", ListenDataMan.params("menuId", String.valueOf(menuId)),
                listener, ListenDataMan.LIST);
    }

    /** The favourite menus, as "listenmenu" items whose target is the menu. */
    public List<TataActicle> listFavors() {
        return new ArrayList<TataActicle>(Arrays.asList(EToolMan.getMananger().getGson()
                .fromJson(getPref(FAVORS, "[]"), TataActicle[].class)));
    }

    public void removeFavor(String id) {
        List<TataActicle> las = listFavors();
        for (TataActicle ta : las) {
            if (String.valueOf(ta.getId()).equals(id)) {
                las.remove(ta);
                break;
            }
        }
        savePref(FAVORS, EToolMan.getMananger().getGson().toJson(las));
    }
}
