package com.tormevex.etool.baike;

import java.io.Serializable;
import java.util.List;

/** A baike category: its key (type), the name it shows, and some of its articles. */
public class BaikeCategory implements Serializable {

    private String type;
    private String showType;
    private List<BaikeActicle> baikeIds;

    public String getType() {
        return type;
    }

    public String showType() {
        return showType;
    }

    public List<BaikeActicle> getBaikeIds() {
        return baikeIds;
    }
}
