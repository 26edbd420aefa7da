/*
 * Plain bean for one message, filled by reflection from the server's answer and saved to the local
 * store under a user's open id.
 */
package com.tormevex.etool.msg;

/**
 * A message to the user: a reply, a new friend, news of a book or article.
 */
public class Msg {
    private long id;
    /**
     * MsgDataMan overwrites it with the logged-in user's open id before saving, and
     * MsgListActivity lists messages by it.
     */
    private String openId;
    private String type;
    private String title;
    private String content;
    private long createTime;
    /**
     * Chooses between grey and dark text in MsgListActivity; MsgSQLDataMan.markReaded is what the
     * list calls when a message is opened.
     */
    private boolean readed;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public boolean isReaded() {
        return readed;
    }

    public void setReaded(boolean readed) {
        this.readed = readed;
    }
}
