package com.tormevex.etool.baike;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * An encyclopedia (baike) article. type "video" marks a video article whose landpage is the video;
 * otherwise landpage is the article's audio. Filled by Gson and, from a TataActicle target Map,
 * by ReflectionUtil.
 */
public class BaikeActicle implements Serializable {

    public static final String TYPE_VIDEO = "video";

    @Expose
    private long id;
    @Expose
    private String title;
    @Expose
    private String imgUrl;
    @Expose
    private String landpage;
    @Expose
    private String content;
    @Expose
    private String sourceSite;
    @Expose
    private String type;
    @Expose
    private String userName;
    @Expose
    private String photoUrl;
    @Expose
    private long userId;
    @Expose
    private int speakTime;

    public boolean isVideoType() {
        return TYPE_VIDEO.equalsIgnoreCase(type);
    }

    public Long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getLandpage() {
        return landpage;
    }

    public String getContent() {
        return content;
    }

    public String getSourceSite() {
        return sourceSite;
    }

    public String getUserName() {
        return userName;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public long getUserId() {
        return userId;
    }

    public int getSpeakTime() {
        return speakTime;
    }
}
