/*
 * Shows a list of recommended videos that loads only while the fragment is visible to the user.
 * Loading starts from setUserVisibleHint or onResume when the list is empty and the host activity
 * is on top, and from the refresh button or a swipe at any time; onLoad itself still skips the
 * fetch unless the fragment is user-visible and not hidden. Results replace the items list that
 * the adapter was built with, and a tap opens the article's detail screen.
 */
package com.tormevex.etool.video.index;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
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
import com.tormevex.etool.monitor.AdMgr;
import com.tormevex.etool.video.VideoDataMan;
import com.tormevex.sdk.nativeads.TataNativeAdPositioning;

import java.util.ArrayList;
import java.util.List;

public class VideoDiscoveryFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    private boolean firstFlag = true;
    private ListView mListView;
    private VideoBigCardAdapter mAdapter;
    private View listViewBtn;
    private SwipeRefreshLayout mSwipeLayout;
    private TextView desc;
    View setHeadBtn;
    /**
     * Given to the adapter at creation; refreshPullActicleData clears and refills it then notifies
     * the adapter, and its emptiness decides whether a resume or becoming visible triggers a load.
     */
    public List<BaikeActicle> items = new ArrayList<BaikeActicle>();
    Handler handler = new Handler();

    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * When the fragment is not both user-visible and shown, no request is made and only the
     * spinner is stopped, so a swipe on a hidden page ends at once.
     */
    private void onLoad() {
        if (getUserVisibleHint() && !isHidden()) {
            mSwipeLayout.setRefreshing(true);
            VideoDataMan.getDataMan().listVideoByRecomment(new HttpModuleHandleListener() {

                @Override
                public void onFail(Object input, String msg) {
                    // Failure shows the empty-list message but keeps any items already listed.
                    desc.setText("当前列表没有内容");
                    mSwipeLayout.setRefreshing(false);
                }

                @Override
                public void onComplete(Object input, Object datas) {
                    List<BaikeActicle> las = (List<BaikeActicle>) datas;

                    refreshPullMenuData(las);

                    mSwipeLayout.setRefreshing(false);
                    if (las != null)
                        las.size();
                }
            });
        } else {
            mSwipeLayout.setRefreshing(false);
        }
    }

    private void refreshPullMenuData(List<BaikeActicle> las) {
        if (las != null) {
            refreshPullActicleData(las);
        }
    }

    /**
     * Compares the top activity of the first running task with the host activity's class; if the
     * system refuses the lookup with SecurityException the fragment counts as on top, so loading
     * still happens.
     */
    private boolean isTop() {
        ActivityManager am = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
        try {
            @SuppressWarnings("deprecation")
            ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
            String currentActivityName = cn.getClassName();
            boolean isTop = currentActivityName.equals(getActivity().getClass().getName());
            return isTop;
        } catch (SecurityException s) {
            return true;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // This can be called before onCreateView, so the null check on mListView keeps onLoad from
        // touching views that do not exist yet; only an empty list triggers a load.
        if (isVisibleToUser && mListView != null && isTop()) {
            if (items.size() < 1) {
                onLoad();
            }
        }
    }

    public void clearData() {
        mAdapter.clear();
        mAdapter.notifyDataSetChanged();
    }

    /**
     * A null result changes nothing; an empty one shows the no-content button and empties the
     * items, and a non-empty one hides that button and replaces the items.
     */
    private void refreshPullActicleData(List<BaikeActicle> las) {
        if (las != null) {
            if (las.size() < 1) {
                listViewBtn.setVisibility(View.VISIBLE);
            } else {
                listViewBtn.setVisibility(View.GONE);
            }
            items.clear();
            items.addAll(las);
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.video_discovery_index, container, false);
        // 安卓5.0以上不需要阴影
        View separator = view.findViewById(R.id.separator);
        if (Build.VERSION.SDK_INT >= 21) {
            separator.setVisibility(View.GONE);
        } else {
            separator.setVisibility(View.VISIBLE);
        }

        listViewBtn = view.findViewById(R.id.noListViewBtn);
        desc = (TextView) view.findViewById(R.id.desc);

        mListView = (ListView) view.findViewById(R.id.xListView);
        mAdapter = new VideoBigCardAdapter(getActivity(), items);
        mListView.setAdapter(mAdapter);


        View refreshBtn = view.findViewById(R.id.refreshBtn);
        refreshBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onLoad();
            }
        });

        mListView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                BaikeActicle news = mAdapter.getItem(position);
                // Entries with id -1 are ignored on tap.
                if (news != null && news.getId() != -1) {
                    openTarget(news);
                }
            }
        });

        mSwipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        mSwipeLayout.setOnRefreshListener(this);
        mSwipeLayout.setColorSchemeResources(R.color.main_color, android.R.color.holo_red_light, android.R.color.holo_orange_light, android.R.color.holo_red_dark);

        return view;
    }


    /**
     * Builds ad positioning with each index from AdMgr added as a fixed position, e.g. a list of 3
     * and 8 adds 3 then 8.
     */
    private TataNativeAdPositioning.TataClientPositioning getClientPosition() {
        List<Integer> poses = AdMgr.getAdMgr().getDuotingIndexPos();
        TataNativeAdPositioning.Builder builder = TataNativeAdPositioning.newBuilder();
        for (Integer pos : poses) {
            builder.addFixedPosition(pos);
        }
        return builder.build();
    }


    private void openTarget(BaikeActicle news) {
        if (news != null) {
            try {
                // Any exception from starting the detail screen is swallowed, leaving the list as
                // it is.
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
        // Reloads on resume only while the list is still empty, so returning from a detail screen
        // keeps the current items.
        if (items.size() < 1 && isTop()) {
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
