/*
 * Shows one book chapter at a time in a web view, pages through it with horizontal flings, and
 * looks up words the reader taps in the page. The static openers choose a chapter, take its
 * content from the chapter cache or fetch it by chapter URL, and start this activity with the book
 * and chapter as Serializable extras. onCreate reads those extras, and initData loads the chapter
 * into one of three web views while preloading the chapters on either side. onFling moves page by
 * page, calls changePage to rotate the views at a chapter edge, and saves the position through
 * BookDataMan. Taps arrive from page JavaScript through ReadBrowserApi and are posted on EventBus;
 * the main-thread handler queries the word over the network and places a translation bar near it.
 */
package com.tormevex.etool.book;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormevex.etool.R;
import com.tormevex.etool.book.data.Book;
import com.tormevex.etool.book.data.BookChapter;
import com.tormevex.etool.book.data.BookChapterData;
import com.tormevex.etool.book.data.BookData;
import com.tormevex.etool.book.data.BookDataMan;
import com.tormevex.etool.book.data.BookInfo;
import com.tormevex.etool.book.data.SystemDataMan;
import com.tormevex.etool.common.dta.HttpModuleHandleListener;
import com.tormevex.etool.etata.TataDataMan;
import com.tormevex.etool.listen.SpeakDataMan;
import com.tormevex.etool.listen.WordQuery;
import com.tormevex.etool.util.AndroidUtils;
import com.tormevex.etool.util.ToastUtils;
import com.tormevex.etool.wordbook.AudioMgr;
import com.tormevex.etool.wordbook.WordBook;
import com.tormevex.etool.wordbook.WordBookSQLDataMan;

import de.greenrobot.event.EventBus;

import java.util.Map;

public class BookBrowserActivity extends EToolNoCloseActivity implements GestureDetector.OnGestureListener {

    /**
     * The web view currently on screen. changePage points it at whichever of the three views
     * became current; JavaScript calls, refreshPageInfo and putBrowserData act on it.
     */
    BookWebView mWebView;
    private Book book;
    private BookChapter chapter;
    private BookKernel bookKernel;
    private AnimationDrawable readAnimation;
    ReadBrowserApi readBrowserApi;
    private WordQuery queryingWord;
    private ImageView readBtn;
    private TextView wordText;
    private TextView wordMeanText;
    private TextView wordSpellText;
    private String speakRUrl;
    private ImageView favorBtn;
    private TextView waitLabel;
    private ImageView queryIcon;
    private View wordTranslateBar;
    private View titleContainer;
    /**
     * Tap position as fractions of screen width and height, kept as strings from the WordQuery.
     * refreshDialogPosition parses them with Float.parseFloat, so they must be numeric; "0" is the
     * value before any query.
     */
    private String x = "0";
    private String y = "0";
    /**
     * startTime marks the start of the current foreground stretch; adjustHoverTime adds each
     * stretch to hoverTime.
     */
    long startTime = 0L;
    long finishLoadInterval = 0L;
    long activeTime = 0L;
    long hoverTime = 0L;
    /**
     * Time of the latest headBarDisAppear call; the delayed hide check compares against it so that
     * only the newest call can hide the title bar.
     */
    private Long lastTouchTime = 0l;
    private View bgPanel;
    private View closeBtn;
    private View bgCatchPanel;
    private View loadPanel;
    private TextView bannerTitle;
    private View pageBtn;
    private TextView pageInfo;
    private TextView chapterInfo;
    private TextView phraseSwitchBtn;
    private ImageView queryUpIcon;
    private WordQuery mWordQuery;
    private boolean isToucheMove = false;
    /**
     * Set whenever a fling moves more than verticalMinDistance on either axis. Word taps arriving
     * within 400 ms (event handler) or 600 ms (isCanCatchWord) afterwards are treated as part of
     * the swipe.
     */
    private long lastPageFlingTime = 0l;
    /**
     * Minimum displacement in pixels, on either axis, for a fling to count as a page turn or to
     * stamp lastPageFlingTime.
     */
    private int verticalMinDistance = 20;
    /**
     * With zero, any fling with non-zero horizontal speed passes the velocity check.
     */
    private int minVelocity = 0;
    /**
     * Counts chapter changes made by changePage in either direction.
     */
    private int flingPageNum = 0;
    /**
     * True means the next phrase-switch press shows the phrase result; query resets it to true for
     * each new lookup.
     */
    private boolean isWordPhraseSwitch = true;
    private TextView enType;
    private TextView cnType;
    private TextView biType;
    private int languageType = 0; // 0:英文 1:中文 2:双语
    private GestureDetector gd;
    private LinearLayout mEpubLinearLayout;
    private ImageView yejianmoshiicon;
    private TextView moshiText;
    /**
     * Three views rotated by changePage: the current one is visible, the other two stay GONE and
     * hold the previous and next chapters when those exist.
     */
    private BookWebView mCurEpubWebView = null;
    private BookWebView mPreEpubWebview = null;
    private BookWebView mNextEpubWebview = null;
    private int scrollWidth = 0;
    /**
     * Page count of the current chapter view, refreshed at the start of every fling.
     */
    private int mTotalPage = 0;
    /**
     * Chapter number. After the increment in initData it is 1-based: chapter lookups use
     * curHtmlPage - 1 and the position is saved as curHtmlPage - 1.
     */
    private int curHtmlPage = 0;
    /**
     * Number of parts reported by BookKernel; onFling and the preload checks use it as the highest
     * value curHtmlPage may reach.
     */
    private int htmlSize = 0;

    /**
     * Direction codes for changePage.
     */
    private final static int NEXT_PAGE = 0;
    private final static int PRE_PAGE = 1;


    /**
     * Opens the book at its last read chapter. The chapter index comes from the saved BookInfo
     * lastPos; if that index is out of range the exception is swallowed and the first chapter
     * stays selected. Example: lastPos 3 in a book of two chapters makes get(3) throw, so chapter
     * 0 opens.
     */
    public static void open(Book book, Activity activity, final WaitListener listener) {
        if (book == null) {
            listener.fail();
        } else {
            BookInfo bi = BookDataMan.getBookDataMan().getBookInfo(book.getId() + "");
            BookChapter bc = book.getChapters().get(0);
            if (bi != null) {
                int lastPos = bi.getLastPos();
                try {
                    bc = book.getChapters().get(lastPos);
                } catch (Exception e) {

                }
            }
            openByBookChapterId(book, bc, activity, listener);
        }
    }

