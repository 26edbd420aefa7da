/*
 * Shows one book in a full-screen reader that pages sideways through chapter text held in
 * WebViews, with bookmarks, a chapter drawer, word lookup, language and day/night switches, and
 * drawing on top of the page. Static helpers get the Book and chapter from cache or network, cache
 * the chapter content, and start this activity with both as Serializable extras. Three
 * NewBookWebView instances hold the previous, current and next chapter, and changePage rotates
 * them so the neighbours stay preloaded. Touch handling moves the shared fields curPage,
 * curHtmlPage and mCurX, saves them through BookDataMan after each turn, and reads them back on
 * the next open. Calls from page JavaScript reach the activity only as EventBus posts handled on
 * the main thread.
 */
package com.tormevex.etool.book.nbook;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.widget.DrawerLayout;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tormevex.etool.R;
import com.tormevex.etool.book.BookChapterNavigationAdapter;
import com.tormevex.etool.book.EToolNoCloseActivity;
import com.tormevex.etool.book.UIHelper;
import com.tormevex.etool.book.data.Book;
import com.tormevex.etool.book.data.BookChapter;
import com.tormevex.etool.book.data.BookChapterData;
import com.tormevex.etool.book.data.BookData;
import com.tormevex.etool.book.data.BookDataMan;
import com.tormevex.etool.book.data.BookInfo;
import com.tormevex.etool.book.data.SystemDataMan;
import com.tormevex.etool.comment.NewsUtils;
import com.tormevex.etool.common.dta.HttpModuleHandleListener;
import com.tormevex.etool.dragMenu.SuspendButtonLayout;
import com.tormevex.etool.listen.WordLookupDialog;
import com.tormevex.etool.listen.WordQuery;
import com.tormevex.etool.monitor.MonitorDataMan;
import com.tormevex.etool.share.ShareDialog;
import com.tormevex.etool.util.FileUploadUtil;
import com.tormevex.etool.util.ToastUtils;
import com.tormevex.rtool.tuyatool.Doodle;
import com.tormevex.rtool.tuyatool.MyRelativeLayout;
import com.tormevex.rtool.tuyatool.ScreenShotUtils;
import com.tormevex.rtool.tuyatool.TuYaController;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Reader screen built on EToolNoCloseActivity. Touch listeners, drawer listeners, EventBus
 * handlers and the upload thread in uploadAndShareImage all share its fields, so a change to page
 * state must keep curPage, curHtmlPage, mCurX and the visible WebView consistent.
 */
public class NewBookBrowserActivity extends EToolNoCloseActivity{
    private SpannableString msp = null;
    /**
     * Time in ms of the last drag step or page turn. It is volatile because isCanCatchWord reads
     * it from the WebView's JavaScript bridge thread. Other checks compare against it with their
     * own windows: isMoving uses 200 ms, touchFling 150 ms, the WordQuery handler 300 ms and
     * isCanCatchWord 600 ms.
     */
    private volatile long lastPageFlingTime = 0;
    private TextView bannerTitle;
    private View quciPanel;
    private View pageBtn;
    /**
     * One instance is shared by all three WebViews; initWebView registers it under the name
     * "readBrowserApi". It must exist before initAndRefreshData runs, which is why onCreate
     * creates it early.
     */
    ReadBrowserApi readBrowserApi;
    private Book book;
    private RelativeLayout headTitleRL;
    private ListView bookMarksList;
    private BookMarksAdapter<BookMark> bookMarksAdapter;
    private ImageView addBookMarkBtn;
    /**
     * Chapter from the intent extra. It supplies the first page's text and decides which language
     * buttons initLanguageSwitch offers.
     */
    BookChapter chapter;

    /**
     * Visible chapter view. initAndRefreshData and changePage set it to the same object as
     * mCurEpubWebView, and refreshPageInfo, the bookmark button and the word dialog read the page
     * count or anchor from it.
     */
    NewBookWebView mWebView;

    private View yejianmoshi, webviewContainer , catchModel;

    private TextView moshiText;
    private TextView mulu;
    private TextView shuqian;

    /**
     * Start of the current foreground interval. onCreate and onResume reset it, and
     * adjustHoverTime consumes it.
     */
    long startTime = 0;
    long finishLoadInterval = 0;

    long activeTime = 0;

    /**
     * Total foreground time in ms, added to on each pause by adjustHoverTime.
     */
    long hoverTime = 0;

    private Long lastTouchTime = 0L;
    private boolean isToucheMove = false;

    private ListView navigationList;
    private List<BookChapter> navigationItems = new ArrayList<BookChapter>();
    private List<BookMark> bookMarksItems = new ArrayList<BookMark>();

    private BookChapterNavigationAdapter<BookChapter> navigationAdapter;
    private DrawerLayout drawer_layout;
    private RelativeLayout pageSettings;
    /**
     * mMode becomes MODE_MOVE once a drag has a direction. Only in that mode does a move scroll
     * the view and a release turn or spring back the page.
     */
    static final int MODE_NONE = 0;
    static final int MODE_MOVE = 1;

    private int mMode = MODE_NONE;

    /**
     * Arguments to changePage that choose which way the three views rotate.
     */
    private static final int NEXT_PAGE = 0;
    private static final int PRE_PAGE = 1;

    /**
     * True while the drawer is opening, sliding or open; the drawer listener clears it on close.
     */
    private boolean isDrawLayout = false;

    private TextView biType, enType, cnType;

    /**
     * Labels for the mode button, which names the mode a tap switches to. Day mode (dn 0)
     * therefore shows bookbrowser_night_model.
     */
    private String bookbrowser_night_model = "夜间";
    private String bookbrowser_day_model = "日间";

    // 0 英文，1 中文，2 中英双语
    private int languageType = 0;

    /**
     * Word-catch mode. quciPanel toggles it, the catchModel overlay is visible while it is true,
     * and tapping the overlay only turns it off.
     */
    private boolean isCatchModel = false;

    /**
     * Created in onCreate. showLoadingView and dismissLoadingView touch it only through
     * waitHandler, so the upload thread can request them.
     */
    private ProgressDialog progressDialog=null;
    /**
     * Created on the main thread along with the activity, so everything posted to it runs on the
     * main thread.
     */
    private Handler waitHandler = new Handler();

    /**
     * View showing chapter curHtmlPage. mPreEpubWebview and mNextEpubWebview hold the neighbouring
     * chapters while hidden, and changePage swaps the three references.
     */
    private NewBookWebView mCurEpubWebView = null;

    private NewBookWebView mPreEpubWebview = null;

    private NewBookWebView mNextEpubWebview = null;

    private int scrollWidth = 0;

    /**
     * Page count of the current chapter view, read again at the start of each turn.
     */
    private int mTotalPage = 0;

    /**
     * Zero-based index of the shown chapter in book.getChapters(). Bookmarks and saved positions
     * use it as the chapter key.
     */
    private int curHtmlPage = 0;

    /**
     * Number of chapters in the book, set by initAndRefreshData. It bounds chapter changes in both
     * turn paths.
     */
    private int htmlSize = 0;

    /**
     * One of MOVE_TO_LEFT, MOVE_TO_RIGHT or MOVE_NO_RESULT. Each ACTION_DOWN resets it, and so
     * does each completed turn.
     */
    private int mDirection = MOVE_NO_RESULT;

    // 定义手指开始触摸的坐标
    private int startX = 0;
    /**
     * startX minus the current finger x. It is positive while the finger moves left, toward the
     * next page.
     */
    private int distance = 0;

    /**
     * Scroll x reached by the last drag step. The settle scroll on release starts from here.
     */
    private int scorllFinalX = 0;

    /**
     * Obtained lazily on the first touch event and fed every event, so getTouchVelocityX can
     * measure the release speed.
     */
    private VelocityTracker mVelocityTracker = null;

    private int verticalMinDistance = 20;

    private int minVelocity         = 0;

