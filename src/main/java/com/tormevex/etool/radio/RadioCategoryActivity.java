/*
 * Lists the radios of one category, named by the "type" intent extra, with native ads mixed in at
 * fixed positions taken from AdMgr. Data first comes from a JSON string cached in preferences and
 * shown at once. Then listRadioByCategory fetches fresh data, writes it back under the same key
 * and swaps it into the adapter through refreshPullData. TataAdAdapter wraps RadioAdapter, so list
 * positions include ad rows, and clicks are mapped back with getOriginalPosition. Loading runs on
 * the first onResume and again on each swipe refresh; load-more is switched off.
 */
package com.tormevex.etool.radio;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.tormevex.etool.EToolActivity;
import com.tormevex.etool.EToolMan;
import com.tormevex.etool.R;
import com.tormevex.etool.common.dta.HttpModuleHandleListener;
import com.tormevex.etool.monitor.AdMgr;
import com.tormevex.etool.monitor.MonitorDataMan;
import com.tormevex.etool.ui.listview.EListView;
import com.tormevex.etool.util.ReflectionUtil;
import com.tormevex.sdk.nativeads.NativeResponse;
import com.tormevex.sdk.nativeads.TataAdAdapter;
import com.tormevex.sdk.nativeads.TataNative;
import com.tormevex.sdk.nativeads.TataNativeAdPositioning;
import com.tormevex.sdk.nativeads.TataNativeAdRenderer;
import com.tormevex.sdk.nativeads.ViewBinder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RadioCategoryActivity extends EToolActivity implements
        EListView.IXListViewListener, SwipeRefreshLayout.OnRefreshListener {
    private EListView mListView;
    private RadioAdapter<Radio> mAdapter;
    private long maxNewsId = 0;
    private int fromIndex = 0;
    private int size = 10;
    private String query;
    /**
     * 滚动封闭标志位
     */
    private boolean pullLoadFlag = true;
    private SwipeRefreshLayout mSwipeLayout;
    private View listViewBtn;
    private boolean isFirst = true;
    private TataNativeAdPositioning.TataClientPositioning ttNativeAdPositioning;
    private TataAdAdapter mAdAdapter;
    private TextView titleText;
    private String showQuery;
    private View titleBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.radio_by_category);
        // query is both the category sent in the request and part of the cache key
        // "radio_index_menus_" + query, so each category keeps its own cache.
        this.query = getIntent().getStringExtra("type");
        showQuery = getIntent().getStringExtra("showType");
        listViewBtn = findViewById(R.id.listViewBtn);
        mListView = (EListView) this.findViewById(R.id.xListView);
        mListView.setPullLoadEnable(true);
        mAdapter = new RadioAdapter<>(this, new ArrayList<Radio>());
        ttNativeAdPositioning = getClientPosition();
        // The list is given the ad adapter, not mAdapter, so every list position counts ad rows as
        // well as radio rows.
        mAdAdapter = new TataAdAdapter(this, mAdapter, ttNativeAdPositioning);
        titleText = (TextView) findViewById(R.id.titleText);
        // Ad rows use the ad_radio_row layout, with the ad's title and text bound to the title and
        // subtitle views.
        TataNativeAdRenderer ttRender = new TataNativeAdRenderer(new ViewBinder.Builder(R.layout.ad_radio_row)
                .titleId(R.id.title)
                .textId(R.id.subtitle)
                .build());
        mAdAdapter.registerAdRenderer(ttRender);
        // Reports ad impressions and clicks by creative id, tagged "radio-index-impress" and
        // "radio-index-click".
        mAdAdapter.setNativeEventListener(new TataNative.TataNativeEventListener() {

            @Override
            public void onNativeImpression(final View view,
                                           final NativeResponse nativeResponse) {
                String id = "" + nativeResponse.getCreativeId();
                MonitorDataMan.getDataMan().transfer(id, "radio-index-impress");
            }

            @Override
            public void onNativeClick(final View view,
                                      final NativeResponse nativeResponse) {
                String id = "" + nativeResponse.getCreativeId();
                MonitorDataMan.getDataMan().transfer(id, "radio-index-click");
            }
        });
        if (!TextUtils.isEmpty(showQuery)) {
            titleText.setText(showQuery);
        }
        mListView.setAdapter(mAdAdapter);
        mListView.setPullLoadEnable(true);
        mListView.setPullRefreshEnable(false);
        mListView.setXListViewListener(this);
        titleBar = findViewById(R.id.titleBar);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The list position is reduced by one before the ad adapter maps it to a
                // RadioAdapter index, so the first list position isn't a data row. Items without a
                // category are not opened.
                Radio news = mAdapter.getItem(mAdAdapter.getOriginalPosition(i - 1));
                if (news != null && news.getCategory() != null) {
                    RadioBrowserActivity.open(news, RadioCategoryActivity.this);
                }
            }
        });

        // This last call wins over the earlier ones, so pull-to-load-more ends up off, which
        // matches the empty onLoadMore. Refreshing comes only from the SwipeRefreshLayout, because
        // pull refresh on the list is off.
        mListView.setPullLoadEnable(false);
        mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        mSwipeLayout.setOnRefreshListener(this);
        mSwipeLayout.setColorSchemeResources(R.color.main_color,
                android.R.color.holo_red_light, android.R.color.holo_orange_light,
                android.R.color.holo_red_dark);
    }


    /**
     * Each position from AdMgr becomes a fixed ad slot; an empty list builds a positioning with no
     * slots.
     */
    private TataNativeAdPositioning.TataClientPositioning getClientPosition() {
        List<Integer> poses = AdMgr.getAdMgr().getRadioListPos();
        TataNativeAdPositioning.Builder builder = TataNativeAdPositioning.newBuilder();
        if (poses.size() > 0) {
            for (Integer pos : poses) {
                builder.addFixedPosition(pos);
            }
        }
        return builder.build();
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

    public void refreshDatas() {
        // isFirst limits the cache load, ad request and network fetch to the first resume; after
        // that the list reloads only through onRefresh.
        if (isFirst) {
            isFirst = false;
            loadCache();
            mAdAdapter.loadAds("YOUR_AD_UNIT_ID");
            onLoad();
        }
    }

    /**
     * The preference holds a bare JSON array (default "[]"). Wrapping it as {"datas": ...} lets
     * fillMapByReflect build Radio objects under "datas". For example, "[]" becomes {"datas":[]},
     * an empty list, which clears the adapter. Malformed JSON is only logged and leaves the list
     * unchanged.
     */
    public void loadCache() {
        try {
            Class res = Radio.class;
            String menusonly = RadioDataMan.getDataMan().getPref("radio_index_menus_" + query, "[]");
            menusonly = "{\"datas\":" + menusonly + "}";
            List<Radio> menus = (List<Radio>) ReflectionUtil.fillMapByReflect(res,
                    new JSONObject(menusonly)).get("datas");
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

    private void onLoad() {
        // The spinner is turned on here and turned off by both the failure and the success
        // callback.
        mSwipeLayout.setRefreshing(true);
        RadioDataMan.getDataMan().listRadioByCategory(query, new HttpModuleHandleListener() {
            @Override
            public void onFail(Object input, String msg) {
                mListView.stopRefresh();
                mSwipeLayout.setRefreshing(false);
            }

            @Override
            public void onComplete(Object input, Object datas) {
                List<Radio> newses = (List<Radio>) datas;
                if (newses == null || newses.size() == 0) {
                    Log.i("index", "no more content");
                }
                // The response is saved even when null or empty, under the same key loadCache
                // reads, so the next first open shows it before the network answers.
                String jsonString = EToolMan.getMananger().getGson().toJson(datas);
                RadioDataMan.getDataMan().savePref("radio_index_menus_" + query, jsonString);
                refreshPullData(newses);
                mListView.stopRefresh();
                mSwipeLayout.setRefreshing(false);
            }
        });
    }

    /**
     * 下拉刷新接口返回数据后执行的动作
     *
     * @param news 新闻列表
     */
    public void refreshPullData(List<Radio> news) {
        // Items replace what the adapter holds, so the fetched list replaces the cached one.
        // Null is ignored. listViewBtn is shown for a non-empty list and never hidden here.
        if (news != null) {
            if (news.size() > 0) {
                listViewBtn.setVisibility(View.VISIBLE);
            }
            mAdapter.clear();
            mAdapter.addAll(news);
            mListView.stopRefresh();
        }
    }
}
