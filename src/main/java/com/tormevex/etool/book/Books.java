package com.tormevex.etool.book;

import com.tormevex.etool.book.data.Book;

import java.util.ArrayList;
import java.util.List;

/** A row of the book mall list: a category header (showType, type) or up to three books. */
public class Books {
    private String showType;
    private String type;
    private List<Book> books = new ArrayList<Book>();

    public String getShowType() {
        return showType;
    }

    public void setShowType(String showType) {
        this.showType = showType;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public List<Book> getBooks() {
        return books;
    }
}
