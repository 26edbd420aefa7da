/*
 * Gathers the user's saved favorites from the radio, album, listen and baike stores into one flat
 * TataActicle list for the MyListen screen, and removes a single favorite from whichever store
 * owns it. One lazily created instance is shared by all callers.
 */
package com.tormevex.etool.etata;

import com.tormevex.etool.baike.BaikeActicle;
import com.tormevex.etool.baike.BaikeHSQLDataMan;
import com.tormevex.etool.common.dta.SuperDataMan;
import com.tormevex.etool.listen.ListenActicle;
import com.tormevex.etool.listen.ListenDataMan;
import com.tormevex.etool.listen.ListenMenuDataMan;
import com.tormevex.etool.radio.Radio;
import com.tormevex.etool.radio.RadioDataMan;
import com.tormevex.etool.tingshu.TingshuDataMan;
import com.tormevex.etool.user.User;
import com.tormevex.etool.user.UserDataMan;

import java.util.ArrayList;
import java.util.List;

public class MyListenDataMan extends SuperDataMan {


    private static MyListenDataMan dataMan;

    private MyListenDataMan() {

    }

    /**
     * Synchronized so that concurrent first calls cannot create two instances.
     */
    public synchronized static MyListenDataMan getDataMan() {
        if (dataMan == null) {
            dataMan = new MyListenDataMan();
        }
        return dataMan;
    }


    /**
     * Sections are appended in a fixed order: radios, then albums, then listen articles, then
     * baike. Each non-empty section is preceded by a header entry with id -1 and the section name
     * as its title; an empty section adds nothing. Example: two favorite radios and nothing else
     * give three entries, one header followed by two rows.
     */
    public List<TataActicle> listFavors() {
        List<TataActicle> results = new ArrayList<TataActicle>();
        List<Radio> radios = RadioDataMan.getDataMan().listFavorRadio();
        if (radios.size() > 0) {
            TataActicle ta = new TataActicle();
            ta.setTitle("电台");
            ta.setId(-1L);
            results.add(ta);
        }
        for (Radio r : radios) {
            TataActicle ta = new TataActicle();
            ta.setTitle(r.getName());
            ta.setId(r.getId());
            ta.setImgUrl(r.getImgUrl());
            ta.setTarget(r);
            ta.setType("radio");
            results.add(ta);
        }

        //专辑
        List<TataActicle> menus = ListenMenuDataMan.getDataMan().listFavors();
        List<TataActicle> tingshuMenus = TingshuDataMan.getDataMan().listFavors();
        // Tingshu albums follow the listen albums under a single shared header.
        menus.addAll(tingshuMenus);
        if (menus.size() > 0) {
            TataActicle ta = new TataActicle();
            ta.setTitle("专辑");
            ta.setId(-1L);
            results.add(ta);
        }
        results.addAll(menus);


        //听力
        List<ListenActicle> listens = ListenDataMan.getListenDataMan().listFavors();
        if (listens.size() > 0) {
            TataActicle ta = new TataActicle();
            ta.setTitle("听力");
            ta.setId(-1L);
            results.add(ta);
        }
        for (ListenActicle la : listens) {
            TataActicle ta = new TataActicle();
            ta.setTitle(la.getTitle());
            ta.setId(la.getId());
            ta.setImgUrl(la.getImgUrl());
            ta.setTarget(la);
            ta.setType("listen");
            results.add(ta);
        }

        //百科

        User user = UserDataMan.getUserDataMan().getUser();
        // Baike favors are looked up by the user's open id, so without a user the list ends after
        // the listen section.
        if (user == null) {
            return results;
        }

        List<BaikeActicle> las = BaikeHSQLDataMan.getDbDataManager().listFavoriteActicle(user.getOpenId(), 0, 1000);
        if (las.size() > 0) {
            TataActicle ta = new TataActicle();
            ta.setTitle("百科");
            ta.setId(-1L);
            results.add(ta);
        }
        for (BaikeActicle r : las) {
            TataActicle ta = new TataActicle();
            ta.setTitle(r.getTitle());
            ta.setId(r.getId());
            ta.setImgUrl(r.getImgUrl());
            ta.setTarget(r);
            ta.setType("baike");
            results.add(ta);
        }


        return results;
    }

    public void delete(TataActicle ba) {
        Object target = ba.getTarget();
        // Header entries (id -1) and entries without an id are ignored. The instanceof checks on
        // the target run before the menu flags, so an entry counts as a menu only when its target
        // is none of those classes. Baike entries are removed by id, listen articles by object,
        // and radios and menus by the id as a string.
        if (ba != null && ba.getId() != null && ba.getId() >= 0) {
            if (target instanceof BaikeActicle) {
                BaikeHSQLDataMan.getDbDataManager().deleteFavoriteActicle(ba.getId());
            } else if (target instanceof ListenActicle) {
                ListenDataMan.getListenDataMan().removeFavor((ListenActicle) target);
            } else if (target instanceof Radio) {
                RadioDataMan.getDataMan().removeFavor(String.valueOf(ba.getId()));
            } else if (ba.isTataMenu()) {
                TingshuDataMan.getDataMan().removeFavor(String.valueOf(ba.getId()));
            } else if (ba.isListenMenu()) {
                ListenMenuDataMan.getDataMan().removeFavor(String.valueOf(ba.getId()));
            }
        }
    }


}
