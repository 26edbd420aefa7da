/*
 * Shows a pull-to-refresh list of audiobook rows for one category type. On the first resume it
 * shows the menus cached in TataDataMan's daily cache for that type and then requests fresh ones
 * over the network. Pull-to-refresh and toTop also request them, as does becoming visible while
 * the item list is empty. Cached and network menus both pass through refreshPullMenuData, which
 * flattens each menu into a header row followed by rows of up to three articles, and then through
 * refreshData to the adapter. Loads use mSwipeLayout and mAdapter, so they rely on onCreateView
 * having run first.
 */
package com.tormevex.etool.tingshu;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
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

public class BookListenTopByCategoryFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    private BookListenCategoryAdapter<TataActicle> mAdapter;
    private ArrayList<TataActicle> items = new ArrayList<TataActicle>();
    private ListView listView;

    private boolean isLoad = false;

    private SwipeRefreshLayout mSwipeLayout;

    private boolean isFirst = true;

    private ViewPager mViewPager;
    private String type = "nansheng";

    /** For the system, which re-creates the fragment with the arguments set below. */
    public BookListenTopByCategoryFragment() {
    }

    /**
     * The type is stored for loadOld and onLoad, and kept in the arguments so that a re-created
     * fragment shows the same category.
     */
    public BookListenTopByCategoryFragment(String type) {
        this.type = type;
        Bundle args = new Bundle();
        args.putString("type", type);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The type comes from the arguments, so a fragment re-created by the system shows the
        // category that the one-argument constructor stored.
        type = getArguments().getString("type");
        View view = inflater.inflate(R.layout.tingshu_book_category_top, container, false);
        listView = (ListView) view.findViewById(R.id.topicList);
        setOverScrollMode();

        mAdapter = new BookListenCategoryAdapter<TataActicle>(getActivity(), items);

        listView.setAdapter(mAdapter);

        mSwipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        mSwipeLayout.setOnRefreshListener(this);
        mSwipeLayout.setColorSchemeResources(R.color.main_color, android.R.color.holo_red_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_dark);


        return view;
    }

    @SuppressLint("NewApi")
    public void setOverScrollMode() {
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Only the first resume loads. Later resumes keep the rows already shown.
        if (isFirst) {
            isFirst = false;
            loadOld();
            onLoad();
        }
    }

    /**
     * When the cache has nothing for the type, the list and the spinner are left as they are.
     */
    private void loadOld() {
        List<TataActicleMenu> tas = TataDataMan.getDataMan().loadNewDailyCache(type);
        if (tas != null) {
            refreshPullMenuData(tas);
            mSwipeLayout.setRefreshing(false);
        }
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // This hint can arrive before onCreateView, and listView is still null then. The check
            // keeps onLoad from reaching mSwipeLayout before the view exists.
            if (listView != null && items.size() < 1) {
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

    private void onLoad() {
        isLoad = true;
        // When offline, no request is made and the refresh spinner is stopped.
        if (AndroidUtils.isNetworkConnected(getActivity())) {
            TataDataMan.getDataMan().listTingshuIndexByTab(type, new HttpModuleHandleListener() {
                @Override
                public void onFail(Object input, String msg) {
                    mSwipeLayout.setRefreshing(false);
                }

                @Override
                public void onComplete(Object input, Object datas) {
                    // The listener hands over an untyped object, which is taken to be the list of
                    // menus for the type.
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
     * For example, a menu holding 7 articles yields a header row and then rows [a0,a1,a2],
     * [a3,a4,a5] and [a6]. The last row is padded with two blank TataActicle objects so that each
     * row has three cells. A menu with null articles yields only its header row, and a null menu
     * list changes nothing.
     */
    private void refreshPullMenuData(List<TataActicleMenu> las) {

        if (las != null) {
            List<TataActicle> newsTas = new ArrayList<TataActicle>();
            for (int i = 0; i < las.size(); i++) {
                TataActicleMenu ta = las.get(i);
                List<TataActicle> rs = ta.getActicles();

                // The header row carries the menu's label as its title and the menu's code as its
                // type, with id -1.
                TataActicle tae = new TataActicle();
                tae.setTitle(ta.getLabel());
                tae.setType(ta.getCode());
                tae.setId(-1l);

                newsTas.add(tae);

                if (rs != null) {
                    for (int j = 0; j < rs.size(); j += 3) {
                        tae = new TataActicle();
                        tae.acticles.add(rs.get(j));
                        if (j + 1 < rs.size()) {
                            tae.acticles.add(rs.get(j + 1));
                        }
                        if (j + 2 < rs.size()) {
                            tae.acticles.add(rs.get(j + 2));
                        }
                        newsTas.add(tae);
                    }

                    // tae still points to the last row built, so the padding affects only that
                    // final row.
                    int leftNum = 3 - tae.acticles.size();
                    for (; leftNum > 0; leftNum--) {
                        tae.acticles.add(new TataActicle());
                    }
                }
            }
            refreshData(newsTas);
        }
    }


    /**
     * The rows replace the adapter's through its addActicles. A null list leaves both the adapter
     * and the spinner unchanged.
     */
    public void refreshData(List<TataActicle> las) {

        if (las != null) {
            mSwipeLayout.setRefreshing(false);
            mAdapter.addActicles(las);
        }

    }

}