    /**
     * Horizontal offset of the current page, computed as curPage times the screen width, e.g. page
     * 2 on a 1080 px screen gives 2160. Bookmarks and saved positions store it.
     */
    private double mCurX = 0;
    /**
     * Zero-based page within the current chapter. It is a double but only ever holds whole values
     * and is cast to int for display and keys.
     */
    private double curPage = 0;

    private TextView pageInfo;
    private TextView chapterInfo;

    private TextView moreBtn;
    private TextView lineBtn;
    private View tuya,closeBtn;
    private View bgPanel;
    private Doodle mDoodle;
    private MyRelativeLayout myRelativeLayout;
    private SuspendButtonLayout suspendButtonLayout;


    private boolean isShare;
    private boolean isTuYa;

    /**
     * Chooses the chapter to open. It starts with the first chapter and replaces it with the
     * chapter at the index that markBookPosition saved in the local BookInfo. An out-of-range
     * saved index throws inside the try and leaves the first chapter. A null book only calls
     * listener.fail().
     */
    public static  void open(Book book,Activity activity, WaitListener listener){
        if(book==null){
            listener.fail();
        }else {
            BookInfo bi= BookDataMan.getBookDataMan().getlocalBookInfo(String.valueOf(book.getId()));
            BookChapter bc = book.getChapters().get(0);
            if(bi != null){
                int lastPos = bi.getLastPos();
                try {
                    bc = book.getChapters().get(lastPos);
                }catch (Exception e){
                }
            }
            openByBookChapterId(book,bc,activity,listener);
        }
    }


    /**
     * Opens a book by id. A cached Book opens at once and success() is called as soon as open
     * returns, before any chapter fetch ends. Otherwise the book is fetched, cached and opened. A
     * null id does nothing and calls no listener method.
     */
    public static void openByBookId(Long bookId,final Activity activity,View browserView,final WaitListener listener){
        if(bookId !=null ){
            Book book= BookDataMan.getBookDataMan().getCacheBook(bookId);
            if(book !=null){
                open(book,activity,listener);
                listener.success();
            }else {
                BookDataMan.getBookDataMan().pullBookByBookId(bookId, new HttpModuleHandleListener() {
                    @Override
                    public void onFail(Object input, String msg) {
                        ToastUtils.show("加载错误");
                        listener.fail();
                    }

                    @Override
                    public void onComplete(Object input, Object datas) {
                        // A reply without book data reports success without opening anything.
                        BookData bk = (BookData) datas;
                        if(bk != null && bk.getDatas() != null) {
                            BookDataMan.getBookDataMan().putCacheBook(bk.getDatas());
                            open(bk.getDatas(),activity, listener);
                        }else {
                            listener.success();
                        }
                    }
                });
            }
        }
    }

    /**
     * 打开新的 Activity  webView
     * @param book
     * @param chapter
     * @param activity
     */
    public static void openBookChapterActivity(Book book,BookChapter chapter,Activity activity){
        // onCreate reads these two extras back under the same keys, so the key names must match.
        // Both objects must be Serializable, and the chapter carries its content with it.
        Intent intent = new Intent(activity,NewBookBrowserActivity.class);
        intent.putExtra("book",book);
        intent.putExtra("chapter",chapter);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivityForResult(intent, 0);
        activity.overridePendingTransition(R.anim.listen_activity_open_in_anim, R.anim.listen_activity_open_out_anim);
    }

