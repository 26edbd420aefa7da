package com.tormevex.etool.read;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/** A reading article: title, a line under it, its picture and its text (HTML). */
public class ReadActicle implements Serializable {

    @Expose
    private long id;
    @Expose
    private String title;
    @Expose
    private String subtitle;
    @Expose
    private String imgUrl;
    @Expose
    private String content;

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getContent() {
        return content;
    }
}
