/*
 * Shows a paged list of books for one simple category, named by the "type" intent extra, with
 * native ads placed among the rows. onCreate wraps a QueryBookAdapter in a TataAdAdapter whose
 * fixed ad slots come from AdMgr, then fetches the first page through queryBooksBySimpleCategory.
 * Each load-more gesture advances the shared page counter and appends the returned books. Ads are
 * requested on the first onResume, and ad impressions and clicks are sent to MonitorDataMan by
 * creative id. loadData restarts the same simple-category query at page 0, replacing the list and
 * saving the query to history.
 */
package com.tormevex.etool.book;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.tormevex.etool.EToolActivity;
import com.tormevex.etool.R;
import com.tormevex.etool.book.data.Book;
import com.tormevex.etool.book.data.BookDataMan;
import com.tormevex.etool.book.data.BooksList;
import com.tormevex.etool.book.data.HistoryDataMan;
import com.tormevex.etool.common.dta.HttpModuleHandleListener;
import com.tormevex.etool.monitor.AdMgr;
import com.tormevex.etool.monitor.MonitorDataMan;
import com.tormevex.etool.ui.listview.EListView;
import com.tormevex.etool.util.ToastUtils;
import com.tormevex.sdk.nativeads.NativeResponse;
import com.tormevex.sdk.nativeads.TataAdAdapter;
import com.tormevex.sdk.nativeads.TataNative;
import com.tormevex.sdk.nativeads.TataNativeAdPositioning;
import com.tormevex.sdk.nativeads.TataNativeAdRenderer;
import com.tormevex.sdk.nativeads.ViewBinder;

import java.util.ArrayList;
import java.util.List;

