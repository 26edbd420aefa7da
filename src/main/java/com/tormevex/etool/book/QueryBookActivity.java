/*
 * Runs a book keyword search screen whose text box decides whether the search-history and hot-word
 * grids or the result list are shown. A search can start from the query button, the Enter key, or
 * a tap on a hot word or a history entry. Each of these goes through loadData, which resets
 * paging, records the keyword and asks BookDataMan for page 0. Later pages reach loadQueryMore
 * through the list's load-more callback, reusing the stored query and the shared page counter. Hot
 * words are fetched once per activity instance on the first resume, while history is reloaded on
 * every resume and whenever the box is emptied.
 */
package com.tormevex.etool.book;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.tormevex.etool.EToolActivity;
import com.tormevex.etool.EToolMan;
import com.tormevex.etool.R;
import com.tormevex.etool.book.data.Book;
import com.tormevex.etool.book.data.BookCategoryItem;
import com.tormevex.etool.book.data.BookDataMan;
import com.tormevex.etool.book.data.BooksList;
import com.tormevex.etool.book.data.HistoryDataMan;
import com.tormevex.etool.common.dta.HttpModuleHandleListener;
import com.tormevex.etool.common.dta.SuperDataMan;
import com.tormevex.etool.ui.listview.EListView;
import com.tormevex.etool.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class QueryBookActivity extends EToolActivity implements
		SwipeRefreshLayout.OnRefreshListener, EListView.IXListViewListener {
	private QueryBookAdapter mAdapter;
	/**
	 * Last keyword accepted by loadData; loadQueryMore pages through this value, not through
	 * whatever the text box currently holds.
	 */
	String query;
	private EListView mListView;
	private GridView hotwordsGridView;
	private List<String> historys = new ArrayList<String>();
	private HistoryWordAdapter<String> historyAdapter;
	private EditText queryEditText;
	private View hotwordPanel;
	/**
	 * Next page to request: loadData resets it to 0 and each non-empty result adds one, so once
	 * the first page arrives the next load-more asks for page 1.
	 */
	private int page = 0;
	private View clearBtn;
	private View closeBtn;
	private InputMethodManager imm;
	/**
	 * Keeps loadQueryMore from sending overlapping requests; both of that request's callbacks
	 * clear it, but loadData neither checks nor sets it.
	 */
	private boolean isLoading = false;
	private List<BookCategoryItem> hotwords = new ArrayList<BookCategoryItem>();
	private BookHotwordAdapter<BookCategoryItem> hotwordAdapter;
	private View historyLabel;
	/**
	 * Lets onResume fetch hot words only on the first resume of this instance.
	 */
	private boolean isFirst = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.book_query_list);
		mListView = (EListView) findViewById(R.id.xListView);
		queryEditText = (EditText) findViewById(R.id.queryText);
		mAdapter = new QueryBookAdapter(this, new ArrayList<Book>());
		mListView.setAdapter(mAdapter);
		// Paging and pull-to-refresh stay off until loadData has a keyword to page through.
		mListView.setPullLoadEnable(false);
		mListView.setPullRefreshEnable(false);
		mListView.setXListViewListener(QueryBookActivity.this);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				// The adapter index is one below the list position, so the book at adapter index 0
				// comes from list position 1; a null item opens nothing.
				Book news = mAdapter.getItem(position - 1);
				if (news != null) {
				
						NewBookDetailActivity.openBookDetail(
								news.getId(),QueryBookActivity.this);
				
				}
			}
		});
		hotwordsGridView = (GridView) findViewById(R.id.topicList);
		hotwordsGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position,
					long id) {
				BookCategoryItem news = hotwords.get(position);
				if (news != null) {
					// setText fires the text watcher, which shows the hotword panel for non-empty
					// text, so the panel is hidden after this call to override it before
					// searching.
					queryEditText.setText(news.getCategory());
					queryEditText.setSelection(news.getCategory().length());
					hotwordPanel.setVisibility(View.GONE);
					hotwordsGridView.setVisibility(View.GONE);
					loadData();
				}
			}
		});
		hotwordAdapter = new BookHotwordAdapter<BookCategoryItem>(this, hotwords);
		hotwordsGridView.setAdapter(hotwordAdapter);
		hotwordsGridView.setVerticalScrollBarEnabled(false);

		View queryBtn = findViewById(R.id.queryBtn);
		queryBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				loadData();
			}
		});
		queryEditText.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
				// Returning false lets the key event continue to the EditText.
				if (keyCode == KeyEvent.KEYCODE_ENTER && keyEvent.getAction() == KeyEvent.ACTION_UP) {
					// Only the key-up of Enter searches, so one press starts one search rather
					// than one on down and another on up.
					loadData();
				}
				return false;
			}
		});

		imm = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		GridView historyGridView = (GridView) findViewById(R.id.historyList);
		historyAdapter = new HistoryWordAdapter<String>(this, historys);
		historyGridView.setAdapter(historyAdapter);
		historyGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position,
					long id) {
				// Same flow as a hot-word tap: the watcher runs on setText, then the panels are
				// hidden and loadData searches the chosen keyword.
				String news = historyAdapter.getItem(position);
				if (news != null) {
					queryEditText.setText(news);
					queryEditText.setSelection(news.length());
					hotwordsGridView.setVisibility(View.GONE);
					hotwordPanel.setVisibility(View.GONE);
					loadData();
				}
			}
		});
		hotwordPanel = findViewById(R.id.hotwordpanel);
		TextWatcher tw = new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence str, int start, int before,
					int count) {
				// Any edit hides the result list. Non-empty text shows the hotword panel and close
				// button, while empty text brings back the hot-word grid, reloads history and
				// hides the keyboard.
				mListView.setVisibility(View.GONE);
				if (!TextUtils.isEmpty(str)) {
					hotwordPanel.setVisibility(View.VISIBLE);
					closeBtn.setVisibility(View.VISIBLE);
					hotwordsGridView.setVisibility(View.GONE);
				} else {
					closeBtn.setVisibility(View.GONE);
					hotwordPanel.setVisibility(View.GONE);
					hotwordsGridView.setVisibility(View.VISIBLE);
					loadHistorywords();
					// Created on the main thread, so the posted runnable runs there about 100 ms
					// later.
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							imm.hideSoftInputFromWindow(queryEditText
									.getWindowToken(), 0);
						}
					}, 100);
				}
			}
		};
		// The watcher uses closeBtn and hotwordPanel, which are looked up further down; no text
		// change happens before they are assigned in onCreate.
		queryEditText.addTextChangedListener(tw);
		clearBtn = findViewById(R.id.clearBtn);
		clearBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Stored keywords are removed first, so the reload finds none and hides the
				// history label and clear button.
				HistoryDataMan.getHistoryDataMan()
						.clearHistoryBookQueryKeyword();
				loadHistorywords();
			}
		});
		closeBtn = findViewById(R.id.closeBtn);
		closeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Emptying the box reaches the text watcher, which restores the history and
				// hot-word view.
				queryEditText.setText("");
			}
		});
		historyLabel = findViewById(R.id.historyLabel);
	}

	/**
	 * Fetches hot words, saves them as JSON in preferences under "book_hotwords", and replaces the
	 * grid's list in place. The adapter holds that same list, so it sees the new items. A failure
	 * is ignored and leaves the grid as it was.
	 */
	private void loadBookHotwords() {
		BookDataMan.getBookDataMan().listHotwords(
				new HttpModuleHandleListener() {
					@Override
					public void onFail(Object input, String msg) {
					}

					@Override
					public void onComplete(Object input, Object datas) {
						// The unchecked cast expects the callback to deliver a list of
						// BookCategoryItem.
						List<BookCategoryItem> newses = (List<BookCategoryItem>) datas;
						String json = EToolMan.getMananger().getGson()
								.toJson(datas);
						SuperDataMan.savePref("book_hotwords", json);
						hotwords.clear();
						hotwords.addAll(newses);
						hotwordAdapter.notifyDataSetChanged();
					}
				});

	}

	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {
		loadQueryMore();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Refreshes history on every resume, so keywords added by searches in this session appear
		// when the screen returns.
		loadHistorywords();
		final Handler handler = new Handler();

		handler.postDelayed(new Runnable() {
			public void run() {
				imm.hideSoftInputFromWindow(queryEditText.getWindowToken(), 0);
			}
		}, 100);

		if(isFirst){
			isFirst = false;
			loadBookHotwords();
		}
	}

	/**
	 * Refills the list in place because the history adapter was built on it. The label and clear
	 * button show only when at least one keyword exists.
	 */
	public void loadHistorywords() {
		historys.clear();
		historys.addAll(HistoryDataMan.getHistoryDataMan()
				.getHistoryBookQueryKeywords());
		historyAdapter.notifyDataSetChanged();
		if (historys.size() < 1) {
			clearBtn.setVisibility(View.GONE);
			historyLabel.setVisibility(View.GONE);
		} else {
			clearBtn.setVisibility(View.VISIBLE);
			historyLabel.setVisibility(View.VISIBLE);
		}
	}

	public void loadQueryMore() {
		// Reads the stored query. Null, empty or whitespace-only input such as "  " just ends the
		// load-more spinner without a request.
		if (TextUtils.isEmpty(query) || TextUtils.isEmpty(query.trim())) {
			mListView.stopLoadMore();
			return;
		} else {
			// A load-more that arrives while one is pending is dropped, leaving the pending
			// request to stop the spinner.
			if (!isLoading) {
				isLoading = true;
				BookDataMan.getBookDataMan().queryBook(query, page,
						new HttpModuleHandleListener() {
							public void onFail(Object input, String msg) {
								ToastUtils.show("搜索无结果");
								mListView.stopLoadMore();
								isLoading = false;
							}

							public void onComplete(Object input, Object datas) {
								BooksList news = (BooksList) datas;
								List<Book> newses = news.getDatas();
								// An empty page turns off further paging and leaves page
								// unchanged; a non-empty page is appended and page advances by
								// one.
								if (newses == null || newses.size() == 0) {
									ToastUtils.show("搜索无结果");
									mListView.setPullLoadEnable(false);
								} else {
									mAdapter.updateTailNews(newses);
									page++;
								}
								isLoading = false;
								mListView.stopLoadMore();
							}
						});
			}
		}
	}

	public void loadData() {
		query = queryEditText.getText().toString();
		// Whitespace-only input such as " " gets a toast asking for a keyword and leaves the
		// current results untouched.
		if (TextUtils.isEmpty(query) || query.trim().length() < 1) {
			ToastUtils.show("请输入搜索关键值");
		} else {
			// Old results are cleared at once, so the list shows empty while the first page loads.
			mAdapter.clear();
			mAdapter.notifyDataSetChanged();

			mListView.setPullLoadEnable(true);
			imm.hideSoftInputFromWindow(queryEditText.getWindowToken(), 0);
			mAdapter.keyword = query;
			mListView.setVisibility(View.VISIBLE);
			page = 0;
			hotwordPanel.setVisibility(View.GONE);
			// The keyword is recorded before the request is sent, so it enters history even when
			// the search fails.
			HistoryDataMan.getHistoryDataMan().addHistoryBookQueryKeyword(query);
			// Requests page 0 because page was just reset; on success the adapter is cleared again
			// before appending, and page becomes 1 if any books arrived.
			BookDataMan.getBookDataMan().queryBook(query, page,
					new HttpModuleHandleListener() {
						public void onFail(Object input, String msg) {
							ToastUtils.show("搜索无结果");
							mListView.setPullLoadEnable(false);
						}

						public void onComplete(Object input, Object datas) {
							BooksList news = (BooksList) datas;
							List<Book> newses = news.getDatas();
							mAdapter.clear();
							if (newses == null || newses.size() == 0) {
								ToastUtils.show("搜索无结果");
								mListView.setPullLoadEnable(false);
								mAdapter.notifyDataSetChanged();
							} else {
								mAdapter.updateTailNews(newses);
								page++;
							}
						}
					});
		}
	}

	public void clearData() {
		mAdapter.clear();
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Holds its own string list and passes no items to the superclass, so getCount and getItem
	 * read that list; an out-of-range index yields null. Rows are inflated from
	 * news_query_keyword_row, and the title view is cached in a ViewHolder tag.
	 */
	static class TipAdapter extends ArrayAdapter {
		private List<String> items;

		public TipAdapter(Context context, List<String> items) {
			super(context, 0);
			this.items = items;
		}

		public int getCount() {
			return items.size();
		}

		public String getItem(int position) {
			if (position >= 0 && position < getCount()) {
				return items.get(position);
			}
			return null;
		}

		class ViewHolder {
			TextView title;
		}

		public View createView(int position, ViewGroup parent) {
			LayoutInflater layoutInflater = LayoutInflater.from(getContext());
			View convertView = layoutInflater.inflate(
					R.layout.news_query_keyword_row, parent, false);
			return convertView;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			String title = getItem(position);

			// A new row gets a holder stored as its tag; recycled rows reuse the holder found
			// there.
			if (convertView == null) {
				convertView = createView(position, parent);
				ViewHolder holder = new ViewHolder();
				if (convertView != null) {
					holder.title = (TextView) convertView
							.findViewById(R.id.title);
					convertView.setTag(holder);
				}
			}

			if (convertView != null) {
				ViewHolder holder = (ViewHolder) convertView.getTag();
				if (holder.title != null)
					holder.title.setText(title);

			}
			return convertView;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent e) {
		// The back key finishes the activity, and the event still goes on to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, e);
	}
}
