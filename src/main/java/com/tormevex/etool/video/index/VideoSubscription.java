package com.tormevex.etool.video.index;

/**
 * A video channel one can subscribe to.
 */
public class VideoSubscription {
    private String name;
    private String remark;
    private String imgUrl;

    public String getName() {
        return name;
    }

    public String getRemark() {
        return remark;
    }

    public String getImgUrl() {
        return imgUrl;
    }
}