    /**
     * Opens a book by id, using the cached Book when there is one. Otherwise it pulls the book,
     * caches it, and calls open. A null id does nothing and calls neither listener method. A pull
     * that returns no data reports success without opening anything.
     */
    public static void openByBookId(Long id, final Activity activity, final View view, final WaitListener listener) {
        if (id != null) {
            Book book = BookDataMan.getBookDataMan().getCacheBook(id);
            if (book == null) {
                BookDataMan.getBookDataMan().pullBookByBookId(id, new HttpModuleHandleListener() {

                    @Override
                    public void onFail(Object input, String msg) {
                        ToastUtils.show("加载错误");
                        listener.fail();
                    }

                    @Override
                    public void onComplete(Object input, Object datas) {
                        BookData bk = (BookData) datas;
                        if (bk == null || bk.getDatas() == null) {
                            listener.success();
                            return;
                        }
                        BookDataMan.getBookDataMan().putCacheBook(bk.getDatas());
                        open(bk.getDatas(), activity, listener);
                    }

                });
            } else {
                open(book, activity, listener);
                listener.success();
            }
        }

    }

    /**
     * Starts a new BookBrowserActivity with the book and chapter as extras, which onCreate reads
     * back with getSerializableExtra, so both must be Serializable. The chapter carries its loaded
     * content. The custom transition is set right after the start so it applies to this launch.
     */
    public static void openBookChapterActivity(Book book, BookChapter data, Activity activity) {
        Intent intent = new Intent(activity, BookBrowserActivity.class);
        intent.putExtra("book", book);
        intent.putExtra("chapter", data);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivityForResult(intent, 0);

        activity.overridePendingTransition(R.anim.listen_activity_open_in_anim, R.anim.listen_activity_open_out_anim);
    }

    /**
     * Makes sure the chapter has content before opening it. A cache hit opens at once and calls
     * neither listener method. Otherwise it fetches by the chapter URL, stores the result on the
     * chapter with initContent, caches it under the book id, and opens the chapter. After a fetch,
     * success is reported even when the content came back empty and only an error toast was shown.
     */
    public static void openByBookChapterId(final Book book, final BookChapter chapter, final Activity activity, final WaitListener listener) {
        if (book == null && chapter == null) {
            listener.fail();
            return;
        }

        String content = BookDataMan.getBookDataMan().getCacheChapterContent(book.getId(), chapter);
        if (!TextUtils.isEmpty(content)) {
            chapter.setContent(content);
            openBookChapterActivity(book, chapter, activity);
        } else {
            BookDataMan.getBookDataMan().pullBookChapterByUrl(chapter.getChapter(), new HttpModuleHandleListener() {

                @Override
                public void onFail(Object input, String msg) {
                    ToastUtils.show("加载错误");
                    listener.fail();
                }

                @Override
                public void onComplete(Object input, Object datas) {
                    BookChapterData bk = (BookChapterData) datas;
                    if (bk == null || bk.getDatas() == null) {
                        listener.success();
                        return;
                    }

                    if (!TextUtils.isEmpty(bk.getDatas().getContent())) {
                        chapter.initContent(bk.getDatas());
                        BookDataMan.getBookDataMan().putCacheChapterContent(book.getId(), chapter.getChapter(), chapter);
                        openBookChapterActivity(book, chapter, activity);
                    } else {
                        ToastUtils.show("读取错误");
                    }
                    listener.success();
                }

            });
        }
    }

    /**
     * Same flow as openByBookChapterId, but the calling activity is finished after the new one
     * starts, so a chapter or language change replaces this screen instead of stacking a new one.
     * The listener may be null. On a cache hit it is told fail(); after a fetch it is told
     * success(), whether or not anything opened.
     */
    public static void openByBookChapterIdWithClose(final Book book, final BookChapter chapter, final Activity activity, final WaitListener listener) {
        if (book == null && chapter == null) {
            return;
        }
        String content = BookDataMan.getBookDataMan().getCacheChapterContent(book.getId(), chapter);
        if (!TextUtils.isEmpty(content)) {
            chapter.setContent(content);
            openBookChapterActivity(book, chapter, activity);
            activity.finish();
            if(listener!=null) {
                listener.fail();
            }
        } else {
            BookDataMan.getBookDataMan().pullBookChapterByUrl(chapter.getChapter(), new HttpModuleHandleListener() {

                @Override
                public void onFail(Object input, String msg) {
                    ToastUtils.show("读取错误");
                    if(listener!=null) {
                        listener.fail();
                    }
                }

                @Override
                public void onComplete(Object input, Object datas) {
                    BookChapterData bk = (BookChapterData) datas;
                    if (bk == null || bk.getDatas() == null) {
                        if(listener!=null) {
                            listener.success();
                        }
                        return;
                    }

                    if (!TextUtils.isEmpty(bk.getDatas().getContent())) {
                        chapter.initContent(bk.getDatas());
                        BookDataMan.getBookDataMan().putCacheChapterContent(book.getId(), chapter.getChapter(), chapter);
                        openBookChapterActivity(book, chapter, activity);
                        activity.finish();
                    } else {
                        ToastUtils.show("读取错误");
                    }
                    if(listener!=null) {
                        listener.success();
                    }
                }

            });
        }
    }

