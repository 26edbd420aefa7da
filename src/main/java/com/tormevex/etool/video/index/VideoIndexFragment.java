/*
 * Shows the video index list, filling it first from a daily cache and then from the network. The
 * first onResume seeds the adapter from the cache and starts a fetch; later reloads come only from
 * swipe refresh. Fetched lists pass two size checks before replacing the adapter's contents, so a
 * failed or short result leaves what is already shown. Tapping a row opens its detail screen, and
 * the right-hand header button opens the translate screen.
 */
package com.tormevex.etool.video.index;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.tormevex.etool.R;
import com.tormevex.etool.baike.BaikeActicle;
import com.tormevex.etool.baike.BaikeDetailActivity;
import com.tormevex.etool.common.dta.HttpModuleHandleListener;
import com.tormevex.etool.market.MarketUtils;
import com.tormevex.etool.translate.TranslateForwardHelper;
import com.tormevex.etool.video.VideoDataMan;

import java.util.ArrayList;
import java.util.List;

public class VideoIndexFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    private boolean firstFlag = true;
    private ListView mListView;
    private VideoBigCardAdapter mAdapter;
    private View listViewBtn;
    private SwipeRefreshLayout mSwipeLayout;
    private TextView desc;
    View setHeadBtn;
    Handler handler = new Handler();


    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Unlike the discovery list, this fetch runs whatever the fragment's visibility.
     */
    private void onLoad() {
        VideoDataMan.getDataMan().listEVideoIndex(new HttpModuleHandleListener() {

            @Override
            public void onFail(Object input, String msg) {
                // Failure sets the empty-list message but leaves current rows in place.
                desc.setText("当前列表没有内容");
                mSwipeLayout.setRefreshing(false);
            }

            @Override
            public void onComplete(Object input, Object datas) {
                List<BaikeActicle> las = (List<BaikeActicle>) datas;
                refreshPullMenuData(las);
                // Runs after refreshPullMenuData, which may have shown this button, so on success
                // it always ends hidden.
                listViewBtn.setVisibility(View.GONE);
                mSwipeLayout.setRefreshing(false);
            }
        });
    }

    /**
     * Null and empty results are dropped here, so the previous rows stay.
     */
    private void refreshPullMenuData(List<BaikeActicle> las) {
        if (las != null && las.size() >= 1) {
            refreshPullActicleData(las);
        }
    }

    public void clearData() {
        mAdapter.clear();
        mAdapter.notifyDataSetChanged();
    }

    /**
     * This replaces the adapter's items. A list of exactly one item passes the check above but is
     * not added here.
     */
    private void refreshPullActicleData(List<BaikeActicle> las) {
        if (las != null && las.size() > 1) {
            listViewBtn.setVisibility(View.VISIBLE);
            mAdapter.clear();
            mAdapter.addAll(las);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.video_index, container, false);
        // 安卓5.0以上不需要阴影
        View separator = view.findViewById(R.id.separator);
        if (Build.VERSION.SDK_INT >= 21) {
            separator.setVisibility(View.GONE);
        } else {
            separator.setVisibility(View.VISIBLE);
        }
        separator.setVisibility(View.VISIBLE);

        listViewBtn = view.findViewById(R.id.noListViewBtn);
        desc = (TextView) view.findViewById(R.id.desc);

        mListView = (ListView) view.findViewById(R.id.xListView);
        // Starts with a fresh empty list; rows change only through the adapter's clear and addAll
        // calls, not through a field of this fragment.
        mAdapter = new VideoBigCardAdapter(getActivity(), new ArrayList<BaikeActicle>());
        mListView.setAdapter(mAdapter);


        View indexRightBtn = view.findViewById(R.id.indexRightBtn);
        indexRightBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                TranslateForwardHelper.toTranslateActivity(getActivity());
            }

        });

        mListView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                BaikeActicle news = mAdapter.getItem(position);
                // Unlike the discovery list, any non-null row is opened, with no check on its id.
                if (news != null) {
                    openTarget(news);
                }
            }
        });

        mSwipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        mSwipeLayout.setOnRefreshListener(this);
        mSwipeLayout.setColorSchemeResources(R.color.main_color, android.R.color.holo_red_light, android.R.color.holo_orange_light, android.R.color.holo_red_dark);

        return view;
    }


    private void openTarget(BaikeActicle news) {
        if (news != null) {
            try {
                // Exceptions from starting the detail screen are swallowed, leaving the list as it
                // is.
                BaikeDetailActivity.open(news.getId(), getActivity());
            } catch (Exception e) {

            }
        }
    }

    public void toMarket(View view) {
        MarketUtils.launchAppDetail(getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs once per instance. The cached items go in first and the fetched ones replace
        // them. Later resumes rely on pull-to-refresh.
        if (firstFlag) {
            firstFlag = false;
            List<BaikeActicle> las = VideoDataMan.getDataMan().loadDailyCache();
            if (las != null && las.size() > 0) {
                refreshPullMenuData(las);
            }
            onLoad();
        }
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
