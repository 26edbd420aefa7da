/*
 * Keeps one shared store of book data. Small records go to preferences as Gson JSON through the
 * inherited getPref and savePref: read-book ids, each book's reading position and language type,
 * the book index and the book mall. Whole books and chapter texts go to files directly under
 * BOOK_PATH. Network queries go through the inherited handle call, whose IHttpJsonConvert turns
 * the response JSON into a model object; parse failures mostly come back as null, or as an empty
 * list for the category and hot-word lists. Chapter texts are decrypted as they arrive, then
 * written to files named from the book id and chapter id, and the cache readers look them up by
 * those same names.
 */
package com.tormevex.etool.book.data;

import android.text.TextUtils;

import com.google.gson.JsonSyntaxException;
import com.tormevex.etool.EToolApplication;
import com.tormevex.etool.EToolMan;
import com.tormevex.etool.common.dta.HttpModuleHandleListener;
import com.tormevex.etool.common.dta.IHttpJsonConvert;
import com.tormevex.etool.common.dta.SuperDataMan;
import com.tormevex.etool.util.EncryptUtil;
import com.tormevex.etool.util.ReflectionUtil;
import com.tormevex.etool.util.ToastUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class BookDataMan extends SuperDataMan {

    /**
     * Singleton instance, created lazily inside the synchronized getBookDataMan.
     */
    private static BookDataMan bookDataMan;

    /**
     * Evaluated when the class loads, so the application instance must already exist by then;
     * every cached book and chapter file sits directly in this directory.
     */
    public static final String BOOK_PATH = EToolApplication.getInstance().getFilesDir() + "/tatatimes/tushu/book";
    public static boolean editable = false;

    /**
     * In-memory copy of the read-book ids. It starts empty and only reflects preferences once
     * getReadedBook has run, which addReadedBook also does.
     */
    private List<String> readedBooks = new ArrayList<String>();
    private BookDataMan() {
    }

    /**
     * Deletes each entry directly inside the cache directory, so book files and chapter files both
     * go; nothing happens when the directory is missing.
     */
    public void deleteCache() {
        String bookPath = BOOK_PATH;
        File dir = new File(bookPath);
        if (!dir.exists() || !dir.isDirectory()) {
            return;
        }
        File[] files = dir.listFiles();
        for (File f : files) {
            f.delete();
        }
    }

    /**
     * Answers from the in-memory list only, so before getReadedBook or addReadedBook has run it
     * returns false for every id.
     */
    public boolean isReadedBook(String id) {
        return readedBooks.contains(id);
    }

    /**
     * Replaces the in-memory list with the one parsed from preferences, using an empty JSON array
     * as the default, and returns that same list object.
     */
    public List<String> getReadedBook() {
        String json = getPref("config_book_readed_bookinfo", "[]");
        List<String> bis = EToolMan.getMananger().getGson().fromJson(json, List.class);

        readedBooks = bis;
        return bis;
    }

    public void putCacheLastIndexBook(BooksList booksList) {
        String json = EToolMan.getMananger().getGson().toJson(booksList);
        savePref("config_book_index", json);
    }

    /**
     * One preference key per book; for example book 42 uses config_book_languagetype_42, and
     * getLanguageType reads it back as 0 when unset.
     */
    public void saveLanguageType(Long bookId, int languageType) {
        savePref("config_book_languagetype_" + bookId, languageType);
    }

    public int getLanguageType(Long bookId) {
        return getPref("config_book_languagetype_" + bookId, 0);
    }

    /**
     * With nothing stored, the default "{}" parses to an empty BooksList rather than null.
     */
    public BooksList getCacheLastIndexBook() {
        String json = getPref("config_book_index", "{}");
        BooksList bi = EToolMan.getMananger().getGson().fromJson(json, BooksList.class);
        return bi;
    }

    /**
     * Reads the same key as getBookInfo, "config_book_bookinfo_<id>", but gives an empty BookInfo,
     * not null, when nothing is stored.
     */
    public BookInfo getlocalBookInfo(String id) {
        String json = getPref("config_book_bookinfo_" + id, "{}");
        BookInfo bi = EToolMan.getMananger().getGson().fromJson(json, BookInfo.class);
        return bi;
    }

    /**
     * Null when nothing is stored for the id.
     */
    public BookInfo getBookInfo(String id) {
        String json = getPref("config_book_bookinfo_" + id, null);
        BookInfo bi = EToolMan.getMananger().getGson().fromJson(json, BookInfo.class);
        return bi;
    }

    /**
     * The read, update and save of the book's stored info run on a new thread, so the call returns
     * before the position is saved. A missing record starts as new BookInfo(null), and only
     * position, offset and page are set on it.
     */
    public void markBookPosition(final String id, final int index, final double offset, final int page) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                BookInfo bi = getBookInfo(id);
                if (bi == null) {
                    bi = new BookInfo(null);
                }
                bi.setLastPos(index);
                bi.setOffset(offset);
                bi.setPage(page);
                String json = EToolMan.getMananger().getGson().toJson(bi);
                savePref("config_book_bookinfo_" + id, json);
            }
        }).start();
    }

    /**
     * getReadedBook puts the parsed list into readedBooks and returns that same object, so adding
     * to readedBooks also changes readedIds, which is the list that gets saved. An id already
     * listed changes nothing. A BookInfo built from the Book is stored only when none exists yet,
     * so a saved reading position is kept.
     */
    public void addReadedBook(String id, Book bi) {
        String json = getPref("config_book_readed_bookinfo", "[]");
        List<String> readedIds = getReadedBook();
        if (!readedBooks.contains(id)) {
            readedBooks.add(id);

            json = EToolMan.getMananger().getGson().toJson(readedIds);
            savePref("config_book_readed_bookinfo", json);

            BookInfo bookInfo = getBookInfo(id);
            if (bookInfo == null) {
                bookInfo = new BookInfo(bi);
                json = EToolMan.getMananger().getGson().toJson(bookInfo);
                savePref("config_book_bookinfo_" + id, json);
            }
        }
    }

    /**
     * Requests the book detail for the id; the converter yields a BookData, or null if Gson
     * throws.
     */
    public void pullBookByBookId(Long id, final HttpModuleHandleListener httpModuleHandleListener) {
        Book news = new Book();
        String pullUrl = "http://books.example/bookapi/api.s?h=QuerySimpleDetailBookHandler&id=" + id;

        handle(pullUrl, news, httpModuleHandleListener, new IHttpJsonConvert() {
            @Override
            public Object convert(String json) {
                BookData data = null;
                try {
                    data = EToolMan.getMananger().getGson().fromJson(json, BookData.class);
                } catch (Exception e) {

                }
                return data;
            }
        });
    }

    /**
     * Fetches one chapter by the given id. Any exception while parsing or decoding, including a
     * response without datas, makes the converter return null.
     */
    public void pullBookChapterByUrl(Long chapter, final HttpModuleHandleListener httpModuleHandleListener) {
        Book news = new Book();
        String pullUrl = "http://books.example/bookapi/api.s?h=QueryEncriptDetailBookChapterHandler&id=" + chapter;

        handle(pullUrl, news, httpModuleHandleListener, new IHttpJsonConvert() {
            @Override
            public Object convert(String json) {
                BookChapterData data = null;
                try {
                    data = EToolMan.getMananger().getGson().fromJson(json, BookChapterData.class);
                    // chapter texts arrive base64-encoded and encrypted
                    String content = data.getDatas().getBiContent();
                    // Empty or null texts are skipped, so decoding runs only on fields the server
                    // filled; each of the three fields is handled on its own, and the plain
                    // content field is left as received.
                    if(!TextUtils.isEmpty(content)) {
                        content = EncryptUtil.decrypt(EncryptUtil.decodeBase64(content));
                        data.getDatas().setBiContent(content);
                    }

                    String enContent = data.getDatas().getEnContent();
                    if(!TextUtils.isEmpty(enContent)) {
                        enContent= EncryptUtil.decrypt(EncryptUtil.decodeBase64(enContent));
                        data.getDatas().setEnContent(enContent);
                    }
                    String chContent = data.getDatas().getChContent();
                    if(!TextUtils.isEmpty(chContent)) {
                        chContent= EncryptUtil.decrypt(EncryptUtil.decodeBase64(chContent));
                        data.getDatas().setChContent(chContent);
                    }
                } catch (Exception e) {
                    data = null;
                }
                return data;
            }
        });
    }

    /**
     * Fetches the book index as a BooksList; a parse failure gives null.
     */
    public void pullBookIndex(final HttpModuleHandleListener httpModuleHandleListener) {
        Book news = new Book();
        String pullUrl = "http://books.example/bookapi/api.s?h=QueryBookIndexHandler";

        handle(pullUrl, news, httpModuleHandleListener, new IHttpJsonConvert() {
            @Override
            public Object convert(String json) {
                BooksList data = null;
                try {
                    data = EToolMan.getMananger().getGson().fromJson(json, BooksList.class);
                } catch (Exception e) {

                }
                return data;
            }
        });
    }

    public void putCacheBookMall(BookMall bm) {
        String json = EToolMan.getMananger().getGson().toJson(bm);
        savePref("cache_book_mall", json);
    }

    /**
     * The empty default means nothing is cached, which yields null without parsing.
     */
    public BookMall getCacheBookMall() {
        String json = getPref("cache_book_mall", "");
        return TextUtils.isEmpty(json) ? null : EToolMan.getMananger().getGson().fromJson(json, BookMall.class);
    }

    /**
     * Calls the same handler as pullBookIndex but parses the response into a BookMall instead of a
     * BooksList.
     */
    public void pullBookMall(final HttpModuleHandleListener httpModuleHandleListener) {
        Book news = new Book();
        String pullUrl = "http://books.example/bookapi/api.s?h=QueryBookIndexHandler";

        handle(pullUrl, news, httpModuleHandleListener, new IHttpJsonConvert() {
            @Override
            public Object convert(String json) {
                BookMall data = null;
                try {
                    data = EToolMan.getMananger().getGson().fromJson(json, BookMall.class);
                } catch (Exception e) {

                }
                return data;
            }
        });
    }

    /**
     * Synchronized, so concurrent first calls still create only one instance.
     */
    public static synchronized BookDataMan getBookDataMan() {
        if (bookDataMan == null) {
            bookDataMan = new BookDataMan();
        }

        return bookDataMan;
    }

    /**
     * Creates the cache directory and any missing parents; putCacheBook and putCacheChapterContent
     * call it first so their writes have a directory to land in.
     */
    private void checkCacheBase() {
        String bookPath = BOOK_PATH;
        File dir = new File(bookPath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    /**
     * Both helpers resolve a bare file name inside BOOK_PATH; getFile only builds the path string
     * and does not touch the disk.
     */
    public static boolean isExistFile(String fileName) {
        String path = BookDataMan.BOOK_PATH + "/" + fileName;

        File file = new File(path);
        return file.exists();
    }

    public static String getFile(String fileName) {
        String path = BookDataMan.BOOK_PATH + "/" + fileName;

        return path;
    }

    /**
     * Books with no chapters are not cached. The whole Book goes as JSON into book_<id>.txt, the
     * file that getCacheBook reads.
     */
    public void putCacheBook(Book book) {
        if (book == null || book.getChapters() == null || book.getChapters().size() < 1) {
            return;
        }

        checkCacheBase();
        String fileName = "book_" + book.getId() + ".txt";
        String path = getFile(fileName);
        String content = EToolMan.getMananger().getGson().toJson(book);
        FileUtil.writeFileString(content, path);
    }

    /**
     * Malformed JSON in the file gives null instead of an exception.
     */
    public Book getCacheBook(Long bookId) {
        checkCacheBase();
        String fileName = "book_" + bookId + ".txt";
        String path = getFile(fileName);
        String bookStr = FileUtil.getStrByFile(path);

        Book book = null;
        try {
            book = EToolMan.getMananger().getGson().fromJson(bookStr, Book.class);
        } catch (JsonSyntaxException e) {}
        return book;
    }

    /**
     * The response is parsed into a raw HashMap and passed, with BookCategoryItem.class, to
     * ReflectionUtil.fillMapByReflect; on any exception the result is an empty list, not null.
     */
    public void listCategoryIndex(final HttpModuleHandleListener httpModuleHandleListener) {
        Map<String, String> params = new HashMap<>();
        String pullUrl = "http://books.example/bookapi/api.s?&h=QueryBookCategoryIndexHandler";
        handle(pullUrl, params, httpModuleHandleListener, new IHttpJsonConvert() {
            @Override
            public Object convert(String json) {
                List<BookCategoryItem> list = null;
                try {
                    Class c = BookCategoryItem.class;
                    Map result = EToolMan.getMananger().getGson().fromJson(json, HashMap.class);
                    list = ReflectionUtil.fillMapByReflect(c, result);
                } catch (Exception e) {
                    list = new ArrayList<>();
                }

                return list;
            }
        });
    }

    /**
     * Same parsing into BookCategoryItem items as listCategoryIndex, against the hot-word handler.
     */
    public void listHotwords(final HttpModuleHandleListener httpModuleHandleListener) {
        Map<String, String> params = new HashMap<>();
        String pullUrl = "http://books.example/bookapi/api.s?&h=QueryBookHotWordHandler";
        handle(pullUrl, params, httpModuleHandleListener, new IHttpJsonConvert() {
            @Override
            public Object convert(String json) {
                List<BookCategoryItem> list = null;
                try {
                    Class c = BookCategoryItem.class;
                    Map result = EToolMan.getMananger().getGson().fromJson(json, HashMap.class);
                    list = ReflectionUtil.fillMapByReflect(c, result);
                } catch (Exception e) {
                    list = new ArrayList<>();
                }

                return list;
            }
        });
    }

    /**
     * The keyword travels URL-encoded as the code pair and the page in the URL. If UTF-8 encoding
     * fails, the pair is left out and the request is still sent.
     */
    public void queryBooksBySimpleCategory(String keyword, final int page, final HttpModuleHandleListener httpModuleHandleListener) {
        Book news = new Book();

        String pullUrl = "http://books.example/bookapi/api.s?h=QueryBookBySimpleCategoryHandler&page=" + page;
        List<NameValuePair> nameValuePairs = new ArrayList<>();
        try {
            nameValuePairs.add(new BasicNameValuePair("code", URLEncoder.encode(keyword, "utf-8")));
        } catch (UnsupportedEncodingException e) {

        }

        handle(pullUrl, nameValuePairs, httpModuleHandleListener, new IHttpJsonConvert() {
            @Override
            public Object convert(String json) {
                BooksList data = null;
                try {

                    data = EToolMan.getMananger().getGson().fromJson(json, BooksList.class);
                } catch (JsonSyntaxException e) {
                }
                return data;
            }
        });
    }

    /**
     * Here the keyword is URL-encoded into the query string; if that fails, the listener gets
     * onFail(null, null) and no request is made.
     */
    public void queryBooksByCategory(String keyword, final int page, final HttpModuleHandleListener httpModuleHandleListener) {
        Book news = new Book();

        String pullUrl = "";
        try {
            pullUrl = "http://books.example/bookapi/api.s?h=QueryBookByCategoryHandler&page=" + page + "&k=" + URLEncoder.encode(keyword, "utf-8");
        } catch (UnsupportedEncodingException e) {
            httpModuleHandleListener.onFail(null, null);
            return ;
        }

        handle(pullUrl, news, httpModuleHandleListener, new IHttpJsonConvert() {
            @Override
            public Object convert(String json) {
                BooksList data = null;
                try {
                    data = EToolMan.getMananger().getGson().fromJson(json, BooksList.class);
                } catch (JsonSyntaxException e) {
                }
                return data;
            }
        });
    }

    /**
     * Keyword and page both go as name-value pairs. An encoding failure at the first add skips
     * both pairs, because the page pair is added after it.
     */
    public void queryBook(String keyword, final int page, final HttpModuleHandleListener httpModuleHandleListener) {
        String pullUrl = "http://books.example/bookapi/api.s?h=QueryBookByKeywordHandler";
        List<NameValuePair> nameValuePairs = new ArrayList<>();
        try {
            nameValuePairs.add(new BasicNameValuePair("k", URLEncoder.encode(keyword, "utf-8")));
            nameValuePairs.add(new BasicNameValuePair("page", String.valueOf(page)));
        } catch (UnsupportedEncodingException e) {}

        handle(pullUrl, nameValuePairs, httpModuleHandleListener, new IHttpJsonConvert() {
            @Override
            public Object convert(String json) {
                BooksList data = null;
                try {
                    data = EToolMan.getMananger().getGson().fromJson(json, BooksList.class);
                } catch (JsonSyntaxException e) {
                }
                return data;
            }
        });
    }

    /**
     * Nothing is written unless content or enContent is non-empty. Then chContent and biContent go
     * to their own _ch and _bi files when present. content always goes to
     * book_<bookId>_<chapterId>.txt, even when it is empty, and enContent is not written to any
     * file.
     */
    public void putCacheChapterContent(Long bookId, Long chapterId, BookChapter content) {
        checkCacheBase();

        if (!TextUtils.isEmpty(content.getContent()) || !TextUtils.isEmpty(content.getEnContent())) {
            if(!TextUtils.isEmpty(content.getChContent())) {
                String fileName = "book_" + bookId + "_" + chapterId + "_ch.txt";
                String path = getFile(fileName);
                FileUtil.writeFileString(content.getChContent(), path);
            }

            if(!TextUtils.isEmpty(content.getBiContent())) {
                String fileName = "book_" + bookId + "_" + chapterId + "_bi.txt";
                String path = getFile(fileName);
                FileUtil.writeFileString(content.getBiContent(), path);
            }

            String fileName = "book_" + bookId + "_" + chapterId + ".txt";
            String path = getFile(fileName);
            FileUtil.writeFileString(content.getContent(), path);
        }
    }

    /**
     * Checks only the main chapter file, the one putCacheChapterContent writes whenever it writes
     * anything.
     */
    public boolean isExistBookChapterCache(Long bookId, Long chapterId) {
        String fileName = "book_" + bookId + "_" + chapterId + ".txt";
        String path = getFile(fileName);
        return new File(path).exists();
    }

    /**
     * Fills the chapter from its main, _ch and _bi files, skipping any that read as empty, and
     * returns the main file's text.
     */
    public String getCacheChapterContent(Long bookId, BookChapter chapter) {
        String fileName = "book_" + bookId + "_" + chapter.getChapter() + ".txt";
        String path = getFile(fileName);
        String ct = FileUtil.getStrByFile(path);

        if(!TextUtils.isEmpty(ct)) {
            chapter.setContent(ct);
        }
        String content = FileUtil.getStrByFile(getFile("book_" + bookId + "_" + chapter.getChapter() + "_ch.txt"));
        if(!TextUtils.isEmpty(content)) {
            chapter.setChContent(content);
        }
        content = FileUtil.getStrByFile(getFile("book_" + bookId + "_" + chapter.getChapter() + "_bi.txt"));
        if(!TextUtils.isEmpty(content)) {
            chapter.setBiContent(content);
        }

        return ct;
    }

    /**
     * Requests the book detail and every chapter at once, without either waiting on the other.
     * Failures are ignored, so the caller gets no signal when caching ends;
     * BookDownloadDataMan.cacheAllBook is the path that records download status.
     */
    public void cacheAllBookChapters(final Book book) {
        if(book != null) {

            getBookDataMan().pullBookByBookId(book.getId(), new HttpModuleHandleListener() {
                @Override
                public void onFail(Object input, String msg) {

                }

                @Override
                public void onComplete(Object input, Object datas) {
                    BookData bk = (BookData) datas;
                    if (bk != null && bk.getDatas() != null) {
                        BookDataMan.getBookDataMan().putCacheBook(bk.getDatas());
                    }
                }
            });

            if(book.getChapters() == null) {
                return ;
            }
            List<BookChapter> bcs = book.getChapters();
            for(final BookChapter bc : bcs) {
                getBookDataMan().pullBookChapterByUrl(bc.getChapter(), new HttpModuleHandleListener() {
                    @Override
                    public void onFail(Object input, String msg) {

                    }
                    @Override
                    public void onComplete(Object input, Object datas) {
                        BookChapterData bk = (BookChapterData) datas;
                        if(bk != null && bk.getDatas() != null) {
                            // A chapter whose plain content is empty shows a failure toast and is
                            // not cached, so no main file is written for it.
                            if(TextUtils.isEmpty(bk.getDatas().getContent())) {
                                ToastUtils.show("读取文章数据失败");
                                return ;
                            }

                            // The chapter object taken from the passed book is filled and cached,
                            // not the fetched data itself.
                            bc.initContent(bk.getDatas());
                            BookDataMan.getBookDataMan().putCacheChapterContent(book.getId(), bc.getChapter(), bc);
                        }
                    }
                });
            }

        }
    }
}
