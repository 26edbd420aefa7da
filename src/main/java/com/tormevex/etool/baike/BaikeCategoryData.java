package com.tormevex.etool.baike;

import java.util.List;

/** The baike categories as the server sends them: the list under "datas". */
public class BaikeCategoryData {

    private List<BaikeCategory> datas;

    public List<BaikeCategory> getDatas() {
        return datas;
    }
}
