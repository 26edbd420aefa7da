package com.tormevex.etool.cet;

import com.tormevex.etool.common.dta.SuperDataMan;

/**
 * Keeps the CET level the user prepares for, "cet4" or "cet6"; CET6 until one is chosen, as the
 * countdown shows.
 */
public class CetDataMan extends SuperDataMan {
    private static CetDataMan dataMan;

    private CetDataMan() {
    }

    public synchronized static CetDataMan getDataMan() {
        if (dataMan == null) {
            dataMan = new CetDataMan();
        }
        return dataMan;
    }

    public String getCetLevel() {
        return getPref("cet_level", "cet6");
    }

    public void setCet4Level() {
        savePref("cet_level", "cet4");
    }

    public void setCet6Level() {
        savePref("cet_level", "cet6");
    }
}
