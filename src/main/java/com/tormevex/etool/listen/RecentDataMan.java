/*
 * Keeps the last listen article as Gson JSON in one preference and, when asked, weighs it against
 * RadioDataMan's last radio and RadioMgr's playing state to pick a single item. getLastActicle
 * builds the Recent that the play bar reads, and openLastActicle opens the screen for whichever
 * item it picked.
 */
package com.tormevex.etool.listen;

import android.app.Activity;

import com.tormevex.etool.EToolMan;
import com.tormevex.etool.common.dta.SuperDataMan;
import com.tormevex.etool.radio.Radio;
import com.tormevex.etool.radio.RadioDataMan;
import com.tormevex.etool.radio.RadioMgr;
import com.tormevex.etool.radio.RadioNewBrowserActivity;

/**
 * What was played last, for the main screen's play bar: the last listen article, unless a radio
 * is playing (or no article was ever played), then the last radio.
 */
public class RecentDataMan extends SuperDataMan {

    private static final String LAST = "listen_recent";
    /**
     * Created on the first getDataMan call, with no locking.
     */
    private static RecentDataMan dataMan;

    private RecentDataMan() {
    }

    public static RecentDataMan getDataMan() {
        if (dataMan == null) {
            dataMan = new RecentDataMan();
        }
        return dataMan;
    }

    void saveListen(ListenActicle la) {
        savePref(LAST, EToolMan.getMananger().getGson().toJson(la));
    }

    /** The last item, or null when nothing was played. */
    public Recent getLastActicle() {
        // When no article was saved, the default text "null" parses to a null article.
        ListenActicle la = EToolMan.getMananger().getGson().fromJson(getPref(LAST, "null"), ListenActicle.class);
        Radio radio = RadioDataMan.getDataMan().getLastRadioActicle();
        // Example: a saved article with a radio playing gives the radio; a saved article with the
        // radio stopped gives the article; no article gives the radio if there is one, else null.
        if (la != null && (radio == null || !RadioMgr.isPlaying())) {
            return new Recent(la, null);
        }
        return radio == null ? null : new Recent(null, radio);
    }

    public void openLastActicle(Activity activity) {
        Recent recent = getLastActicle();
        if (recent != null && recent.isListenFirst()) {
            ListenerBrowserActivity.open(recent.la, activity);
        } else if (recent != null) {
            RadioNewBrowserActivity.openLast(activity);
        }
    }

    public static class Recent {
        private final ListenActicle la;
        private final Radio radio;

        /**
         * Only ever built with exactly one of the two non-null, which getImgUrl and getTitle rely
         * on when they fall back to the radio.
         */
        Recent(ListenActicle la, Radio radio) {
            this.la = la;
            this.radio = radio;
        }

        public boolean isListenFirst() {
            return la != null;
        }

        public ListenActicle getListenActicle() {
            return la;
        }

        public String getImgUrl() {
            return la != null ? la.getImgUrl() : radio.getImgUrl();
        }

        public String getTitle() {
            return la != null ? la.getTitle() : radio.getName();
        }
    }
}
