/*
 * Lists topics of one category, named by the "type" intent extra, as pages fetched from
 * TopicDataMan. The first resume shows the cached list for that category and then reloads page 0;
 * swipe-to-refresh repeats that reload, and the list's load-more calls onLoad for the page held in
 * page. On success both paths append rows, stop the spinners and advance page. A failure only
 * stops the spinners and leaves page unchanged, so the next attempt asks for the same page.
 */
package com.tormevex.etool.quanzi;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.tormevex.etool.EToolActivity;
import com.tormevex.etool.R;
import com.tormevex.etool.baike.BaikeActicle;
import com.tormevex.etool.baike.BaikeActiclesList;
import com.tormevex.etool.baike.BaikeDetailActivity;
import com.tormevex.etool.common.dta.HttpModuleHandleListener;
import com.tormevex.etool.ui.listview.EListView;
import com.tormevex.etool.util.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class TopicByCategoryActivity extends EToolActivity implements SwipeRefreshLayout.OnRefreshListener, EListView.IXListViewListener {
	private static int LOAD_SIZE = 20;
	private SwipeRefreshLayout mSwipeLayout;
	private EListView mListView;
	private TopicLastestAdapter mAdapter;
	private String type;
	private TextView titleText;
	private String showType;

	private boolean firstFlag = true;

	/**
	 * Appends the next page. An empty page turns load-more off and shows a "no new content" toast,
	 * and page still advances afterwards.
	 */
	private void onLoad() {
		mSwipeLayout.setRefreshing(true);
		TopicDataMan.getDataMan().queryTopicMsgByCategory(type, page, new HttpModuleHandleListener() {
			@Override
			public void onFail(Object input, String data) {
				mSwipeLayout.setRefreshing(false);
				mListView.stopLoadMore();
			}

			@Override
			public void onComplete(Object input, Object data) {
				BaikeActiclesList balt = (BaikeActiclesList) data;
				List<BaikeActicle> las = balt.getDatas();
				if (las != null && las.size() > 0) {
					refreshPullDataAtHead(las);
					from += las.size();
					mListView.stopLoadMore();
				} else {
					mListView.setPullLoadEnable(false);
					ToastUtils.show("暂无新内容");
					mListView.stopLoadMore();
				}
                page++;
				mSwipeLayout.setRefreshing(false);
			}
		});
	}

	/**
	 * Despite its name, it appends through addAllAtTail; null or empty input is ignored.
	 */
	public void refreshPullDataAtHead(List<BaikeActicle> las) {
		if (las == null || las.size() < 1) {
			return;
		}
		mAdapter.addAllAtTail(las);
	}

    public void refreshPullData(List<BaikeActicle> las) {
		if (las == null || las.size() < 1) {
			return;
		}
		mAdapter.addAll(las);
	}

    private int index = 0;
    private int from = 0;
    int page=0;

	Handler handler = new Handler();
	private List<BaikeActicle> items;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.topic_bycategory_index);

        items = new ArrayList<BaikeActicle>();
		type = getIntent().getStringExtra("type");
        showType = getIntent().getStringExtra("showType");
		titleText = (TextView) findViewById(R.id.titleText);

		mListView = (EListView) findViewById(R.id.topicList);
		mAdapter = new TopicLastestAdapter(this, items);
		mListView.setAdapter(mAdapter);
		mListView.setXListViewListener(this);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// List positions run one ahead of adapter indices, so a tap at position 1 reads
				// item 0.
				BaikeActicle news = mAdapter.getItem(position - 1);
				if (news != null) {
					BaikeDetailActivity.open(news.getId(), TopicByCategoryActivity.this);
				}
			}
		});
        // The title changes only when showType is non-empty; otherwise the layout's own text
        // stays.
        if(!TextUtils.isEmpty(showType))
           titleText.setText(showType);
		// Refresh comes from the surrounding SwipeRefreshLayout, so the list's own pull-refresh is
		// off and only its load-more is enabled.
		mListView.setPullRefreshEnable(false);
		mListView.setPullLoadEnable(true);

		mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
		mSwipeLayout.setOnRefreshListener(this);
		mSwipeLayout.setColorSchemeResources(R.color.main_color, android.R.color.holo_red_light, android.R.color.holo_orange_light, android.R.color.holo_red_dark);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("indexfragment");
		if (firstFlag) {
			firstFlag = false;
			// The cache loads first so stored rows appear at once. A successful refreshLoad clears
			// them before adding fresh rows, so nothing is duplicated, but after a failure the
			// cached rows remain.
			loadCache();
			refreshLoad();
		}
	}

	private void loadCache() {
		List<BaikeActicle> bas = TopicDataMan.getDataMan().loadBaikeCacheBy("type_" + type);
		if (bas != null) {
			refreshPullDataAtHead(bas);
		}
	}

	/**
	 * Resets page to 0 so a refresh restarts paging from the first page.
	 */
	private void refreshLoad() {
        page = 0;
		mSwipeLayout.setRefreshing(true);
		TopicDataMan.getDataMan().queryTopicMsgByCategory(type,  page, new HttpModuleHandleListener() {
			@Override
			public void onFail(Object input, String data) {
				mSwipeLayout.setRefreshing(false);
				mListView.stopLoadMore();
			}

			@Override
			public void onComplete(Object input, Object data) {
				BaikeActiclesList balt = (BaikeActiclesList) data;
				List<BaikeActicle> las = balt.getDatas();
				// Clears the list passed to the adapter at creation before adding the fresh page,
				// so a refresh replaces the rows rather than extending them.
				items.clear();
				mAdapter.notifyDataSetChanged();
				if (las != null && las.size() > 0) {
					refreshPullDataAtHead(las);
					from += las.size();
					// Turns load-more back on, since an earlier empty page may have switched it
					// off.
					mListView.setPullLoadEnable(true);
					mListView.stopLoadMore();
				} else {
					mListView.setPullLoadEnable(false);
					ToastUtils.show("暂无新内容");
					mListView.stopLoadMore();
				}
				// The cache is written with whatever came back, including a null or empty list,
				// under the same "type_"+type key that loadCache reads.
				TopicDataMan.getDataMan().saveBaikeCache("type_" + type, las);
                // After page 0 loads, page becomes 1, which is the page onLoad requests next.
                page++;
				mSwipeLayout.setRefreshing(false);
			}
		});
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("indexfragment");
	}

	@Override
	public void onRefresh() {
		refreshLoad();
	}

	@Override
	public void onLoadMore() {
		onLoad();
	}

}
