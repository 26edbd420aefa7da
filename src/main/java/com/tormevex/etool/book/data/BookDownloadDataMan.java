/*
 * Downloads whole books for offline use on top of BookDataMan's caches, tracking each book's
 * progress in memory and its finished state in preferences. cacheAllBook marks a book as started
 * and makes sure the book JSON file exists, fetching it if needed. It then walks the chapters,
 * counting cached ones and fetching the rest. Once every chapter is accounted for, the book is
 * marked finished and its id is saved to the downloaded list. That list is loaded from preferences
 * when the singleton is first created; the status map lasts only as long as the process.
 */
package com.tormevex.etool.book.data;

import android.text.TextUtils;

import com.tormevex.etool.EToolMan;
import com.tormevex.etool.common.dta.HttpModuleHandleListener;
import com.tormevex.etool.common.dta.SuperDataMan;
import com.tormevex.etool.util.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BookDownloadDataMan extends SuperDataMan {
    /**
     * Per-book states held in downloadStatus; only DOWNLOAD_STATUS_START blocks a new download in
     * isNeedDownloaded.
     */
    public static final int DOWNLOAD_STATUS_NOT = 0;
    public static final int DOWNLOAD_STATUS_START = 1;
    public static final int DOWNLOAD_STATUS_FINISHED = 2;
    private static BookDownloadDataMan bookDataMan;

    private List<String> downloadedBooks = new ArrayList<>();
    /**
     * Keyed by String.valueOf of the Long book id, so lookups must pass the id as the same decimal
     * text.
     */
    private Map<String, Integer> downloadStatus = new HashMap<>();

    private BookDownloadDataMan() {
    }

    private void setDownloadNot(Long bookId) {
        downloadStatus.put(String.valueOf(bookId), DOWNLOAD_STATUS_NOT);
    }

    private void setDownloadFinished(Long bookId) {
        downloadStatus.put(String.valueOf(bookId), DOWNLOAD_STATUS_FINISHED);
    }

    private void setDownloadStart(Long bookId) {
        downloadStatus.put(String.valueOf(bookId), DOWNLOAD_STATUS_START);
    }

    public boolean isDownloadedBook(String id) {
        return downloadedBooks.contains(id);
    }

    /**
     * True when the id is not in the downloaded list and no download is running. For example, an
     * unlisted id with status 0, status 2 or no status needs a download, while one at status 1
     * does not.
     */
    public boolean isNeedDownloaded(String id) {
        Integer status = downloadStatus.get(id);
        return !isDownloadedBook(id) && (status == null || status != DOWNLOAD_STATUS_START);
    }

    /**
     * Reloads from preferences and replaces the in-memory list, then returns that same list
     * object.
     */
    public List<String> getDownloadedBook() {
        String json = getPref("config_book_downloaded_bookinfo", "[]");
        List<String> bis = EToolMan.getMananger().getGson().fromJson(json, List.class);

        downloadedBooks = bis;
        return bis;
    }

    /**
     * Unlike BookDataMan.getBookInfo, this returns null also when the stored info has no book, and
     * that includes the empty default "{}".
     */
    public BookInfo getBookInfo(String id) {
        String json = getPref("config_book_bookinfo_" + id, "{}");
        BookInfo bi = EToolMan.getMananger().getGson().fromJson(json, BookInfo.class);
        if(bi.getBook() == null) {
            bi = null;
        }
        return bi;
    }


    /**
     * getDownloadedBook returns the very list it stores in downloadedBooks, so adding to
     * downloadedBooks updates downloadIds before it is saved; an id already listed is ignored.
     */
    public void addDownloadedBook(String id, Book bi) {
        String json = getPref("config_book_downloaded_bookinfo", "[]");
        List<String> downloadIds = getDownloadedBook();
        if (!downloadedBooks.contains(id)) {
            downloadedBooks.add(id);

            json = EToolMan.getMananger().getGson().toJson(downloadIds);
            savePref("config_book_downloaded_bookinfo", json);

            // A null here means missing or bookless, and in both cases the key is overwritten with
            // a BookInfo that has the book and keeps the reading position stored so far.
            BookInfo bookInfo = getBookInfo(id);
            if (bookInfo == null) {
                BookInfo read = BookDataMan.getBookDataMan().getlocalBookInfo(id);
                bookInfo = new BookInfo(bi);
                bookInfo.setLastPos(read.getLastPos());
                bookInfo.setOffset(read.getOffset());
                bookInfo.setPage(read.getPage());
                json = EToolMan.getMananger().getGson().toJson(bookInfo);
                savePref("config_book_bookinfo_" + id, json);
            }
        }
    }

    /**
     * Loading the downloaded list at creation makes isDownloadedBook answer from preferences from
     * the first call.
     */
    public static synchronized BookDownloadDataMan getBookDataMan() {
        if (bookDataMan == null) {
            bookDataMan = new BookDownloadDataMan();
            bookDataMan.getDownloadedBook();
        }

        return bookDataMan;
    }

    /**
     * The status is set to START before any work. If a cached book file parses, chapter caching
     * starts at once with the passed book. Otherwise the book detail is fetched and saved first,
     * and a failed or empty fetch shows a toast and resets the status to NOT.
     */
    public void cacheAllBook(final Book book) {
        if (book != null) {
            setDownloadStart(book.getId());
            Book cacheBook = BookDataMan.getBookDataMan().getCacheBook(book.getId());
            if(cacheBook != null) {
                cacheAllBookChapters(book);
            } else {
                BookDataMan.getBookDataMan().pullBookByBookId(book.getId(), new HttpModuleHandleListener() {
                    @Override
                    public void onFail(Object input, String msg) {
                        ToastUtils.show("缓存图书失败");
                        setDownloadNot(book.getId());
                    }

                    @Override
                    public void onComplete(Object input, Object datas) {
                        BookData bk = (BookData) datas;
                        if (bk != null && bk.getDatas() != null) {
                            BookDataMan.getBookDataMan().putCacheBook(bk.getDatas());
                            cacheAllBookChapters(book);
                        } else {
                            ToastUtils.show("缓存图书失败");
                            setDownloadNot(book.getId());
                        }
                    }
                });
            }
        }
    }

    /**
     * All the chapter's texts are copied onto it before caching it.
     */
    public void cacheBookChapter(final BookChapter chapter,final long bookId) {
        // Failures are ignored and no download status changes, so this caches a single chapter
        // outside cacheAllBook's counting.
        BookDataMan.getBookDataMan().pullBookChapterByUrl(chapter.getChapter(), new HttpModuleHandleListener() {
            @Override
            public void onFail(Object input, String msg) {

            }

            @Override
            public void onComplete(Object input, Object datas) {
                BookChapterData bk = (BookChapterData) datas;
                if (bk != null && bk.getDatas() != null && !TextUtils.isEmpty(bk.getDatas().getContent())) {
                    chapter.initContent(bk.getDatas());
                    BookDataMan.getBookDataMan().putCacheChapterContent(bookId, chapter.getChapter(), chapter);
                }
            }
        });
    }

    /**
     * downloadCount, one for each call, starts at the number of chapters and drops once per cached
     * chapter and once per chapter fetched with content. The book is marked finished and added to
     * the downloaded list when the count reaches 0. For example, with 5 chapters of which 2 are
     * cached, it finishes on the third successful fetch. A failed or empty chapter marks the book
     * not downloaded, and the count then never reaches 0.
     */
    private void cacheAllBookChapters(final Book book) {
        // Without a chapter list, nothing is fetched and the status stays START.
        if (book.getChapters() == null) {
            return;
        }
        List<BookChapter> bcs = book.getChapters();
        // A one-element array so the listener callbacks can change the count. An empty chapter
        // list starts it at 0, and since the loop body never runs, the book is not marked
        // finished.
        final int[] downloadCount = {bcs.size()};
        for (final BookChapter bc : bcs) {
            boolean isChapterCache = BookDataMan.getBookDataMan().isExistBookChapterCache(book.getId(), bc.getChapter());
            if(isChapterCache) {
                downloadCount[0]--;
                // Reaching 0 here means every chapter has been counted, so the loop stops.
                if (downloadCount[0] <= 0) {
                    setDownloadFinished(book.getId());
                    addDownloadedBook(String.valueOf(book.getId()), book);
                    return ;
                }
                // already cached chapters are counted and not fetched again
                continue;
            }

            BookDataMan.getBookDataMan().pullBookChapterByUrl(bc.getChapter(), new HttpModuleHandleListener() {
                @Override
                public void onFail(Object input, String msg) {
                    ToastUtils.show("读取文章数据失败");
                    setDownloadNot(book.getId());
                }

                @Override
                public void onComplete(Object input, Object datas) {
                    BookChapterData bk = (BookChapterData) datas;
                    if (bk == null || bk.getDatas() == null || TextUtils.isEmpty(bk.getDatas().getContent())) {
                        ToastUtils.show("读取文章数据失败");
                        setDownloadNot(book.getId());
                    } else {
                        downloadCount[0]--;

                        bc.initContent(bk.getDatas());
                        BookDataMan.getBookDataMan().putCacheChapterContent(book.getId(), bc.getChapter(), bc);

                        if (downloadCount[0] <= 0) {
                            setDownloadFinished(book.getId());
                            addDownloadedBook(String.valueOf(book.getId()), book);
                        }
                    }
                }
            });
        }
    }
}
