/*
 * Shows the book mall list: categories fetched from the server or read from a cache are flattened
 * into header entries, each followed by rows of three books, and handed to BookTopAdapter.
 * loadOldData reads the cached mall. onLoad pulls a fresh one, stores it in the cache and converts
 * it the same way. Both end in refreshData, which stops the swipe spinner and replaces the
 * adapter's contents. Loading starts from onResume, from becoming visible, from a pull-to-refresh
 * and from toTop.
 */
package com.tormevex.etool.book;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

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

public class BookTopFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener{
    private ArrayList<Books> items = new ArrayList<Books>();
    private ListView listView;
    private BookTopAdapter<Books> mAdapter;
    private boolean isLoad = false;
    private SwipeRefreshLayout mSwipeLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.book_top, container, false);
        listView = (ListView) view.findViewById(R.id.topicList);
        setOverScrollMode();
        // getActivity supplies the context that the adapter later casts to Activity when a header
        // or book is clicked.
        mAdapter = new BookTopAdapter<Books>(getActivity(), items);
        listView.setAdapter(mAdapter);

        mSwipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        mSwipeLayout.setOnRefreshListener(this);
        mSwipeLayout.setColorSchemeResources(R.color.main_color,
                android.R.color.holo_red_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_dark);
        return view;
    }

    @SuppressLint("NewApi")
    public void setOverScrollMode() {
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
    }

    private boolean isFirst = true;

    @Override
    public void onResume() {
        super.onResume();
        // The cache is tried first, and the network is pulled only when the cache produced
        // nothing. Returning to a screen that already shows data makes no request.
        if (items.size() < 1) {
            loadOldData();
            if (items.size() < 1)
                onLoad();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // listView is null until onCreateView has run, and this hint can arrive before that. The
        // empty check avoids reloading a list that is already shown.
        if (isVisibleToUser) {
            if (listView != null) {
                if (items.size() < 1) {
                    onLoad();
                }
            }

        }

    }

    @Override
    public void onRefresh() {
        onLoad();
    }


    /**
     * Scrolls to the first entry and then forces a fresh pull even when data is present.
     */
    public void toTop() {
        if (listView != null) {
            listView.setSelection(0);
            onLoad();
        }
    }


    private void loadOldData() {
        BookMall bm = BookDataMan.getBookDataMan().getCacheBookMall();
        if (bm != null) {
            List<BookMallCategory> bks = bm.getDatas();
            List<Books> rss = new ArrayList<Books>();
            for (BookMallCategory bmc : bks) {
                List<Book> rs = bmc.getBookIds();
                Books bs = new Books();
                bs.setShowType(bmc.getShowType());
                bs.setType(bmc.getType());
                rss.add(bs);

                if (rs != null) {
                    // Group the category's books into rows of three
                    for (int i = 0; i < rs.size(); i = i + 3) {
                        bs = new Books();
                        bs.getBooks().add(rs.get(i));
                        if (i + 1 < rs.size())
                            bs.getBooks().add(rs.get(i + 1));
                        if (i + 2 < rs.size())
                            bs.getBooks().add(rs.get(i + 2));
                        rss.add(bs);

                    }
                    // bs now refers to the last row added, so only that row is padded. The row
                    // [b3, b4] gets one new Book, making it three entries long.
                    int leftNum = 3-bs.getBooks().size();

                    // Pad the last row with empty books
                    while (leftNum>0) {
                        bs.getBooks().add(new Book());
                        leftNum--;
                    }
                }
            }
            refreshData(rss);
        }
    }

    private void onLoad() {
        isLoad = true;
        // Without a connection no request is made and the spinner is simply stopped, so an offline
        // pull-to-refresh ends at once.
        if (AndroidUtils.isNetworkConnected(getActivity())) {
            BookDataMan.getBookDataMan().pullBookMall(new HttpModuleHandleListener() {
                @Override
                public void onFail(Object input, String msg) {
                    // A failure keeps whatever list is shown and only stops the spinner.
                    mSwipeLayout.setRefreshing(false);
                }

                @Override
                public void onComplete(Object input, Object datas) {
                    BookMall bm = (BookMall) datas;
                    // The result is cached before conversion so loadOldData can rebuild the same
                    // list later. The grouping below repeats loadOldData step for step and must
                    // stay in line with it for cached and fresh lists to look alike.
                    if (bm != null && bm.getDatas() != null) {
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
                                for (int i = 0; i < rs.size(); i = i + 3) {
                                    bs = new Books();
                                    bs.getBooks().add(rs.get(i));
                                    if (i + 1 < rs.size())
                                        bs.getBooks().add(rs.get(i + 1));
                                    if (i + 2 < rs.size())
                                        bs.getBooks().add(rs.get(i + 2));
                                    rss.add(bs);

                                }
                                int leftNum = 3-bs.getBooks().size();

                                while (leftNum>0) {
                                    bs.getBooks().add(new Book());
                                    leftNum--;
                                }

                            }
                        }
                        refreshData(rss);
                    }
                    // The spinner stops and the refresh time is recorded under the key
                    // bookmallfragment even when the result held no data.
                    mSwipeLayout.setRefreshing(false);
                    RefreshUtils.setRefreshTime("bookmallfragment");
                }
            });

        } else {
            mSwipeLayout.setRefreshing(false);
        }
    }

    public void refreshData(List<Books> books) {
        // Every load path ends here, so the spinner is stopped even when the list came from the
        // cache.
        mSwipeLayout.setRefreshing(false);
        mAdapter.addBooks(books);
    }

}
