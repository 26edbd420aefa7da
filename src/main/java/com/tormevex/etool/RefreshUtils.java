package com.tormevex.etool;

import com.tormevex.etool.common.dta.SuperDataMan;

/** Remembers when a screen's list was last refreshed from the server. */
public class RefreshUtils {

    public static void setRefreshTime(String key) {
        SuperDataMan.savePref("refresh_time_" + key, String.valueOf(System.currentTimeMillis()));
    }
}
