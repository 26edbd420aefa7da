package com.tormevex.etool.etata;

/**
 * An app of the tata family. pkn is its package name; clickType 1 downloads landpage, 0 opens it
 * as a web page.
 */
public class TataApp {
    private String title;
    private String subtitle;
    private String imgUrl;
    private String landpage;
    private String pkn;
    private int clickType;

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getLandpage() {
        return landpage;
    }

    public String getPkn() {
        return pkn;
    }

    public int getClickType() {
        return clickType;
    }
}
