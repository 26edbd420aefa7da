package com.tormevex.etool.listen;

import java.io.Serializable;

/** A listen menu (album): a named list of listen articles. */
public class ListenMenu implements Serializable {

    private long id;
    private String menuName;

    public long getId() {
        return id;
    }

    public String getMenuName() {
        return menuName;
    }
}
