/*
 * Shows a pull-to-refresh list of articles under a fixed title. On the first resume it first fills
 * the list from the daily cache stored under "duokan_meiwen", then asks TataDataMan for a fresh
 * list. A successful response is shown, stored in two caches and stops the spinner. A failed one
 * sets the description text and stops the spinner. Each later pull gesture repeats only the
 * network request, and a tapped row is sent to openTarget, which picks a screen by the article's
 * type.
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
import com.tormevex.etool.listen.ListenActicle;
import com.tormevex.etool.listen.ListenerBrowserActivity;
import com.tormevex.etool.radio.Radio;
import com.tormevex.etool.radio.RadioBrowserActivity;
import com.tormevex.etool.read.ReadBrowserActivity;
import com.tormevex.etool.readfollow.FollowReadBrowserActivity;
import com.tormevex.etool.util.ReflectionUtil;
import com.tormevex.etool.util.ThreadHelper;
import com.tormevex.etool.xiaoxue.XiaoxueDataMan;
import com.tormevex.etool.xiaoxue.XiaoxueTopAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;

public class DuokanMeiwenActicleActivity extends EToolActivity implements
        SwipeRefreshLayout.OnRefreshListener {
    /**
     * Both callbacks in onLoad clear its refreshing flag, so the spinner stops whether the request
     * succeeds or fails.
     */
    private SwipeRefreshLayout mSwipeLayout;
    private ListView mListView;
    private String category;
    Timer timer;
    private View listViewBtn;
    View setHeadBtn;
    private TextView titleText;
    private TextView desc;
    private XiaoxueTopAdapter mAdapter;
    private String code;
    /**
     * Starts true and is cleared on the first onResume, so the cache read and the first request
     * run once per activity instance and not on every return to the screen.
     */
    private boolean firstFlag = true;

    Handler handler = new Handler();

    /**
     * Only sends the request. The list is updated later in whichever of the two callbacks runs.
     */
    private void onLoad() {
        TataDataMan.getDataMan().listDuokanMeiwen(
                new HttpModuleHandleListener() {

                    @Override
                    public void onFail(Object input, String msg) {
                        desc.setText("当前列表没有内容");
                        mSwipeLayout.setRefreshing(false);
                    }

                    @Override
                    public void onComplete(Object input, Object datas) {
                        // This unchecked cast assumes the listener delivers a List of TataActicle.
                        // Any other type throws ClassCastException here, before the UI is touched.
                        final List<TataActicle> las = (List<TataActicle>) datas;

                        // Stored under the code extra from the launching intent, which is a
                        // different key from the daily cache written below.
                        XiaoxueDataMan.getDataMan().saveCacheByCategory(code, las);
                        refreshPullData(las);
                        mSwipeLayout.setRefreshing(false);

                        // The daily cache write runs through ThreadHelper after the rows and
                        // spinner are already updated. The list is final so the anonymous task can
                        // capture it.
                        ThreadHelper.run(new ThreadHelper.BackThreadListener() {
                            @Override
                            public void background() {
                                // This key matches the one read in loadOld, so the next launch
                                // shows this list while its own request is still pending.
                                TataDataMan.getDataMan().saveDailyCacheByCategory("duokan_meiwen", las);
                            }
                        });
                    }
                });

    }

    /**
     * Runs before the first network request. A missing or empty cache leaves the list and the
     * empty-state view as they are.
     */
    private void loadOld() {
        List<TataActicle> las = TataDataMan.getDataMan().loadDailyCacheByCategory("duokan_meiwen");
        if (las != null && las.size() > 0) {
            refreshPullData(las);
        }
    }

    public void clearData() {
        mAdapter.clear();
        mAdapter.notifyDataSetChanged();
    }

    /**
     * A null list is ignored. Any other list replaces the adapter's rows, and the empty-state view
     * shows only when the list is empty.
     */
    public void refreshPullData(List<TataActicle> las) {
        if (las != null) {
            // The noListViewBtn view is visible only for an empty list. A list with 3 rows hides
            // it.
            listViewBtn.setVisibility(las.isEmpty() ? View.VISIBLE : View.GONE);
            mAdapter.addAll(las);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.simple_categoryacticle);
        listViewBtn = findViewById(R.id.noListViewBtn);
        desc = (TextView) findViewById(R.id.desc);
        mListView = (ListView) findViewById(R.id.xListView);

        // The adapter starts with no rows. Rows arrive only through refreshPullData, from the
        // cache or the network.
        mAdapter = new XiaoxueTopAdapter(this, new ArrayList<TataActicle>());

        titleText = (TextView) findViewById(R.id.titleText);

        mListView.setAdapter(mAdapter);

        category = getIntent().getStringExtra("category");
        // Used only as the cache key in onComplete.
        code = getIntent().getStringExtra("code");

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view,
                                    int position, long id) {
                // The row comes from the adapter, so the position maps to what the list is
                // showing.
                TataActicle news = mAdapter.getItem(position);
                if (news != null) {
                    openTarget(news);
                }
            }
        });

        ((TextView)findViewById(R.id.titleText)).setText("美文欣赏");

        mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        mSwipeLayout.setOnRefreshListener(this);
        // The swipe spinner cycles through these four colours.
        mSwipeLayout.setColorSchemeResources(R.color.main_color,
                android.R.color.holo_red_light, android.R.color.holo_orange_light,
                android.R.color.holo_red_dark);
    }

    /**
     * Checks the types in a fixed order: listen, book, read, baike, radio. The first match wins,
     * and an article of none of these types makes the tap do nothing.
     */
    private void openTarget(TataActicle news) {
        if (news != null) {
            if (news.isListen()) {
                try {
                    // Builds a ListenActicle from the target map by reflection. If the target is
                    // not a Map or filling fails, the catch below still opens the plain listen
                    // browser by id.
                    ListenActicle ba = ReflectionUtil
                            .fillObjectByReflect(ListenActicle.class,
                                    (Map) news.getTarget());
                    // A follow-read article opens the follow-read screen with its id as a string
                    // and the kind "listen". Any other article opens the regular listen browser.
                    if (ba.followRead()) {
                        FollowReadBrowserActivity.open(String.valueOf(news.getId()), "listen", this);
                    } else {
                        ListenerBrowserActivity.openById(news.getId(), this);
                    }
                } catch (Exception e) {
                    ListenerBrowserActivity.openById(news.getId(), this);
                }
            } else if (news.isBook()) {
                BookDetailActivity.openBookDetail(news.getId(), this);
            } else if (news.isRead()) {
                ReadBrowserActivity.open(news.getId(), this);
            } else if (news.isBike()) {
                // An exception here is swallowed, and the tap simply has no effect.
                try {
                    BaikeDetailActivity.open(news.getId(), this);
                } catch (Exception e) {
                }
            } else if (news.isRadio()) {
                try {
                    // The radio screen needs the whole Radio object rather than an id. A failed
                    // conversion is swallowed and nothing opens.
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
        if (firstFlag) {
            firstFlag = false;
            // The cache is shown before the request starts, so there are rows on screen while the
            // network call is pending.
            loadOld();
            onLoad();
        }
    }

    @Override
    public void onRefresh() {
        onLoad();
    }

}
