/*
 * Shows the book mall as a list of categories with pull-to-refresh. The first time it resumes with
 * an empty list, it shows the cached mall and goes to the network only if items is still empty
 * afterwards. A refresh gesture, becoming visible while empty, or a call to toTop also pulls from
 * the network. A successful pull stores the result in the cache before showing it. Every path
 * through onLoad ends by stopping the refresh spinner.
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

public class BookMallFragment  extends Fragment implements SwipeRefreshLayout.OnRefreshListener{
    private ArrayList<BookMallCategory> items = new ArrayList<BookMallCategory>();
    private ListView listView;
    private BookNewMallAdapter<BookMallCategory> mAdapter;
    private SwipeRefreshLayout mSwipeLayout;
    private boolean isLoad = false;

    private boolean isFirst = true;
    private String lastDigest="";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.book_mall, container, false);

        listView = (ListView) view.findViewById(R.id.topicList);
        setOverScrollMode();

        mAdapter = new BookNewMallAdapter<BookMallCategory>(getActivity(), items);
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
        // The second check runs onLoad only if the cached mall left items empty, so a cached mall
        // is shown without a network call.
        if (items.size() < 1) {
            loadOldData();
            if (items.size() < 1) {
                onLoad();
            }
        }
    }
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // listView is null until onCreateView runs, and this hint can arrive before that. The
        // check keeps onLoad from touching views that do not exist yet.
        if (isVisibleToUser && listView != null && items.size() < 1) {
            onLoad();
        }
    }

    @Override
    public void onRefresh() {
        onLoad();
    }


    /**
     * Before the view exists this does nothing: it neither scrolls nor loads.
     */
    public void toTop(){
        if(listView != null){
            listView.setSelection(0);
            onLoad();
        }
    }


    private void loadOldData() {
        BookMall bm = BookDataMan.getBookDataMan().getCacheBookMall();
        if(bm != null){
            refreshData(bm.getDatas());
        }
    }
    private void onLoad() {

        isLoad = true;
        // When offline, the spinner is stopped and nothing is loaded, so the list keeps what it
        // already shows.
        boolean netState = AndroidUtils.isNetworkConnected(getActivity());

        if(netState){
            BookDataMan.getBookDataMan().pullBookMall(new HttpModuleHandleListener() {
                @Override
                public void onFail(Object input, String msg) {
                   mSwipeLayout.setRefreshing(false);


                }

                @Override
                public void onComplete(Object input, Object datas) {
                    BookMall bm = (BookMall)datas;
                    // A null result, or one without data, leaves the cache and the list untouched.
                    // The spinner is still stopped and the refresh time still recorded.
                    if(bm != null && bm.getDatas() != null){
                        BookDataMan.getBookDataMan().putCacheBookMall(bm);
                        refreshData(bm.getDatas());
                    }
                    mSwipeLayout.setRefreshing(false);
                    RefreshUtils.setRefreshTime("bookmallfragment");
                }
            });
        } else {
            mSwipeLayout.setRefreshing(false);
        }
    }

    public void refreshData(List<BookMallCategory> books) {
        // Also called from loadOldData, so both the cache path and the network path leave the
        // spinner off.
        mSwipeLayout.setRefreshing(false);
        mAdapter.addBooks(books);
    }


}
