package com.tormevex.etool.book.data;

/** Server answer of a chapter: {"datas": chapter with its texts}. */
public class BookChapterData {
    private BookChapter datas;

    public BookChapter getDatas() {
        return datas;
    }
}
