/*
 * Robolectric tests of the book section: the mall, category and search lists, the detail screen's
 * download and shelf, the catalogue, the two readers, doodle sharing, and the download manager's
 * handling of missing, empty and failing chapters. Helpers open a detail screen by id, waiting for
 * the intent its lookup records, and open the reader from it. Other helpers find the visible one
 * of the reader's three web views and drive it with synthetic drags, then advance the looper by 1
 * s. Rows are read by building them from the adapter, and backend-driven loads are awaited with
 * waitFor.
 */
package com.tormevex.etool.book;

import static com.tormevex.etool.read.ReadTests.next;
import static com.tormevex.etool.read.ReadTests.rows;
import static com.tormevex.etool.read.ReadTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.tormevex.backend.Backend;
import com.tormevex.etool.EToolMan;
import com.tormevex.etool.R;
import com.tormevex.etool.book.data.Book;
import com.tormevex.etool.book.data.BookChapter;
import com.tormevex.etool.book.data.BookDataMan;
import com.tormevex.etool.book.data.BookDownloadDataMan;
import com.tormevex.etool.book.data.HistoryDataMan;
import com.tormevex.etool.book.db.BookHSQLDataMan;
import com.tormevex.etool.book.nbook.BookMarkDataMan;
import com.tormevex.etool.book.nbook.NewBookBrowserActivity;
import com.tormevex.etool.book.nbook.NewBookWebView;
import com.tormevex.etool.ui.listview.EListView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class BookTest {

    @BeforeClass
    public static void startBackend() {
        Backend.start();
    }

    private static String text(View row, int id) {
        // Reads the text of a TextView inside a row.
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static View row(ListView lv, int i) {
        // Builds row i from the adapter with no recycled view, so rows below the laid-out area can
        // be read too.
        return lv.getAdapter().getView(i, null, lv);
    }

    @Test
    public void mallListsCategoriesWithRowsOfCovers() throws Exception {
        BookTopActivity top = Robolectric.buildActivity(BookTopActivity.class).setup().get();
        final ListView lv = (ListView) top.findViewById(R.id.topicList);
        waitFor(() -> lv.getAdapter().getCount() > 0);
        // 小说: six of its seven books in two rows; 科普 and 历史: two books each
        assertEquals(7, lv.getAdapter().getCount());
        // The rows alternate: a category title row, then cover rows of three. Row 0 is 小说, rows 1
        // and 2 hold its six covers, row 3 is 科普, row 4 its covers, row 5 历史 and row 6 its covers,
        // which makes 7.
        assertEquals("小说", text(row(lv, 0), R.id.title));
        assertEquals("Holmes and the Blue Door", text(row(lv, 1), R.id.title2));
        // Row 4 holds 科普's two covers, so its third cover slot is left invisible rather than
        // removed.
        assertEquals(View.INVISIBLE, row(lv, 4).findViewById(R.id.p3).getVisibility());
        assertEquals("科普", text(row(lv, 3), R.id.title));

        row(lv, 0).findViewById(R.id.item).performClick();
        final EListView books = (EListView) next(top, QueryCategoryBookActivity.class).findViewById(R.id.xListView);
        // The category list shows its first page of five books.
        waitFor(() -> rows(books) == 5);
    }

    @Test
    public void categoryGridPagesItsBooksUntilAnEmptyPage() throws Exception {
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        BookForwardHelper.toBookCategoryActivity(home);
        BookNewMallActivity categories = next(home, BookNewMallActivity.class);
        final GridView grid = (GridView) categories.findViewById(R.id.topicList);
        waitFor(() -> grid.getAdapter().getCount() > 0);
        // 文学 header and two blanks, 小说, two blanks, 知识 header and two blanks, 科普, 历史
        assertEquals(11, grid.getAdapter().getCount());
        assertEquals("文学", text(grid.getAdapter().getView(0, null, grid), R.id.title));
        // Position 3 is 小说, the first cell after the 文学 header and its two blanks.
        grid.getAdapter().getView(3, null, grid).performClick();

        QuerySimpleCategoryBookActivity list = next(categories, QuerySimpleCategoryBookActivity.class);
        final EListView lv = (EListView) list.findViewById(R.id.xListView);
        assertEquals("小说", ((TextView) list.findViewById(R.id.bannerTitle)).getText().toString());
        waitFor(() -> rows(lv) == 5);
        // Page one gave 5 rows, and the next load adds the remaining 2 for 7.
        list.onLoadMore();
        waitFor(() -> rows(lv) == 7);
        // Position 8 follows the header at 0 and the seven book rows at 1 to 7; it is the footer
        // whose first child is the load-more view.
        final View loadMore = ((android.view.ViewGroup) row(lv, 8)).getChildAt(0);
        assertEquals(View.VISIBLE, loadMore.getVisibility());
        // This load returns an empty page, which hides the load-more view instead of adding rows.
        list.onLoadMore();
        waitFor(() -> loadMore.getVisibility() == View.GONE);
        assertEquals(7, rows(lv));
    }

    @Test
    public void searchFindsByKeywordAndRefusesAnEmptyOne() throws Exception {
        QueryBookActivity query = Robolectric.buildActivity(QueryBookActivity.class).setup().get();
        final GridView hotwords = (GridView) query.findViewById(R.id.topicList);
        // The four hot words have loaded into the grid before the first search.
        waitFor(() -> hotwords.getAdapter().getCount() == 4);
        EditText queryText = (EditText) query.findViewById(R.id.queryText);
        final EListView lv = (EListView) query.findViewById(R.id.xListView);

        queryText.setText("灯塔");
        query.findViewById(R.id.queryBtn).performClick();
        waitFor(() -> rows(lv) == 1);
        // Position 1 is the single result, because position 0 of the EListView's adapter is its
        // header.
        assertEquals("The Lighthouse Keeper", text(row(lv, 1), R.id.title));

        queryText.setText("dragon");
        query.findViewById(R.id.queryBtn).performClick();
        // A search with no match shows the no-result toast and leaves the list with no rows.
        waitFor(() -> "搜索无结果".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, rows(lv));

        queryText.setText("  ");
        // Whitespace-only text is refused before any search, so the history holds just the two
        // keywords searched above.
        query.findViewById(R.id.queryBtn).performClick();
        assertEquals("请输入搜索关键值", ShadowToast.getTextOfLatestToast());
        assertEquals(2, HistoryDataMan.getHistoryDataMan().getHistoryBookQueryKeywords().size());
    }

    private static NewBookDetailActivity detail(long id) throws Exception {
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        BookDetailActivity.openBookDetail(id, home);
        // openBookDetail starts the detail screen only after its lookup answers, so the helper
        // waits for the recorded intent before building the screen.
        waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        return next(home, NewBookDetailActivity.class);
    }

    @Test
    public void detailDownloadsTheDecryptedChaptersAndShelvesTheBook() throws Exception {
        NewBookDetailActivity detail = detail(1001L);
        assertEquals("作者：Mary Lane", ((TextView) detail.findViewById(R.id.authorText)).getText().toString());
        assertEquals("3个章节", ((TextView) detail.findViewById(R.id.chapterNumText)).getText().toString());

        detail.findViewById(R.id.downloadBtn).performClick();
        // The book counts as downloaded only once its chapters are in the cache.
        waitFor(() -> BookDownloadDataMan.getBookDataMan().isDownloadedBook("1001"));
        BookChapter second = BookDataMan.getBookDataMan().getCacheBook(1001L).getChapters().get(1);
        // getCacheChapterContent returns the English text and fills the passed chapter's chContent
        // with the Chinese, both readable, which shows the downloaded chapters were decrypted.
        assertEquals("One night a storm came from the sea.\nThe wind was loud, but the light never went out.",
                BookDataMan.getBookDataMan().getCacheChapterContent(1001L, second));
        assertEquals("一天夜里，暴风雨从海上袭来。\n风声很大，但灯光从未熄灭。", second.getChContent());

        long favors = BookHSQLDataMan.getDbDataManager().listFavorBookSize();
        // saveBtn toggles the shelf: the first click adds the book and the second removes it,
        // bringing the count back.
        detail.findViewById(R.id.saveBtn).performClick();
        assertEquals(favors + 1, BookHSQLDataMan.getDbDataManager().listFavorBookSize());
        BookForwardHelper.toMyBookActivity(detail);
        final GridView shelf = (GridView) next(detail, MyBookActivity.class).findViewById(R.id.topicList);
        // The shelf's first cell is this book, read from the adapter so no layout is needed.
        assertEquals("The Lighthouse Keeper", text(shelf.getAdapter().getView(0, null, shelf), R.id.title));
        detail.findViewById(R.id.saveBtn).performClick();
        assertEquals(favors, BookHSQLDataMan.getDbDataManager().listFavorBookSize());
    }

    @Test
    public void catalogRowDownloadsItsChapterUnderItsBook() throws Exception {
        NewBookDetailActivity detail = detail(1002L);
        detail.findViewById(R.id.catalogBtn).performClick();
        ListView chapters = (ListView) next(detail, BookDetailActivity.class).findViewById(R.id.xListView);
        // Position 2 of the catalogue is the second chapter, 10022, after the list's header at 0.
        row(chapters, 2).findViewById(R.id.downloadBtn).performClick();
        waitFor(() -> BookDataMan.getBookDataMan().isExistBookChapterCache(1002L, 10022L));
        // A chapter holding only its id is filled in place by getCacheChapterContent, so chContent
        // and biContent are then read from the same object.
        BookChapter chapter = EToolMan.getMananger().getGson().fromJson("{chapter:10022}", BookChapter.class);
        BookDataMan.getBookDataMan().getCacheChapterContent(1002L, chapter);
        assertEquals("这是《Holmes and the Blue Door》的第二章。\n夜幕降临前发生了新的事情。", chapter.getChContent());
        // biContent begins with the English line followed by the Chinese one.
        assertTrue(chapter.getBiContent().startsWith("This is the second chapter of Holmes and the Blue Door.\n这是"));
    }

    /** The shown page of the reader. */
    private static NewBookWebView page(Activity reader) {
        // The reader swaps its three web views between the current, previous and next page; the
        // visible one is the page shown, and null means none is visible.
        for (int id : new int[]{R.id.webview, R.id.webviewprev, R.id.webviewnext}) {
            if (reader.findViewById(id).getVisibility() == View.VISIBLE) {
                return (NewBookWebView) reader.findViewById(id);
            }
        }
        return null;
    }

    /** Drags the page from right to left. */
    private static void turn(Activity reader) {
        // 300 to 20 is a leftward drag of 280 px over 20 ms, fast enough to turn the page rather
        // than spring back.
        drag(reader, 300, 20, 10);
    }

    /** Drags the page from x to x2, taking 2 * ms, and lets the page settle. */
    private static void drag(Activity reader, int x, int x2, long ms) {
        View v = page(reader);
        long t = SystemClock.uptimeMillis();
        // All three events share the down time t, so they form one gesture; their event times set
        // its speed.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 100, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + ms, MotionEvent.ACTION_MOVE, x2, 100, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 2 * ms, MotionEvent.ACTION_UP, x2, 100, 0));
        // One second of looper time lets the scroll animation and posted page changes finish
        // before the test checks.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static NewBookBrowserActivity openReader(Activity detail) throws Exception {
        // The reader is started by the read button and built from the recorded intent.
        detail.findViewById(R.id.readBtn).performClick();
        waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null);
        return next(detail, NewBookBrowserActivity.class);
    }

    @Test
    public void readerTurnsToTheNextChapterKeepsABookmarkAndResumes() throws Exception {
        NewBookDetailActivity detail = detail(1001L);

        NewBookBrowserActivity reader = openReader(detail);
        assertEquals("The Lamp", ((TextView) reader.findViewById(R.id.chapterInfo)).getText().toString());
        // The page content is checked through the last loadDataWithBaseURL the shadow recorded, as
        // nothing is rendered.
        assertTrue(shadowOf(page(reader)).getLastLoadDataWithBaseURL().data.contains("the hundred steps"));
        assertEquals(View.VISIBLE, reader.findViewById(R.id.cnType).getVisibility());
        // a tap on a word, as the page script reports it
        Object api = shadowOf(page(reader)).getJavascriptInterface("readBrowserApi");
        // The method is found by reflection on the object the page registered as readBrowserApi,
        // and setAccessible allows the call whatever its access.
        Method showTranslate = api.getClass().getDeclaredMethod("showTranslate", String.class, String.class, String.class, String.class);
        showTranslate.setAccessible(true);
        showTranslate.invoke(api, "look", "He lit the great lamp and sat down to look at the ships in the dark.", "0.5", "0.3");
        final TextView means = (TextView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.wordMeans);
        // The meaning arrives asynchronously into the latest popup's wordMeans view.
        waitFor(() -> "v. 看；显得".equals(means.getText().toString()));

        // The test sets the page count itself, since no layout measures the chapter: with 2 pages,
        // one turn reaches 2/2 and the next goes on to The Storm.
        page(reader).setTotalPage(2);
        turn(reader);
        assertEquals("2/2页", ((TextView) reader.findViewById(R.id.pageInfo)).getText().toString());
        turn(reader);
        waitFor(() -> "The Storm".equals(((TextView) reader.findViewById(R.id.chapterInfo)).getText().toString()));
        page(reader).setTotalPage(3);
        turn(reader);
        reader.findViewById(R.id.addBookMarkBtn).performClick();
        // The label joins chapter 2 of 3, page 2 of 3 and the chapter name.
        assertEquals("第2/3章-2/3页    The Storm", BookMarkDataMan.getBookDataMan().getBookMarks("1001").get(0).getLabel());
        assertEquals(2, ((ListView) reader.findViewById(R.id.bookMarksList)).getAdapter().getCount());
        final int width = UIHelper.getScreenWidth(reader);
        // The position is saved asynchronously as chapter index 1 and an offset of one screen
        // width, the start of page 2.
        waitFor(() -> BookDataMan.getBookDataMan().getlocalBookInfo("1001").getLastPos() == 1
                && BookDataMan.getBookDataMan().getlocalBookInfo("1001").getOffset() == width);

        NewBookBrowserActivity again = openReader(detail);
        assertEquals("The Storm", ((TextView) again.findViewById(R.id.chapterInfo)).getText().toString());
        page(again).setTotalPage(3);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // A page p rests at (p - 1) * width + 20, as the swipe test also shows, so the restored
        // page 2 sits at width + 20.
        assertEquals(width + 20, page(again).getScrollX());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void sharedDoodleShowsThePageUnderItsStrokes() throws Exception {
        NewBookBrowserActivity reader = openReader(detail(1001L));
        // The tuya button opens the doodle layer, and idling lets it appear before the touches.
        reader.findViewById(R.id.tuya).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        View doodle = reader.findViewById(R.id.doodle_surfaceview);
        long t = SystemClock.uptimeMillis();
        // A horizontal stroke from (50, 50) to (150, 50) passes through (100, 50), the pixel
        // checked to be red.
        doodle.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
        doodle.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 150, 50, 0));
        doodle.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 150, 50, 0));
        // the share button of the floating menu
        ((ViewGroup) reader.findViewById(R.id.layout)).getChildAt(4).performClick();

        // Sharing saves the picture under tatatuya on external storage, and the first listed file
        // is read back with ImageIO.
        File[] saved = new File(Environment.getExternalStorageDirectory(), "tatatuya").listFiles();
        BufferedImage shared = ImageIO.read(saved[0]);
        assertEquals(Color.RED, shared.getRGB(100, 50));
        // A point far below the stroke is fully opaque, which shows the page image lies under the
        // strokes rather than transparency.
        assertEquals(255, Color.alpha(shared.getRGB(100, 300)));
    }

    /** A reader in Chinese preloads the next chapter in Chinese too. */
    @Test
    public void chineseReaderPreloadsTheNextChapterInChinese() throws Exception {
        // The language is saved for the book before the reader opens, so both the shown page and
        // the preload use it.
        BookDataMan.getBookDataMan().saveLanguageType(1001L, 1);
        NewBookBrowserActivity reader = openReader(detail(1001L));
        final NewBookWebView next = (NewBookWebView) reader.findViewById(R.id.webviewnext);
        // The next-page view has preloaded once its last loaded content holds text from the
        // Chinese version of the next chapter.
        waitFor(() -> shadowOf(next).getLastLoadDataWithBaseURL() != null
                && shadowOf(next).getLastLoadDataWithBaseURL().data.contains("暴风雨从海上袭来"));
    }

    @Test
    public void swipesTurnBackOnlyBackwardsAndShowTheTurnedChapterAtItsPage() throws Exception {
        NewBookBrowserActivity reader = openReader(detail(1001L));
        TextView pageInfo = (TextView) reader.findViewById(R.id.pageInfo);
        page(reader).setTotalPage(2);
        // a short slow drag to the left springs back; a fast swipe to the right then goes back,
        // and there is no page before the first
        drag(reader, 300, 280, 500);
        drag(reader, 20, 300, 10);
        assertEquals("已经是第一页", ShadowToast.getTextOfLatestToast());
        turn(reader);
        assertEquals("2/2页", pageInfo.getText().toString());

        int width = UIHelper.getScreenWidth(reader);
        // Turning past the last page of The Lamp opens The Storm at its first page, which rests at
        // scrollX 20.
        turn(reader);
        assertEquals("The Storm", ((TextView) reader.findViewById(R.id.chapterInfo)).getText().toString());
        assertEquals(20, page(reader).getScrollX());
        // back from the first page of The Storm to the last page of The Lamp
        ((NewBookWebView) reader.findViewById(R.id.webview)).setTotalPage(3);
        // With The Lamp given 3 pages, going back lands on its page 3, at 2 * width + 20.
        drag(reader, 20, 300, 10);
        assertEquals("The Lamp", ((TextView) reader.findViewById(R.id.chapterInfo)).getText().toString());
        assertEquals("3/3页", pageInfo.getText().toString());
        assertEquals(2 * width + 20, page(reader).getScrollX());
    }

    @Test
    public void aRefusedDoodleUploadClosesItsDialogWithAMessage() throws Exception {
        // The real upload handler is found by reflection so that the finally block can put it back
        // for later tests.
        final Method upload = Class.forName("com.tormevex.backend.MediaRoutes").getDeclaredMethod("upload", Backend.Req.class);
        upload.setAccessible(true);
        // While this route fails, the doodle share's upload gets an error, which must close the
        // progress dialog and show a toast.
        Backend.route("filesystem.example", "/filesystem/file.s", null, req -> Backend.fail("空间不足"));
        try {
            NewBookBrowserActivity reader = openReader(detail(1001L));
            reader.findViewById(R.id.tuya).performClick();
            shadowOf(android.os.Looper.getMainLooper()).idle();
            // the share button of the floating menu
            ((ViewGroup) reader.findViewById(R.id.layout)).getChildAt(4).performClick();
            waitFor(() -> "上传图片失败".equals(ShadowToast.getTextOfLatestToast()));
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        } finally {
            Backend.route("filesystem.example", "/filesystem/file.s", null, req -> upload.invoke(null, req));
        }
    }

    private static Book book(String json) {
        // Parses a Book from JSON with unquoted keys through the app's Gson.
        return EToolMan.getMananger().getGson().fromJson(json, Book.class);
    }

    /**
     * A WaitListener that ignores both outcomes, for the opening calls that need one.
     */
    private static final BookBrowserActivity.WaitListener NONE = new BookBrowserActivity.WaitListener() {
        @Override
        public void success() {
        }

        @Override
        public void fail() {
        }
    };

    @Test
    public void oldReaderOpensAloneKeepsTheBookShowsThePhraseAndStartsOtherChaptersAtTheTop() throws Exception {
        Book book = book("{id:1099,title:'Look Up',chapters:[{chapter:10991,name:'One'},{chapter:10992,name:'Two'}]}");
        for (BookChapter c : book.getChapters()) {
            // Both chapters are cached with text holding the phrase, so the old reader has their
            // content without a download.
            c.setContent("Let me look up the word in chapter " + c.getName() + ".");
            BookDataMan.getBookDataMan().putCacheChapterContent(1099L, c.getChapter(), c);
        }
        BookDataMan.getBookDataMan().putCacheBook(book);
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        BookBrowserActivity.openByBookId(1099L, home, null, NONE);
        Intent in = shadowOf(home).getNextStartedActivity();
        assertEquals(BookBrowserActivity.class.getName(), in.getComponent().getClassName());
        // With every chapter cached, one BookBrowserActivity is started directly, and no second
        // intent follows.
        assertNull(shadowOf(home).getNextStartedActivity());
        ActivityController<BookBrowserActivity> one = Robolectric.buildActivity(BookBrowserActivity.class, in).setup();
        // read for the first time: the book is kept with its (empty) position
        assertEquals("Look Up", BookDataMan.getBookDataMan().getBookInfo("1099").getBook().getTitle());

        Object api = shadowOf((BookWebView) one.get().findViewById(R.id.webview)).getJavascriptInterface("readBrowserApi");
        Method showTranslate = api.getClass().getDeclaredMethod("showTranslate", String.class, String.class, String.class, String.class);
        showTranslate.setAccessible(true);
        // Tapping look inside a sentence that holds look up makes the phrase switch appear;
        // clicking it shows the phrase in the word view.
        showTranslate.invoke(api, "look", "Let me look up the word in chapter One.", "0.5", "0.3");
        final View phraseSwitch = one.get().findViewById(R.id.phraseSwitchBtn);
        waitFor(() -> phraseSwitch.getVisibility() == View.VISIBLE);
        phraseSwitch.performClick();
        assertEquals("look up", ((TextView) one.get().findViewById(R.id.word)).getText().toString());
        one.destroy();

        // the second page of chapter One is kept, and chapter Two is opened from the catalogue
        BookDataMan.getBookDataMan().markBookPosition("1099", 0, 320, 2);
        waitFor(() -> BookDataMan.getBookDataMan().getBookInfo("1099").getPage() == 2);
        // Chapter Two, opened from the catalogue, must start at the top with scrollX 0, even with
        // 3 pages and a position saved for chapter One.
        BookBrowserActivity.openByBookChapterId(book, book.getChapters().get(1), home, NONE);
        ActivityController<BookBrowserActivity> two = Robolectric.buildActivity(BookBrowserActivity.class,
                shadowOf(home).getNextStartedActivity()).setup();
        BookWebView page = (BookWebView) two.get().findViewById(R.id.webview);
        page.setTotalPage(3);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, page.getScrollX());
        two.destroy();
    }

    @Test
    public void aDownloadCountsItsOwnChaptersAndAMissingOrEmptyOneLeavesTheBookToRetry() throws Exception {
        // a chapter without text, and a long one that comes back after it
        for (String text : new String[]{"", String.join("", Collections.nCopies(50000, "Night falls. "))}) {
            Map<String, Object> chapter = new HashMap<>();
            // The empty text goes to chapter 10919 and the long one, 50000 copies of a
            // 13-character sentence or 650000 characters, to 10918; each text fills all three
            // content fields.
            chapter.put("chapter", text.isEmpty() ? "10919" : "10918");
            chapter.put("content", text);
            chapter.put("chContent", text);
            chapter.put("biContent", text);
            Backend.store().add("bookChapters", chapter);
        }
        // a chapter the server fails on (it has no Chinese text to encrypt)
        Map<String, Object> broken = new HashMap<>();
        broken.put("chapter", "10917");
        broken.put("content", "Night falls.");
        Backend.store().add("bookChapters", broken);
        // Each book covers one case: 1091 lists an id the store lacks, 1092 an empty chapter among
        // good ones, 1093 only good chapters, and 1095 a chapter the server fails on.
        Book unknownChapter = book("{id:1091,chapters:[{chapter:99999},{chapter:10011}]}");
        Book emptyChapter = book("{id:1092,chapters:[{chapter:10919},{chapter:10012},{chapter:10013},{chapter:10918}]}");
        Book whole = book("{id:1093,chapters:[{chapter:10031}]}");
        Book failedChapter = book("{id:1095,chapters:[{chapter:10917},{chapter:10032}]}");
        for (Book b : new Book[]{unknownChapter, emptyChapter, whole, failedChapter}) {
            BookDataMan.getBookDataMan().putCacheBook(b);
        }
        // a book read up to its second page
        BookDataMan.getBookDataMan().markBookPosition("1093", 0, 320, 1);
        waitFor(() -> BookDataMan.getBookDataMan().getBookInfo("1093") != null);
        final BookDownloadDataMan downloads = BookDownloadDataMan.getBookDataMan();
        // a catalogue row that downloads a chapter the server does not know
        downloads.cacheBookChapter(unknownChapter.getChapters().get(0), 1091L);
        downloads.cacheAllBook(unknownChapter);
        downloads.cacheAllBook(emptyChapter);
        downloads.cacheAllBook(whole);
        downloads.cacheAllBook(failedChapter);
        // a book the server does not know
        downloads.cacheAllBook(book("{id:1094,chapters:[{chapter:10032}]}"));

        final BookDataMan data = BookDataMan.getBookDataMan();
        // The wait ends once the good chapters of every book are cached and 1093 counts as
        // downloaded, while the books with a missing, empty or failed chapter, and the unknown
        // 1094, still need downloading.
        waitFor(() -> downloads.isDownloadedBook("1093") && downloads.isNeedDownloaded("1094")
                && data.isExistBookChapterCache(1091L, 10011L) && downloads.isNeedDownloaded("1091")
                && data.isExistBookChapterCache(1092L, 10012L) && data.isExistBookChapterCache(1092L, 10013L)
                && data.isExistBookChapterCache(1092L, 10918L) && downloads.isNeedDownloaded("1092")
                && data.isExistBookChapterCache(1095L, 10032L) && downloads.isNeedDownloaded("1095"));
        // Downloading 1093 keeps the reading position saved before it, an offset of 320.
        assertEquals(320, data.getBookInfo("1093").getOffset(), 0);
    }
}
