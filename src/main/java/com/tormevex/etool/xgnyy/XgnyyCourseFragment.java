/*
 * Fragment that lists course menus in a pull-to-refresh ListView drawn by XgnyyCourseAdapter.
 * Menus come from TataDataMan, either from the stored index through loadOldData or from the
 * network through onLoad. Both paths go through refreshPullMenuData, which flattens each menu into
 * a header row followed by pair rows and rebuilds items in place. A load runs when the fragment is
 * resumed or becomes visible while empty, on a swipe, and on toTop; the network is asked only when
 * a connection is up.
 */
package com.tormevex.etool.xgnyy;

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

public class XgnyyCourseFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * The adapter is built over this list, so it is refilled in place and never reassigned.
     */
    private ArrayList<TataActicle> items = new ArrayList<TataActicle>();

    private SwipeRefreshLayout mSwipeLayout;
    private ListView listView;
    private XgnyyCourseAdapter<TataActicle> mAdapter;
    private boolean isLoad = false;
    private boolean isFirst = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.xgnyy_course, container, false);
        listView = (ListView) view.findViewById(R.id.topicList);

        // Must come after listView is found, since it calls a method on it.
        setOverScrollMode();
        mAdapter = new XgnyyCourseAdapter<TataActicle>(getActivity(), items);
        listView.setAdapter(mAdapter);

        mSwipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        mSwipeLayout.setOnRefreshListener(this);
        // 刷新动画的颜色可以从资源文件中获取
        mSwipeLayout.setColorSchemeResources(R.color.main_color,
                android.R.color.holo_red_light, android.R.color.holo_orange_light,
                android.R.color.holo_red_dark);

        return view;
    }

    @SuppressLint("NewApi")
    public void setOverScrollMode() {
        listView.setOverScrollMode(ListView.OVER_SCROLL_NEVER);

    }

    @Override
    public void onResume() {
        super.onResume();
        // When empty, the stored index is tried first, and the network is asked only if that left
        // the list empty; stored data is therefore not refreshed on resume.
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

        // The listView check skips hints that arrive before onCreateView, when neither the list
        // nor the adapter exists yet. Unlike onResume, an empty list here triggers a network load
        // even after the stored index has filled it.
        if (isVisibleToUser && listView != null) {
            if (items.size() < 1) {
                loadOldData();
                onLoad();
            }
        }
    }

    @Override
    public void onRefresh() {
        onLoad();
    }

    /**
     * Jumps to the first row and reloads from the network.
     */
    public void toTop() {
        if (listView != null) {
            listView.setSelection(0);
            onLoad();
        }
    }

    private void loadOldData() {
        // A null stored index is ignored here; an empty one is ignored inside refreshPullMenuData,
        // so the rows stay as they are.
        List<TataActicleMenu> las = TataDataMan.getDataMan().loadXgnyyCourseIndex();
        if (las != null) {
            refreshPullMenuData(las);
        }
    }

    // Flattens each menu into a header row followed by rows holding two articles each.
    private void refreshPullMenuData(List<TataActicleMenu> las) {
        if (las != null) {
            if (las != null && las.size() >= 1) {
                List<TataActicle> newsTas = new ArrayList<TataActicle>();
                for (int i = 0; i < las.size(); i++) {
                    TataActicleMenu ta = las.get(i);
                    TataActicle tae = new TataActicle();
                    tae.setTitle(ta.getLabel());
                    // The header's type holds the menu code, which the adapter passes to the
                    // category screen on a header tap.
                    tae.setType(ta.getCode());
                    // Id -1 is what the adapter's isHead test uses to pick the header layout.
                    tae.setId(-1l);

                    newsTas.add(tae);

                    List<TataActicle> rs = ta.getActicles();
                    if (rs != null) {
                        // Steps by two and puts the second article into the first one's right
                        // field. For a menu of A, B and C: j=0 adds A with right B, and j=2 adds C
                        // with no partner. The rows are header, A|B, C, and B gets no row of its
                        // own.
                        for (int j = 0; j < rs.size(); j = j + 2) {
                            TataActicle bs = rs.get(j);
                            newsTas.add(bs);

                            if (j + 1 < rs.size()) {
                                bs.right = rs.get(j + 1);
                            }
                        }
                    }

                }

                // Reached only with at least one menu, so a null or empty result never wipes the
                // rows already shown.
                items.clear();
                items.addAll(newsTas);
                mAdapter.notifyDataSetChanged();

            }
        }
    }

    private void onLoad() {
        isLoad = true;
        // Offline, no request is made and a running spinner is stopped; the connected branch
        // expects mSwipeLayout to exist when its callback runs.
        if (AndroidUtils.isNetworkConnected(getActivity())) {
            TataDataMan.getDataMan().listXgnyyCourseIndex(new HttpModuleHandleListener() {
                @Override
                public void onFail(Object input, String msg) {
                    mSwipeLayout.setRefreshing(false);
                }

                @Override
                public void onComplete(Object input, Object datas) {
                    List<TataActicleMenu> las = (List<TataActicleMenu>) datas;
                    // A null result is ignored by refreshPullMenuData, leaving the current rows.
                    refreshPullMenuData(las);
                    mSwipeLayout.setRefreshing(false);
                }
            });
        } else if (mSwipeLayout != null) {
            mSwipeLayout.setRefreshing(false);
        }
    }

    /**
     * The given rows are drawn as they are, with no headers added and no pairing done; a null list
     * clears the rows.
     */
    public void refreshData(List<TataActicle> books) {
        mSwipeLayout.setRefreshing(false);
        mAdapter.addBooks(books);
    }

}
