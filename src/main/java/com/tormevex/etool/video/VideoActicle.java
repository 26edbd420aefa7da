package com.tormevex.etool.video;

/**
 * A video handed to the players: where it plays from and what it is called.
 */
public class VideoActicle {
    public final String landpage;
    public final String imgUrl;
    public final String title;
    public final Long id;
    public final String userName;

    public VideoActicle(String landpage, String imgUrl, String title, Long id, String userName) {
        this.landpage = landpage;
        this.imgUrl = imgUrl;
        this.title = title;
        this.id = id;
        this.userName = userName;
    }
}
