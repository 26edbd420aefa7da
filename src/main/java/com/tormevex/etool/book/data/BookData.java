package com.tormevex.etool.book.data;

/** Server answer of a book's details: {"datas": book}. */
public class BookData {
    private Book datas;

    public Book getDatas() {
        return datas;
    }
}
