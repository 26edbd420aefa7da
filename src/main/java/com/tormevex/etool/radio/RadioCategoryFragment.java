/*
 * Shows the radio categories in a grid and opens a category's listing through ListenForwardHelper
 * with its code. The adapter and this fragment share readCategories by reference, and
 * refreshPullData changes that list in place and then notifies the adapter. Each onResume first
 * shows the categories cached under "radio_index_category", then fetches listCategory, saves the
 * response under the same key and shows it.
 */
package com.tormevex.etool.radio;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.tormevex.etool.EToolMan;
import com.tormevex.etool.R;
import com.tormevex.etool.common.dta.HttpModuleHandleListener;
import com.tormevex.etool.listen.ListenForwardHelper;
import com.tormevex.etool.ui.listview.EListView;
import com.tormevex.etool.util.ReflectionUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RadioCategoryFragment extends Fragment implements
        EListView.IXListViewListener, SwipeRefreshLayout.OnRefreshListener {
    private RadioCategoryAdapter mAdapter;
    private SwipeRefreshLayout mSwipeLayout;
    /**
     * Shared with the adapter by reference, so it must be changed in place and never reassigned,
     * or the grid would keep showing the old list.
     */
    private List<RadioCategory> readCategories = new ArrayList<RadioCategory>();
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View v = inflater.inflate(R.layout.radio_category_index,
                container, false);
        mAdapter = new RadioCategoryAdapter(getActivity(), readCategories);
        GridView mListView = (GridView) v.findViewById(R.id.topicList);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                RadioCategory news = mAdapter.getItem(position);
                if (news != null) {
                    ListenForwardHelper.toListenCategoryActivity(getActivity(),news.getCode());
                }
            }
        });
        mListView.setAdapter(mAdapter);

        mSwipeLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipe_container);
        mSwipeLayout.setOnRefreshListener(this);
        mSwipeLayout.setColorSchemeResources(R.color.main_color,
                android.R.color.holo_red_light, android.R.color.holo_orange_light,
                android.R.color.holo_red_dark);
        View title_dividerline = v.findViewById(R.id.title_separator);
        // The title divider is shown below API level 21 and hidden from 21 on.
        if (Build.VERSION.SDK_INT < 21) {
            title_dividerline.setVisibility(View.VISIBLE);
        } else {
            title_dividerline.setVisibility(View.GONE);
        }
        return v;
    }
    @Override
    public void onResume() {
        super.onResume();
        refreshDatas();
    }
    @Override
    public void onPause() {
        super.onPause();
    }
    /**
     * Unlike the category activity, this runs on every resume: first the cache, then a network
     * fetch.
     */
    public void refreshDatas() {
        loadCache();
        onLoad();
    }
    public void loadCache() {
        try {
            Class res = RadioCategory.class;
            // Wrapping the stored array as {"datas": ...} lets fillMapByReflect parse it; the
            // default "[]" gives an empty list, which empties the grid.
            String categoryonly = RadioDataMan.getDataMan().getPref("radio_index_category", "[]");
            categoryonly = "{\"datas\":" + categoryonly + "}";
            List<RadioCategory> menus = (List<RadioCategory>) ReflectionUtil.fillMapByReflect(res,
                    new JSONObject(categoryonly)).get("datas");
            refreshPullData(menus);
        } catch (JSONException e) {
            Log.w("cache", e);
        }
    }
    @Override
    public void onRefresh() {
        onLoad();
    }
    @Override
    public void onLoadMore() {
        //不支持
    }
    /**
     * Nothing here turns the spinner on; SwipeRefreshLayout shows it itself on a swipe, and both
     * callbacks turn it off.
     */
    private void onLoad() {
        RadioDataMan.getDataMan().listCategory(new HttpModuleHandleListener() {
            @Override
            public void onFail(Object input, String msg) {
                mSwipeLayout.setRefreshing(false);
            }
            @Override
            public void onComplete(Object input, Object datas) {
                List<RadioCategory> newses = (List<RadioCategory>) datas;
                if (newses == null || newses.size() == 0) {
                    Log.i("index", "no more content");
                }
                String jsonString = EToolMan.getMananger().getGson().toJson(datas);
                // Saved before the grid is refreshed, so the cache matches what is shown; an empty
                // response also replaces the cache.
                RadioDataMan.getDataMan().savePref("radio_index_category", jsonString);
                refreshPullData(newses);
                mSwipeLayout.setRefreshing(false);
            }
        });
    }
    /**
     * 下拉刷新接口返回数据后执行的动作
     *
     * @param news 新闻列表
     */
    public void refreshPullData(List<RadioCategory> news) {
        // A null list leaves the grid unchanged, while an empty list clears it.
        if (news != null) {
            readCategories.clear();
            readCategories.addAll(news);
            mAdapter.notifyDataSetChanged();
        }
    }
}
