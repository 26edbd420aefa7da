package com.tormevex.etool.radio;

import java.io.Serializable;

/**
 * One radio: filled by gson or by ReflectionUtil from a server map, passed between screens as the
 * "la" extra.
 */
public class Radio implements Serializable {
    private Long id;
    private String name;
    private String remark;
    private String playUrl;
    private String imgUrl;
    private String category;

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getRemark() {
        return remark;
    }

    public String getPlayUrl() {
        return playUrl;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getCategory() {
        return category;
    }
}
