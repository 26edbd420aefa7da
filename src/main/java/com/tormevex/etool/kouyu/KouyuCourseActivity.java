/*
 * Lists course articles under category headers. It shows a cached copy of the course index when
 * one exists, and fetches the index from the network otherwise, on pull-to-refresh, or from toTop.
 * refreshPullMenuData turns each menu into one header row followed by rows that each hold two
 * articles. KouyuCourseAdapter then draws those rows from the shared items list.
 */
package com.tormevex.etool.kouyu;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;

import com.tormevex.etool.EToolActivity;
import com.tormevex.etool.R;
import com.tormevex.etool.common.dta.HttpModuleHandleListener;
import com.tormevex.etool.etata.TataActicle;
import com.tormevex.etool.etata.TataActicleMenu;
import com.tormevex.etool.etata.TataDataMan;
import com.tormevex.etool.util.AndroidUtils;

import java.util.ArrayList;
import java.util.List;

public class KouyuCourseActivity extends EToolActivity implements SwipeRefreshLayout.OnRefreshListener {
    private ListView listView;

    private SwipeRefreshLayout mSwipeLayout;
    private KouyuCourseAdapter<TataActicle> mAdapter;
    private ArrayList<TataActicle> items = new ArrayList<TataActicle>();
    private boolean isLoad = false;
    private boolean isFirst = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kouyu_course_activity);
        listView = (ListView) findViewById(R.id.topicList);
        setOverScrollMode();
        mAdapter = new KouyuCourseAdapter<TataActicle>(this, items);
        listView.setAdapter(mAdapter);
        mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        mSwipeLayout.setOnRefreshListener(this);
        mSwipeLayout.setColorSchemeResources(R.color.main_color, android.R.color.holo_red_light, android.R.color.holo_orange_light, android.R.color.holo_red_dark);
    }

    @SuppressLint("NewApi")
    public void setOverScrollMode() {
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The network is contacted on resume only when both the list and the cache give no rows.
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
     * Besides scrolling to the first row, this also starts a reload.
     */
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
     * Flattens the menus into rows. Each menu gives a header article with id -1, its label as
     * title and its code as type, followed by its articles taken two at a time, with the second
     * stored in the first's right field. For example, five articles a0 to a4 give a header, then
     * a0 with right a1, then a2 with right a3, then a4. A null or empty list returns early and
     * leaves the current rows shown.
     */
    private void refreshPullMenuData(List<TataActicleMenu> las) {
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
            if (rs == null) continue;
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
     * The spinner is stopped on success, on failure, and when there is no connection.
     */
    private void onLoad() {
        isLoad = true;
        if (AndroidUtils.isNetworkConnected(this)) {
            TataDataMan.getDataMan().listKouyuCourseIndex(new HttpModuleHandleListener() {

                @Override
                public void onFail(Object input, String msg) {
                    mSwipeLayout.setRefreshing(false);
                }

                @Override
                public void onComplete(Object input, Object datas) {
                    List<TataActicleMenu> las = (List<TataActicleMenu>) datas;
                    refreshPullMenuData(las);
                    mSwipeLayout.setRefreshing(false);
                }
            });
        } else {
            mSwipeLayout.setRefreshing(false);
        }
    }

    /**
     * Replaces the rows with the given articles exactly as passed, without the headers and pairing
     * that refreshPullMenuData adds.
     */
    public void refreshData(List<TataActicle> books) {
        mSwipeLayout.setRefreshing(false);
        mAdapter.addBooks(books);
    }
}
