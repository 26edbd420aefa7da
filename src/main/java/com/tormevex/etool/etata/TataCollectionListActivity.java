/*
 * Shows the articles of one catalog in a pull-to-refresh list, with native ads mixed in. The
 * catalog is identified by the "code" intent extra and titled by "category". onCreate wires the
 * views, an ad adapter that wraps the article adapter, and a timer. The first onResume then fills
 * the list from the cache and the network through onLoad, and each swipe repeats onLoad. Tapping a
 * row maps its list position back to an article and opens a detail screen chosen by its kind,
 * while the download button queues every listen article not yet on disk.
 */
package com.tormevex.etool.etata;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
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
import com.tormevex.etool.monitor.AdMgr;
import com.tormevex.etool.monitor.MonitorDataMan;
import com.tormevex.etool.radio.Radio;
import com.tormevex.etool.radio.RadioBrowserActivity;
import com.tormevex.etool.read.ReadBrowserActivity;
import com.tormevex.etool.readfollow.FollowReadBrowserActivity;
import com.tormevex.etool.util.AndroidUtils;
import com.tormevex.etool.util.DialogUtils;
import com.tormevex.etool.util.ReflectionUtil;
import com.tormevex.etool.util.ToastUtils;
import com.tormevex.etool.view.SwDialog;
import com.tormevex.sdk.nativeads.NativeResponse;
import com.tormevex.sdk.nativeads.TataAdAdapter;
import com.tormevex.sdk.nativeads.TataNative;
import com.tormevex.sdk.nativeads.TataNativeAdPositioning;
import com.tormevex.sdk.nativeads.TataNativeAdRenderer;
import com.tormevex.sdk.nativeads.ViewBinder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class TataCollectionListActivity extends EToolActivity implements
        SwipeRefreshLayout.OnRefreshListener {
    private String category;
    private String code;

    private TextView titleText;
    TextView downloadBtn;
    Timer timer;
    View setHeadBtn;
    private TextView desc;

    private boolean firstFlag = true;
    Handler handler = new Handler();
    private TataActicleMenuCatalogAdapter mAdapter;
    private TataAdAdapter mAdAdapter;
    private TataNativeAdPositioning.TataClientPositioning ttNativeAdPositioning;

    private List<TataActicle> items = new ArrayList<TataActicle>();
    private ListView mListView;
    private View listViewBtn;
    private SwipeRefreshLayout mSwipeLayout;

    /**
     * Shows any cached articles for the menu code at once, then requests the same code from the
     * network. Either network outcome stops the swipe spinner. A failure only changes the
     * description text to an empty-list message and leaves any cached rows in place.
     */
    private void onLoad() {
        List<TataActicle> las = TataDataMan.getDataMan().loadCacheByMenu(code);
        if (las != null && las.size() > 0) {
            refreshPullData(las);
        }

        TataDataMan.getDataMan().listTataActicleById(code,
                new HttpModuleHandleListener() {

                    @Override
                    public void onFail(Object input, String msg) {
                        desc.setText("当前列表没有内容");
                        mSwipeLayout.setRefreshing(false);
                    }

                    @Override
                    public void onComplete(Object input, Object datas) {
                        // The listener hands back an untyped object, so this is an unchecked cast
                        // that relies on listTataActicleById delivering a list of TataActicle.
                        List<TataActicle> las = (List<TataActicle>) datas;
                        refreshPullData(las);
                        mSwipeLayout.setRefreshing(false);
                    }
                });
    }

    /**
     * Removes every article from the adapter and notifies the list so the rows disappear.
     */
    public void clearData() {
        mAdapter.clear();
        mAdapter.notifyDataSetChanged();
    }

    /**
     * A null list is ignored. Otherwise the items replace the adapter's, and the empty-state view
     * shows only when there are none.
     */
    public void refreshPullData(List<TataActicle> las) {
        if (las == null) {
            return;
        }
        listViewBtn.setVisibility(las.isEmpty() ? View.VISIBLE : View.GONE);
        mAdapter.addAll(las);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.tata_menu_catalog);

        listViewBtn = findViewById(R.id.noListViewBtn);
        desc = (TextView) findViewById(R.id.desc);
        mListView = (ListView) findViewById(R.id.xListView);

        mAdapter = new TataActicleMenuCatalogAdapter(this, items);

        // Ad rows go at fixed positions taken from AdMgr. The list view gets the wrapping ad
        // adapter rather than mAdapter, so list positions count ad rows too.
        ttNativeAdPositioning = getClientPosition();
        mAdAdapter = new TataAdAdapter(this, mAdapter, ttNativeAdPositioning);
        TataNativeAdRenderer adRenderer = new TataNativeAdRenderer(
                new ViewBinder.Builder(R.layout.tata_menu_catalog_item_ad)
                        .titleId(R.id.title).textId(R.id.subtitle).build());
        mAdAdapter.registerAdRenderer(adRenderer);
        // Impressions and clicks are reported to MonitorDataMan with the ad's creative id as a
        // string and a tag that tells the two events apart.
        mAdAdapter.setNativeEventListener(new TataNative.TataNativeEventListener() {
            @Override
            public void onNativeImpression(View view, NativeResponse nativeResponse) {
                String id = nativeResponse.getCreativeId() + "";
                MonitorDataMan.getDataMan().transfer(id, "tingshu-catalog-impress");
            }

            @Override
            public void onNativeClick(View view, NativeResponse nativeResponse) {
                String id = nativeResponse.getCreativeId() + "";
                MonitorDataMan.getDataMan().transfer(id, "tingshu-catalog-click");
            }
        });
        mListView.setAdapter(mAdAdapter);

        titleText = (TextView) findViewById(R.id.titleText);

        // Either extra may be absent. A null category leaves the layout's title, while code is
        // passed as is to the cache and network lookups.
        category = this.getIntent().getStringExtra("category");
        code = this.getIntent().getStringExtra("code");

        TextView titleText = (TextView) this.findViewById(R.id.titleText);
        if (category != null)
            titleText.setText(category);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view,
                                    int position, long id) {
                // The list view's adapter includes ad rows, so the ad adapter first converts the
                // tapped position into an index in mAdapter before the article is fetched. A null
                // article is ignored.
                TataActicle news = mAdapter.getItem(mAdAdapter.getOriginalPosition(position));
                if (news != null)
                    openTarget(news);
            }
        });
        downloadBtn = (TextView) findViewById(R.id.downloadBtn);
        // There are three outcomes. With no network a toast reports the failure. If DownloadMgr
        // does not allow downloading, a confirm dialog offers to turn on the mobile-network
        // setting (SETTING_2G) and then downloads. Otherwise a plain confirm dialog asks before
        // downloading everything.
        downloadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!AndroidUtils.checkNetwork(TataCollectionListActivity.this)) {
                    ToastUtils.show("网络连接失败");
                } else if (!DownloadMgr.downloadAllowed(TataCollectionListActivity.this)) {
                    String title = "确定打开2G/3G/4G网络下载开关吗？";
                    String text = "使用2G/3G/4G网络下载会消耗流量，请慎重设置";
                    DialogUtils.showConfirmNormalDia(title, text, "打开下载开关",
                            "取消下载", TataCollectionListActivity.this,
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    SuperDataMan.savePref(
                                            SuperDataMan.SETTING_2G, true);
                                    toDownload();
                                }
                            });
                } else {
                    final SwDialog exitDialog = new SwDialog(
                            TataCollectionListActivity.this, "批量下载",
                            "你确定要下载所有的音频资源?");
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

        // refresh download progress once per second on the UI thread
        timer = new Timer();
        // A TimerTask runs on the timer's own thread, so the work is posted to handler, created
        // with the activity on the main thread, because adapter and view updates must happen
        // there. The first run is immediate, and the task repeats until onDestroy cancels the
        // timer.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        refreshDownload();
                    }
                });
            }
        }, 0, 1000);

        // This activity is the refresh listener, so every pull calls onRefresh, which reruns
        // onLoad. The spinner is stopped in onLoad's callbacks.
        mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        mSwipeLayout.setOnRefreshListener(this);
        mSwipeLayout.setColorSchemeResources(R.color.main_color,
                android.R.color.holo_red_light, android.R.color.holo_orange_light,
                android.R.color.holo_red_dark);
    }

    /**
     * Builds the ad positioning from AdMgr's radio list positions, adding each one as a fixed
     * position. An empty list adds none.
     */
    private TataNativeAdPositioning.TataClientPositioning getClientPosition() {
        List<Integer> poses = AdMgr.getAdMgr().getRadioListPos();
        TataNativeAdPositioning.Builder builder = TataNativeAdPositioning.newBuilder();
        if (poses.size() > 0) {
            for (Integer pos : poses)
                builder.addFixedPosition(pos);
        }
        return builder.build();
    }

    /**
     * The timer calls this every second, and the article adapter updates its progress display.
     */
    public void refreshDownload() {
        mAdapter.refreshProgress();
    }

    /**
     * Only listen articles are considered, and each target map is turned into a ListenActicle by
     * reflection. If its mp3 file already exists, it is recorded as downloaded only when not yet
     * recorded, and it is not counted. Otherwise it is recorded and a download is scheduled. total
     * both counts the scheduled downloads and staggers them: with three missing files the delays
     * are 0, 100 and 200 ms, and the toast reports 3.
     */
    private void toDownload() {
        final Handler delayHandler = new Handler();
        int total = 0;
        for (final TataActicle news : items) {
            if (news.isListen()) {
                final ListenActicle ba = ReflectionUtil.fillObjectByReflect(ListenActicle.class, (Map) news.getTarget());
                String mp3Path = ba.getMp3path();
                boolean isDownloaded = ListenDataMan.getListenDataMan().containDownloadListen(ba);
                if (FileDownload.isExistFile(mp3Path)) {
                    if (!isDownloaded)
                        ListenDataMan.getListenDataMan().saveDownloadListen(
                                ba);
                } else {
                    ListenDataMan.getListenDataMan().saveDownloadListen(ba);
                    // stagger the downloads 100 ms apart
                    delayHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            DownloadUtils.cacheFile(ba, TataCollectionListActivity.this);
                            DownloadMgr.getAdAppMgr().startListenDownload(
                                    TataCollectionListActivity.this, ba);
                        }
                    }, 100 * total);
                    total++;
                }
            }
        }
        // When nothing was scheduled, including when every file is already on disk, the toast says
        // there is nothing to download.
        if (total < 1)
            ToastUtils.show("暂无文件可以下载");
        else
            ToastUtils.show(total + "个文件已加入我的下载队列");
    }

    /**
     * Chooses the screen by article kind, checked in the order listen, book, read, bike, radio. An
     * article of none of these kinds opens nothing.
     */
    private void openTarget(final TataActicle news) {
        if (news != null) {
            if (news.isListen()) {
                try {
                    // A listen target whose ListenActicle reports followRead opens the follow-read
                    // browser with its id as text. If the reflection or the check throws, it falls
                    // back to the plain listener browser by id.
                    ListenActicle ba = ReflectionUtil.fillObjectByReflect(ListenActicle.class, (Map) news.getTarget());
                    if (ba.followRead()) {
                        FollowReadBrowserActivity.open(String.valueOf(news.getId()), "listen", this);
                    } else
                        ListenerBrowserActivity.openById(news.getId(), this);
                } catch (Exception e) {
                    ListenerBrowserActivity.openById(news.getId(), this);
                }
            } else if (news.isBook())
                BookDetailActivity.openBookDetail(news.getId(), this);
            else if (news.isRead())
                ReadBrowserActivity.open(news.getId(), this);
            else if (news.isBike()) {
                // Exceptions while opening a baike target are swallowed, as are those for radio
                // below, so the tap simply has no effect.
                try {
                    BaikeDetailActivity.open(news.getId(), this);
                } catch (Exception e) {
                }
            } else if (news.isRadio()) {
                try {
                    Radio ba = ReflectionUtil.fillObjectByReflect(Radio.class, (Map) news.getTarget());
                    RadioBrowserActivity.open(ba, this);
                } catch (Exception e) {
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops the repeating progress task, which would otherwise keep posting
        // refreshDownload after the activity is gone.
        timer.cancel();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // firstFlag limits the initial data load and the ad request to the first resume of this
        // instance. Later loads come only from pull-to-refresh.
        if (firstFlag) {
            firstFlag = false;
            onLoad();
            mAdAdapter.loadAds("YOUR_AD_UNIT_ID");
        }
    }

    @Override
    public void onRefresh() {
        onLoad();
    }
}
