/*
 * Shows one book, passed in as the serialized "book" extra. A header holds the cover, title, size,
 * chapter count and buttons for reading, comments, the shelf and whole-book download, and the
 * book's chapters are listed below it. onCreate builds the header first, because getHeaderView
 * assigns the view fields that initData and loadData then fill from the book. onResume pulls a
 * fresh copy of the book from the network only on the first resume, caches it and refreshes the
 * title and size. The comment count is fetched again on every resume. All click listeners read the
 * shared book field, so after that pull they act on the fetched copy.
 */
package com.tormevex.etool.book;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tormevex.etool.EToolActivity;
import com.tormevex.etool.EToolApplication;
import com.tormevex.etool.ForwardHelper;
import com.tormevex.etool.R;
import com.tormevex.etool.book.data.Book;
import com.tormevex.etool.book.data.BookChapter;
import com.tormevex.etool.book.data.BookData;
import com.tormevex.etool.book.data.BookDataMan;
import com.tormevex.etool.book.data.BookDownloadDataMan;
import com.tormevex.etool.book.data.BookInfo;
import com.tormevex.etool.book.db.BookHSQLDataMan;
import com.tormevex.etool.comment.CommentDataMan;
import com.tormevex.etool.common.dta.HttpModuleHandleListener;
import com.tormevex.etool.util.AndroidUtils;
import com.tormevex.etool.util.ImageManager;
import com.tormevex.etool.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class BookDetailActivity extends EToolActivity {
    private Book book;
    /**
     * Set to false on the first onResume, so the network pull of the book runs once per activity
     * instance and not on every return to the screen.
     */
    private boolean isFirst = true;

    private ListView mListView;
    private BookChapterAdapter mAdapter;
    private ImageView mainImage;
    private TextView titleText,sizeText,chapterText,readBtn, commentBtn, saveBtn,downloadBtn;

    private View detailContainer;

    /**
     * Both openers start NewBookDetailActivity. This screen is reached through
     * BookForwardHelper.toBookDetailActivity and toBookCatalogActivity.
     */
    public static void openBookDetail(Book book,Context context){
        NewBookDetailActivity.openBookDetail(book,context);
    }

    public static void openBookDetail(Long bookId,Context context){
        NewBookDetailActivity.openBookDetail(bookId,context);
    }



    /**
     * Must run after book is set, since it reads the book's chapters and id. It also assigns the
     * header fields that initData and refreshBookDetailInfo use later.
     */
    private View getHeaderView(ViewGroup parent){
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        View headerView = layoutInflater.inflate(R.layout.book_detail_head,parent, false);
        mainImage = (ImageView)headerView.findViewById(R.id.mainImage);
        titleText = (TextView) headerView.findViewById(R.id.titleText);
        sizeText = (TextView) headerView.findViewById(R.id.sizeText);
        chapterText = (TextView) headerView.findViewById(R.id.chapterText);
        readBtn = (TextView) headerView.findViewById(R.id.readBtn);
        // Looked up in the activity's own book_detail layout rather than in the inflated header.
        commentBtn = (TextView)findViewById(R.id.commentBtn);

        saveBtn = (TextView) headerView.findViewById(R.id.saveBtn);
        downloadBtn = (TextView) headerView.findViewById(R.id.downloadBtn);

        detailContainer = headerView.findViewById(R.id.detailContainer);


        // A book with no chapter list is shown as having 0 chapters instead of failing on size().
        List<BookChapter> list = book.getChapters();
        if(list != null){
            chapterText.setText("总共" + list.size() +"个章节");
        } else {
            chapterText.setText("总共0个章节");
        }

        readBtn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                BookBrowserActivity.openByBookId(book.getId(),BookDetailActivity.this,null,new BookBrowserActivity.WaitListener() {
                    @Override
                    public void success() {

                    }

                    @Override
                    public void fail() {

                    }
                });
            }
        });
        commentBtn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                ForwardHelper.toCommentActivity(BookDetailActivity.this, book.getId(), book.getTitle(), "book");
            }
        });

        downloadBtn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                boolean isNet = AndroidUtils.isNetworkConnected(EToolApplication.getInstance());
                if(!isNet) {
                    ToastUtils.show("请检查网络连接，再重试");
                    return;
                }

                // Hidden at once so the whole-book download cannot be started twice from this
                // screen. Offline taps return before this line and leave the button visible.
                downloadBtn.setVisibility(View.GONE);

                BookDownloadDataMan.getBookDataMan().cacheAllBook(book);
            }
        });

        saveBtn = (TextView)headerView.findViewById(R.id.saveBtn);
        saveBtn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Shelf state is read from the database on every tap instead of being kept in a
                // field, so the toggle follows whatever the database holds. The styles set in each
                // branch match those initData picks for the same state.
                boolean isExist = BookHSQLDataMan.getDbDataManager().isExistBook(book.getId());
                if(isExist){
                    BookHSQLDataMan.getDbDataManager().deleteFavoriteBook(book);
                    saveBtn.setBackgroundResource(R.drawable.btn_round_border_btn);
                    saveBtn.setTextColor(getResources().getColor(R.color.main_color));
                    ToastUtils.show("已从书架中移除");
                    saveBtn.setText("加入书架");
                } else {
                    BookHSQLDataMan.getDbDataManager().saveFavoriteBook(book);
                    saveBtn.setBackgroundResource(R.drawable.btn_round_bg_tushu);
                    saveBtn.setTextColor(getResources().getColor(R.color.white));
                    ToastUtils.show("已添加到书架");
                    saveBtn.setText("从书架移除");

                    // wifi环境下自动缓存整本书
                    if (AndroidUtils.isWifiAccess(BookDetailActivity.this)) {
                        BookDownloadDataMan.getBookDataMan().cacheAllBook(book);
                    }
                }
            }
        });

        // If any reading info is saved for this book, keyed by its id as a string, the read button
        // switches to its resume label.
        final BookInfo bi = BookDataMan.getBookDataMan().getBookInfo(String.valueOf(book.getId()));
        if(bi != null){
            readBtn.setText("继续阅读");
        }

        return headerView;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.book_detail);

        // Read before anything else, because every later step dereferences book.
        book = (Book)getIntent().getSerializableExtra("book");

        mListView = (ListView)findViewById(R.id.xListView);
        mAdapter = new BookChapterAdapter(this,new ArrayList<BookChapter>());
        // Set before the adapter draws any rows, since each row uses it for its cache check and
        // download.
        mAdapter.bookId = book.getId();

        View headerView = getHeaderView(mListView);
        mListView.addHeaderView(headerView);

        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> adapterView, View view, int position, long id) {
                final BookChapter news = mAdapter.getItem(position - 1);           //因为mListView有HeaderView

                // The header sits at position 0. Tapping the first chapter row gives position 1,
                // so chapter index 0 is fetched above and the same index is passed to
                // markBookPosition.
                if (news != null) {
                    BookDataMan.getBookDataMan().markBookPosition(String.valueOf(book.getId()),position-1,0.0,1);

                    BookBrowserActivity.openByBookChapterId(book, news, BookDetailActivity.this, new BookBrowserActivity.WaitListener() {
                        @Override
                        public void success() {
                        }

                        @Override
                        public void fail() {
                        }
                    });
                }
            }
        });

        // initData needs the header fields assigned above. loadData then fills the list from the
        // book's chapters.
        initData();
        loadData();
    }

    private void refreshCommentNum(){
        // On success the result is cast to a count string and shown after three leading spaces. On
        // failure the label keeps its last text.
        CommentDataMan.getCommentDataMan().listCommentSummary(book.getId(),"book",new HttpModuleHandleListener() {
            @Override
            public void onFail(Object input, String msg) {

            }

            @Override
            public void onComplete(Object input, Object datas) {
                String count = (String)datas;
                commentBtn.setText("   " + count);
            }
        });
    }
    /**
     * clear does not notify the list; updateTailNews then adds the chapters and notifies once.
     */
    public void loadData(){
        mListView.setVisibility(View.VISIBLE);
        mAdapter.clear();
        mAdapter.updateTailNews(book.getChapters());
    }

    /**
     * The explicit notify is needed because the adapter's clear does not redraw.
     */
    public void clearData() {
        mAdapter.clear();
        mAdapter.notifyDataSetChanged();
    }

    public void refreshBookDetailInfo() {
        if (book == null || book.getId() == null) return;

        // An empty title does not overwrite the one initData already showed.
        if (!TextUtils.isEmpty(book.getTitle())) {
            titleText.setText(book.getTitle());
        }
        sizeText.setText("大小：" + book.toBookSizeStr());
    }

    public void getAndRefreshBookDetailInfo() {
        if (book == null || book.getId() == null) return;

        // The spinner covers detailContainer when that view exists. Tapping the spinner removes it
        // early, and each network callback removes it as well.
        final SpinningProgressView spinningProgressView = new SpinningProgressView(this);
        spinningProgressView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                spinningProgressView.removeFromRoot();
            }
        });
        if (detailContainer != null) {
            spinningProgressView.addToRoot(detailContainer);
        }

        BookDataMan.getBookDataMan().pullBookByBookId(book.getId(), new HttpModuleHandleListener() {
            @Override
            public void onFail(Object input, String msg) {
                if (spinningProgressView != null) {
                    spinningProgressView.removeFromRoot();
                }
            }

            @Override
            public void onComplete(Object input, Object datas) {
                // Only a response that carries book data replaces the field and the cache. The
                // chapter list already in the adapter is not reloaded here.
                BookData bk = (BookData) datas;
                if (bk != null && bk.getDatas() != null) {
                    BookDataMan.getBookDataMan().putCacheBook(bk.getDatas());

                    book = bk.getDatas();
                    refreshBookDetailInfo();
                }

                if (spinningProgressView != null) {
                    spinningProgressView.removeFromRoot();
                }
            }
        });
    }
    /**
     * Fills the header from the book. Must follow getHeaderView, since it dereferences the header
     * fields.
     */
    public void initData(){
        titleText.setText(book.getTitle());

        ImageManager.bindImage(mainImage, book.getMainImage());

        boolean isExist = BookHSQLDataMan.getDbDataManager().isExistBook(book.getId());
        if(isExist){
            saveBtn.setBackgroundResource(R.drawable.btn_round_bg_tushu);
            saveBtn.setTextColor(this.getResources().getColor(R.color.white));
            saveBtn.setText("从书架移除");
        } else {
            saveBtn.setBackgroundResource(R.drawable.btn_round_border_btn);
            saveBtn.setTextColor(this.getResources().getColor(R.color.main_color));
            saveBtn.setText("加入书架");
        }

        //download button
        boolean isNeedDownloaded = BookDownloadDataMan.getBookDataMan().isNeedDownloaded(String.valueOf(book.getId()));
        if (isNeedDownloaded) {
            downloadBtn.setBackgroundResource(R.drawable.btn_round_bg_tushu);
            downloadBtn.setTextColor(this.getResources().getColor(R.color.white));
            downloadBtn.setText("下载所有");
        } else {
            downloadBtn.setVisibility(View.GONE);
        }

        // 屏蔽下载按钮
        downloadBtn.setVisibility(View.GONE);

        refreshBookDetailInfo();
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (isFirst) {
            isFirst = false;
            getAndRefreshBookDetailInfo();
        }
        // Runs on every resume, including the first.
        refreshCommentNum();
    }


}
