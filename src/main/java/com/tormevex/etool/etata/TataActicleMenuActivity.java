/*
 * A screen that lists the entries of one menu item, which arrives as the Serializable "collection"
 * extra. onCreate wires the views and derives the title and the request code from that item. The
 * first onResume and every pull-to-refresh call onLoad, which shows the cached list and then the
 * network list. Both replace the shared items list through the adapter. A tap opens a screen
 * chosen by the item's type. The download button queues every listen item whose file is missing,
 * and the favourite button toggles a favourite keyed by code.
 */
package com.tormevex.etool.etata;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tormevex.etool.EToolActivity;
import com.tormevex.etool.R;
import com.tormevex.etool.baike.BaikeDetailActivity;
import com.tormevex.etool.book.BookDetailActivity;
import com.tormevex.etool.common.dta.HttpModuleHandleListener;
import com.tormevex.etool.common.dta.SuperDataMan;
import com.tormevex.etool.listen.DownloadMgr;
import com.tormevex.etool.listen.DownloadUtils;
import com.tormevex.etool.listen.FileDownload;
import com.tormevex.etool.listen.ListenActicle;
import com.tormevex.etool.listen.ListenDataMan;
import com.tormevex.etool.listen.ListenerBrowserActivity;
import com.tormevex.etool.login.UserConfig;
import com.tormevex.etool.radio.Radio;
import com.tormevex.etool.radio.RadioBrowserActivity;
import com.tormevex.etool.read.ReadBrowserActivity;
import com.tormevex.etool.readfollow.FollowReadBrowserActivity;
import com.tormevex.etool.tingshu.TingshuDataMan;
import com.tormevex.etool.util.AndroidUtils;
import com.tormevex.etool.util.DialogUtils;
import com.tormevex.etool.util.ReflectionUtil;
import com.tormevex.etool.util.ToastUtils;
import com.tormevex.etool.view.BaseVisualizerView;
import com.tormevex.etool.view.SwDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;

