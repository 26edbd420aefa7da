/*
 * Shows the book mall as a list in which each category becomes a header row followed by rows of
 * three books. On resume with an empty list, data comes from the mall cache held by BookDataMan;
 * otherwise, and on every refresh, it comes from a network pull. The pull stores the raw BookMall
 * in that cache, which BookNewMallFragment shares. Both the cache path and the network path
 * regroup categories into Books rows the same way before handing them to BookTopAdapter. Two
 * buttons forward to other screens through BookForwardHelper.
 */
package com.tormevex.etool.book;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;

import com.tormevex.etool.EToolActivity;
import com.tormevex.etool.R;
import com.tormevex.etool.RefreshUtils;
import com.tormevex.etool.book.data.Book;
import com.tormevex.etool.book.data.BookDataMan;
import com.tormevex.etool.book.data.BookMall;
import com.tormevex.etool.book.data.BookMallCategory;
import com.tormevex.etool.common.dta.HttpModuleHandleListener;
import com.tormevex.etool.util.AndroidUtils;

import java.util.ArrayList;
import java.util.List;

/** 分类的顶级页面： 最新和排行页面
 */
public class BookTopActivity extends EToolActivity implements SwipeRefreshLayout.OnRefreshListener {
    private ListView listView;
    private SwipeRefreshLayout mSwipeLayout;
    private BookTopAdapter<Books> mAdapter;
    /**
     * Handed to the adapter in onCreate; onResume treats an empty list as nothing loaded yet.
     */
    private ArrayList<Books> items = new ArrayList<Books> ();
    private boolean isLoad = false;
    private boolean isFirst=true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.book_top_activity);

        listView = (ListView) findViewById(R.id.topicList);
        setOverScrollMode();
        mAdapter = new BookTopAdapter(this, items);
        listView.setAdapter(mAdapter);

        View queryBtn = findViewById(R.id.queryBtn);
        queryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BookForwardHelper.toQueryBookActivity(BookTopActivity.this);
            }
        });

        View moreBtn = findViewById(R.id.moreBtn);
        moreBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BookForwardHelper.toBookCategoryActivity(BookTopActivity.this);
            }
        });


        mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        mSwipeLayout.setOnRefreshListener(this);
        mSwipeLayout.setColorSchemeResources(R.color.main_color,
                android.R.color.holo_red_light, android.R.color.holo_orange_light,
                android.R.color.holo_red_dark);

    }

    @SuppressLint("NewApi")
    public void setOverScrollMode() {
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The cache is tried first, and the network request runs only if items is still empty
        // afterwards.
        if (items.size() < 1) {
            loadOldData();
            if (items.size() < 1)
                onLoad();
        }
    }

    @Override
    public void onRefresh() {
        onLoad();
    }

    /**
     * Scrolls to the first row and reloads from the network; it does nothing before listView is
     * set.
     */
    public void toTop(){
        if (listView!=null){
            listView.setSelection(0);
            onLoad();
        }
    }

    private void loadOldData(){
        BookMall bm = BookDataMan.getBookDataMan().getCacheBookMall();
        if (bm != null) {
            List<BookMallCategory> bks = bm.getDatas();
            List<Books> rss = new ArrayList<Books>();
            // Each category yields a header Books carrying only showType and type, then one Books
            // per three books. Example with 7 books: the rows hold books 0-2, 3-5 and 6, and the
            // last row is padded with two empty Book objects to three. A null book list yields
            // only the header row.
            for (BookMallCategory bmc : bks) {
                List<Book> rs = bmc.getBookIds();
                Books bs = new Books();
                bs.setShowType(bmc.getShowType());
                bs.setType(bmc.getType());
                rss.add(bs);
                if (rs != null) {
                    // i steps by three; the two bounds checks let the final row take one or two
                    // books when the count is not a multiple of three.
                    for (int i = 0; i < rs.size(); i += 3) {
                        bs = new Books();
                        bs.getBooks().add(rs.get(i));
                        if (i + 1 < rs.size())
                            bs.getBooks().add(rs.get(i + 1));
                        if (i + 2 < rs.size())
                            bs.getBooks().add(rs.get(i + 2));
                        rss.add(bs);
                    }

                    // 最后一行补齐到3本
                    int leftNum = 3 - bs.getBooks().size();
                    for (; leftNum > 0; leftNum--) {
                        bs.getBooks().add(new Book());
                    }
                }
            }
            // An empty category list gives an empty row list, which still replaces the adapter's
            // rows.
            refreshData(rss);
        }
    }

    private void onLoad() {
        isLoad = true;
        // When offline, no request is made and only the spinner stops, leaving the current rows.
        if (AndroidUtils.isNetworkConnected(this)) {
            BookDataMan.getBookDataMan().pullBookMall(new HttpModuleHandleListener() {
                @Override
                public void onFail(Object input, String msg) {
                    mSwipeLayout.setRefreshing(false);
                }

                @Override
                public void onComplete(Object input, Object datas) {
                    BookMall bm = (BookMall) datas;
                    if (bm != null && bm.getDatas() != null) {
                        // The raw, ungrouped BookMall is cached, so loadOldData groups it again on
                        // the next start. The grouping below repeats loadOldData's, and the two
                        // must stay in step for cached and fresh data to look alike.
                        BookDataMan.getBookDataMan().putCacheBookMall(bm);
                        List<BookMallCategory> bks = bm.getDatas();
                        List<Books> rss = new ArrayList<Books>();
                        for (BookMallCategory bmc : bks) {
                            List<Book> rs = bmc.getBookIds();
                            Books bs = new Books();
                            bs.setShowType(bmc.getShowType());
                            bs.setType(bmc.getType());
                            rss.add(bs);
                            if (rs != null) {
                                for (int i = 0; i < rs.size(); i += 3) {
                                    bs = new Books();
                                    bs.getBooks().add(rs.get(i));
                                    if (i + 1 < rs.size())
                                        bs.getBooks().add(rs.get(i + 1));
                                    if (i + 2 < rs.size())
                                        bs.getBooks().add(rs.get(i + 2));
                                    rss.add(bs);
                                }
                                // For 7 books the last row holds one book, so leftNum is 2; for 6
                                // books it is 0 and nothing is added.
                                int leftNum = 3 - bs.getBooks().size();
                                for (; leftNum > 0; leftNum--) {
                                    bs.getBooks().add(new Book());
                                }
                            }
                        }
                        refreshData(rss);
                    }
                    // Stops the spinner even when the result was unusable and nothing was
                    // refreshed.
                    mSwipeLayout.setRefreshing(false);
                    RefreshUtils.setRefreshTime("bookmallfragment");
                }
            });
        } else {
            mSwipeLayout.setRefreshing(false);
        }
    }
    /**
     * Stops the spinner and replaces the adapter's rows with the grouped list.
     */
    public void refreshData(List<Books> books) {
        mSwipeLayout.setRefreshing(false);
        mAdapter.addBooks(books);
    }
}
