/*
 * Fragment that shows a swipe-to-refresh grid of level cells backed by FightAdapter. The fragment
 * and the adapter share one items list, which refreshPullData empties and refills in place before
 * notifying the adapter. On resume with an empty list, it first rebuilds items from JSON cached in
 * the preference "book_index_simplecategory_menus", and only if that yields nothing does it
 * request the list through BookDataMan. Each successful response is written back to the same
 * preference for the next start. A load also starts when the fragment becomes visible while the
 * list is empty.
 */
package com.tormevex.etool.kouyu;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.tormevex.etool.EToolMan;
import com.tormevex.etool.R;
import com.tormevex.etool.RefreshUtils;
import com.tormevex.etool.book.data.BookCategoryItem;
import com.tormevex.etool.book.data.BookDataMan;
import com.tormevex.etool.common.dta.HttpModuleHandleListener;
import com.tormevex.etool.common.dta.SuperDataMan;
import com.tormevex.etool.util.ReflectionUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FightFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    private GridView gridView;
    /**
     * The adapter holds this same instance, so it must be changed in place and never reassigned.
     */
    private List<BookCategoryItem> items = new ArrayList<BookCategoryItem>();
    private FightAdapter<BookCategoryItem> mAdapter;
    private SwipeRefreshLayout mSwipeLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fight_index, container, false);
        gridView = (GridView) view.findViewById(R.id.topicList);
        mAdapter = new FightAdapter<BookCategoryItem>(getActivity(), items);
        gridView.setAdapter(mAdapter);
        gridView.setVerticalScrollBarEnabled(false);

        mSwipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        mSwipeLayout.setOnRefreshListener(this);
        mSwipeLayout.setColorSchemeResources(R.color.main_color,
                android.R.color.holo_red_light, android.R.color.holo_orange_light,
                android.R.color.holo_red_dark);
        return view;
    }

    @SuppressLint("NewApi")
    public void setOverScrollMode() {
        gridView.setOverScrollMode(GridView.OVER_SCROLL_NEVER);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The cache is tried first so stored menus appear at once; the network is used only if the
        // list is still empty afterwards.
        if (items.size() < 1) {
            loadCache();

            // Nothing cached yet, fetch from the server
            if (items.size() < 1)
                onLoad();
        }
    }

    public void loadCache() {
        try {
            Class c = BookCategoryItem.class;
            // The default "[]" gives an empty list. The stored array is wrapped under "datas" so
            // fillMapByReflect can read it as a field, for example [{...}] becomes
            // {"datas":[{...}]}.
            String json = SuperDataMan.getPref("book_index_simplecategory_menus", "[]");
            json = "{\"datas\":" + json + "}";
            List<BookCategoryItem> menus = (List) ReflectionUtil.fillMapByReflect(c, new JSONObject(json)).get("datas");
            refreshPullData(menus);
        } catch (JSONException e) {
            // Malformed cached JSON leaves items untouched, so onResume goes on to onLoad.
            Log.w("cache", e);
        }
    }

    public void refreshPullData(List<BookCategoryItem> news) {
        // A null list changes nothing, including the spinner; an empty list clears the grid.
        if (news != null) {
            mSwipeLayout.setRefreshing(false);
            items.clear();
            items.addAll(news);
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // gridView is null until onCreateView has run, which also sets the mSwipeLayout that
        // onLoad uses.
        if (isVisibleToUser && gridView != null && items.size() < 1) {
            onLoad();
        }
    }

    private void onLoad() {
        // The spinner stays on until onFail or onComplete turns it off.
        mSwipeLayout.setRefreshing(true);

        BookDataMan.getBookDataMan().listCategoryIndex(new HttpModuleHandleListener() {
            @Override
            public void onFail(Object input, String msg) {
                mSwipeLayout.setRefreshing(false);
            }

            @Override
            public void onComplete(Object input, Object datas) {
                List<BookCategoryItem> newses = (List<BookCategoryItem>) datas;
                // An empty result is only logged; it is still saved and shown, which clears the
                // grid.
                if (newses == null || newses.size() == 0) {
                    Log.i("index", "no more content");
                }
                // The raw response is serialized with Gson and stored so loadCache can rebuild it
                // on a later resume.
                String json = EToolMan.getMananger().getGson().toJson(datas);
                SuperDataMan.savePref("book_index_simplecategory_menus", json);
                refreshPullData(newses);
                mSwipeLayout.setRefreshing(false);
                RefreshUtils.setRefreshTime("listencategoryfragment");
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRefresh() {
        onLoad();
    }

}