    /**
     * Views and click listeners are wired first; the book, chapter and saved language must be read
     * from the intent before initData and initToolbar, which both depend on them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fed from dispatchTouchEvent so that onFling sees every gesture, including moves that the
        // web view touch listener consumes.
        gd = new GestureDetector(this);
        // Start of the first foreground stretch for hoverTime; onResume sets it again.
        startTime = System.currentTimeMillis();

        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.bookbrowser);

        waitLabel = (TextView) this.findViewById(R.id.waitLabel);
        wordTranslateBar = this.findViewById(R.id.wordCatchBar);
        wordText = (TextView) this.findViewById(R.id.word);
        wordMeanText = (TextView) this.findViewById(R.id.wordMeans);
        wordSpellText = (TextView) this.findViewById(R.id.wordSpell);
        readBtn = (ImageView) this.findViewById(R.id.readBtn);
        bgCatchPanel = this.findViewById(R.id.catchtips_Panel);
        loadPanel = this.findViewById(R.id.loadPanel);
        favorBtn = (ImageView) this.findViewById(R.id.favorWordBtn);
        titleContainer = findViewById(R.id.titleContainer);
        bottomContainer = findViewById(R.id.bottomContainer);
        bannerTitle = (TextView) findViewById(R.id.bannerTitle);
        pageBtn = findViewById(R.id.pageBtn);
        phraseSwitchBtn = (TextView) findViewById(R.id.phraseSwitchBtn);
        queryIcon = (ImageView) findViewById(R.id.queryUpIcon);
        yejianmoshi = findViewById(R.id.yejianmoshi);
        yejianmoshiicon = (ImageView) findViewById(R.id.yejianmoshiicon);
        moshiText = (TextView) findViewById(R.id.moshiText);
        enType = (TextView) findViewById(R.id.enType);
        cnType = (TextView) findViewById(R.id.cnType);
        biType = (TextView) findViewById(R.id.biType);
        // Each language button saves the choice for this book and reopens the chapter.
        // reloadCurrentChapter starts a fresh activity, which reads the saved language in its
        // onCreate, and finishes this one.
        enType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                languageType = 0;
                BookDataMan.getBookDataMan().saveLanguageType(book.getId(), languageType);
                reloadCurrentChapter();
            }
        });
        cnType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                languageType = 1;
                BookDataMan.getBookDataMan().saveLanguageType(book.getId(), languageType);
                reloadCurrentChapter();
            }
        });
        biType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                languageType = 2;
                BookDataMan.getBookDataMan().saveLanguageType(book.getId(), languageType);
                reloadCurrentChapter();
            }
        });

        // Extras written by openBookChapterActivity; book.getId() is called right away, so a
        // missing book extra ends onCreate with an exception.
        book = (Book) getIntent().getSerializableExtra("book");
        chapter = (BookChapter) getIntent().getSerializableExtra("chapter");
        languageType = BookDataMan.getBookDataMan().getLanguageType(book.getId());
        // Chapter position from the book; initData increments it once to make it the 1-based
        // chapter number.
        curHtmlPage = book.pos(chapter);

        bgPanel = this.findViewById(R.id.bgPanel);
        closeBtn = this.findViewById(R.id.closeBtn);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Tapping the dim background closes the translation overlay and asks the page script to
        // clear its highlight; returning true keeps the touch from reaching views below.
        bgPanel.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("NewApi")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                bgPanel.setVisibility(View.GONE);
                wordTranslateBar.setVisibility(View.GONE);
                queryUpIcon.setVisibility(View.GONE);

                mWebView.loadUrl("javascript:window.catchWord.hideResult(); void 0");
                return true;
            }
        });
        readBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                playVoice(speakRUrl);
            }
        });
        wordSpellText = (TextView) this.findViewById(R.id.wordSpell);
        wordSpellText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                playVoice(speakRUrl);
            }
        });
        // The page button only closes the page settings panel when it is open; it does nothing
        // while the panel is hidden.
        pageSettings = this.findViewById(R.id.pageSettings);
        pageBtn = this.findViewById(R.id.pageBtn);
        pageBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (pageSettings.getVisibility() == View.VISIBLE) {
                    pageSettings.setVisibility(View.GONE);
                    return;
                }
            }
        });
        queryUpIcon = (ImageView) this.findViewById(R.id.queryUpIcon);
        readBrowserApi = new ReadBrowserApi();
        // Subscribes the onEventMainThread handlers; onDestroy unregisters to match.
        EventBus.getDefault().register(this);
        wordMeanText = (TextView) this.findViewById(R.id.wordMeans);
        enableCookies();
        AndroidUtils.isNetworkConnected(this);
        // Tapping the word-catch panel closes the bar and its arrow icon and clears the highlight
        // in the page.
        bgCatchPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bgCatchPanel.setVisibility(View.GONE);
                queryIcon.setVisibility(View.GONE);
                wordTranslateBar.setVisibility(View.GONE);
                mWebView.loadUrl("javascript:window.catchWord.hideResult(); void 0");
            }

        });
        refreshDrawerData();

        initData();
        initToolbar();
    }

    @SuppressWarnings("deprecation")
    @SuppressLint({"NewApi"})
    private void initWebView(final BookWebView webView) {
        webView.setBackgroundColor(0);
        webView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent ev) {
                boolean handled = false;
                switch (ev.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        touchY = ev.getY();
                        pageSettings.setVisibility(View.GONE);
                        wordTranslateBar.setVisibility(View.GONE);
                        bgPanel.setVisibility(View.GONE);
                        queryUpIcon.setVisibility(View.GONE);
                        break;
                    case MotionEvent.ACTION_UP:
                        touchY = ev.getY();
                        pageSettings.setVisibility(View.GONE);
                        wordTranslateBar.setVisibility(View.GONE);
                        bgPanel.setVisibility(View.GONE);
                        queryUpIcon.setVisibility(View.GONE);
                        isToucheMove = false;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        pageSettings.setVisibility(View.GONE);
                        wordTranslateBar.setVisibility(View.GONE);
                        bgPanel.setVisibility(View.GONE);
                        queryUpIcon.setVisibility(View.GONE);
                        isToucheMove = true;
                        handled = true;
                        break;
                }
                return handled;
            }
        });
        // All three views share one ReadBrowserApi instance, exposed to page scripts as
        // window.readBrowserApi.
        webView.addJavascriptInterface(readBrowserApi, "readBrowserApi");
    }

    /**
     * Reopens the current chapter through openByBookChapterIdWithClose, so this activity is
     * replaced by a new one; both listener callbacks are no-ops.
     */
    private void reloadCurrentChapter() {
        openByBookChapterIdWithClose(book, chapter, this, new WaitListener() {
            @Override
            public void success() {

            }
            @Override
            public void fail() {

            }
        });
    }

