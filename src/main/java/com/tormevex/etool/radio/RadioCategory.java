package com.tormevex.etool.radio;

/**
 * A radio category: code is the query for its radios, category the shown name.
 */
public class RadioCategory {
    private String code;
    private String category;
    private String imgUrl;

    public String getCode() {
        return code;
    }

    public String getCategory() {
        return category;
    }

    public String getImgUrl() {
        return imgUrl;
    }
}
