package com.tormevex.etool.etata;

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
import com.tormevex.etool.radio.Radio;
import com.tormevex.etool.radio.RadioBrowserActivity;
import com.tormevex.etool.read.ReadBrowserActivity;
import com.tormevex.etool.tingshu.TingshuDataMan;
import com.tormevex.etool.util.AndroidUtils;
import com.tormevex.etool.util.DialogUtils;
import com.tormevex.etool.util.ReflectionUtil;
import com.tormevex.etool.util.ToastUtils;
import com.tormevex.etool.view.BaseVisualizerView;
import com.tormevex.etool.view.SwDialog;
import com.tormevex.etool.xgnyy.XgnyyDataMan;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class NewTataActicleMenuActivity extends EToolActivity implements SwipeRefreshLayout.OnRefreshListener {

    View setHeadBtn;
    ImageView downloadBtn;
    private NewTataActicleMenuAdapter mAdapter;
    private ListView mListView;
    private View listViewBtn;
    private TextView desc;
    private SwipeRefreshLayout mSwipeLayout;
    BaseVisualizerView mBaseVisualizerView;

    /**
     * Set once in onCreate from the intent extra. Its title becomes the heading and its id becomes
     * `code`.
     */
    private TataActicle collection;
    private String category;
    /**
     * Collection id as text, for example id 42 gives "42". It is the key for the row cache, the
     * network request, the favor state and the menu history.
     */
    private String code;
    /**
     * True until the first onResume, so the full load runs once and later resumes only redraw.
     */
    private boolean firstFlag = true;
    private TextView favorBtn;

    Handler handler = new Handler();

    /**
     * Handed to the adapter, which clears and refills this same instance in place rather than
     * copying it.
     */
    private List<TataActicle> items = new ArrayList<TataActicle>();

    private void onLoad() {

        // Cached rows fill the list before the request returns. A null or empty cache is skipped,
        // so the empty-state view is not shown too early.
        List<TataActicle> las = TataDataMan.getDataMan().loadCacheByMenu(code);
        if (las != null && las.size() > 0) {
            refreshPullData(las);
        }

        TataDataMan.getDataMan().listTataActicleById(code, new HttpModuleHandleListener() {
            @Override
            public void onFail(Object input, String msg) {
                // Any rows already shown stay in place, and only the description text reports that
                // nothing loaded.
                desc.setText("当前列表没有内容");
                // stop animating
                mSwipeLayout.setRefreshing(false);
            }

            @Override
            public void onComplete(Object input, Object datas) {

                // Unchecked cast: the reply is taken to be a list of TataActicle. A null list is
                // ignored by refreshPullData, so the cached rows stay.
                List<TataActicle> las = (List<TataActicle>)datas;
                refreshPullData(las);
                // the course's items, which "my courses" counts its progress over
                XgnyyDataMan.getDataMan().saveMenuInfos(code, las);
                // The spinner is stopped on both the success and the failure path. Without this a
                // pull-to-refresh would keep spinning.
                mSwipeLayout.setRefreshing(false);
            }
        });
    }

    public void clearData()
    {
        mAdapter.clear();
        mAdapter.notifyDataSetChanged();
    }
    
    /**
     * A null list is ignored and leaves the current rows unchanged; any other list replaces all
     * rows, and the empty-state view shows only when it has none.
     */
    public void refreshPullData(List<TataActicle> las)
    {
        if (las != null) {
            listViewBtn.setVisibility(las.isEmpty() ? View.VISIBLE : View.GONE);
            mAdapter.addAll(las);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tatamenu_list_activity);

        // The extra must be present, because it is dereferenced below with no null check.
        collection = (TataActicle)getIntent().getSerializableExtra("collection");

        listViewBtn = findViewById(R.id.noListViewBtn);
        desc = (TextView)findViewById(R.id.desc);
        mListView = (ListView)findViewById(R.id.xListView);
        mAdapter = new NewTataActicleMenuAdapter(this, items);
        mListView.setAdapter(mAdapter);

        category = collection.getTitle();
        code = String.valueOf(collection.getId());

        TextView titleText = (TextView)findViewById(R.id.titleText);

        if (category != null) {
            titleText.setText(category);
        }

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // getItem returns null for a position outside the list, so such taps do nothing.
                TataActicle news = mAdapter.getItem(position);

                if (news != null) {
                    openTarget(news);
                }
            }
        });

        downloadBtn = (ImageView)findViewById(R.id.downloadBtn);
        downloadBtn.setVisibility(View.GONE);
        downloadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Checks run in order: no network gives a toast and stops. If downloads on mobile
                // data are off, the confirm button turns the SETTING_2G preference on and then
                // downloads. Otherwise a plain yes/no dialog guards the batch download.
                if (!AndroidUtils.checkNetwork(NewTataActicleMenuActivity.this)) {
                    ToastUtils.show("网络连接失败");
                    return;
                }

                if (!DownloadMgr.downloadAllowed(NewTataActicleMenuActivity.this)) {
                    String title = "确定打开2G/3G/4G网络下载开关吗？";
                    String text = "使用2G/3G/4G网络下载会消耗流量，请慎重设置";
                    DialogUtils.showConfirmNormalDia(title, text, "打开下载开关", "取消下载", NewTataActicleMenuActivity.this, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            SuperDataMan.savePref(SuperDataMan.SETTING_2G, true);
                            toDownload();
                        }
                    });
                } else {
                    SwDialog exitDialog = new SwDialog(NewTataActicleMenuActivity.this, "批量下载", "你确定要下载所有的音频资源?");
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

        mSwipeLayout = (SwipeRefreshLayout)findViewById(R.id.swipe_container);
        mSwipeLayout.setOnRefreshListener(this);
        mSwipeLayout.setColorSchemeResources(R.color.main_color, android.R.color.holo_red_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_dark);

        favorBtn = (TextView)findViewById(R.id.favorBtn);
        favorBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Adding marks the code as a favor and stores the collection menu. Removing clears
                // the favor and the menu history for this code, and raises
                // XgnyyDataMan.isHistoryChange.
                if (!TingshuDataMan.getDataMan().isFavor(code)) {
                    TingshuDataMan.getDataMan().addFavor(code);
                    favorBtn.setText("取消课程");
                    ToastUtils.show("已添加到收藏");
                    TingshuDataMan.getDataMan().saveTingshuMenu(collection, code);
                } else {
                    TingshuDataMan.getDataMan().removeFavor(code);
                    favorBtn.setText("添加课程");
                    XgnyyDataMan.isHistoryChange = true;
                    XgnyyDataMan.getDataMan().clearMenuHistory(code);
                }
            }
        });

        // The label starts from the stored favor state, so reopening a saved course shows the
        // remove text.
        if (TingshuDataMan.getDataMan().isFavor(code)) {
            favorBtn.setText("取消课程");
        } else {
            favorBtn.setText("添加课程");
        }
    }

    /**
     * Only listen entries are downloaded. Each entry's target map is copied by reflection into a
     * ListenActicle. A file already on disk is recorded as downloaded if it is not yet, and is not
     * counted. A missing file is recorded, then its download is scheduled at total × 100 ms, so
     * the first, second and third new files start at 0, 100 and 200 ms. `total` therefore counts
     * scheduled downloads only.
     */
    private void toDownload() {
        Handler downloadHandler = new Handler();
        int total = 0;
        for (final TataActicle news : items) {
            if (news.isListen()) {
                final ListenActicle listenActicle = ReflectionUtil.fillObjectByReflect(ListenActicle.class, (Map)news.getTarget());
                final String mp3Path = listenActicle.getMp3path();

                boolean isDownloaded = ListenDataMan.getListenDataMan().containDownloadListen(listenActicle);

                if (FileDownload.isExistFile(mp3Path)) {
                    if (!isDownloaded) {
                        ListenDataMan.getListenDataMan().saveDownloadListen(listenActicle);
                    }
                    continue;
                } else {
                    ListenDataMan.getListenDataMan().saveDownloadListen(listenActicle);

                    // The button icon turns grey as soon as at least one download is queued.
                    downloadBtn.setImageResource(R.drawable.play_download_gray);
                    // stagger the download starts by 100 ms each
                    downloadHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            DownloadUtils.cacheFile(listenActicle, NewTataActicleMenuActivity.this);
                            DownloadMgr.getAdAppMgr().startListenDownload(NewTataActicleMenuActivity.this, listenActicle);
                        }
                    }, total * 100);


                    total++;
                }
            }
        }

        // With no listen entries, or with every file already present, total stays 0 and the empty
        // toast shows.
        if (total < 1) {
            ToastUtils.show("暂无文件可以下载");
        } else {
            ToastUtils.show(total + "个文件已加入我的下载队列");
        }
    }

    /**
     * The id goes into the history before opening, so the row's lock icon is hidden when the list
     * redraws on return. Kinds are tested in order (listen, book, read, baike, radio) and the
     * first match wins. An entry of none of these kinds only updates the history.
     */
    private void openTarget(TataActicle news) {
        if (news != null)  {
            XgnyyDataMan.getDataMan().addHistory(String.valueOf(news.getId()));
            if (news.isListen()) {
                try {
                    // A failure is retried once with the same call. A failure on the retry is not
                    // caught.
                    ListenerBrowserActivity.openById(news.getId(), this);
                } catch (Exception e) {
                    ListenerBrowserActivity.openById(news.getId(), this);
                }
            } else if (news.isBook()) {
                BookDetailActivity.openBookDetail(news.getId(), this);
            } else if (news.isRead()) {
                ReadBrowserActivity.open(news.getId(), this);
            } else if (news.isBike()) {
                try {
                    // Failures opening baike or radio entries are swallowed and the tap does
                    // nothing.
                    BaikeDetailActivity.open(news.getId(), this);
                } catch (Exception e) {
                }
            } else if (news.isRadio()) {
                try {
                    // A radio entry's target map is copied into a Radio by reflection before it is
                    // opened.
                    Radio radioItem = ReflectionUtil.fillObjectByReflect(Radio.class, (Map)news.getTarget());
                    RadioBrowserActivity.open(radioItem, NewTataActicleMenuActivity.this);
                } catch (Exception e) {
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (firstFlag) {
            firstFlag = false;
            onLoad();

        } else {
            // Later resumes do not reload. They redraw after 1000 ms so lock icons pick up history
            // added while another screen was open.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mAdapter.notifyDataSetChanged();
                }
            }, 1000);
        }
    }

    @Override
    public void onRefresh() {
        // A pull repeats the full load: cache first, then network. The spinner stops in either
        // callback.
        onLoad();
    }
}
