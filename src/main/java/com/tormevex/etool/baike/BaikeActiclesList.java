package com.tormevex.etool.baike;

import java.util.List;

/** A page of baike articles as the server sends it: the list under "datas". */
public class BaikeActiclesList {

    private List<BaikeActicle> datas;

    public List<BaikeActicle> getDatas() {
        return datas;
    }
}
