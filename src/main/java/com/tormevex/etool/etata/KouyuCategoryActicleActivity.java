/*
 * Shows a grid of course articles for the category code passed in the intent, titled with the
 * intent's category when one is given. Every load, on the first resume and on each pull, first
 * shows the daily cache for that code and then requests the same code from TataDataMan. A
 * successful response is saved back to that cache and replaces the grid's rows. A failure only
 * sets the description text. Both outcomes stop the spinner. The grid, the click handler and
 * refreshPullData all work on the shared items list, and tapped articles open a screen chosen by
 * type.
 */
package com.tormevex.etool.etata;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.tormevex.etool.EToolActivity;
import com.tormevex.etool.R;
import com.tormevex.etool.baike.BaikeDetailActivity;
import com.tormevex.etool.book.BookDetailActivity;
import com.tormevex.etool.common.dta.HttpModuleHandleListener;
import com.tormevex.etool.kouyu.KouyuCourseListAdapter;
import com.tormevex.etool.kouyu.KouyuDataMan;
import com.tormevex.etool.listen.ListenActicle;
import com.tormevex.etool.listen.ListenerBrowserActivity;
import com.tormevex.etool.radio.Radio;
import com.tormevex.etool.radio.RadioBrowserActivity;
import com.tormevex.etool.read.ReadBrowserActivity;
import com.tormevex.etool.readfollow.FollowReadBrowserActivity;
import com.tormevex.etool.util.ReflectionUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;

public class KouyuCategoryActicleActivity extends EToolActivity implements
        SwipeRefreshLayout.OnRefreshListener {
    private SwipeRefreshLayout mSwipeLayout;
    /**
     * The field name says list, but the view is a GridView.
     */
    private GridView mListView;
    private String category;
    Timer timer;
    private View listViewBtn;
    View setHeadBtn;
    private TextView titleText;
    private KouyuCourseListAdapter mAdapter;
    private TextView desc;
    private String code;

    Handler handler = new Handler();

    /**
     * Cleared on the first onResume so that the initial load happens only once per activity
     * instance.
     */
    private boolean firstFlag = true;

    /**
     * Unlike a network-only refresh, each call repaints from the cache before requesting. A pull
     * therefore briefly shows cached rows, then the server's rows.
     */
    private void onLoad() {
        // Keyed by the code extra. The same key is written in onComplete, so the cache always
        // holds the last successful response for this category.
        List<TataActicle> las = TataDataMan.getDataMan().loadDailyCacheByCategory(code);
        if (las != null && las.size() > 0) {
            refreshPullData(las);
        }

        TataDataMan.getDataMan().listKouyuIndexByCategory(code,
                new HttpModuleHandleListener() {

                    @Override
                    public void onFail(Object input, String msg) {
                        desc.setText("当前列表没有内容");
                        mSwipeLayout.setRefreshing(false);
                    }

                    @Override
                    public void onComplete(Object input, Object datas) {
                        // This unchecked cast assumes the listener hands over a List of
                        // TataActicle. Anything else throws ClassCastException.
                        List<TataActicle> las = (List<TataActicle>) datas;
                        // The cache is written on the callback's thread before the grid is
                        // updated, so a slow write delays the new rows.
                        TataDataMan.getDataMan().saveDailyCacheByCategory(code, las);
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
     * The adapter is built over this list and the click handler indexes into it. It has to be
     * filled in place, not reassigned, for both to keep seeing the current rows.
     */
    private List<TataActicle> items = new ArrayList<TataActicle>();

    public void refreshPullData(List<TataActicle> las) {
        // A null list is ignored and the previous contents stay; an empty one shows the empty state.
        if (las != null) {
            listViewBtn.setVisibility(las.isEmpty() ? View.VISIBLE : View.GONE);
            // Clearing first makes a new load replace the rows rather than append to them. For
            // example, 5 cached rows followed by 7 from the server leave 7.
            items.clear();
            items.addAll(las);
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.kouyu_categoryacticle);
        listViewBtn = findViewById(R.id.noListViewBtn);
        desc = (TextView) findViewById(R.id.desc);
        mListView = (GridView) findViewById(R.id.topicList);

        // Receives the items list itself. This is why refreshPullData mutates that list and then
        // calls notifyDataSetChanged.
        mAdapter = new KouyuCourseListAdapter(this, items);

        titleText = (TextView) findViewById(R.id.titleText);

        mListView.setAdapter(mAdapter);

        category = getIntent().getStringExtra("category");
        code = getIntent().getStringExtra("code");

        // This local variable shadows the field of the same name and looks up the same view.
        TextView titleText = (TextView) findViewById(R.id.titleText);

        // With no category extra, the title keeps whatever text the layout gives it.
        if (category != null) titleText.setText(category);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view,
                                    int position, long id) {
                // The position indexes items directly, so it relies on items matching what the
                // grid shows. The null check only guards against null entries.
                TataActicle news = items.get(position);
                if (news != null) {
                    openTarget(news);
                }
            }
        });

        mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        mSwipeLayout.setOnRefreshListener(this);
        mSwipeLayout.setColorSchemeResources(R.color.main_color,
                android.R.color.holo_red_light, android.R.color.holo_orange_light,
                android.R.color.holo_red_dark);
    }

    /**
     * Checks the types in the order listen, book, read, baike, radio. The first match wins, and
     * other types make the tap do nothing.
     */
    private void openTarget(TataActicle news) {
        if (news != null) {
            if (news.isListen()) {
                try {
                    ListenActicle ba = ReflectionUtil
                            .fillObjectByReflect(ListenActicle.class,
                                    (Map) news.getTarget());
                    if (ba.followRead()) {
                        // Only follow-read articles are recorded in the listen history, and this
                        // happens before the screen opens. If the reflection fill fails, the catch
                        // opens the plain listen browser without recording.
                        KouyuDataMan.getDataMan().saveHistoryListenActicle(ba);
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
                try {
                    BaikeDetailActivity.open(news.getId(), this);
                } catch (Exception e) {
                }
            } else if (news.isRadio()) {
                // A failed conversion or open is swallowed, so the tap has no effect.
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
        if (firstFlag) {
            firstFlag = false;
            // The cache is read inside onLoad itself, so this first call shows cached rows and
            // then starts the request.
            onLoad();
        }
    }

    @Override
    public void onRefresh() {
        onLoad();
    }

}
