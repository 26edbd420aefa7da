package com.tormevex.etool.book.data;

/** What is kept of a book locally: the reading position (chapter lastPos, offset, page) and the book. */
public class BookInfo {
    private int lastPos;
    private double offset;
    private int page;
    private Book book;

    public BookInfo(Book book) {
        this.book = book;
    }

    public int getLastPos() {
        return lastPos;
    }

    public void setLastPos(int lastPos) {
        this.lastPos = lastPos;
    }

    public double getOffset() {
        return offset;
    }

    public void setOffset(double offset) {
        this.offset = offset;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public Book getBook() {
        return book;
    }
}
