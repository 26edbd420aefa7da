/*
 * Shows the book mall as a pull-to-refresh list of categories, each drawn as a row by
 * BookNewMallAdapter. Data comes first from the mall cache held by BookDataMan and otherwise from
 * a network pull, which writes its result back into that cache. BookTopActivity reads and writes
 * the same cache and records its refresh time under the same key. onResume and becoming visible in
 * the pager start loading only while nothing is shown; pull-to-refresh and toTop always start it.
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
import com.tormevex.etool.book.data.BookDataMan;
import com.tormevex.etool.book.data.BookMall;
import com.tormevex.etool.book.data.BookMallCategory;
import com.tormevex.etool.common.dta.HttpModuleHandleListener;
import com.tormevex.etool.util.AndroidUtils;

import java.util.ArrayList;
import java.util.List;

/** 分类的新闻页面
 */
public class BookNewMallFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    private ListView listView;
    private SwipeRefreshLayout mSwipeLayout;
    private BookNewMallAdapter<BookMallCategory> mAdapter;
    private ArrayList<BookMallCategory> items = new ArrayList<BookMallCategory> ();
    private boolean isLoad = false;
    private boolean isFirst=true;

    private String lastDigest = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.book_newmall,container,false);
        listView = (ListView) view.findViewById(R.id.topicList);
        setOverScrollMode();
        mAdapter = new BookNewMallAdapter(getActivity(), items);
        listView.setAdapter(mAdapter);

        mSwipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        mSwipeLayout.setOnRefreshListener(this);
        mSwipeLayout.setColorSchemeResources(R.color.main_color,
                android.R.color.holo_red_light, android.R.color.holo_orange_light,
                android.R.color.holo_red_dark);
        return view;
    }

    @SuppressLint("NewApi")
    public void setOverScrollMode() {
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The cache is tried first, and the request runs only if items is still empty afterwards.
        if (items.size() < 1) {
            loadOldData();
            if (items.size() < 1)
                onLoad();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The pager can call this before onCreateView, while listView is still null; the check
        // keeps the request from running before the view and its swipe layout exist.
        if (isVisibleToUser && listView!=null && items.size()<1)
            onLoad();
    }

    @Override
    public void onRefresh() {
        onLoad();
    }

    /**
     * Jumps back to the first row and reloads from the network; it does nothing before the view
     * exists.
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
            refreshData(bm.getDatas());
        }
    }

    private void onLoad() {
        isLoad = true;
        // When offline, no request is made and only the spinner stops, so the current rows stay.
        if (AndroidUtils.isNetworkConnected(getActivity())) {
            BookDataMan.getBookDataMan().pullBookMall(new HttpModuleHandleListener() {
                @Override
                public void onFail(Object input, String msg) {
                    mSwipeLayout.setRefreshing(false);
                }

                @Override
                public void onComplete(Object input, Object datas) {
                    BookMall bm = (BookMall) datas;
                    if (bm != null && bm.getDatas() != null) {
                        // The cache is replaced only by a result whose category list is non-null;
                        // an empty list still clears the rows.
                        BookDataMan.getBookDataMan().putCacheBookMall(bm);
                        refreshData(bm.getDatas());
                    }
                    // Runs whether or not the result was usable, so a null result still ends the
                    // refresh.
                    mSwipeLayout.setRefreshing(false);
                    RefreshUtils.setRefreshTime("bookmallfragment");
                }
            });
        } else {
            mSwipeLayout.setRefreshing(false);
        }
    }

    /**
     * Stops the spinner and passes the list to addBooks, which clears the rows when given null.
     */
    public void refreshData(List<BookMallCategory> books) {
        mSwipeLayout.setRefreshing(false);
        mAdapter.addBooks(books);
    }
}
