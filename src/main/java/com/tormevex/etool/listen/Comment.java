/*
 * Carries one comment both ways: it is read from comment lists and posted by the comment bar,
 * whose form sends each non-null field as a name=value pair. Being Serializable, it can be passed
 * whole between components.
 */
package com.tormevex.etool.listen;

import java.io.Serializable;

/**
 * A comment on a target (book, menu, radio, audio ...): who wrote it, its text or recorded voice
 * (speakUrl, speakTime) with the voice's recognised text, and the comment it answers.
 */
public class Comment implements Serializable {

    /**
     * Null on a new comment, so posting omits it; it has no setter and is only read.
     */
    private Long id;
    private String source;
    private String content;
    /**
     * Posted only when set; a text comment from the bar leaves it null.
     */
    private String translateText;
    private String targetId;
    /**
     * fromId and toTargetId have setters but no getters; here they are only written, for posting.
     */
    private String fromId;
    private String fromLabel;
    private String fromImgUrl;
    /**
     * Primitive fields are never null, so createTime, contentType and speakTime are always in the
     * posted form, as 0 when unset.
     */
    private long createTime;
    private int contentType;
    private String toTargetId;
    private int speakTime;
    private String speakUrl;

    public Long getId() {
        return id;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTranslateText() {
        return translateText;
    }

    public void setTranslateText(String translateText) {
        this.translateText = translateText;
    }

    public String getTargetId() {
        return targetId;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    public void setFromId(String fromId) {
        this.fromId = fromId;
    }

    public String getFromLabel() {
        return fromLabel;
    }

    public void setFromLabel(String fromLabel) {
        this.fromLabel = fromLabel;
    }

    public String getFromImgUrl() {
        return fromImgUrl;
    }

    public void setFromImgUrl(String fromImgUrl) {
        this.fromImgUrl = fromImgUrl;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public int getContentType() {
        return contentType;
    }

    public void setContentType(int contentType) {
        this.contentType = contentType;
    }

    public void setToTargetId(String toTargetId) {
        this.toTargetId = toTargetId;
    }

    public int getSpeakTime() {
        return speakTime;
    }

    public void setSpeakTime(int speakTime) {
        this.speakTime = speakTime;
    }

    public String getSpeakUrl() {
        return speakUrl;
    }

    public void setSpeakUrl(String speakUrl) {
        this.speakUrl = speakUrl;
    }
}
