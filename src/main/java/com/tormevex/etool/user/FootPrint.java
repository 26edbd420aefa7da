/*
 * A plain value object for one footprint row. Its creation time defaults to the moment it is
 * built. A second, package-private constructor lets the SQLite store rebuild rows with their saved
 * time.
 */
package com.tormevex.etool.user;

/**
 * One thing the user did (listened to a radio, saved a word), kept by UserSQLDataMan.
 */
public class FootPrint {
    private String type;
    private long targetId;
    private String title;
    private String content;
    private String imgUrl;
    /**
     * Milliseconds since the epoch, used by the store to sort newest first.
     */
    private long createTime = System.currentTimeMillis();

    public FootPrint(String type, long targetId, String title, String content, String imgUrl) {
        this.type = type;
        this.targetId = targetId;
        this.title = title;
        this.content = content;
        this.imgUrl = imgUrl;
    }

    /**
     * Used when reading rows back, so the stored time replaces the construction time.
     */
    FootPrint(String type, long targetId, String title, String content, String imgUrl, long createTime) {
        this(type, targetId, title, content, imgUrl);
        this.createTime = createTime;
    }

    public String getType() {
        return type;
    }

    public long getTargetId() {
        return targetId;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public long getCreateTime() {
        return createTime;
    }
}
