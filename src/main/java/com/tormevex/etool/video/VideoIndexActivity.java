/*
 * Shows a list of video categories, each row drawn by VideoIndexAdapter. onLoad first shows the
 * category data cached in BaikeDataMan, then, when a network is connected, pulls fresh data,
 * caches it and shows it in place of the old rows. The first onResume, a swipe refresh and toTop
 * all call onLoad. The items list is handed to the adapter, whose addBooks clears and refills the
 * rows. onCreate must have set mAdapter and mSwipeLayout before onLoad runs, and the first
 * onResume follows onCreate in the Android lifecycle.
 */
package com.tormevex.etool.video;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;

import com.tormevex.etool.EToolActivity;
import com.tormevex.etool.R;
import com.tormevex.etool.baike.BaikeCategory;
import com.tormevex.etool.baike.BaikeCategoryData;
import com.tormevex.etool.baike.BaikeDataMan;
import com.tormevex.etool.common.dta.HttpModuleHandleListener;
import com.tormevex.etool.util.AndroidUtils;

import java.util.ArrayList;
import java.util.List;

public class VideoIndexActivity extends EToolActivity implements SwipeRefreshLayout.OnRefreshListener {

    private ListView listView;
    private ArrayList<BaikeCategory> items = new ArrayList<BaikeCategory>();

    private VideoIndexAdapter<BaikeCategory> mAdapter;
    private SwipeRefreshLayout mSwipeLayout;
    /**
     * Makes onResume load only once per instance; later resumes keep the shown rows until the user
     * refreshes or calls toTop.
     */
    private boolean isFirst = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The caller gets RESULT_OK whether or not any data loads later.
        setResult(RESULT_OK);
        setContentView(R.layout.video_list_index);
        listView = (ListView) findViewById(R.id.topicList);
        setOverScrollMode();

        mAdapter = new VideoIndexAdapter<BaikeCategory>(this, items);
        listView.setAdapter(mAdapter);

        mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        mSwipeLayout.setOnRefreshListener(this);
        mSwipeLayout.setColorSchemeResources(R.color.main_color, android.R.color.holo_red_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_dark);
    }

    @SuppressLint("NewApi")
    public void setOverScrollMode() {
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
    }

    @Override
    public void onResume() {
        super.onResume();


        if (isFirst) {
            isFirst = false;
            onLoad();
        }
    }

    @Override
    public void onRefresh() {
        onLoad();
    }

    /**
     * Scrolls back to the first row and reloads; does nothing if onCreate has not yet set
     * listView.
     */
    public void toTop() {
        if (listView != null) {
            listView.setSelection(0);
            onLoad();
        }
    }

    private void onLoad() {
        // Cached data is shown first so the list has rows while the request runs; with no cache
        // the current rows stay as they are.
        BaikeCategoryData bm = BaikeDataMan.getBaikeDataMan().getCacheBaikeVideo();

        if (bm != null) {
            refreshData(bm.getDatas());
        }

        if (AndroidUtils.isNetworkConnected(this)) {
                // The refresh indicator is stopped on every path: failure, completion and no
                // network.
                BaikeDataMan.getBaikeDataMan().pullBaikeVideoCategory(new HttpModuleHandleListener() {

                    @Override
                    public void onFail(Object input, String msg) {
                        mSwipeLayout.setRefreshing(false);
                    }

                    @Override
                    public void onComplete(Object input, Object datas) {
                        BaikeCategoryData bm = (BaikeCategoryData) datas;
                        // A null response or one without data leaves both the cache and the shown
                        // rows unchanged.
                        if (bm != null && bm.getDatas() != null) {
                            // The fresh result is cached before it is shown, so the next onLoad
                            // starts from it.
                            BaikeDataMan.getBaikeDataMan().putCacheBaikeCategory(bm);
                            refreshData(bm.getDatas());
                        }

                        mSwipeLayout.setRefreshing(false);
                    }
                });
        } else {
            mSwipeLayout.setRefreshing(false);
        }

    }


    /**
     * Replaces rather than appends, since addBooks clears the adapter's list first.
     */
    public void refreshData(List<BaikeCategory> books) {
        mAdapter.addBooks(books);
    }

}
