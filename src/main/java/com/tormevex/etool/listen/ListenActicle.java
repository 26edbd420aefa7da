package com.tormevex.etool.listen;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * A listening article: its mp3, its text and the menu (album) it belongs to. Filled by Gson and,
 * from a TataActicle target Map, by ReflectionUtil. mp3TimeComsume is the play length in seconds.
 */
public class ListenActicle implements Serializable {

    @Expose
    private long id;
    @Expose
    private String title;
    @Expose
    private String imgUrl;
    @Expose
    private String mp3path;
    @Expose
    private String content;
    @Expose
    private long menuId;
    @Expose
    private String menuName;
    @Expose
    private boolean followRead;
    @Expose
    private long mp3TimeComsume;

    public boolean followRead() {
        return followRead;
    }

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getMp3path() {
        return mp3path;
    }

    public String getContent() {
        return content;
    }

    public long getMenuId() {
        return menuId;
    }

    public String getMenuName() {
        return menuName;
    }

    public long getMp3TimeComsume() {
        return mp3TimeComsume;
    }
}
