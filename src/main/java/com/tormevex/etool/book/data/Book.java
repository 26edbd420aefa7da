package com.tormevex.etool.book.data;

import java.io.Serializable;
import java.util.List;

/**
 * A book as the server sends it: its details and the list of its chapters (without texts).
 */
public class Book implements Serializable {
    private Long id;
    private String title;
    private String author;
    private String subtitle;
    private String mainImage;
    private String category;
    private String categoryCode;
    private Long size;
    private List<BookChapter> chapters;

    public Long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getAuthor() {
        return author;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getMainImage() {
        return mainImage;
    }

    public String getCategory() {
        return category;
    }

    public String getCategoryCode() {
        return categoryCode;
    }

    public List<BookChapter> getChapters() {
        return chapters;
    }

    public String toBookSizeStr() {
        return BookChapter.sizeStr(size);
    }

    /** The index of the chapter in this book, -1 when it is not one of its chapters. */
    public int pos(BookChapter chapter) {
        return chapters == null ? -1 : chapters.indexOf(chapter);
    }

    /** The chapter at the index, null when there is none. */
    public BookChapter chapterByIndex(int index) {
        return chapters == null || index < 0 || index >= chapters.size() ? null : chapters.get(index);
    }

    public String chapterTitle(int index) {
        BookChapter bc = chapterByIndex(index);
        return bc == null ? null : bc.getName();
    }
}
