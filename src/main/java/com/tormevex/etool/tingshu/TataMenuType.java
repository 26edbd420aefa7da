package com.tormevex.etool.tingshu;

import com.google.gson.annotations.Expose;

/**
 * A kind of listening menu (a level or a theme); its code lists its menus.
 */
public class TataMenuType {
    @Expose
    private String name;
    @Expose
    private String code;

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }
}
