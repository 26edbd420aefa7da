/*
 * Shows one Tata collection's details and its comment thread in a single list, with the
 * collection's header view above the comments. In onCreate, the header is built, and its views and
 * click handlers are stored in fields; then initData fills them from the collection passed in the
 * intent. The first onResume loads the collection's entry list (cache first, then network) and the
 * first page of comments. Pull-to-refresh, pull-up loading and comment posting all share the
 * comment list `list` and the `page` counter, which `loadQueryMore` advances. Tapping a comment
 * goes through `handler` to open the reply box.
 */
package com.tormevex.etool.etata;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormevex.etool.R;
import com.tormevex.etool.comment.CommentAdapter;
import com.tormevex.etool.comment.CommentDataMan;
import com.tormevex.etool.comment.SuperCommentActivity;
import com.tormevex.etool.common.dta.HttpModuleHandleListener;
import com.tormevex.etool.common.dta.SuperDataMan;
import com.tormevex.etool.listen.Comment;
import com.tormevex.etool.listen.DownloadMgr;
import com.tormevex.etool.listen.DownloadUtils;
import com.tormevex.etool.listen.FileDownload;
import com.tormevex.etool.listen.ListenActicle;
import com.tormevex.etool.listen.ListenDataMan;
import com.tormevex.etool.tingshu.TingshuDataMan;
import com.tormevex.etool.ui.imageviewer.ImageViewerHelper;
import com.tormevex.etool.ui.listview.EListView;
import com.tormevex.etool.util.AndroidUtils;
import com.tormevex.etool.util.DialogUtils;
import com.tormevex.etool.util.ImageManager;
import com.tormevex.etool.util.ReflectionUtil;
import com.tormevex.etool.util.ToastUtils;
import com.tormevex.etool.view.CollapsibleTextView;
import com.tormevex.etool.view.SwDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class NewTataCollectionDetailActivity extends SuperCommentActivity implements EListView.IXListViewListener ,
		SwipeRefreshLayout.OnRefreshListener {
	private CommentAdapter mAdapter;
	private EListView mListView;
	private static int LOAD_SIZE = 10;
	private boolean isFirst = true;
	private TataActicle collection;

	private TextView titleText;
	private TextView downloadText;
	private TextView chapterNumText;
	private TextView saveBtn;

	private TextView bookCommentNumText;
	private TextView mainCatagoryText;
	private ImageView mainImage;
	private SwipeRefreshLayout mSwipeLayout;
	private View commentHeader;
	private View detailContainer;

	private TextView downloadBtn;

	private CollapsibleTextView descText;
	private List<TataActicle> items = new ArrayList<TataActicle>();

	private List<Comment> list = new ArrayList<Comment>();

	private String channel = "index";

	private int from = 0;
	private int page = 0;

	private boolean isReply;

	int position = -1;

	// Message 10 starts a reply to the comment at the index carried in msg.obj
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		// Reads the comment's label for the reply prefix only when the index is in range, so a
		// stale index does nothing.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 10) {
				isReply = true;
				// Remembered with isReply so the reply box knows which comment it answers.
				position = (Integer) msg.obj;
				if (position < list.size() && position >= 0) {
					String nickName = list.get(position).getFromLabel();
					publishView.setText("回复" + nickName + " : ");
					publishView.showComment();
				}
			}
		}

	};

	/**
	 * Fills `items` from the cache right away, then replaces it with the network result; if the
	 * request fails, the cached entries stay and only the refresh spinner stops.
	 */
	private void loadMenus() {
		String code = String.valueOf(collection.getId());
		List<TataActicle> articles = TataDataMan.getDataMan().loadCacheByMenu(code);
		if (articles != null && articles.size() > 0) {
			items.clear();
			items.addAll(articles);
			chapterNumText.setText(articles.size() + "个条目");
		}

		TataDataMan.getDataMan().listTataActicleById(code, new HttpModuleHandleListener() {
			@Override
			public void onFail(Object input, String excr) {
				mSwipeLayout.setRefreshing(false);
			}

			@Override
			@SuppressWarnings("unchecked")
			public void onComplete(Object input, Object data) {
				List<TataActicle> tas = (List<TataActicle>) data;
				// An empty or null result keeps the current entries and count label.
				if (tas != null && tas.size() > 0) {
					items.clear();
					items.addAll(tas);
					chapterNumText.setText(tas.size() + "个条目");
				}
				mSwipeLayout.setRefreshing(false);
			}
		});
	}

	/**
	 * Must run before initData, because it assigns the header view fields that initData and
	 * refreshBookDetailInfo write to.
	 */
	private View getHeaderView(ViewGroup parent) {
		LayoutInflater layoutInflater = LayoutInflater.from(this);
		View headerView = layoutInflater.inflate(R.layout.tata_menu_detail_head, parent, false);

		mainImage = (ImageView) headerView.findViewById(R.id.mainImage);
		titleText = (TextView) headerView.findViewById(R.id.titleText);
		downloadText = (TextView) headerView.findViewById(R.id.downloadText);
		mainCatagoryText = (TextView) headerView.findViewById(R.id.mainCatagoryText);
		chapterNumText = (TextView) headerView.findViewById(R.id.chapterNumText);
		saveBtn = (TextView) headerView.findViewById(R.id.saveBtn);
		downloadBtn = (TextView) headerView.findViewById(R.id.downloadBtn);
		detailContainer = headerView.findViewById(R.id.detailContainer);
		commentHeader = headerView.findViewById(R.id.commentHeader);
		bookCommentNumText = (TextView) headerView.findViewById(R.id.bookCommentNumText);
		chapterNumText.setText("0个条目");
		downloadBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Checks in three steps: no network shows a toast; a blocked mobile-data download
				// asks to turn on the setting and saves it before downloading; otherwise a confirm
				// dialog starts the download.
				if (!AndroidUtils.checkNetwork(NewTataCollectionDetailActivity.this)) {
					ToastUtils.show("网络连接失败");
					return;
				} else {
					if (!DownloadMgr.downloadAllowed(NewTataCollectionDetailActivity.this)) {
						String title = "确定打开2G/3G/4G网络下载开关吗？";
						String text = "使用2G/3G/4G网络下载会消耗流量，请慎重设置";
						DialogUtils.showConfirmNormalDia(title, text, "打开下载开关", "取消下载",
								NewTataCollectionDetailActivity.this, new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										SuperDataMan.savePref(SuperDataMan.SETTING_2G, true);
										toDownload();
									}
								});
						return;
					}
					SwDialog exitDialog = new SwDialog(NewTataCollectionDetailActivity.this, "批量下载", "你确定要下载所有的音频资源?");
					exitDialog.setOkListener(new SwDialog.DialogListener() {

						@Override
						public void handle() {
							toDownload();
						}
					});
					exitDialog.show();
				}
			}
		});

		View catalogBtn = headerView.findViewById(R.id.catalogBtn);
		catalogBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String code = String.valueOf(collection.getId());
				TataForwardHelper.toTataCollectionListActivity(NewTataCollectionDetailActivity.this, code,
						collection.getTitle());
			}
		});

		saveBtn = (TextView) headerView.findViewById(R.id.saveBtn);
		saveBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String code = String.valueOf(collection.getId());
				// Toggles the subscription keyed by the collection id as a string, and sets the
				// button style and text to match the new state.
				if (TingshuDataMan.getDataMan().isFavor(code)) {
					TingshuDataMan.getDataMan().removeFavor(code);
					saveBtn.setBackgroundResource(R.drawable.btn_round_border_btn);
					saveBtn.setTextColor(getResources().getColor(R.color.main_color));
					ToastUtils.show("已订阅中移除");
					saveBtn.setText("订阅专辑");
				} else {
					TingshuDataMan.getDataMan().addFavor(code);
					saveBtn.setBackgroundResource(R.drawable.btn_round_bg_tushu);
					saveBtn.setTextColor(getResources().getColor(R.color.white));
					ToastUtils.show("已添加到订阅");
					saveBtn.setText("取消订阅");

					// Only subscribing saves the collection under that id; unsubscribing does not
					// delete it.
					TingshuDataMan.getDataMan().saveTingshuMenu(collection, code);
				}
			}
		});

		return headerView;
	}

	/**
	 * Queues every listenable entry of `items` whose mp3 is not yet on disk, so it only covers
	 * entries that loadMenus has already loaded.
	 */
	private void toDownload() {
		Handler delayHandler = new Handler();
		int total = 0;
		for (int i = 0; i < items.size(); i++) {
			TataActicle ta = items.get(i);
			// Entries that are not listenable are skipped and not counted.
			if (ta.isListen()) {
				final ListenActicle listenActicle = ReflectionUtil.fillObjectByReflect(
						ListenActicle.class, (Map) ta.getTarget());
				String mp3Path = listenActicle.getMp3path();
				boolean isDownloaded = ListenDataMan.getListenDataMan().containDownloadListen(listenActicle);
				// A file already on disk is only recorded in the download list if it is missing
				// there; it is not queued and not counted.
				if (FileDownload.isExistFile(mp3Path)) {
					if (!isDownloaded) {
						ListenDataMan.getListenDataMan().saveDownloadListen(listenActicle);
					}
				} else {
					ListenDataMan.getListenDataMan().saveDownloadListen(listenActicle);
					// Spaces out the download starts by 100 ms each: the first missing file starts
					// at once, the third at 200 ms.
					delayHandler.postDelayed(new Runnable() {

						@Override
						public void run() {
							DownloadUtils.cacheFile(listenActicle, NewTataCollectionDetailActivity.this);
							DownloadMgr.getAdAppMgr().startListenDownload(NewTataCollectionDetailActivity.this,
									listenActicle);
						}
					}, total * 100);
					total++;
				}
			}
		}
		if (total < 1) {
			ToastUtils.show("暂无文件可以下载");
		} else {
			ToastUtils.show(total + "个文件已加入我的下载队列");
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tata_menu_detail);
		collection = (TataActicle) getIntent().getSerializableExtra("collection");
		mListView = (EListView) findViewById(R.id.xListView);
		// The adapter holds the same `list` object that paging and refresh change, and the handler
		// lets comment rows ask for a reply.
		mAdapter = new CommentAdapter(NewTataCollectionDetailActivity.this, list, handler);
		View headerView = getHeaderView(mListView);
		mListView.addHeaderView(headerView);
		mListView.setPullRefreshEnable(false);
		mListView.setPullLoadEnable(true);

		mListView.setAdapter(mAdapter);
		mListView.setXListViewListener(this);

		mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
		mSwipeLayout.setOnRefreshListener(this);
		mSwipeLayout.setColorSchemeResources(R.color.main_color, R.color.main_color, android.R.color.holo_orange_light,
				android.R.color.holo_red_dark);

		descText = (CollapsibleTextView) findViewById(R.id.descText);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> listView, View view, int position, long id) {
				// Skips the first two list positions before indexing comments, so position 5 opens
				// a reply to comment 3, and positions 0 and 1 send nothing.
				if (position - 2 >= 0) {
					handler.sendMessage(handler.obtainMessage(10, position - 2));
				}
			}
		});

		// initData needs `collection` and the header fields, which are both set above.
		initData();
		initPubishView("menu");
	}

	@Override
	public void onLoadMore() {
		loadQueryMore();
	}

	/**
	 * Loads 20 comments starting at offset page * 20 (page 2 starts at 40) and appends them to
	 * `list`.
	 */
	private void loadQueryMore() {
		CommentDataMan.getCommentDataMan().listComment(collection.getId(), "menu", page * 20, 20,
				new HttpModuleHandleListener() {

					@SuppressWarnings("unchecked")
					@Override
					public void onComplete(Object input, Object data) {
						List<Comment> commentList = (List<Comment>) data;
						if (commentList != null) {
							NewTataCollectionDetailActivity.this.list.addAll(commentList);
							mAdapter.notifyDataSetChanged();

							// `page` advances only while the list holds comments; the comment
							// header is hidden while the list is empty.
							if (NewTataCollectionDetailActivity.this.list.size() > 0) {
								commentHeader.setVisibility(View.VISIBLE);
								page++;
							} else {
								commentHeader.setVisibility(View.GONE);
							}

							// An empty batch means there are no more pages, so pull-up loading is
							// turned off until a refresh turns it on again.
							if (commentList.size() < 1) {
								mListView.setPullLoadEnable(false);
							}
						}
						// Both loaders are stopped on success and on failure, so the spinners
						// never stay on.
						mSwipeLayout.setRefreshing(false);
						mListView.stopLoadMore();
					}

					@Override
					public void onFail(Object input, String excr) {
						try {
							mSwipeLayout.setRefreshing(false);
						} catch (Exception ex) {
						}
						mListView.stopLoadMore();
					}
				});
	}

	public void clearData() {
		list.clear();
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Despite the name, it appends to the end of the list; null or empty data leaves the list
	 * unchanged.
	 */
	public void refreshPullDataAtHead(List<Comment> data) {
		if (data == null || data.size() < 1) {
			return;
		}
		list.addAll(data);
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Null or empty data keeps the old comments instead of clearing them.
	 */
	public void refreshPullData(List<Comment> data) {
		if (data == null || data.size() < 1) {
			return;
		}
		list.clear();
		list.addAll(data);
		mAdapter.notifyDataSetChanged();
	}

	public void refreshBookDetailInfo() {
		if (collection == null || collection.getId() == null)
			return;

		// Keeps the title from initData when the collection has no title; type falls back to empty
		// and the description to a placeholder text.
		if (!TextUtils.isEmpty(collection.getTitle()))
			titleText.setText(collection.getTitle());
		downloadText.setText(collection.getViewTimes() + "次下载");
		String type = "";
		if (!TextUtils.isEmpty(collection.getTypeName()))
			type = collection.getTypeName();
		mainCatagoryText.setText(type);
		String desc = "暂无介绍";
		if (!TextUtils.isEmpty(collection.getSubtitle()))
			desc = collection.getSubtitle();
		descText.setDesc(desc, TextView.BufferType.NORMAL);
	}

	public void initData() {
		titleText.setText(collection.getTitle());
		ImageManager.bindImage(mainImage, collection.getImgUrl());
		mainImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the full-size viewer only for URLs that start with "http" in any letter
				// case.
				if (!TextUtils.isEmpty(collection.getImgUrl())
						&& (collection.getImgUrl().toLowerCase().startsWith("http"))) {
					ImageViewerHelper.imageBrower(NewTataCollectionDetailActivity.this, collection.getImgUrl());
				}
			}
		});
		String code = String.valueOf(collection.getId());
		// Sets the subscribe button to the stored state at startup, using the same style as the
		// toggle in the header.
		if (!TingshuDataMan.getDataMan().isFavor(code)) {
			saveBtn.setBackgroundResource(R.drawable.btn_round_border_btn);
			saveBtn.setTextColor(getResources().getColor(R.color.main_color));
			saveBtn.setText("订阅专辑");
		} else {
			saveBtn.setBackgroundResource(R.drawable.btn_round_bg_tushu);
			saveBtn.setTextColor(getResources().getColor(R.color.white));
			saveBtn.setText("取消订阅");
		}
		refreshBookDetailInfo();
	}

	/**
	 * After posting a comment, the list reloads from the first page so the new comment appears, and
	 * pull-up loading is on again for the older pages.
	 */
	@Override
	public void commentOkListener() {
		page = 0;
		list.clear();
		mAdapter.notifyDataSetChanged();
		mListView.setPullLoadEnable(true);
		loadQueryMore();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Loads only on the first resume, so coming back from another screen keeps the loaded
		// entries, the comments and the page position.
		if (isFirst) {
			isFirst = false;
			loadMenus();
			page = 0;
			list.clear();
			loadQueryMore();
		}
	}

	@Override
	public void onRefresh() {
		// Resets to the first page and turns pull-up loading back on, since an earlier empty page
		// may have turned it off.
		page = 0;
		list.clear();
		mAdapter.notifyDataSetChanged();
		mListView.setPullLoadEnable(true);
		loadQueryMore();
	}

	@Override
	public String getTargetId() {
		return String.valueOf(collection.getId());
	}

	@Override
	public String getSource() {
		return "menu";
	}

}
