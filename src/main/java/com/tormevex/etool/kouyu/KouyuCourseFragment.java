/*
 * Shows the course index inside a fragment. Cached menus appear at once, and the index is fetched
 * from the network when needed. Each menu becomes a header row followed by rows of two articles
 * for KouyuCourseAdapter. Loading starts from onResume, from becoming visible to the user, from
 * pull-to-refresh, or from toTop, and every path refills the same items list that the adapter
 * reads.
 */
package com.tormevex.etool.kouyu;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.tormevex.etool.R;
import com.tormevex.etool.common.dta.HttpModuleHandleListener;
import com.tormevex.etool.etata.TataActicle;
import com.tormevex.etool.etata.TataActicleMenu;
import com.tormevex.etool.etata.TataDataMan;
import com.tormevex.etool.util.AndroidUtils;

import java.util.ArrayList;
import java.util.List;

public class KouyuCourseFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    private ListView listView;

    private SwipeRefreshLayout mSwipeLayout;
    private KouyuCourseAdapter<TataActicle> mAdapter;
    private ArrayList<TataActicle> items = new ArrayList<TataActicle>();
    private boolean isLoad = false;
    private boolean isFirst = true;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.kouyu_course, container, false);

        listView = (ListView) rootView.findViewById(R.id.topicList);
        setOverScrollMode();
        mAdapter = new KouyuCourseAdapter<TataActicle>(getActivity(), items);
        listView.setAdapter(mAdapter);
        mSwipeLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
        mSwipeLayout.setOnRefreshListener(this);
        mSwipeLayout.setColorSchemeResources(R.color.main_color, android.R.color.holo_red_light, android.R.color.holo_orange_light, android.R.color.holo_red_dark);

        return rootView;
    }


    @SuppressLint("NewApi")
    public void setOverScrollMode() {
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The cache is tried first, and the network is asked only when the cache gave no rows.
        if (items.size() < 1) {
            loadOldData();
            if (items.size() < 1)
                onLoad();
        }
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (listView != null && items.size() < 1) {
                loadOldData();
                onLoad();
            }
        }
    }


    @Override
    public void onRefresh() {
        onLoad();
    }

    public void toTop() {
        if (listView != null) {

            listView.setSelection(0);
            onLoad();
        }
    }

    private void loadOldData() {
        List<TataActicleMenu> las = TataDataMan.getDataMan().loadKouyuCourseIndex();
        if (las != null)
        refreshPullMenuData(las);
    }


    /**
     * Each menu becomes a header article with id -1, its label as title and its code as type,
     * followed by its articles two per row, with each odd-indexed article stored in the preceding
     * even one's right field. For example, three articles b0, b1, b2 give b0 with right b1, then
     * b2. Null or empty input keeps the current rows.
     */
    private void refreshPullMenuData(List<TataActicleMenu> las){
        if (las == null || las.size() < 1) {
            return;
        }

        List<TataActicle> newsTas = new ArrayList<TataActicle>();
        for (int i = 0; i < las.size(); i++) {
            TataActicleMenu ta = las.get(i);
            TataActicle tae = new TataActicle();
            tae.setTitle(ta.getLabel());
            tae.setType(ta.getCode());
            tae.setId(new Long(-1));
            newsTas.add(tae);
            List<TataActicle> rs = ta.getActicles();
            if(rs == null) continue;
            for (int j = 0; j < rs.size(); j += 2) {
                TataActicle bs = rs.get(j);
                newsTas.add(bs);
                if (j + 1 < rs.size())
                    bs.right = rs.get(j + 1);

            }

        }
        items.clear();
        items.addAll(newsTas);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * When offline, nothing is requested and only the refresh spinner is stopped.
     */
    private void onLoad() {
        isLoad = true;
        if (AndroidUtils.isNetworkConnected(getActivity())) {
            TataDataMan.getDataMan().listKouyuCourseIndex(new HttpModuleHandleListener() {

                @Override
                public void onFail(Object input, String msg) {
                    mSwipeLayout.setRefreshing(false);
                }

                @Override
                public void onComplete(Object input, Object datas) {
                    List<TataActicleMenu> las = (List<TataActicleMenu>) datas;
                    // The reply rebuilds the rows, and the spinner is stopped afterwards whether
                    // or not any rows changed.
                    refreshPullMenuData(las);
                    mSwipeLayout.setRefreshing(false);
                }
            });
        } else {
            mSwipeLayout.setRefreshing(false);
        }
    }

    /**
     * Stops the spinner and replaces all rows with the given articles, skipping the header and
     * pairing step.
     */
    public void refreshData(List<TataActicle> books) {
        mSwipeLayout.setRefreshing(false);
        mAdapter.addBooks(books);
    }
}
