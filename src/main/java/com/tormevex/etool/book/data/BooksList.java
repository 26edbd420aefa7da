package com.tormevex.etool.book.data;

import java.util.List;

/** Server answer of a list of books: {"datas": [book, ...]}. */
public class BooksList {
    private List<Book> datas;

    public List<Book> getDatas() {
        return datas;
    }
}