public class TataActicleMenuActivity extends EToolActivity implements
		SwipeRefreshLayout.OnRefreshListener {

	/**
	 * The collection's title, shown in the header when it is non-null.
	 */
	private String category;

	private SwipeRefreshLayout mSwipeLayout;
	private ListView mListView;

	private View listViewBtn;

	private TataActicleMenuAdapter mAdapter;
	private TextView desc;
	private TextView titleText;

	/**
	 * The collection id as text, such as "42" for id 42; it keys the cache lookup, the network
	 * request and the favourite state.
	 */
	private String code;
	private TataActicle collection;
	ImageView downloadBtn;
	BaseVisualizerView mBaseVisualizerView;
	View setHeadBtn;
	Timer timer;
	// 是否是第一次执行onResume方法
	private boolean firstFlag = true;
	Handler handler = new Handler();

	private List<TataActicle> items = new ArrayList<TataActicle>();

	/**
	 * The cached list is shown first and the network result replaces it. Both go through
	 * refreshPullData. On failure the existing items stay and only desc and the spinner change.
	 */
	private void onLoad() {
		List<TataActicle> las = TataDataMan.getDataMan().loadCacheByMenu(code);
		if (las != null && las.size() > 0) {
			refreshPullData(las);
		}

		// The request runs even when the cache was shown; only the callbacks stop the refresh
		// spinner.
		TataDataMan.getDataMan().listTataActicleById(code,
				new HttpModuleHandleListener() {
					public void onFail(Object input, String msg) {
						desc.setText("当前列表没有内容");
						mSwipeLayout.setRefreshing(false);
					}

					public void onComplete(Object input, Object datas) {
						// Unchecked cast: the data manager must deliver a List of TataActicle, and
						// a null list is skipped by refreshPullData.
						List<TataActicle> las = (List<TataActicle>) datas;
						refreshPullData(las);
						mSwipeLayout.setRefreshing(false);
					}
				});
	}

	public void clearData() {
		mAdapter.clear();
		mAdapter.notifyDataSetChanged();

	}

	/**
	 * A null list is ignored. The adapter's addAll replaces the contents, and the empty-state view
	 * shows only when there are none.
	 */
	public void refreshPullData(List<TataActicle> las) {
		if (las != null) {
			listViewBtn.setVisibility(las.isEmpty() ? View.VISIBLE : View.GONE);
			mAdapter.addAll(las);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.simple_categoryacticle);
		// The extra is required: getTitle and getId below dereference it directly.
		collection = (TataActicle) getIntent().getSerializableExtra("collection");

		listViewBtn = findViewById(R.id.noListViewBtn);
		desc = (TextView) findViewById(R.id.desc);
		mListView = (ListView) findViewById(R.id.xListView);

		mAdapter = new TataActicleMenuAdapter(this, items);

		titleText = (TextView) findViewById(R.id.titleText);

		mListView.setAdapter(mAdapter);
		category = collection.getTitle();
		code = String.valueOf(collection.getId());

		TextView titleText = (TextView) findViewById(R.id.titleText);
		if (category != null) {
			titleText.setText(category);
		}

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// getItem returns null for out-of-range positions, so the check covers any
				// position outside the list.
				TataActicle news = mAdapter.getItem(position);
				if (news != null) {
					openTarget(news);
				}
			}
		});

		downloadBtn = (ImageView) findViewById(R.id.downloadBtn);
		downloadBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (AndroidUtils.checkNetwork(TataActicleMenuActivity.this)) {
					if (!DownloadMgr
							.downloadAllowed(TataActicleMenuActivity.this)) {
						String title = "确定打开2G/3G/4G网络下载开关吗？";
						String text = "使用2G/3G/4G网络下载会消耗流量，请慎重设置";
						DialogUtils.showConfirmNormalDia(title,
								text, "打开下载开关", "取消下载",
								TataActicleMenuActivity.this,
								new View.OnClickListener() {

									@Override
									public void onClick(View v) {

										// Stores SETTING_2G as true, then downloads at once with
										// no second confirmation.
										SuperDataMan.savePref(
												SuperDataMan.SETTING_2G, true);
										toDownload();

									}
								});
					} else {
						final SwDialog exitDialog = new SwDialog(
								TataActicleMenuActivity.this, "批量下载",
								"你确定要下载所有的音频资源?");
						exitDialog.setOkListener(new SwDialog.DialogListener() {

							@Override
							public void handle() {
								toDownload();

							}
						});

						exitDialog.show();
					}

				} else {
					ToastUtils.show("网络连接失败");
				}

			}
		});
		final TextView favorBtn = (TextView) findViewById(R.id.favorBtn);
		favorBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Adding a favourite also saves the collection under code through saveTingshuMenu;
				// removing only clears the favourite flag.
				if (!TingshuDataMan.getDataMan().isFavor(code)) {
					TingshuDataMan.getDataMan().addFavor(code);
					favorBtn.setText("取消收藏");
					ToastUtils.show("已添加到收藏");

					TingshuDataMan.getDataMan().saveTingshuMenu(collection,
							code);
				} else {
					TingshuDataMan.getDataMan().removeFavor(code);
					favorBtn.setText("添加课程");
				}
			}
		});
		// Sets the initial label from the stored favourite state, so the button matches it when
		// the screen opens.
		if (TingshuDataMan.getDataMan().isFavor(code)) {
			favorBtn.setText("取消收藏");
		} else {
			favorBtn.setText("添加收藏");
		}

		// When the feature flag is off the button is hidden, but its listener stays attached.
		if (!UserConfig.TATA_MENU_FAVOR_SUPPORT) {
			favorBtn.setVisibility(View.GONE);
		}

		mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
		mSwipeLayout.setOnRefreshListener(this);
		mSwipeLayout.setColorSchemeResources(R.color.main_color,
				android.R.color.holo_red_light, android.R.color.holo_orange_light,
				android.R.color.holo_red_dark);

		View title_dividerline = findViewById(R.id.title_separator);
		// The title separator shows only below API level 21.
		if (Build.VERSION.SDK_INT < 21) {
			title_dividerline.setVisibility(View.VISIBLE);
		} else {
			title_dividerline.setVisibility(View.GONE);
		}

	}

	/**
	 * Only listen items count. If the mp3 file already exists, the item is recorded as downloaded
	 * unless already recorded, and it is not counted. A missing file is recorded, the button turns
	 * grey, and caching plus download start are scheduled total*100 ms later. Example: three
	 * missing files start at 0, 100 and 200 ms, and the toast reports 3.
	 */
	private void toDownload() {
		Handler delayHandler = new Handler();
		int total = 0;

		for (TataActicle news : items) {
			if (news.isListen()) {
				final ListenActicle ba = ReflectionUtil
						.fillObjectByReflect(ListenActicle.class,
								(Map) news.getTarget());
				String mp3Path = ba.getMp3path();
				boolean isDownloaded = ListenDataMan.getListenDataMan()
						.containDownloadListen(ba);
				if (FileDownload.isExistFile(mp3Path)) {

					if (!isDownloaded) {
						ListenDataMan.getListenDataMan().saveDownloadListen(ba);
					}
				} else {
					ListenDataMan.getListenDataMan().saveDownloadListen(ba);
					downloadBtn.setImageResource(R.drawable.play_download_gray);

					// The Handler belongs to the UI thread's looper, so these staggered runnables
					// run on the main thread, spaced 100 ms apart.
					delayHandler.postDelayed(new Runnable() {
						public void run() {
							DownloadUtils.cacheFile(ba,
									TataActicleMenuActivity.this);
							DownloadMgr.getAdAppMgr().startListenDownload(
									TataActicleMenuActivity.this, ba);
						}
					}, total * 100);

					total += 1;

				}
			}
		}
		if (total < 1) {
			ToastUtils.show("暂无文件可以下载");
		} else {
			ToastUtils.show(total + "个文件已加入我的下载队列");
		}
	}

	/**
	 * Listen items open the follow-read screen when the parsed target says followRead; otherwise,
	 * or if parsing throws, they open the listen browser by id. Book, read and baike items open by
	 * id. Radio needs a full Radio object built from target, and failures are dropped. Menu and
	 * listenmenu items do nothing.
	 */
	private void openTarget(TataActicle news) {
		if (news != null) {
			if (news.isListen()) {
				try {
					ListenActicle ba = ReflectionUtil
							.fillObjectByReflect(ListenActicle.class,
									(Map) news.getTarget());
					if (ba.followRead()) {
						FollowReadBrowserActivity.open(
								String.valueOf(news.getId()), "listen", this);
					} else {
						ListenerBrowserActivity.openById(news.getId(), this);
					}
				} catch (Exception e) {
					ListenerBrowserActivity.openById(news.getId(), this);
				}
			} else if (news.isBook()) {
				BookDetailActivity.openBookDetail(news.getId(),
						this);
			} else if (news.isRead()) {
				ReadBrowserActivity.open(news.getId(), this);
			} else if (news.isBike()) {
				try {
					BaikeDetailActivity.open(news.getId(), this);
				} catch (Exception e) {
				}
			} else if (news.isRadio()) {
				try {
					Radio ba = ReflectionUtil.fillObjectByReflect(
							Radio.class, (Map) news.getTarget());
					RadioBrowserActivity.open(ba, this);
				} catch (Exception e) {
				}
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Loads only on the first resume, so coming back from a detail screen does not reload;
		// later reloads come from onRefresh.
		if (firstFlag) {
			firstFlag = false;
			onLoad();
		}
	}

	@Override
	public void onRefresh() {
		onLoad();
	}
}
