package com.tormevex.etool.book.data;

import java.util.List;

/** Server answer of the book mall: {"datas": [category with its books, ...]}. */
public class BookMall {
    private List<BookMallCategory> datas;

    public List<BookMallCategory> getDatas() {
        return datas;
    }
}