    /**
     * Sets up the book kernel and the three web views, loads the current chapter, preloads its
     * neighbours, then refreshes the page labels and starts the title auto-hide.
     */
    private void initData() {
        bannerTitle.setText(book.getTitle());
        bookKernel = new BookKernel(book, chapter);
        htmlSize = bookKernel.getPartSize();
        pageInfo = (TextView) this.findViewById(R.id.pageInfo);
        chapterInfo = (TextView) this.findViewById(R.id.chapterInfo);
        bookKernel.getHtmlUrlByIndex(curHtmlPage);
        mCurEpubWebView = (BookWebView) this.findViewById(R.id.webview);
        mCurEpubWebView.setAct(this);
        mWebView = mCurEpubWebView;
        // One-shot: the listener clears itself on first success, so later reloads of this view do
        // not jump back to the saved offset.
        mCurEpubWebView.setSuccessListener(new BookWebView.SuccessListener() {
            @Override
            public void success() {
                mCurEpubWebView.setSuccessListener(null);
                BookInfo bi = BookDataMan.getBookDataMan().getBookInfo(book.getId() + "");
                // Only the position saved for this chapter (lastPos is curHtmlPage - 1) applies.
                if (bi != null && bi.getLastPos() == curHtmlPage - 1) {
                    mCurX = bi.getOffset();
                    // Pages are a screen width apart, and the +20 px matches the scroll used in
                    // onFling. Example: a saved offset of 2160 on a 1080 px screen scrolls to 2180
                    // and restores page 3.
                    mCurEpubWebView.smoothScrollTo((int) mCurX + 20, 0);
                    curPage = bi.getPage();

                }
                toCatchwordTips();
            }
        });
        mPreEpubWebview = (BookWebView) this.findViewById(R.id.webviewprev);
        mPreEpubWebview.setVisibility(View.GONE);
        mPreEpubWebview.setAct(this);
        // From here curHtmlPage is the 1-based chapter number used by every chapter lookup.
        curHtmlPage++;
        mNextEpubWebview = (BookWebView) this.findViewById(R.id.webviewnext);
        mNextEpubWebview.setAct(this);
        mNextEpubWebview.setVisibility(View.GONE);

        initWebView(mPreEpubWebview);
        initWebView(mCurEpubWebView);
        initWebView(mNextEpubWebview);

        mCurEpubWebView.loadBookData(getCurrentChapterContent(chapter));

        // Preloads the following chapter into the hidden next view only if it exists. Example:
        // curHtmlPage 1 and htmlSize 5 load chapter 2.
        if (curHtmlPage + 1 <= htmlSize) {
            preLoadNextHtml(mNextEpubWebview, curHtmlPage + 1);
        }
        // A previous chapter exists only from chapter 2 onward; preLoadNextHtml(view, 1) would
        // load the first chapter.
        if (curHtmlPage - 1 > 0) {
            preLoadNextHtml(mPreEpubWebview, curHtmlPage - 1);
        }

        refreshPageInfo();
        headBarDisAppear();
    }

    /**
     * Horizontal scroll offset in pixels and the 1-based page within the current chapter, kept as
     * doubles and cast to int where used.
     */
    double mCurX = 0;
    double curPage = 1;

    /**
     * Writes "page/total" to pageInfo; for example curPage 2.0 with 7 pages shows "2/7".
     * chapterInfo ends up showing the chapter name. The bottom bar is hidden on every refresh.
     */
    void refreshPageInfo() {
        String text = (int) curPage + "/" + mWebView.getTotalPage();
        text = (int) curPage + "/" + mWebView.getTotalPage();
        pageInfo.setText(text);
        text = "第" + curHtmlPage + "/" + htmlSize + "章";
        if (curHtmlPage == 0) {
            text = "第1" + "/" + mWebView.getTotalPage() + "页";
        }
        text = chapter.getName();
        chapterInfo.setText(text);
        bottomContainer.setVisibility(View.GONE);
    }

