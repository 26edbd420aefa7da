/*
 * Lists the video subscriptions of one category, named by the "category" intent extra, in a
 * VideoTopAdapter built over the items list. There is no local data: rows appear only after
 * onResume or a swipe refresh asks VideoDataMan for that category's subscriptions and gets a
 * non-empty result, which replaces the rows. listViewBtn is shown when rows are filled, but
 * onComplete hides it afterwards, so after a completed request it ends hidden. A failed request
 * puts an empty-list message in desc. The category also becomes the screen title when it is
 * non-empty.
 */
package com.tormevex.etool.video.index;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.tormevex.etool.EToolActivity;
import com.tormevex.etool.R;
import com.tormevex.etool.common.dta.HttpModuleHandleListener;
import com.tormevex.etool.market.MarketUtils;
import com.tormevex.etool.video.VideoDataMan;

import java.util.ArrayList;
import java.util.List;

public class MoreVideoSubscriptionActivity extends EToolActivity implements SwipeRefreshLayout.OnRefreshListener {

    private ListView mListView;
    private View listViewBtn;
    private TextView desc;
    View setHeadBtn;

    private boolean firstFlag = true;
    private ArrayList<VideoSubscription> items = new ArrayList<VideoSubscription>();

    private VideoTopAdapter<VideoSubscription> mAdapter;
    private SwipeRefreshLayout mSwipeLayout;
    Handler handler = new Handler();

    /**
     * Read once in onCreate; null if the intent has no "category" extra, and passed unchanged to
     * every request.
     */
    private String category;

    /**
     * Both callbacks stop the refresh indicator, so a swipe always ends whatever the outcome.
     */
    private void onLoad() {
        VideoDataMan.getDataMan().listVideoSubscriptionsByCategory( category, new HttpModuleHandleListener() {

            @Override
            public void onFail(Object input, String msg) {
                desc.setText("当前列表没有内容");
                mSwipeLayout.setRefreshing(false);
            }

            @Override
            public void onComplete(Object input, Object datas) {
                // Unchecked cast of the response; null passes through and is dropped by
                // refreshPullMenuData.
                List<VideoSubscription> las = (List<VideoSubscription>) datas;
                refreshPullMenuData(las);
                // Runs after refreshPullMenuData may have shown the view, so it ends hidden on
                // every completed request.
                listViewBtn.setVisibility(View.GONE);
                mSwipeLayout.setRefreshing(false);
            }
        });
    }

    /**
     * Forwards only lists with at least one element, so an empty response keeps the current rows.
     */
    private void refreshPullMenuData(List<VideoSubscription> las) {
        if (las == null || las.size() < 1 )
            return;

        refreshPullActicleData(las);
    }

    /**
     * Empties the data through the adapter and redraws the list.
     */
    public void clearData() {
        mAdapter.clear();
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Refills items in place because the adapter was built over this list and sees changes only
     * through it and notifyDataSetChanged.
     */
    private void refreshPullActicleData(List<VideoSubscription> las) {
        if (las == null || las.size() < 1)
            return;

        listViewBtn.setVisibility(View.VISIBLE);
        items.clear();
        items.addAll(las);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.video_subscription_more);

        // Must be set before onLoad runs; onResume follows onCreate, so the first request already
        // uses it.
        category = getIntent().getStringExtra("category");

        listViewBtn = findViewById(R.id.noListViewBtn);
        desc = (TextView) findViewById(R.id.desc);
        mListView = (ListView) findViewById(R.id.xListView);
        mAdapter = new VideoTopAdapter<VideoSubscription>(this, items);
        mListView.setAdapter(mAdapter);
        TextView titleText = (TextView) findViewById(R.id.titleText);
        // A null or empty category leaves the title from the layout.
        if(!TextUtils.isEmpty(category))
            titleText.setText(category);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The row is fetched by position; a null item is skipped.
                VideoSubscription news = mAdapter.getItem(position);
                if (news != null) {
                    openTarget(news);
                }
            }
        });

        mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        mSwipeLayout.setOnRefreshListener(this);
        mSwipeLayout.setColorSchemeResources(R.color.main_color, android.R.color.holo_red_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_dark);
    }

    private void openTarget(VideoSubscription news) {
    }

    /**
     * The single View parameter gives it the signature of an XML onClick handler.
     */
    public void toMarket(View view) {
        MarketUtils.launchAppDetail(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Requests again on every resume, so returning to the screen refetches the category's
        // list.
        onLoad();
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
