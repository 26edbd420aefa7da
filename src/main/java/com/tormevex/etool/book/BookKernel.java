package com.tormevex.etool.book;

import com.tormevex.etool.book.data.Book;
import com.tormevex.etool.book.data.BookChapter;

/** A book cut into parts, one part a chapter, for the chapter reader. */
public class BookKernel {
    private final Book book;

    public BookKernel(Book book, BookChapter chapter) {
        this.book = book;
    }

    public int getPartSize() {
        return book.getChapters() == null ? 0 : book.getChapters().size();
    }

    /** The address of the text of part index (its chapter), null when there is no such part. */
    public String getHtmlUrlByIndex(int index) {
        BookChapter bc = book.chapterByIndex(index);
        return bc == null ? null : "http://books.example/bookapi/api.s?h=QueryEncriptDetailBookChapterHandler&id=" + bc.getChapter();
    }
}