public class QuerySimpleCategoryBookActivity extends EToolActivity implements SwipeRefreshLayout.OnRefreshListener, EListView.IXListViewListener {
	private EListView mListView;
	private QueryBookAdapter mAdapter;
	private TataAdAdapter mAdAdapter;
	String query;
	String showQuery;
	private TataNativeAdPositioning.TataClientPositioning ttNativeAdPositioning;
	/**
	 * Kept at -1 so that loadQueryMore, which increments first, requests page 0 on its first call.
	 */
	private int page = -1;
	private String bannerTitle;
	/**
	 * Cleared on the first onResume so ads are requested only once per instance.
	 */
	private boolean isFirst = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.book_query_category_list);

		mListView = (EListView) findViewById(R.id.xListView);
		mAdapter = new QueryBookAdapter(this, new ArrayList<Book>());

		ttNativeAdPositioning = getClientPosition();
		// The list shows this wrapping adapter, so its positions include ad rows and are not book
		// indexes.
		mAdAdapter = new TataAdAdapter(this, mAdapter, ttNativeAdPositioning);

		// Binds the ad's main image, title and text to the views with these ids in the ad row
		// layout.
		TataNativeAdRenderer adRenderer = new TataNativeAdRenderer(new ViewBinder.Builder(R.layout.tata_menu_query_row_ad).mainImageId(R.id.mainimage).titleId(R.id.title).textId(R.id.subtitle).build());
		mAdAdapter.registerAdRenderer(adRenderer);

		mAdAdapter.setNativeEventListener(new TataNative.TataNativeEventListener() {

			@Override
			public void onNativeImpression(View view, NativeResponse nativeResponse) {
				// Turns the creative id into text by concatenation before it is passed as the
				// monitor id.
				String id = nativeResponse.getCreativeId() + "";
				MonitorDataMan.getDataMan().transfer(id, "edushu-booklist-impress");
			}

			@Override
			public void onNativeClick(View view, NativeResponse nativeResponse) {
				String id = nativeResponse.getCreativeId() + "";
				MonitorDataMan.getDataMan().transfer(id, "edushu-booklist-click");
			}
		});

		mListView.setAdapter(mAdAdapter);
		// Only load-more fetches data here; pull-to-refresh is disabled and onRefresh does
		// nothing.
		mListView.setPullLoadEnable(true);
		mListView.setPullRefreshEnable(false);
		mListView.setXListViewListener(this);
		// Both extras must be read before the banner is set and loadQueryMore runs.
		query = getIntent().getStringExtra("type");
		showQuery = getIntent().getStringExtra("showType");



		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position is reduced by one, then getOriginalPosition maps it to a book index
				// that skips ad slots; a null book is ignored.
				Book news = mAdapter.getItem(mAdAdapter.getOriginalPosition(position - 1));
				if (news != null) {
					BookDetailActivity.openBookDetail(news, QuerySimpleCategoryBookActivity.this);
				}
			}
		});

		TextView bannerTitle = (TextView) findViewById(R.id.bannerTitle);
		// Display name first, raw query second; with both empty the banner keeps its layout text.
		if (!TextUtils.isEmpty(showQuery)) {
			bannerTitle.setText(showQuery);
		} else if (!TextUtils.isEmpty(query)) {
			bannerTitle.setText(query);
		}

		loadQueryMore();
	}

	private TataNativeAdPositioning.TataClientPositioning getClientPosition() {
		// Every returned position becomes a fixed ad slot; none are added when the list is empty.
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
	public void onLoadMore() {
		loadQueryMore();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (isFirst) {
			isFirst = false;
			// Reached only on the first resume of this instance.
			mAdAdapter.loadAds("YOUR_AD_UNIT_ID");
		}
	}

	public void loadQueryMore() {

		// Null, empty or whitespace-only queries stop the load-more footer without any request.
		if (TextUtils.isEmpty(query) || TextUtils.isEmpty(query.trim())) {
			mListView.stopLoadMore();
			return;
		}
		page++;
		BookDataMan.getBookDataMan().queryBooksBySimpleCategory(query, page, new HttpModuleHandleListener() {
			@Override
			public void onFail(Object input, String msg) {
				mListView.stopLoadMore();
			}

			@Override
			public void onComplete(Object input, Object datas) {
				List<Book> newses = ((BooksList) datas).getDatas();
				// No books, or a null list, disables loading further pages; otherwise the page is
				// appended to the adapter.
				if (newses == null || newses.size() == 0) {
					mListView.setPullLoadEnable(false);
				} else {
					mAdapter.updateTailNews(newses);
				}
				// Ends the loading state on every reply, whether or not rows were added.
				mListView.stopLoadMore();
			}

		});
	}

	public void loadData() {
		// Rejects queries shorter than two characters after trimming: "ab" passes, " a " shows a
		// toast.
		if (TextUtils.isEmpty(query) || query.trim().length() < 2) {
			ToastUtils.show("请输入搜索关键值");
			return;
		}
		// The list is emptied, page set to 0 and load-more re-enabled before the request goes out.
		mAdapter.clear();
		mAdapter.notifyDataSetChanged();
		mListView.setPullLoadEnable(true);
		mAdapter.keyword = query;
		mListView.setVisibility(View.VISIBLE);
		page = 0;
		// History is written before the reply, so it includes searches that later fail.
		HistoryDataMan.getHistoryDataMan().addHistoryBookQueryKeyword(query);
		BookDataMan.getBookDataMan().queryBooksBySimpleCategory(query, page, new HttpModuleHandleListener() {

			@Override
			public void onFail(Object input, String msg) {
				mListView.setPullLoadEnable(false);
			}

			@Override
			public void onComplete(Object input, Object datas) {
				List<Book> newses = ((BooksList) datas).getDatas();
				// Clearing inside the callback makes this reply replace the list instead of
				// extending it.
				mAdapter.clear();
				if (newses == null || newses.size() == 0) {
					mListView.setPullLoadEnable(false);
					// Needed because updateTailNews is skipped when nothing came back.
					mAdapter.notifyDataSetChanged();
				} else {
					mAdapter.updateTailNews(newses);
				}
			}

		});
	}

	public void clearData() {
		mAdapter.clear();
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onRefresh() {
	}

	/**
	 * Shows plain strings using news_query_keyword_row; counts and items come from its own list,
	 * not ArrayAdapter's storage.
	 */
	static class TipAdapter extends ArrayAdapter {
		private List<String> items;

		public TipAdapter(Context context, List<String> items) {
			super(context, 0);
			this.items = items;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public String getItem(int position) {
			// A position below 0 or at getCount() or above returns null, and getView sets that as
			// the text.
			return (position >= 0 && position < getCount()) ? items.get(position) : null;
		}

		public View createView(int position, ViewGroup parent) {
			LayoutInflater layoutInflater = LayoutInflater.from(getContext());
			View convertView = layoutInflater.inflate(R.layout.news_query_keyword_row, parent, false);
			return convertView;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			String title = getItem(position);
			if (convertView == null) {
				convertView = createView(position, parent);
				ViewHolder holder = new ViewHolder();
				if (convertView != null) {
					holder.title = (TextView) convertView.findViewById(R.id.title);
					convertView.setTag(holder);
				}
			}
			if (convertView != null) {
				ViewHolder holder = (ViewHolder) convertView.getTag();
				if (holder.title != null) {
					holder.title.setText(title);
				}
			}
			return convertView;
		}

		class ViewHolder {
			TextView title;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Finishes on back, then still hands the event to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
