package com.tormevex.etool.book.data;

import java.util.List;

/** A category of the book mall: its code (type), its shown name (showType) and its books. */
public class BookMallCategory {
    private String type;
    private String showType;
    private List<Book> bookIds;

    public String getType() {
        return type;
    }

    public String getShowType() {
        return showType;
    }

    public String showType() {
        return showType;
    }

    public List<Book> getBookIds() {
        return bookIds;
    }
}
