/*
 * Shows a pull-to-refresh list of apps. On the first onResume it fills the adapter from the cache
 * and then asks TataDataMan for fresh data, whose callback replaces the rows; each swipe repeats
 * that request. Tapping a row launches the app if its package is installed; otherwise the item's
 * click type decides whether to offer a download or open its landing page.
 */
package com.tormevex.etool.etata;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.tormevex.etool.EToolActivity;
import com.tormevex.etool.ForwardHelper;
import com.tormevex.etool.R;
import com.tormevex.etool.common.dta.HttpModuleHandleListener;
import com.tormevex.etool.listen.AppDData;
import com.tormevex.etool.listen.AppDownload;
import com.tormevex.etool.monitor.MonitorDataMan;
import com.tormevex.etool.util.Utils;
import com.tormevex.etool.view.SwDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

public class TataAppActivity extends EToolActivity implements SwipeRefreshLayout.OnRefreshListener {
    private ListView mListView;
    private SwipeRefreshLayout mSwipeLayout;
    private TextView desc;
    private String menuName;
    private Long menuId;
    private boolean firstFlag = true;
    private TataAppAdapter mAdapter;
    View setHeadBtn;
    Handler handler = new Handler();

    Timer timer;

    private void onLoad() {
        TataDataMan.getDataMan().listTataApp(new HttpModuleHandleListener() {
            @Override
            public void onFail(Object input, String msg) {
                desc.setText("当前列表没有内容");
                mSwipeLayout.setRefreshing(false);
            }

            @Override
            public void onComplete(Object input, Object datas) {
                // The callback's data is cast to a list of TataApp; refreshPullData ignores null,
                // so the spinner still stops in that case.
                List<TataApp> las = (List<TataApp>) datas;
                refreshPullData(las);
                mSwipeLayout.setRefreshing(false);
            }
        });
    }

    //初始化执行
    private void loadCache() {
        List<TataApp> tataApps = TataDataMan.getDataMan().loadTataAppCache();
        refreshPullData(tataApps);
    }

    public void clearData() {
        mAdapter.clear();
        mAdapter.notifyDataSetChanged();
    }

    public void refreshPullData(List<TataApp> las) {
        // A null list leaves the current rows in place; any other list, even an empty one,
        // replaces them all.
        if (las != null) {
            mAdapter.addAll(las);
        }
    }

    public void downloadApp(final TataApp tataApp) {
        // Nothing is logged or downloaded until the user confirms; the download uses the landing
        // page as its address.
        SwDialog exitDialog = new SwDialog(TataAppActivity.this, "下载", "你确定要下载" + tataApp.getTitle() + "吗?");
        exitDialog.setOkListener(new SwDialog.DialogListener() {
            @Override
            public void handle() {
                MonitorDataMan.getDataMan().transfer(tataApp.getTitle(), "tata-app-download");
                AppDData appData = new AppDData(tataApp.getLandpage(), tataApp.getTitle());
                AppDownload msgAppDownload = new AppDownload(TataAppActivity.this, appData);
                msgAppDownload.startDownload();
            }
        });
        exitDialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tata_app_index);

        desc = (TextView) findViewById(R.id.desc);
        mListView = (ListView) findViewById(R.id.xListView);


        /**
         * 实例化listview
         */

        mAdapter = new TataAppAdapter(TataAppActivity.this, new ArrayList<TataApp>());
        mListView.setAdapter(mAdapter);

        TextView titleText = (TextView) findViewById(R.id.titleText);

        if (menuName != null) {
            titleText.setText(menuName);
        }

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                final TataApp news = mAdapter.getItem(position);
                // getItem returns null for positions outside the list, so taps on such positions
                // are ignored.
                if (news != null) {
                    if (!TextUtils.isEmpty(news.getPkn())) {
                        boolean isInstall = Utils.isAppInstall(news.getPkn(), TataAppActivity.this);
                        // An installed app is launched and the method returns, so the click type
                        // is never consulted for it.
                        if (isInstall) {
                            Intent intent = getPackageManager().getLaunchIntentForPackage(news.getPkn());
                            startActivity(intent);
                            MonitorDataMan.getDataMan().transfer(news.getTitle(), "tata-app-open");
                            return;
                        }
                    }


                    // Click type 1 asks to download, 0 opens the landing page in the web activity,
                    // and any other value does nothing.
                    if (news.getClickType() == 1) {
                        downloadApp(news);
                    } else if (news.getClickType() == 0) {
                        ForwardHelper.toWebActivity(TataAppActivity.this, news.getLandpage(), news.getTitle());
                    }
                }
            }
        });


        mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);

        mSwipeLayout.setOnRefreshListener(this);
        mSwipeLayout.setColorSchemeResources(R.color.main_color, android.R.color.holo_red_light, android.R.color.holo_orange_light,
                android.R.color.holo_red_dark);
    }

    @Override
    public void onResume() {
        super.onResume();
        // This page-tracking start is paired with the end call in onPause.
        MobclickAgent.onPageStart("indexfragment"); //页面名称唯一即可

        // firstFlag limits the initial load to the first resume of this instance; the cache fills
        // the list at once, and the network result replaces it when it arrives.
        if (firstFlag) {
            firstFlag = false;
            loadCache();
            onLoad();
            MonitorDataMan.getDataMan().transfer("tata-family", "tata-app-impress");
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("indexfragment");
    }

    @Override
    public void onRefresh() {
        // The swipe spinner is stopped by the onLoad callbacks, on success or failure alike.
        onLoad();
    }

}
