/*
 * Serves as a chapter entry of a book's list and, once fetched, as the carrier of its texts.
 * Equality and hashing go by the chapter id alone, so Book.pos finds a list entry from any copy
 * with the same id.
 */
package com.tormevex.etool.book.data;

import java.io.Serializable;

/**
 * A chapter: its id (chapter), name and size, and once loaded its texts: content (English),
 * enContent, chContent (Chinese) and biContent (both).
 */
public class BookChapter implements Serializable {
    private Long chapter;
    private String name;
    private Long size;
    private String content;
    private String enContent;
    private String chContent;
    private String biContent;
    /**
     * transient keeps the list selection out of Java serialization and, by default, out of Gson's
     * JSON.
     */
    private transient boolean selected;

    /**
     * A null size counts as 0 and gives "0.0K". Below 1024 * 1024 bytes the size is shown in K,
     * for example 1536 gives "1.5K", and from there on in M, for example 2097152 gives "2.0M".
     */
    static String sizeStr(Long size) {
        long s = size == null ? 0 : size;
        return s < 1024 * 1024 ? String.format("%.1fK", s / 1024f) : String.format("%.1fM", s / 1024f / 1024f);
    }

    public Long getChapter() {
        return chapter;
    }

    public String getName() {
        return name;
    }

    public String toBookSizeStr() {
        return sizeStr(size);
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getEnContent() {
        return enContent;
    }

    public void setEnContent(String enContent) {
        this.enContent = enContent;
    }

    public String getChContent() {
        return chContent;
    }

    public void setChContent(String chContent) {
        this.chContent = chContent;
    }

    public String getBiContent() {
        return biContent;
    }

    public void setBiContent(String biContent) {
        this.biContent = biContent;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /** Takes the texts of a fetched chapter. */
    public void initContent(BookChapter data) {
        // Only the four texts are copied; the id, name, size and selection of this entry stay as
        // they were.
        content = data.content;
        enContent = data.enContent;
        chContent = data.chContent;
        biContent = data.biContent;
    }

    /** Two chapters are the same when they have the same id. */
    @Override
    public boolean equals(Object o) {
        // A chapter with a null id equals nothing, not even itself; hashCode gives such a chapter
        // 0, which keeps the two methods consistent.
        return o instanceof BookChapter && chapter != null && chapter.equals(((BookChapter) o).chapter);
    }

    @Override
    public int hashCode() {
        return chapter == null ? 0 : chapter.hashCode();
    }
}