    /**
     * Fills a neighbour view with a chapter. Content already on the chapter in the chosen language
     * is loaded directly. Otherwise the chapter is fetched, its data stored on the chapter and in
     * the cache, and then loaded. Fetch failures only show a toast and leave the view without
     * content.
     */
    public void openBynNextBookChapterId(final Book book,final BookChapter chapter,final NewBookWebView epubView){
        if (book != null || chapter != null){
            String content = getCurrentChapterContent(chapter);
            if(!TextUtils.isEmpty(content)){
                epubView.loadBookData(content);
            }else{
                BookDataMan.getBookDataMan().pullBookChapterByUrl(chapter.getChapter(), new HttpModuleHandleListener() {
                    @Override
                    public void onFail(Object input, String msg) {
                        ToastUtils.show("加载文章失败");
                    }

                    @Override
                    public void onComplete(Object input, Object datas) {
                        BookChapterData bk= (BookChapterData) datas;
                        if(bk != null && bk.getDatas() != null) {
                            if(!TextUtils.isEmpty(bk.getDatas().getContent())) {
                                chapter.initContent(bk.getDatas());
                                BookDataMan.getBookDataMan().putCacheChapterContent(book.getId(), chapter.getChapter(), chapter);
                                epubView.loadBookData(getCurrentChapterContent(chapter));
                            }else {
                                ToastUtils.show("读取文章数据失败");
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Starts the reader for a chapter. With cached content it sets the text and starts the
     * activity without calling the listener. Otherwise it fetches, caches and starts the activity.
     * On that path success() is called on every completed reply, even when the content was empty
     * and only a toast was shown.
     */
    public static void openByBookChapterId(final Book book,final BookChapter chapter,final Activity activity , final WaitListener listener){
        if (book == null && chapter == null){
            listener.fail();
        }else{
            String content = BookDataMan.getBookDataMan().getCacheChapterContent(book.getId(), chapter);
            if(!TextUtils.isEmpty(content)){
                chapter.setContent(content);
                openBookChapterActivity(book, chapter, activity);
            }else{
                BookDataMan.getBookDataMan().pullBookChapterByUrl(chapter.getChapter(), new HttpModuleHandleListener() {
                    @Override
                    public void onFail(Object input, String msg) {
                        ToastUtils.show("加载错误");
                        listener.fail();
                    }

                    @Override
                    public void onComplete(Object input, Object datas) {
                        BookChapterData bk= (BookChapterData) datas;
                        if(bk != null && bk.getDatas() != null) {
                            if(!TextUtils.isEmpty(bk.getDatas().getContent())) {
                                chapter.initContent(bk.getDatas());
                                BookDataMan.getBookDataMan().putCacheChapterContent(book.getId(), chapter.getChapter(), chapter);
                                openBookChapterActivity(book, chapter, activity);
                            }else {
                                ToastUtils.show("读取错误");
                            }
                        }
                        listener.success();
                    }
                });
            }
        }

    }
    /**
     * Same lookup as openByBookChapterId, but it finishes the given activity after starting the
     * new one, so a reader replaces itself. Mode, language and chapter changes reload this way,
     * and the new instance restores its page from the saved position. The cached path reports
     * through fail() and the fetched path through success(); both null-check the listener.
     */
    public static void openByBookChapterIdWithClose(
            final Book book
            ,final BookChapter chapter
            ,final Activity activity
            ,final WaitListener listener){
        if (book != null || chapter != null){
            String content = BookDataMan.getBookDataMan().getCacheChapterContent(book.getId(), chapter);
            if(!TextUtils.isEmpty(content)){
                chapter.setContent(content);
                openBookChapterActivity(book, chapter, activity);
                activity.finish();
                if(listener != null){
                    listener.fail();
                }
            }else{
                BookDataMan.getBookDataMan().pullBookChapterByUrl(chapter.getChapter(), new HttpModuleHandleListener() {
                    @Override
                    public void onFail(Object input, String msg) {
                        ToastUtils.show("读取错误");
                        if(listener != null){
                            listener.fail();
                        }
                    }

                    @Override
                    public void onComplete(Object input, Object datas) {
                        BookChapterData bk= (BookChapterData) datas;
                        if(bk != null && bk.getDatas() != null) {
                            if(!TextUtils.isEmpty(bk.getDatas().getContent())) {
                                chapter.initContent(bk.getDatas());
                                BookDataMan.getBookDataMan().putCacheChapterContent(book.getId(), chapter.getChapter(), chapter);
                                openBookChapterActivity(book, chapter, activity);
                                activity.finish();
                            }else {
                                ToastUtils.show("读取错误");
                            }
                        }

                        if(listener != null){
                            listener.success();
                        }
                    }
                });
            }

        }
    }

    /**
     * Callback used by the static open helpers to report whether opening went ahead.
     */
    public interface WaitListener{
        public void success();
        public void fail();
    }



    /**
     * Message that ReadBrowserApi posts on EventBus. In this class onEventMainThread acts only on
     * the body-click type. isBodyClick ignores case, while the other checks compare exactly.
     */
    class EventCommand {
        public String type;
        public String name;

        public boolean isCustomLabel(){
            return "custom".equals(type);
        }

        public boolean isTypeLabel(){
            return "type".equals(type);
        }

        public boolean isSource(){
            return "source".equals(type);
        }

        public boolean isLevelLabel(){
            return "level".equals(type);
        }

        public boolean isBodyClick(){
            return "bodyclick".equalsIgnoreCase(type);
        }

        public boolean isTranslateLine(){
            return "translateline".equals(type);
        }

        public EventCommand(String type, String name){
            this.type = type;
            this.name = name;
        }
    }

    /**
     * Bridge object for page JavaScript. Its methods run on the WebView's bridge thread, so each
     * one only posts an event to EventBus, and the main-thread handlers do the UI work.
     */
    @SuppressLint("JavascriptInterface")
    class ReadBrowserApi {
        public ReadBrowserApi(){
        }

        @JavascriptInterface
        public void bodyClick(){
            EventBus.getDefault().post(new EventCommand("bodyclick", "bodyclick"));
        }

        @JavascriptInterface
        public void openSourceUrl(){
            EventBus.getDefault().post(new EventCommand("source", "source"));
        }

        @JavascriptInterface
        public void openLabels(String name, String type){
            EventBus.getDefault().post(new EventCommand(type, name));
        }

        @JavascriptInterface
        public void hideTranslate(){
            // Posts the Integer View.GONE as the event object; this class has no handler that
            // takes it.
            EventBus.getDefault().post(View.GONE);
        }

        @JavascriptInterface
        public boolean isCanCatchWord() {
            long nowTime = System.currentTimeMillis();
            return nowTime - lastPageFlingTime >= 600;
        }

        @JavascriptInterface
        public void showTranslate(String word,String sentence,String x,String y){
            WordQuery wordQuery = new WordQuery();
            wordQuery.setWord(word);
            wordQuery.setX(x);
            wordQuery.setY(y);
            wordQuery.setSentence(sentence);
            EventBus.getDefault().post(wordQuery);
        }
    }

    /**
     * Takes a screenshot of the activity and paints the doodle bitmap over it at the origin.
     * Canvas requires the screenshot bitmap to be mutable.
     */
    private Bitmap getTuYaBitMap(){

        Bitmap shareBitmap = ScreenShotUtils.takeScreenShot(this);

       Canvas canvas = new Canvas(shareBitmap);

        canvas.drawBitmap(mDoodle.getBitmap(), 0, 0, new Paint()) ;
        return shareBitmap;
    }

    /**
     * Posted to waitHandler so the upload thread can call it. It does nothing if the dialog is
     * already showing.
     */
    private void showLoadingView(final String text){
        waitHandler.post(new Runnable() {
            @Override
            public void run() {
                if(progressDialog != null && !progressDialog.isShowing()) {
                    progressDialog.setMessage(text);
                    progressDialog.show();
                }
            }
        });

    }

    private void dismissLoadingView(){
        waitHandler.post(new Runnable() {
            @Override
            public void run() {
                if(progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        });
    }

    /***
     *  分享涂鸦图片
     */
    private void shareTuYaImage(){

        suspendButtonLayout.setVisibility(View.GONE);

        Bitmap tuYaBitmap = getTuYaBitMap();

        String pathPre = Environment.getExternalStorageDirectory().getAbsolutePath();

        String pathImage = pathPre+"/tatatuya/"+book.getTitle()+"_第"+(curHtmlPage+1)+"章_第"+(int)(curPage+1)+"页.png";

        if(!new File(pathImage).exists()){
            // mkdir creates only the last directory, "tatatuya" under the external storage root.
            new File(pathImage).getParentFile().mkdir();
        }

        String message = "_第"+(curHtmlPage+1)+"章_第"+(int)(curPage+1)+"页";

        ScreenShotUtils.shotBitmap(this,tuYaBitmap,pathImage);

        uploadAndShareImage(pathImage, message);

        suspendButtonLayout.setVisibility(View.VISIBLE);

    }

    /**
     * 上传图片到图片服务器并且分享
     *
     * @param imgPath
     */
    public void uploadAndShareImage(String imgPath, final String subTitle) {
        try {
            if (imgPath == null) {
                ToastUtils.show("图片不能为空");
            } else {
                final File imageFile = new File(imgPath);
                // Empty set of form fields sent along with the file.
                final Map<String, String> map = new HashMap<String, String>();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // 1、显示ProgressDialog
                        showLoadingView("正在上传图片，请稍等");
                        try {
                            String response = FileUploadUtil.uploadSubmit("http://filesystem.example/filesystem/file.s", map, new File[]{imageFile});
                            JSONObject jsonObject = new JSONObject(response);
                            String status = jsonObject.optString("code");
                            if ("200".equals(status)) {
                                dismissLoadingView();
                                final String imgUrl = jsonObject.optString("file0");
                                // Records the share with MonitorDataMan before the dialog opens.
                                MonitorDataMan.getDataMan().transfer("imgUrl","book_tuya_share_img");
                                // 通过Handler回到主线程
                                waitHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // 3、通过回调得到图片URL后，展示分享窗口
                                        ShareDialog sd = new ShareDialog(NewBookBrowserActivity.this, book.getTitle()+"_涂鸦笔记",
                                                "book", imgUrl, book.getMainImage(), book.getId());
                                        sd.setSupportImageTransfer(true);
                                        sd.showShare(tuya,0,0,0);
                                    }
                                });
                            } else {
                                dismissLoadingView();
                                ToastUtils.show("上传图片失败");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            dismissLoadingView();
                        }
                    }
                }).start();
            }
        } catch (Exception e) {
            e.printStackTrace();
            dismissLoadingView();
        }
    }

    /***
     *   关闭涂鸦操作
     */
    private void  cancleTuYaShare(){
        mDoodle.setVisibility(View.GONE);
        suspendButtonLayout.setVisibility(View.GONE);
        myRelativeLayout.setDispatch(false);
    }

    @Override
    public void onBackPressed() {
        try {
            if (!mDoodle.back()) {
                super.onBackPressed();
            }
        } catch (Exception e) {
        }
    }

    private boolean isFirstPlay;

    /**
     * Wires the doodle tool. The tuya button hides the toolbars, shows the drawing surface and
     * menu, and routes touches to the doodle through setDispatch(true). The menu callbacks use the
     * TuYaController built here.
     */
    private void initTuYa(){

        tuya = findViewById(R.id.tuya);

        tuya.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideToolbar();
                mDoodle.setVisibility(View.VISIBLE);
                suspendButtonLayout.setVisibility(View.VISIBLE);
                myRelativeLayout.setDispatch(true);
                isFirstPlay = true;
                ToastUtils.show("手指滑动屏幕开始涂鸦吧");
            }
        });


        myRelativeLayout = (MyRelativeLayout)findViewById(R.id.myRelativeLayout);
        mDoodle = (Doodle)findViewById(R.id.doodle_surfaceview);
        // Brush width is 5 dp converted to pixels for this screen.
        mDoodle.setSize(UIHelper.dip2px(this, 5));

        myRelativeLayout.setDoodle(mDoodle);

        final  TuYaController  tuYaController  =   new TuYaController(this,mDoodle);

        suspendButtonLayout = (SuspendButtonLayout)findViewById(R.id.layout);

        suspendButtonLayout.setOnSuspendListener(new SuspendButtonLayout.OnSuspendListener() {
            @Override
            public void onButtonStatusChanged(int open) {

            }

            @Override
            public void onChildButtonClick(int index) {
                // Menu indices map to actions as follows: 1 colour, 2 shape, 3 size, 4 undo, 5
                // share image, 6 close. Other indices are ignored.
                switch (index) {
                    case 1:
                         tuYaController.showColorDialog();
                         break;
                    case 2:
                        tuYaController.showShapeDialog();
                        break;
                    case 3:
                        tuYaController.showSizeDialog();
                        break;
                    case 4:
                         mDoodle.back();
                         break;
                    case 5:
                         shareTuYaImage();
                         break;
                    case 6:
                         cancleTuYaShare();
                         break;
                }

            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Start of the first foreground interval counted by adjustHoverTime.
        startTime = System.currentTimeMillis();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.newbookbrowser);


        progressDialog = new ProgressDialog(this);

        titleContainer = findViewById(R.id.titleContainer);
        bottomContainer = findViewById(R.id.bottomContainer);
        bannerTitle = (TextView) findViewById(R.id.bannerTitle);
        pageBtn = findViewById(R.id.pageBtn);
        readBrowserApi = new ReadBrowserApi();
        // Registered here and unregistered in onDestroy, so the onEventMainThread handlers receive
        // bridge events only while the activity exists.
        EventBus.getDefault().register(this);

        catchModel = findViewById(R.id.catchModel);
        quciPanel = findViewById(R.id.quciPanel);
        webviewContainer = findViewById(R.id.webviewContainer);
        yejianmoshi = findViewById(R.id.yejianmoshi);
        moshiText = (TextView) findViewById(R.id.moshiText);

        // Flips the stored day/night value, then rebuilds the reader by finishing and reopening,
        // so the new instance reads the new value in refreshDayOrNight.
        yejianmoshi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //保存白天和黑夜模式
                int dn = SystemDataMan.getSystemDataMan().getDayNight();

                if(dn == 0){
                    SystemDataMan.getSystemDataMan().saveDayNight(1);
                    moshiText.setText(bookbrowser_night_model);
                }else{
                    SystemDataMan.getSystemDataMan().saveDayNight(0);
                    moshiText.setText(bookbrowser_day_model);
                }
                // finish only schedules the close. reLoad still runs and starts the replacement
                // activity at the current chapter.
                finish();
                reLoad();
            }
        });


        book = (Book) this.getIntent().getSerializableExtra("book");
        chapter = (BookChapter) this.getIntent().getSerializableExtra("chapter");
        // The language choice is saved per book, and getCurrentChapterContent uses it to pick
        // which text to load.
        languageType = BookDataMan.getBookDataMan().getLanguageType(book.getId());

        // The chapter index is the one of the chapter extra, the chapter shown.
        curHtmlPage = Math.max(0, book.pos(chapter));

        closeBtn = findViewById(R.id.closeBtn);

        moreBtn = (TextView)findViewById(R.id.moreBtn);
        lineBtn = (TextView)findViewById(R.id.lineBtn);

        NewsUtils.setUnderLineText(moreBtn,"单词释义");
        NewsUtils.setUnderLineText(lineBtn,"句子释义");

        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        addBookMarkBtn = (ImageView) findViewById(R.id.addBookMarkBtn);
        // Toggles a bookmark keyed by book id, chapter index and integer page; the offset mCurX is
        // stored so a jump can restore the position. Chapter index 1 of 10 on page 2 of 8 is named
        // "第2/10章-3/8页    " followed by the chapter title.
        addBookMarkBtn
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        String page = "第"+(curHtmlPage+1)+"/"+htmlSize+"章";
                        String count = (int)(curPage+1)+"/"+mWebView.getTotalPage()+"页"+"    ";
                        String name = page + "-" + count;
                        String title = book.chapterTitle(curHtmlPage);
                        if(title != null){
                            name += title;
                        }
                        boolean flag = BookMarkDataMan.getBookDataMan().containBookMarks(String.valueOf(book.getId()), curHtmlPage, ((int) curPage));

                        if (!flag) {
                            addBookMarkBtn.setImageResource(R.drawable.savebig);
                            BookMarkDataMan.getBookDataMan().addBookMarks(String.valueOf(book.getId()), name, curHtmlPage,((int) curPage),mCurX);
                            ToastUtils.show("已添加到书签栏");
                        } else {

                            addBookMarkBtn.setImageResource(R.drawable.save2);
                            BookMarkDataMan.getBookDataMan().removeBookMarks(String.valueOf(book.getId()),curHtmlPage,(int)curPage);
                            ToastUtils.show("已删除书签");
                        }

                        // Reloads the bookmark list so the drawer shows the change at once.
                        loadBookMarks();

                    }
                });
        // 目录
        View pageBtn = findViewById(R.id.pageBtn);
        // This local pageBtn hides the field of the same name. The click opens the chapter drawer
        // unlocked and highlights the current chapter by index.
        pageBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideToolbar();
                isDrawLayout = true;
                drawer_layout.openDrawer(Gravity.START);
                drawer_layout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED,
                        Gravity.START);
                selectBookItem(curHtmlPage);
            }
        });

        // 取词模式处理
        catchModel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isCatchModel){
                    catchModel.setVisibility(View.GONE);
                    ToastUtils.show("已关闭取词");
                }
                isCatchModel = false;
            }
        });

        View bottomBar = findViewById(R.id.bottomBar);
        bottomBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleToolbar();
            }
        });

        initCatch();

        // Creates the CookieSyncManager that onPause and onResume later stop and start.
        enableCookies();

        initChaptertDrawer();

        //更新抽屉的数据，主要是目录和书签
        refreshDrawerData();
        // 刷新数据显示
        initAndRefreshData();
        // 刷新侧面抽屉显示
        initLeftDrawLayout();
        // 刷新白天夜间模式
        refreshDayOrNight();

        initLanguageSwitch();

        initTuYa();
    }

    private void initCatch(){
        titleContainer = findViewById(R.id.titleContainer);
        bottomContainer = findViewById(R.id.bottomContainer);
        bannerTitle = (TextView) findViewById(R.id.bannerTitle);
        pageBtn = findViewById(R.id.pageBtn);
    }

    /**
     * Shows the lookup popup anchored on the visible WebView. On dismiss, the page's catchWord
     * highlight is cleared; the trailing "void 0" makes the javascript: URL return undefined, so
     * the page is not replaced.
     */
    private void showWordlookupDialog(final WordQuery wordQuery){
         WordLookupDialog sd = new WordLookupDialog(this,wordQuery);
         sd.showShare(mWebView,0,0,0);
         sd.setDismissWindow(new PopupWindow.OnDismissListener() {
             @Override
             public void onDismiss() {
                 mWebView.loadUrl("javascript:window.catchWord.hideResult(); void 0");
             }
         });
    }


    /**
     * Picks the chapter text for languageType: 0 gives English, 1 Chinese and 2 bilingual. It
     * falls back to English when the chosen text is empty or the type is any other value, so type
     * 1 with no Chinese content loads the English text.
     */
    private String getCurrentChapterContent(BookChapter chapter){
        String content;
        if (languageType == 0) {
            content = chapter.getContent();
        } else if (languageType == 1
                && !TextUtils.isEmpty(chapter.getChContent())) {
            content = chapter.getChContent();
        } else if (languageType == 2
                && !TextUtils.isEmpty(chapter.getBiContent())) {
            content = chapter.getBiContent();
        }else {
            content = chapter.getContent();
        }

        return content;
    }


    /*
     * 英汉切换
     */
    private void initLanguageSwitch() {
        quciPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isCatchModel){
                    isCatchModel = false;
                    catchModel.setVisibility(View.GONE);
                }else {
                    isCatchModel = true;
                    hideToolbar();
                    catchModel.setVisibility(View.VISIBLE);
                    ToastUtils.show("点击屏幕单词，可进行查词翻译");
                }
            }
        });

        enType = (TextView) findViewById(R.id.enType);
        cnType = (TextView) findViewById(R.id.cnType);
        biType = (TextView) findViewById(R.id.biType);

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

        enType.setVisibility(View.GONE);
        cnType.setVisibility(View.GONE);
        biType.setVisibility(View.GONE);

        // Only the languages other than the current one are offered. Chinese and bilingual appear
        // only if the chapter shown has that content.
        if(languageType != 0){
            enType.setVisibility(View.VISIBLE);
        }

        if(languageType != 1 && !TextUtils.isEmpty(chapter.getChContent())){
            cnType.setVisibility(View.VISIBLE);
        }

        if(languageType != 2 && !TextUtils.isEmpty(chapter.getBiContent())){
            biType.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reopens chapter curHtmlPage in a fresh activity that replaces this one. The listener does
     * nothing. The page comes back through the position that markBookPosition saved after the last
     * turn.
     */
    private void reloadCurrentChapter(){
        BookChapter bookChapter = book.chapterByIndex(curHtmlPage);
        openByBookChapterIdWithClose(this.book, bookChapter, this, new WaitListener() {
            @Override
            public void success() {

            }

            @Override
            public void fail() {

            }
        });
    }

    /*
     * 刷新日间夜间模式
     */
    private void refreshDayOrNight() {
        View divider_drawLayout = findViewById(R.id.divider_drawLayout);
        View divider_titleContainer = findViewById(R.id.divider_titleContainer);

        int dn = SystemDataMan.getSystemDataMan().getDayNight();

        if (dn == 0) {
            moshiText.setText(bookbrowser_night_model);
            titleContainer.setBackgroundColor(0xffffffff);
            bottomContainer.setBackgroundColor(0xfff1f1f1);
            webviewContainer.setBackgroundColor(0xfff0ebe5);

            pageSettings.setBackgroundColor(0xffffffff);
            headTitleRL.setBackgroundColor(0xffffffff);

            mulu.setTextColor(Color.parseColor("#ff757a"));
            shuqian.setTextColor(Color.parseColor("#ff333333"));

        } else {
            moshiText.setText(bookbrowser_day_model);
            titleContainer.setBackgroundColor(0xff2b2b2b);
            bottomContainer.setBackgroundColor(0xff2b2b2b);
            webviewContainer.setBackgroundColor(0xff2b2b2b);

            pageSettings.setBackgroundColor(0xff2b2b2b);
            headTitleRL.setBackgroundColor(0xff2b2b2b);
            divider_drawLayout.setBackgroundColor(0xff2b2b2b);
            divider_titleContainer.setBackgroundColor(0xff2b2b2b);

            mulu.setTextColor(Color.parseColor("#ff757a"));
            shuqian.setTextColor(Color.parseColor("#4d4d4d"));
        }
    }

    /**
     * 重新加载内容
     */
    private void reLoad() {
        jumpToChapter(book,book.chapterByIndex(curHtmlPage),navigationList);

    }





    /**
     * Replaces this activity with a reader opened at the given chapter. The drawer handlers call
     * it after saving the target position.
     */
    public void jumpToChapter(final Book book,BookChapter chapter,final View contentview){
        openByBookChapterIdWithClose(book, chapter, this, new WaitListener() {
            @Override
            public void success() {
            }

            @Override
            public void fail() {
            }
        });
    }

    /*
	 * 刷新侧面抽屉
	 */
    private void initLeftDrawLayout() {
        drawer_layout = (DrawerLayout) findViewById(R.id.drawer_layout);
        pageSettings = (RelativeLayout) findViewById(R.id.pageSettings);
        mulu = (TextView) findViewById(R.id.mulu);
        shuqian = (TextView) findViewById(R.id.shuqian);

        mulu.setTextColor(Color.parseColor("#ff757a"));
        mulu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bookMarksList.setVisibility(View.GONE);
                navigationList.setVisibility(View.VISIBLE);
                // 根据白天和黑夜模式设置颜色
                int dn = SystemDataMan.getSystemDataMan().getDayNight();

                if(dn == 0){
                    mulu.setTextColor(Color.parseColor("#ff757a"));
                    shuqian.setTextColor(Color.parseColor("#ff333333"));
                }else{
                    mulu.setTextColor(Color.parseColor("#ff757a"));
                    shuqian.setTextColor(Color.parseColor("#4d4d4d"));
                }
            }
        });

        shuqian.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bookMarksList.setVisibility(View.VISIBLE);
                navigationList.setVisibility(View.GONE);

                // 根据白天和黑夜模式设置颜色
                int dn = SystemDataMan.getSystemDataMan().getDayNight();

                if(dn == 0){
                    shuqian.setTextColor(Color.parseColor("#ff757a"));
                    mulu.setTextColor(Color.parseColor("#ff333333"));
                }else{
                    shuqian.setTextColor(Color.parseColor("#ff757a"));
                    mulu.setTextColor(Color.parseColor("#4d4d4d"));
                }
            }
        });

        // Only isDrawLayout is kept up to date here: a slide sets it and a close clears it.
        drawer_layout.setDrawerListener(new DrawerLayout.DrawerListener() {

            @Override
            public void onDrawerStateChanged(int newState) {

            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                isDrawLayout = true;
            }

            @Override
            public void onDrawerOpened(View drawerView) {

            }

            @Override
            public void onDrawerClosed(View drawerView) {
                isDrawLayout = false;
            }
        });
    }

    /**
     * Returns the chapter index saved for the book, or 0 when nothing is saved.
     */
    private int getHistoryViewPage(){
        int htmlPage = 0;
        BookInfo bi = BookDataMan.getBookDataMan().getlocalBookInfo(String.valueOf(book.getId()));
        if(bi != null){
            htmlPage = bi.getLastPos();
        }
        return htmlPage;
    }


    /**
     * Drag directions for mDirection. MOVE_TO_LEFT means the finger moves left, toward the next
     * page.
     */
    public static final int MOVE_TO_LEFT = 0;

    public static final int MOVE_TO_RIGHT = 1;

    public static final int MOVE_NO_RESULT = 4;

    /**
     * Adds drag paging and the JavaScript bridge to one view. A turn needs a drag longer than a
     * third of the screen or a release faster than 200 px/s; a 1080 px screen gives a 360 px
     * limit.
     */
    private void initWebView(final NewBookWebView mWebView){
        final int screenWidth =  UIHelper.getScreenWidth(this);
        final int pageTurnLimitDistance = screenWidth / 3;
        mWebView.setBackgroundColor(Color.TRANSPARENT);

        // Inside this listener, mWebView is the initWebView parameter, which shadows the field.
        // Drags are made on the view this listener was attached to; a turn scrolls
        // mCurEpubWebView, the view shown after changePage.
        mWebView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent ev) {

                // Every event is added before the switch, so the velocity read on ACTION_UP covers
                // the whole gesture.
                addVelocityTrackerEvent(ev);

                switch (ev.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Returning false lets the WebView also handle the press, so page taps and
                        // script word catching still work.
                        startX = (int) ev.getX(); // 获取手指开始触摸点的X坐标
                        mDirection = MOVE_NO_RESULT;
                        return false;
                    case MotionEvent.ACTION_MOVE:

                        // startX is 0 only before the first press or when the press was at x 0. In
                        // that case the first move becomes the origin.
                        if (startX == 0) {
                            startX = (int) ev.getX();
                        }

                        distance = startX - (int) ev.getX();

                        // Direction is fixed by the first non-zero move of a gesture. Later moves
                        // keep it until the next ACTION_DOWN resets mDirection.
                        if (mDirection == MOVE_NO_RESULT) {
                            if (distance > 0) { // 往左滑动
                                mDirection = MOVE_TO_LEFT;
                            } else if (distance < 0) { // 往右滑动
                                mDirection = MOVE_TO_RIGHT;
                            }

                            // Once a direction is known, the gesture counts as a drag.
                            if (mMode == MODE_NONE) {
                                if (mDirection == MOVE_TO_LEFT
                                        || mDirection == MOVE_TO_RIGHT) {
                                    mMode = MODE_MOVE;
                                }
                            }

                            // 如果是弹回去的，要重新修改mode为MODE_NONE
                            if (mMode == MODE_MOVE) {
                                if ((mDirection == MOVE_TO_LEFT && distance <= 0)
                                        || (mDirection == MOVE_TO_RIGHT && distance >= 0)) {
                                    mMode = MODE_NONE;
                                }
                            }
                        }

                        Log.d("sp", "mDirection======:" + mDirection);

                        // The view scrolls to the page offset plus 20 plus the drag, and the sign
                        // of distance carries the direction. On page 2 of a 1080 px screen, a 100
                        // px left drag scrolls to 2160 + 20 + 100 = 2280.
                        if (mDirection != MOVE_NO_RESULT) {

                            if (mMode == MODE_MOVE
                                    && mDirection == MOVE_TO_LEFT) {
                                mCurX = curPage * screenWidth;
                                mWebView.scrollTo((int) mCurX + 20 + distance, 0);
                                scorllFinalX = (int) (mCurX + 20.0 + distance); // +20 的原因，始终比mCurX大
                            } else if (mMode == MODE_MOVE
                                    && mDirection == MOVE_TO_RIGHT) {
                                mCurX = curPage * screenWidth;
                                mWebView.scrollTo((int) mCurX + 20 + distance, 0);
                                scorllFinalX = (int) (mCurX + 20.0 + distance);
                            }

                            // While moves come less than 200 ms apart and the drag goes left,
                            // returning false passes the move on to the WebView. Otherwise the
                            // break leads to return true and the move is consumed.
                            if (isMoving()) {
                                if (distance > 0) {
                                    return false;
                                }
                            }

                            // Stamping each drag step keeps isCanCatchWord and the WordQuery
                            // handler from catching a word while the finger moves.
                            lastPageFlingTime = System.currentTimeMillis();
                            break;
                        }
                        // A move with no direction yet (distance 0) is left to the WebView.
                        return false;
                    case MotionEvent.ACTION_UP:
                        // A release turns or springs back only after a real drag. Plain taps fall
                        // through to return false.
                        if (mMode == MODE_MOVE && mDirection != MOVE_NO_RESULT) {
                            lastPageFlingTime = System.currentTimeMillis();
                            mTotalPage = mWebView.getTotalPage();
                            if (mDirection == MOVE_TO_LEFT) {
                                //如果不满足距离和速度，回弹
                                if (distance <= pageTurnLimitDistance && getTouchVelocityX() <= 200) {
                                    mCurX = curPage * screenWidth;
                                    mWebView.smoothScrollToNew(scorllFinalX, -distance, 0);
                                    return false;
                                }

                                // The last page of the last chapter cannot turn forward.
                                if (curPage >= mTotalPage - 1 && curHtmlPage == htmlSize - 1) {
                                    Toast.makeText(NewBookBrowserActivity.this, "已经是最后一页了", Toast.LENGTH_SHORT).show();
                                    return false;
                                }

                                curPage = curPage + 1;

                                // Stepping past the chapter's last page moves to page 0 of the
                                // next chapter. With 5 pages, page 4 becomes 5, which is more than
                                // 4, so changePage makes the preloaded next view current.
                                if (curPage > mTotalPage - 1 && curHtmlPage < htmlSize - 1) {
                                    //这里也要考虑距离和速度，简单实现
                                    curPage = 0;
                                    changePage(NEXT_PAGE);
                                }

                                mCurX = curPage * screenWidth;

                                // Settles the now-current view from scorllFinalX to mCurX + 20.
                                // After a chapter change this is the new view and mCurX is 0, so
                                // 2280 scrolls by -2260.
                                mCurEpubWebView.smoothScrollToNew(scorllFinalX, (int) mCurX + 20 - scorllFinalX, 0);

                                // The position is saved after every turn. open() and
                                // the load listener in initAndRefreshData read it back on the next
                                // open.
                                BookDataMan.getBookDataMan().markBookPosition(String.valueOf(book.getId()), curHtmlPage, mCurX,((int)curPage));

                            } else if (mDirection == MOVE_TO_RIGHT) {

                                //如果不满足距离和速度，回弹
                                if( -distance <= pageTurnLimitDistance && getTouchVelocityX() <= 200){
                                    mCurX = curPage * screenWidth;
                                    mWebView.smoothScrollToNew(scorllFinalX,-distance,0);
                                    return false;
                                }

                                // The first page of the first chapter cannot turn back.
                                if (curPage <= 0 && curHtmlPage <= 0) {
                                    Toast.makeText(NewBookBrowserActivity.this, "已经是第一页",
                                            Toast.LENGTH_SHORT).show();
                                    return false;
                                }

                                curPage = curPage - 1;

                                // Stepping before page 0 shows the previous chapter on its last
                                // page. If that chapter has 7 pages, curPage becomes 6 and mCurX
                                // becomes 6 times the width.
                                if (curPage < 0 && curHtmlPage > 0) {
                                    changePage(PRE_PAGE);
                                    curPage = mCurEpubWebView.getTotalPage() - 1;
                                }

                                //继续向前跳转
                                mCurX = curPage * screenWidth;

                                mCurEpubWebView.smoothScrollToNew(scorllFinalX, (int) mCurX + 20 - scorllFinalX, 0);
                                BookDataMan.getBookDataMan().markBookPosition(String.valueOf(book.getId()), curHtmlPage, mCurX,((int)curPage));
                                hideToolbar();

                            }
                            // Clears the direction so the next gesture starts fresh, then updates
                            // the page counter and bookmark icon.
                            mDirection = MOVE_NO_RESULT;
                            refreshPageInfo();
                            break;
                        }
                        return false;
                    default:
                        break;
                }

                // Consumed moves and releases, plus other actions such as cancel, return true and
                // do not reach the WebView.
                return true;
            }
        });

        mWebView.addJavascriptInterface(readBrowserApi, "readBrowserApi");

    }


    /**
     * True within 200 ms of the last drag step or turn.
     */
    public boolean isMoving(){
        long nowTime = System.currentTimeMillis();
        return nowTime - lastPageFlingTime < 200;
    }


    private void addVelocityTrackerEvent(MotionEvent event){
        if(mVelocityTracker == null){
            mVelocityTracker = VelocityTracker.obtain();

        }
        mVelocityTracker.addMovement(event);
    }

    /**
     * 得到水平速度
     *
     * @return
     */
    private int getTouchVelocityX(){
        if(mVelocityTracker == null){
            return 0;
        }

        mVelocityTracker.computeCurrentVelocity(1000);
        int initalVelocity = (int) mVelocityTracker.getXVelocity();
        return Math.abs(initalVelocity);

    }


    /**
     * Tap-zone paging. The right third of the screen turns forward, the left third turns back, and
     * the middle toggles the toolbar. On a 1080 px screen, x >= 720 goes forward and x <= 360 goes
     * back. Taps within 150 ms of a drag are ignored. Chapter bounds and position saving match the
     * drag release.
     */
    private void touchFling(float x){
        long nowTime = System.currentTimeMillis();
        if(nowTime - lastPageFlingTime < 150){
            return;
        }

        mTotalPage = mCurEpubWebView.getTotalPage();

        int screenWidth =  UIHelper.getScreenWidth(this);
        int w3 = screenWidth/3;
        int w32 = screenWidth * 2/3;

        Log.w("33333","============");
        if(x>=w32){
            if(curPage>=mTotalPage-1 && curHtmlPage == htmlSize -1){
                Toast.makeText(this,"已经是最后一页了",Toast.LENGTH_SHORT).show();
                return;
            }
            curPage = curPage+1;

            if(curPage>mTotalPage-1 && curHtmlPage<htmlSize-1){
                curPage = 0;
                changePage(NEXT_PAGE);
            }

            mCurX = curPage * UIHelper.getScreenWidth(this);

            mCurEpubWebView.smoothScrollTo((int) mCurX + 20, 0);

            BookDataMan.getBookDataMan().markBookPosition(String.valueOf(book.getId()), curHtmlPage, mCurX,((int)curPage));

            hideToolbar();
        }else if(x<=w3){
            if (curPage <= 0 && curHtmlPage <= 0) {
                Toast.makeText(this, "已经是第一页", Toast.LENGTH_SHORT).show();
                return;
            }
            curPage = curPage - 1;
            if(curPage<0 && curHtmlPage>0){
                changePage(PRE_PAGE);
                curPage = mCurEpubWebView.getTotalPage()-1;

            }
            mCurX = curPage * UIHelper.getScreenWidth(this);

            mCurEpubWebView.smoothScrollTo((int) mCurX+20,0);

            BookDataMan.getBookDataMan().markBookPosition(String.valueOf(book.getId()), curHtmlPage, mCurX,((int)curPage));

            hideToolbar();
        }else{
            Log.w("33333","============toggle");
            toggleToolbar();
        }

        refreshPageInfo();
    }






    /*
	 * 添加标题，刷新标题，加书签
	 */
    private void initAndRefreshData() {

        bannerTitle.setText(book.getTitle());

        htmlSize = book.getChapters().size();
        pageInfo = (TextView) findViewById(R.id.pageInfo);
        chapterInfo = (TextView) findViewById(R.id.chapterInfo);

        String curHtml = getCurrentChapterContent(chapter);

        mCurEpubWebView = (NewBookWebView) findViewById(R.id.webview);
        mCurEpubWebView.setAct(this);
        mWebView = mCurEpubWebView;

        mCurEpubWebView.setVisibility(View.VISIBLE);

        // Runs once: it unregisters itself first, so later loads do not scroll again. It restores
        // the offset and page that were saved before this activity was opened, so a reopened
        // reader lands on the last page read or the bookmark target.
        mCurEpubWebView.setSuccessListener(new NewBookWebView.SuccessListener() {
            @Override
            public void success() {
                mCurEpubWebView.setSuccessListener(null);
                BookInfo bi = BookDataMan.getBookDataMan().getlocalBookInfo(String.valueOf(book.getId()));
                if (bi != null) {
                    mCurX = bi.getOffset();
                    mCurEpubWebView.scrollTo((int) mCurX + 20, 0);
                    curPage = bi.getPage();
                }
            }
        });

        mPreEpubWebview = (NewBookWebView) findViewById(R.id.webviewprev);
        mPreEpubWebview.setVisibility(View.GONE);
        mPreEpubWebview.setAct(this);

        mNextEpubWebview = (NewBookWebView) findViewById(R.id.webviewnext);
        mNextEpubWebview.setAct(this);
        mNextEpubWebview.setVisibility(View.GONE);

        // All three views get the touch listener and bridge before content loads, because
        // changePage can make any of them current.
        initWebView(mPreEpubWebview);
        initWebView(mCurEpubWebView);
        initWebView(mNextEpubWebview);

        mCurEpubWebView.loadBookData(curHtml);


        // Neighbours load only when they exist; the first chapter has no previous view content.
        if(curHtmlPage+1<htmlSize){
            preLoadNextHtml(mNextEpubWebview,curHtmlPage+1);
        }

        if(curHtmlPage-1 >= 0){
            preLoadNextHtml(mPreEpubWebview,curHtmlPage-1);
        }

        int dn = SystemDataMan.getSystemDataMan().getDayNight();

        if (dn == 0) {
            moshiText.setText(bookbrowser_night_model);
            webviewContainer.setBackgroundColor(0xfff0ebe5);
        } else {
            moshiText.setText(bookbrowser_day_model);
            webviewContainer.setBackgroundColor(0xff2b2b2b);
        }


        refreshPageInfo();
        // Highlights the shown chapter in the drawer by object equality.
        selectBookItem(book.chapterByIndex(curHtmlPage));

    }

    /**
     * Updates the page counter, chapter title and bookmark icon. curPage 2 of 9 pages shows
     * "3/9页". The icon is filled when a bookmark exists for this book, chapter index and integer
     * page. mWebView, pageInfo and addBookMarkBtn must be set before it runs.
     */
    void refreshPageInfo(){
        String page = "第"+(curHtmlPage+1)+"/"+htmlSize+"章";
        String count = (int)(curPage+1)+"/"+mWebView.getTotalPage()+"页";

        String str = (int)(curPage+1)+"/"+mWebView.getTotalPage()+"页";
        pageInfo.setText(count);

        String pageNew = "第"+(curHtmlPage+1)+"/"+htmlSize+"章";
        String title = book.chapterTitle(curHtmlPage);
        if(title != null){
            title = title.trim();
        }
        chapterInfo.setText(title);

        boolean flag = BookMarkDataMan.getBookDataMan().containBookMarks(String.valueOf(book.getId()),curHtmlPage,(int)curPage);
        if(flag){
            addBookMarkBtn.setImageResource(R.drawable.savebig);
        }else {
            addBookMarkBtn.setImageResource(R.drawable.save2);
        }


    }

    /**
     * Rotates the three views without reloading the shown one. Going forward from chapter 3 with
     * views A(2), B(3), C(4) gives current C, previous B and next A, and A is then loaded with
     * chapter 5. Going back mirrors this. curPage is left to the callers.
     */
    private void changePage(int num){
        NewBookWebView tmpCurWebView = mCurEpubWebView;
        NewBookWebView tmpNextWebView = mNextEpubWebview;
        NewBookWebView tmpPreWebView = mPreEpubWebview;

        if(num == NEXT_PAGE){
            mCurEpubWebView = tmpNextWebView;
            mPreEpubWebview = tmpCurWebView;
            mNextEpubWebview = tmpPreWebView;

            tmpNextWebView.setVisibility(View.VISIBLE);
            mWebView = tmpNextWebView;
            tmpCurWebView.setVisibility(View.GONE);
            tmpPreWebView.setVisibility(View.GONE);
            curHtmlPage++;
            if(curHtmlPage +1<= htmlSize -1 ){
                preLoadNextHtml(mNextEpubWebview, curHtmlPage + 1);
            }

        }else if(num == PRE_PAGE){
            mCurEpubWebView = tmpPreWebView;
            mPreEpubWebview = tmpNextWebView;
            mNextEpubWebview = tmpCurWebView;

            tmpPreWebView.setVisibility(View.VISIBLE);
            mWebView = tmpPreWebView;
            tmpCurWebView.setVisibility(View.GONE);
            tmpNextWebView.setVisibility(View.GONE);
            curHtmlPage--;
            int pre = curHtmlPage - 1;
            if(pre>= 0 ){
                preLoadNextHtml(mPreEpubWebview,pre);
            }
        }

        refreshPageInfo();
        selectBookItem(book.chapterByIndex(curHtmlPage));


    }

    /**
     * Loads chapter number page into a hidden view. The chapter is taken from the book's list and
     * handed to openBynNextBookChapterId, which loads available content or fetches it.
     */
    private void preLoadNextHtml(final NewBookWebView epubView,int page){
        if(book != null && (page<book.getChapters().size() || page>=0)){
            BookChapter chapter = book.getChapters().get(page);
            openBynNextBookChapterId(this.book,chapter,epubView);
            String curHtml = getCurrentChapterContent(book.chapterByIndex(page));

            if(!TextUtils.isEmpty(curHtml)){
                epubView.loadBookData(curHtml);
            }

        }
    }



    /**
     * Inflates a new drawer header each call and points headTitleRL at it. initChaptertDrawer
     * calls it twice, so headTitleRL ends up on the bookmark list's header, and that is the one
     * refreshDayOrNight recolours.
     */
    public View getHeadView() {
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        View headerView = layoutInflater.inflate(
                R.layout.book_chapter_header, navigationList, false);
        headTitleRL = (RelativeLayout) headerView.findViewById(R.id.headTitleRL);

        // 根据白天和黑夜模式设置背景
        int dn = SystemDataMan.getSystemDataMan().getDayNight();

        if(dn == 0){
            headTitleRL.setBackgroundColor(0xffffffff);
        }else{
            headTitleRL.setBackgroundColor(0xff2b2b2b);
        }

        return headerView;
    }

    /**
     * Builds the chapter and bookmark lists, each with a header at position 0, so item positions
     * are one more than list indices. Tapping position 3 selects chapter index 2.
     */
    private void initChaptertDrawer() {
        navigationList = (ListView) findViewById(R.id.navigationList);
        navigationList.addHeaderView(getHeadView());
        navigationAdapter = new BookChapterNavigationAdapter<BookChapter>(
                this, navigationItems);
        navigationList.setAdapter(navigationAdapter);
        navigationList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, final View view, int position, long id) {
                BookChapter news = navigationAdapter.getItem(position - 1);
                if (news != null) {
                    drawer_layout.closeDrawers();
                    Log.w("---------select", "----p:" + (position - 1) + "==");
                    // Saves the target as chapter index, offset 0 and page 0. The reopened
                    // activity's load listener reads this back, so the chapter starts at its first
                    // page.
                    BookDataMan.getBookDataMan().markBookPosition(String.valueOf(book.getId()), position - 1, 0, 0);//章节默认从头开始
                    jumpToChapter(book, news,view);
                }
            }
        });

        bookMarksList = (ListView) findViewById(R.id.bookMarksList);
        View headView = getHeadView();
        bookMarksList.addHeaderView(headView);
        TextView view = (TextView)headView.findViewById(R.id.title);
        view.setText("书签");

        bookMarksAdapter = new BookMarksAdapter<BookMark>(this, bookMarksItems);
        bookMarksList.setAdapter(bookMarksAdapter);
        bookMarksList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                BookMark news = bookMarksAdapter.getItem(position - 1);
                if (news != null) {
                    drawer_layout.closeDrawers();
                    Log.w("---------select", "----p:" + (position - 1) + "==");
                    // Saves the bookmark's chapter, offset and page. The reopened activity then
                    // restores exactly that spot.
                    BookDataMan.getBookDataMan().markBookPosition(String.valueOf(book.getId()), news.getIndex(), news.getOffset(),news.getPage());
                    selectMarkItem(position - 1);
                    BookChapter bc = book.chapterByIndex(news.getIndex());
                    if(bc != null){
                        jumpToChapter(book,bc,view);
                    }
                }
            }
        });
    }


    /**
     * Jumps within this activity instead of reopening: it resets to page 0 and runs
     * initAndRefreshData again, which reloads and rewires the views.
     */
    public void jumpToChapter(final int jumpToPosition){
        curHtmlPage = jumpToPosition;
        curPage = 0;
        initAndRefreshData();
    }

    /**
     * Marks only items equal to the given chapter. A null chapter changes nothing.
     */
    public void selectBookItem(BookChapter chapter) {
        if (chapter != null) {
            for (BookChapter bc : navigationItems) {
                if (bc.equals(chapter)) {
                    bc.setSelected(true);
                } else {
                    bc.setSelected(false);
                }
            }
            navigationAdapter.notifyDataSetChanged();
        }
    }

    /**
     * navigationItems follows book.getChapters() in order, so a chapter index selects the matching
     * row. An index outside the list leaves every row unselected.
     */
    public void selectBookItem(int index) {
        for (int i = 0; i < navigationItems.size(); i++) {
            if (i == index) {
                navigationItems.get(i).setSelected(true);
            } else {
                navigationItems.get(i).setSelected(false);
            }
        }
        navigationAdapter.notifyDataSetChanged();
    }

    /**
     * Same selection by index for bookmarks; the drawer handler passes the position minus the
     * header.
     */
    public void selectMarkItem(int index) {
        for (int i = 0; i < bookMarksItems.size(); i++) {
            if (i == index) {
                bookMarksItems.get(i).setSelected(true);
            } else {
                bookMarksItems.get(i).setSelected(false);
            }
        }
        bookMarksAdapter.notifyDataSetChanged();
    }


    /**
     * Copies the book's chapter references into the adapter's list, so setSelected on the items
     * marks the book's own BookChapter objects. It then reloads the bookmarks.
     */
    public void refreshDrawerData() {
        navigationItems.clear();
        navigationItems.addAll(book.getChapters());
        navigationAdapter.notifyDataSetChanged();

        loadBookMarks();
    }
    /**
     * Replaces the contents of the existing list rather than the list itself, because the adapter
     * holds that list.
     */
    private void loadBookMarks(){
        List<BookMark> bookMarks = BookMarkDataMan.getBookDataMan().getBookMarks(String.valueOf(book.getId()));

        bookMarksItems.clear();
        bookMarksItems.addAll(bookMarks);
        bookMarksAdapter.notifyDataSetChanged();

    }

    /**
     * Top and bottom toolbars. The visibility of titleContainer decides both toggleToolbar and the
     * back-key handling.
     */
    private View titleContainer, bottomContainer;

    @Override
    protected void onDestroy() {
        this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (mCurEpubWebView != null) {
            mCurEpubWebView.removeAllViews();
            mCurEpubWebView.destroy();
            mCurEpubWebView = null;
        }

        if (mPreEpubWebview != null) {
            mPreEpubWebview.removeAllViews();
            mPreEpubWebview.destroy();
            mPreEpubWebview = null;
        }

        if (mNextEpubWebview != null) {
            mNextEpubWebview.removeAllViews();
            mNextEpubWebview.destroy();
            mNextEpubWebview = null;
        }

        if (mWebView != null) {
            mWebView.removeAllViews();
            mWebView.destroy();
            mWebView = null;
        }
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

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

    /**
     * Only body-click commands act here, by toggling the toolbar; label and source commands are
     * ignored.
     */
    public void onEventMainThread(EventCommand command){
            if (command != null && command.isBodyClick()) {
                toggleToolbar();
            }
    }

    /**
     * A word query within 300 ms of a drag step is treated as part of the swipe, and only the page
     * highlight is cleared. A drag ending at t=5000 followed by a query at t=5200 shows no dialog.
     */
    public void onEventMainThread(WordQuery wordQuery){
        long nowTime = System.currentTimeMillis();
        if(nowTime-lastPageFlingTime<300){
            mWebView.loadUrl("javascript:window.catchWord.hideResult(); void 0");
        }else{
            showWordlookupDialog(wordQuery);
            hideToolbar();
        }

    }

    /**
     * Shows or hides both bars together, based only on titleContainer's visibility.
     */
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
    }


    private void showToolbar() {
        titleContainer.setVisibility(View.VISIBLE);
        bottomContainer.setVisibility(View.VISIBLE);
    }

    private void enableCookies() {
        CookieSyncManager.createInstance(this);
        CookieSyncManager.getInstance().startSync();
    }

    @Override
    protected void onPause() {
        super.onPause();
        SystemDataMan.getSystemDataMan().getMediaPlayer().stop();
        CookieSyncManager.getInstance().stopSync();


        adjustHoverTime();

    }

    /**
     * Adds the time since startTime and resets startTime. Resuming at t=10000 and pausing at
     * t=70000 adds 60000 ms.
     */
    private void adjustHoverTime() {
        long nowTime = System.currentTimeMillis();
        long interval = nowTime - startTime;
        startTime = nowTime;
        hoverTime = hoverTime + interval;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restarts the interval so time spent paused is not counted.
        startTime = System.currentTimeMillis();


        CookieSyncManager.getInstance().startSync();
    }


    /**
     * Pager adapter over a fixed list of fragments. getItem returns null for an index at or past
     * the list size, and every page title is "test".
     */
    private class mFragmentPagerAdapter extends FragmentStatePagerAdapter {

        private List<Fragment> mFragments;
        Map<Integer, Fragment> cacheFragment = new HashMap<Integer, Fragment>();

        public mFragmentPagerAdapter(FragmentManager fm, List<Fragment> fs) {
            super(fm);
            mFragments = fs;
        }

        @Override
        public Fragment getItem(int i) {
            return i >= mFragments.size() ? null : mFragments.get(i);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return "test";
        }
    }

}