    /**
     * Passes every touch to the gesture detector before normal dispatch, so flings are detected
     * even when a child view consumes the events.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        gd.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    /**
     * Tells page turns from toolbar gestures. s and k are vertical and horizontal travel; k is
     * forced to 1 when zero so the slope s / k can be computed. A mostly vertical swipe (slope
     * above 2) of more than 50 px shows the toolbar instead of turning. Example: s = 120, k = 30
     * gives a slope of 4, so the toolbar appears. While the page settings panel is open, flings
     * are swallowed and do nothing.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        mTotalPage = mCurEpubWebView.getTotalPage();
        double s = e2.getY() - e1.getY();
        double k = e2.getX() - e1.getX();
        if (k == 0) {
            k = 1;
        }
        if (pageSettings.getVisibility() == View.VISIBLE) {

        } else {
            if (Math.abs(s) > verticalMinDistance || Math.abs(k) > verticalMinDistance) {
                lastPageFlingTime = System.currentTimeMillis();
            }
            double j = s / k;
            if (Math.abs(j) > 2) {
                if (s > 50) {
                    showToolbar();
                    return true;
                } else if (s < -50) {
                    showToolbar();
                    lastPageFlingTime = System.currentTimeMillis();
                    return true;
                }
            }
            // Leftward swipe: next page. Past the last page of a chapter, if another chapter
            // follows, curPage resets to 1 and changePage runs first, so the scroll below targets
            // the new current view. Example: page 3 of 3 in chapter 2 of 5 becomes page 1 of
            // chapter 3 with mCurX 0.
            if (e1.getX() - e2.getX() > verticalMinDistance && Math.abs(velocityX) > minVelocity) {// 向左
                // Stops at the last page of the last chapter.
                if (curPage >= mTotalPage && curHtmlPage == htmlSize) {
                    return true;
                }
                curPage++;
                if (curPage > mTotalPage && curHtmlPage < htmlSize) {
                    curPage = 1;
                    changePage(NEXT_PAGE);
                }
                mCurX = (curPage - 1) * UIHelper.getScreenWidth(this);
                mCurEpubWebView.smoothScrollTo((int) mCurX + 20, 0);
                // Saves the 0-based chapter index (curHtmlPage - 1), which is the lastPos that
                // open() uses to pick the chapter.
                BookDataMan.getBookDataMan().markBookPosition(book.getId() + "", curHtmlPage - 1, mCurX,
                        (int) curPage);
            } else if (e2.getX() - e1.getX() > verticalMinDistance && Math.abs(velocityX) > minVelocity) {// 向右
                // Stops at the first page of the first chapter.
                if (curPage <= 1 && curHtmlPage <= 1) {
                    return true;
                }
                curPage--;
                if (curPage <= 0 && curHtmlPage <= htmlSize) {
                    changePage(PRE_PAGE);
                    curPage = mCurEpubWebView.getTotalPage();
                }
                mCurX = (curPage - 1) * UIHelper.getScreenWidth(this);
                mCurEpubWebView.smoothScrollTo((int) mCurX + 20, 0);
                BookDataMan.getBookDataMan().markBookPosition(book.getId() + "", curHtmlPage - 1, mCurX,
                        (int) curPage);
            }

            refreshPageInfo();
        }
        return true;
    }

    // Rotates the three web views (previous, current, next) and preloads the chapter beyond the new current one.
    private void changePage(int num) {
        // Example of NEXT_PAGE: views A (prev), B (current), C (next) become B (prev), C
        // (current), A (next), and A is refilled with chapter curHtmlPage + 1 when it exists.
        // PRE_PAGE mirrors this. The refill can finish later if the chapter must be fetched.
        BookWebView tmpCurWebView = mCurEpubWebView;
        BookWebView tmpNextWebView = mNextEpubWebview;
        BookWebView tmpPreWebView = mPreEpubWebview;
        if (num == NEXT_PAGE) {
            mCurEpubWebView = tmpNextWebView;
            mPreEpubWebview = tmpCurWebView;
            mNextEpubWebview = tmpPreWebView;
            tmpNextWebView.setVisibility(View.VISIBLE);
            mWebView = tmpNextWebView;
            tmpCurWebView.setVisibility(View.GONE);
            tmpPreWebView.setVisibility(View.GONE);
            curHtmlPage++;
            if (curHtmlPage + 1 <= htmlSize) {
                preLoadNextHtml(mNextEpubWebview, curHtmlPage + 1);
            }
            flingPageNum++;
        } else if (num == PRE_PAGE) {
            mCurEpubWebView = tmpPreWebView;
            mPreEpubWebview = tmpNextWebView;
            mNextEpubWebview = tmpCurWebView;
            tmpPreWebView.setVisibility(View.VISIBLE);
            mWebView = tmpPreWebView;
            tmpCurWebView.setVisibility(View.GONE);
            tmpNextWebView.setVisibility(View.GONE);
            curHtmlPage--;
            int preHtmlPage = curHtmlPage - 1;
            if (preHtmlPage >= 1) {
                preLoadNextHtml(mPreEpubWebview, preHtmlPage);
            }
            flingPageNum++;
        }
        // Keeps chapter in step with curHtmlPage, because the page labels, the language reload and
        // the content lookups all read it.
        chapter = book.getChapters().get(curHtmlPage-1);
        refreshPageInfo();
        selectBookItem(chapter);
    }

    /**
     * page is a 1-based chapter number; numbers beyond the chapter list are ignored.
     */
    private void preLoadNextHtml(BookWebView epubView, int page) {
        if (page <= book.getChapters().size()) {
            BookChapter chapter = book.getChapters().get(page-1);
            openBynNextBookChapterId(book, chapter, epubView);
        }
    }
    /**
     * Loads a chapter into the given web view without starting an activity. A cache miss fetches
     * by chapter URL, stores the content on the chapter, caches it, then loads it in the chosen
     * language. A failed fetch only shows an error toast and leaves the view as it was.
     */
    public void openBynNextBookChapterId(final Book book, final BookChapter chapter, final BookWebView epubView) {
        if (book == null && chapter == null) {
            return;
        }
        String content = BookDataMan.getBookDataMan().getCacheChapterContent(book.getId(), chapter);
        if (!TextUtils.isEmpty(content)) {
            epubView.loadBookData(getCurrentChapterContent(chapter));
        } else {
            BookDataMan.getBookDataMan().pullBookChapterByUrl(chapter.getChapter(), new HttpModuleHandleListener() {

                @Override
                public void onFail(Object input, String msg) {
                    ToastUtils.show("加载错误");
                }

                @Override
                public void onComplete(Object input, Object datas) {
                    BookChapterData bk = (BookChapterData) datas;
                    if (bk == null || bk.getDatas() == null) {
                        return;
                    }

                    if (!TextUtils.isEmpty(bk.getDatas().getContent())) {
                        chapter.initContent(bk.getDatas());
                        BookDataMan.getBookDataMan().putCacheChapterContent(book.getId(), chapter.getChapter(), chapter);
                        epubView.loadBookData(getCurrentChapterContent(chapter));
                    } else {
                        ToastUtils.show("读取错误");
                    }
                }

            });
        }
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    /**
     * Opens another chapter in place of this activity. The spinner is attached only when a view is
     * supplied and is removed on either callback.
     */
    public void jumpToChapter(final Book book, final BookChapter chapter, View view) {
        final SpinningProgressView spinningProgressView = new SpinningProgressView(this);
        if (view != null) {
            spinningProgressView.addToRoot(view);
        }
        openByBookChapterIdWithClose(book, chapter, this, new WaitListener() {

            @Override
            public void success() {
                if (spinningProgressView != null) {
                    spinningProgressView.removeFromRoot();
                }
            }

            @Override
            public void fail() {
                if (spinningProgressView != null) {
                    spinningProgressView.removeFromRoot();
                }
            }

        });
    }

    public void selectBookItem(BookChapter data) {

    }

    public void refreshDrawerData() {
        selectBookItem(chapter);
    }

    /**
     * Shows the title bar and schedules a check 1600 ms later that hides it only if no newer call
     * came within 1500 ms. Example: calls at t = 0 and t = 1000; the first check at 1600 sees 600
     * ms and keeps the bar, the second at 2600 sees 1600 ms and hides it.
     */
    private void headBarDisAppear() {
        titleContainer.setVisibility(View.VISIBLE);
        lastTouchTime = System.currentTimeMillis();
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (System.currentTimeMillis() - lastTouchTime > 1500 && titleContainer.getVisibility() == View.VISIBLE) {
                    titleContainer.setVisibility(View.GONE);
                }
            }

        }, 1600);
    }

    public void toCatchwordTips() {
    }

    private float touchY;
    private View pageSettings;
    private View bottomContainer;
    private View yejianmoshi;

    /**
     * Plays the speakRUrl field; both callers pass that same field. Only URLs starting with "http"
     * play. The read button switches to the animated background until the player reports playover,
     * and showWordQuery restores the static one.
     */
    synchronized public void playVoice(String speakUrl) {
        if (TextUtils.isEmpty(speakRUrl)) {
            return;
        }
        if (speakRUrl.startsWith("http")) {
            readBtn.setBackgroundResource(R.drawable.readdrawable);
            readAnimation = (AnimationDrawable) readBtn.getBackground();
            readAnimation.start();
            AudioMgr.startPlayVoice(speakRUrl, new AudioMgr.SuccessListener() {

                @Override
                public void success() {
                }

                @Override
                public void playover() {
                    readAnimation.stop();
                }
            });
        }
    }

    /**
     * Unregisters from EventBus to match the registration in onCreate.
     */
    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onDestroy();
    }

    /**
     * Receives, on the main thread, the WordQuery posted by the JavaScript bridge. A tap within
     * 400 ms of a fling is taken as part of the swipe, so only the page highlight is cleared;
     * otherwise the word is looked up and the title and bottom bars are hidden.
     */
    public void onEventMainThread(WordQuery wordQuery) {
        long now = System.currentTimeMillis();
        if (now - lastPageFlingTime < 400) {
            mWebView.loadUrl("javascript:window.catchWord.hideResult(); void 0");
        } else {
            query(wordQuery);
            titleContainer.setVisibility(View.GONE);
            bottomContainer.setVisibility(View.GONE);
        }
    }

    @SuppressLint("JavascriptInterface")
    class ReadBrowserApi {

        public ReadBrowserApi() {
        }

        @JavascriptInterface
        public void showTranslate(String word, String sentence, String x, String y) {
            // Clears any previous audio URL, so the read button plays nothing until the new lookup
            // supplies one.
            speakRUrl = null;
            WordQuery wordQuery = new WordQuery();
            wordQuery.setWord(word);
            wordQuery.setX(x);
            wordQuery.setY(y);
            wordQuery.setSentence(sentence);
            EventBus.getDefault().post(wordQuery);
        }

        @JavascriptInterface
        public boolean isCanCatchWord() {
            long now = System.currentTimeMillis();
            if (now - lastPageFlingTime < 600) {
                return false;
            }
            return true;
        }

        @JavascriptInterface
        public void bodyClick() {
            EventBus.getDefault().post(new EventCommand("bodyclick", "bodyclick"));
        }

        @JavascriptInterface
        public void openSourceUrl() {
            EventBus.getDefault().post(new EventCommand("source", "source"));
        }

        @JavascriptInterface
        public void openLabels(String word, String type) {
            EventBus.getDefault().post(new EventCommand(type, word));
        }

        @JavascriptInterface
        public void hideTranslate() {
            EventBus.getDefault().post(View.GONE);
        }

    }

    /**
     * Command posted from the page: type selects the kind and name carries its value, such as the
     * word for openLabels. isBodyClick ignores case; the other checks need an exact match.
     */
    class EventCommand {

        public String type;
        public String name;

        public boolean isLevelLabel() {
            return "level".equals(type);
        }

        public boolean isCustomLabel() {
            return "custom".equals(type);
        }

        public boolean isTypeLabel() {
            return "type".equals(type);
        }

        public boolean isSource() {
            return "source".equals(type);
        }

        public boolean isBodyClick() {
            return "bodyclick".equalsIgnoreCase(type);
        }

        public boolean isTranslateLine() {
            return "translateline".equals(type);
        }

        public EventCommand(String type, String name) {
            this.type = type;
            this.name = name;
        }

    }

    public void onEventMainThread(EventCommand command) {
    }

    public void onEventMainThread(int visible) {
    }

    /**
     * Alternates the bar between the phrase and the word result. Because query resets the flag,
     * the first press after a lookup always shows the phrase.
     */
    public void toggleWordPhrase(WordQuery wordQuery, WordQuery phraseQuery) {
        if (isWordPhraseSwitch) {
            showPhraseQuery(phraseQuery);
        } else {
            showWordQuery(wordQuery);
        }
        isWordPhraseSwitch = !isWordPhraseSwitch;
    }

    /**
     * Fills the bar from a phrase result and shows it with the dim background, at the position
     * already set for the word. The audio URL is taken only when the phrase has a spelling;
     * without one, the spelling and read button are hidden.
     */
    public void showPhraseQuery(final WordQuery queryData) {
        if (queryData != null) {
            if (!TextUtils.isEmpty(queryData.getMean())) {
                wordMeanText.setText(queryData.getMean());
            }
            if (!TextUtils.isEmpty(queryData.getWord())) {
                wordText.setText(queryData.getWord());
                wordText.setMovementMethod(ScrollingMovementMethod.getInstance());
                wordText.setFocusable(true);
            }
            if (!TextUtils.isEmpty(queryData.getSpell())) {
                wordSpellText.setText(queryData.getSpell());
                speakRUrl = queryData.getSpeakResourceUrl();
            } else {
                wordSpellText.setVisibility(View.GONE);
                readBtn.setVisibility(View.GONE);
            }
            favorBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    toggleWordBarStatus(queryData.getWord(), queryData);
                }
            });
            favorBtn.setVisibility(View.VISIBLE);
            refreshWordBarStatus(queryData.getWord());
            wordTranslateBar.setVisibility(View.VISIBLE);
            bgPanel.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Shows a word result only when no lookup is pending or it matches the pending word, ignoring
     * case, so a late answer for an earlier tap is dropped. The bar is positioned before the catch
     * panel becomes visible.
     */
    public void showWordQuery(final WordQuery queryData) {
        if (queryData != null && (queryingWord == null || queryingWord.getWord() == null || queryingWord.getWord().equalsIgnoreCase(queryData.getWord()))) {
            mWordQuery = queryData;
            if (!TextUtils.isEmpty(queryData.getMean())) {
                wordMeanText.setText(queryData.getMean());
                String spell = queryData.getSpell();
                // Spelling plus meaning stays in wordText only when the result has no word;
                // otherwise the next block replaces it with the word.
                wordText.setText(spell + " " + queryData.getMean());
            }
            if (!TextUtils.isEmpty(queryData.getWord())) {
                wordText.setText(queryData.getWord());
            }
            if (!TextUtils.isEmpty(queryData.toSpellStr())) {
                wordSpellText.setText(queryData.toSpellStr());
                wordSpellText.setVisibility(View.VISIBLE);
                readBtn.setVisibility(View.VISIBLE);
            } else {
                wordSpellText.setVisibility(View.GONE);
                readBtn.setVisibility(View.GONE);
            }
            refreshDialogPosition();
            bgCatchPanel.setVisibility(View.VISIBLE);
            favorBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    toggleWordBarStatus(queryData.getWord(), queryData);
                }
            });
            speakRUrl = queryData.getSpeakResourceUrl();
            favorBtn.setVisibility(View.VISIBLE);
            refreshWordBarStatus(queryData.getWord());
            // Resets the read button from the animation drawable that playVoice may have left on
            // it.
            readBtn.setBackgroundResource(R.drawable.readbtn);
        }

    }

    /**
     * Starts a lookup for a tapped word. It records the word and its screen fractions for
     * positioning, shows the dim background with the waiting label, clears the previous meaning
     * and phrase switch, and resets the toggle state.
     */
    public void query(WordQuery queryWord) {
        queryingWord = queryWord;
        x = queryingWord.getX();
        y = queryingWord.getY();
        bgPanel.setVisibility(View.VISIBLE);
        waitLabel.setVisibility(View.GONE);
        waitLabel.setText("正在查询，请等待...");
        queryUpIcon.setVisibility(View.GONE);
        wordMeanText.setText("");
        phraseSwitchBtn.setOnClickListener(null);
        phraseSwitchBtn.setVisibility(View.GONE);
        isWordPhraseSwitch = true;
        waitLabel.setVisibility(View.VISIBLE);
        lookupFromNetwork(queryWord);
    }

    /**
     * Asks SpeakDataMan for the word in its sentence; the result is a Map with "wordResult" and
     * "phraseResult" entries. A word result gets the original sentence, is cached, and is shown;
     * without one the overlays close. A failure only changes the waiting label and leaves the
     * overlay open.
     */
    private void lookupFromNetwork(final WordQuery wordQuery) {
        SpeakDataMan.getSpeakDataMan().queryNewWord(wordQuery.getWord(), wordQuery.getSentence(), new HttpModuleHandleListener() {
            @Override
            public void onFail(Object input, String msg) {
                waitLabel.setText("查询失败,请重试!");
            }

            @Override
            public void onComplete(Object input, Object results) {
                Map datas = (Map) results;
                final WordQuery nWordQuery = (WordQuery) datas.get("wordResult");
                final WordQuery nPhraseQuery = (WordQuery) datas.get("phraseResult");
                if (nWordQuery != null) {
                    nWordQuery.setSentence(wordQuery.getSentence());
                    SpeakDataMan.getSpeakDataMan().putCacheQuery(nWordQuery);
                    showWordQuery(nWordQuery);
                } else {
                    wordTranslateBar.setVisibility(View.GONE);
                    bgPanel.setVisibility(View.GONE);
                    queryUpIcon.setVisibility(View.GONE);
                }
                waitLabel.setVisibility(View.GONE);
                // The phrase switch is shown and wired only when both results exist and the word
                // result matches the phrase.
                if (nPhraseQuery == null || nWordQuery == null || !nWordQuery.matchPhrase(nPhraseQuery)) {
                    phraseSwitchBtn.setVisibility(View.GONE);
                } else {

                    nPhraseQuery.setSentence(wordQuery.getSentence());
                    phraseSwitchBtn.setVisibility(View.VISIBLE);
                    phraseSwitchBtn.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            toggleWordPhrase(nWordQuery, nPhraseQuery);

                        }
                    });
                }
            }

        });

    }

    /**
     * Makes the bar visible, then waits one layout pass to learn its height; the listener removes
     * itself so it runs once.
     */
    public void refreshDialogPosition() {
        wordTranslateBar.setVisibility(View.VISIBLE);
        ViewTreeObserver vto = wordTranslateBar.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                wordTranslateBar.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                DisplayMetrics dm = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(dm);

                float screenWidth = dm.widthPixels;
                int screenHeight = dm.heightPixels;
                // Example on a 1080 × 1920 screen at density 3 with x "0.5", y "0.6" and a 300 px
                // bar: left 540 and top 1152 − 300 − 105 = 747, above minTop 180, so the bar sits
                // at 747 and the down arrow at 747 + 300 − 120 = 927.
                float left = screenWidth * Float.parseFloat(x);
                float top = screenHeight * Float.parseFloat(y);
                float ch = wordTranslateBar.getHeight();
                top = top - ch - DensityUtil.dip2px(BookBrowserActivity.this, 35);
                float minTop = DensityUtil.dip2px(BookBrowserActivity.this, 60);
                // Place the bar above the word when there is room, otherwise below it.
                if (top > minTop) {

                    ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) wordTranslateBar.getLayoutParams();
                    lp.setMargins(2, (int) top, 2, 0);
                    wordTranslateBar.setLayoutParams(lp);
                    queryIcon.setVisibility(View.VISIBLE);
                    top = top + ch - DensityUtil.dip2px(BookBrowserActivity.this, 40);
                    ViewGroup.MarginLayoutParams lp2 = (ViewGroup.MarginLayoutParams) queryIcon.getLayoutParams();
                    lp2.setMargins((int) left, (int) top, 30, 0);
                    queryIcon.setLayoutParams(lp2);
                    queryIcon.setBackgroundResource(R.drawable.worddialog_downicon);

                } else {

                    // Example below the word, with y "0.1": 192 − 300 − 105 = −213 fails minTop,
                    // so top becomes −213 + 300 + 135 = 222 and the up arrow sits at 282.
                    top = top + ch + DensityUtil.dip2px(BookBrowserActivity.this, 45);
                    ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) wordTranslateBar.getLayoutParams();
                    lp.setMargins(2, (int) top, 2, 0);
                    wordTranslateBar.setLayoutParams(lp);
                    queryIcon.setVisibility(View.VISIBLE);
                    top = top + DensityUtil.dip2px(BookBrowserActivity.this, 20);
                    ViewGroup.MarginLayoutParams lp2 = (ViewGroup.MarginLayoutParams) queryIcon.getLayoutParams();
                    lp2.setMargins((int) left, (int) top, 30, 0);
                    queryIcon.setLayoutParams(lp2);
                    queryIcon.setBackgroundResource(R.drawable.worddialog_upicon);
                }

            }
        });

    }

    /**
     * Shows the add icon when the word is not in the word book and the delete icon when it is.
     */
    public void refreshWordBarStatus(final String word) {
        boolean isFavorWord = (WordBookSQLDataMan.getDbDataManager().isExistWordBook(word));
        if (!isFavorWord) {
            favorBtn.setBackgroundResource(R.drawable.ic_quick_query_add_pressed);
        } else {
            favorBtn.setBackgroundResource(R.drawable.ic_quick_query_del_pressed);
        }
    }

    /**
     * Removes the word from the word book if present, otherwise saves it with the book id in the
     * newsId field and the meaning, spellings, tap position and audio URL from the query. Only
     * adding shows a toast.
     */
    public void toggleWordBarStatus(final String word, WordQuery wordQuery) {
        boolean isFavorWord = (WordBookSQLDataMan.getDbDataManager().isExistWordBook(word));

        if (isFavorWord) {
            WordBookSQLDataMan.getDbDataManager().deleteWordBook(word);
            favorBtn.setBackgroundResource(R.drawable.ic_quick_query_add_pressed);
        } else {
            WordBook wb = new WordBook();
            wb.setWord(word);
            wb.setNewsId(book.getId());
            wb.setMeans(wordQuery.getMean());
            wb.setSpell(wordQuery.getSpell());
            wb.setX(wordQuery.getX());
            wb.setY(wordQuery.getY());
            wb.setSpellUS(wordQuery.getUsSpell());
            wb.setSpeakResourceUrl(wordQuery.getSpeakResourceUrl());
            WordBookSQLDataMan.getDbDataManager().saveWordbook(wb);
            ToastUtils.show("已添加到单词本");
            favorBtn.setBackgroundResource(R.drawable.ic_quick_query_del_pressed);
        }
    }

    /**
     * Offers only the languages other than the current one. English is offered whenever it is not
     * current; Chinese and bilingual need non-empty content on the chapter. Example: languageType
     * 1 with bilingual text shows the English and bilingual buttons.
     */
    private void initToolbar() {
        enType.setVisibility(View.GONE);
        cnType.setVisibility(View.GONE);
        biType.setVisibility(View.GONE);
        if (languageType != 0) {
            enType.setVisibility(View.VISIBLE);
        }
        if (languageType != 1 && !TextUtils.isEmpty(chapter.getChContent())) {
            cnType.setVisibility(View.VISIBLE);
        }
        if (languageType != 2 && !TextUtils.isEmpty(chapter.getBiContent())) {
            biType.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Chooses text for languageType and falls back to the English content when the requested
     * translation is empty. Example: languageType 2 with empty bilingual text returns
     * getContent().
     */
    private String getCurrentChapterContent(BookChapter chapter) {
        return languageType == 0 ? chapter.getContent() :
                languageType == 1 && !TextUtils.isEmpty(chapter.getChContent()) ? chapter.getChContent() :
                        languageType == 2 && !TextUtils.isEmpty(chapter.getBiContent()) ? chapter.getBiContent() :
                                chapter.getContent();
    }

    /**
     * Reloads the current chapter into the visible view after a 100 ms delay on a main-thread
     * handler.
     */
    public void putBrowserData() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mWebView.loadBookData(getCurrentChapterContent(chapter));
            }
        }, 100);
    }

    /**
     * Uses the CookieSyncManager API; syncing starts here and in onResume and stops in onPause.
     */
    @SuppressWarnings("deprecation")
    private void enableCookies() {
        CookieSyncManager.createInstance(this);
        CookieSyncManager.getInstance().startSync();
    }

    /**
     * Stops the shared media player, pauses cookie syncing, and adds the time since the last
     * resume to hoverTime.
     */
    @Override
    protected void onPause() {
        super.onPause();
        SystemDataMan.getSystemDataMan().getMediaPlayer().stop();
        CookieSyncManager.getInstance().stopSync();
        adjustHoverTime();
    }

    /**
     * Example: startTime 10,000 and pause at 25,000 add 15,000 ms to hoverTime; onResume resets
     * startTime so time spent paused is not counted.
     */
    private void adjustHoverTime() {
        long now = System.currentTimeMillis();
        long interval = now - startTime;
        startTime = now;
        hoverTime += interval;
    }

    /**
     * Makes the statistics transfer in onResume run once per activity instance.
     */
    private boolean isFirst = true;

    /**
     * Adds the book to the read list the first time it is opened and raises
     * SystemDataMan.isBookReadChange. The statistics call runs only on the first resume, and its
     * exceptions are ignored.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (book != null) {
            boolean isReaded = BookDataMan.getBookDataMan().isReadedBook(book.getId() + "");
            if (!isReaded) {
                BookDataMan.getBookDataMan().addReadedBook(book.getId() + "", book);
                SystemDataMan.isBookReadChange = true;
            }
        }
        if (isFirst) {
            isFirst = false;
            try {
                TataDataMan.getDataMan().transferStat(book.getId() + "", "book");
            } catch (Exception e) {
            }
        }
        startTime = System.currentTimeMillis();
        CookieSyncManager.getInstance().startSync();
    }

    /**
     * Callback for the static openers, used to stop waiting indicators. On a cache hit
     * openByBookChapterId calls neither method, and openByBookChapterIdWithClose calls fail() even
     * though the chapter opened.
     */
    public interface WaitListener {
        void success();

        void fail();
    }

    /**
     * After the normal finish, tells BookForwardHelper and any registered static finish listener
     * that this activity closed.
     */
    @Override
    public void finish() {
        super.finish();
        BookForwardHelper.finish(this);
        if (finishListener != null) {
            finishListener.finish(this);
        }
    }

    /**
     * Static, so one listener serves every instance until it is replaced or set to null.
     */
    private static BookFinishListener finishListener = null;

    public static void setFinishListener(BookFinishListener finishListener) {
        BookBrowserActivity.finishListener = finishListener;
    }

    public interface BookFinishListener {
        void finish(Context context);
    }

    /**
     * Back closes the title bar first when it is showing, returning false without calling
     * super.onKeyDown.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (titleContainer.getVisibility() == View.VISIBLE) {
                toggleToolbar();
                return false;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    private void toggleToolbar() {
        if (titleContainer.getVisibility() == View.GONE) {
            showToolbar();
        } else {
            hideToolbar();
        }
    }

    private void hideToolbar() {
        titleContainer.setVisibility(View.GONE);
        bottomContainer.setVisibility(View.GONE);
        pageSettings.setVisibility(View.GONE);
    }

    /**
     * Only the title bar is shown; the bottom bar and page settings stay as they are.
     */
    private void showToolbar() {
        titleContainer.setVisibility(View.VISIBLE);
    }
}
