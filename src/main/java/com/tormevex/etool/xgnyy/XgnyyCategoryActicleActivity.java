/*
 * Shows the articles of one category in a pull-to-refresh grid. onCreate reads the "category" and
 * "code" intent extras, sets the title from category, and binds an XgnyyCourseListAdapter over the
 * items list. At the first onResume, and at every swipe, onLoad shows the daily cache for code if
 * it has rows and then asks TataDataMan for a fresh list. On success that list is saved as the new
 * cache and replaces the rows; on failure a no-content message goes into desc. Tapping a row opens
 * a screen chosen by the article's kind.
 */
package com.tormevex.etool.xgnyy;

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
import com.tormevex.etool.etata.TataActicle;
import com.tormevex.etool.etata.TataDataMan;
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

public class XgnyyCategoryActicleActivity extends EToolActivity implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Value of the "category" extra, used only as the title; when it is absent the layout's own
     * title text stays.
     */
    private String category;
    /**
     * Value of the "code" extra; it is the key for both the daily cache read and write and the
     * server request in onLoad.
     */
    private String code;

    private XgnyyCourseListAdapter mAdapter;

    private TextView desc, titleText;
    private View listViewBtn;

    private SwipeRefreshLayout mSwipeLayout;
    /**
     * Makes only the first onResume load data; later resumes keep the current rows until the user
     * swipes.
     */
    private boolean firstFlag = true;

    private GridView mListView;
    Timer timer;

    Handler handler = new Handler();
    /**
     * Filled in place by refreshPullData and read by the click listener by grid position; the same
     * object is handed to the adapter, so it is never reassigned.
     */
    private List<TataActicle> items = new ArrayList<TataActicle>();

    /**
     * Cache first, then network: a cached list with rows is drawn at once and the network result
     * later overwrites it, so the grid can redraw twice. A null or empty cache leaves the current
     * rows as they are.
     */
    private void onLoad() {
        List<TataActicle> las = TataDataMan.getDataMan().loadDailyCacheByCategory(code);
        if (las != null && las.size() > 0){
            refreshPullData(las);
        }
        TataDataMan.getDataMan().listXgnyyIndexByCategory(code, new HttpModuleHandleListener(){
            @Override
            public void onFail(Object input, String msg) {
                // The current rows stay on failure; only the desc text changes and the spinner
                // stops.
                desc.setText("当前列表没有内容");
                mSwipeLayout.setRefreshing(false);
            }

            @Override
            public void onComplete(Object input, Object datas) {
                List<TataActicle> las = (List<TataActicle>)datas;
                // The list is cached before it is drawn, so the next onLoad for the same code
                // starts from it; a null result is passed on too, and refreshPullData ignores it.
                TataDataMan.getDataMan().saveDailyCacheByCategory(code, las);
                refreshPullData(las);

                // Also runs when the load came from onResume, where no spinner was started;
                // stopping an idle spinner changes nothing.
                mSwipeLayout.setRefreshing(false);
            }
        });
    }

    public void clearData(){
        mAdapter.clear();
        mAdapter.notifyDataSetChanged();
    }

    /**
     * A null list leaves the grid as it is; any other list replaces the rows, and the empty-state
     * view shows only when it has none.
     */
    public void refreshPullData(List<TataActicle> las){
        if (las != null) {
            listViewBtn.setVisibility(las.isEmpty() ? View.VISIBLE : View.GONE);
            // Cleared and refilled rather than replaced, because the adapter was built over this
            // same list object.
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
        // The adapter is created over the still-empty items, so the grid stays blank until the
        // first onLoad in onResume.
        mAdapter = new XgnyyCourseListAdapter(this, items);
        titleText = (TextView)findViewById(R.id.titleText);
        mListView.setAdapter(mAdapter);
        category = getIntent().getStringExtra("category");
        code = getIntent().getStringExtra("code");

        TextView titleText = (TextView)findViewById(R.id.titleText);
        if (category != null) {
            titleText.setText(category);
        }

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Positions map one to one onto items, since the adapter draws one row per entry.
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
     * The first matching test wins, in the order listen, book, read, bike, radio; a kind that
     * matches none makes the tap do nothing. For listen, the target map is filled into a
     * ListenActicle; a follow-read article is saved to listening history and opened by its id as a
     * string with "listen", and any other article opens in the listen browser. If filling the map
     * or either step throws, the listen browser is opened by id instead.
     */
    private void openTarget(TataActicle news) {
        if (news != null) {
            if (news.isListen()) {
                try {
                    ListenActicle ba = ReflectionUtil.fillObjectByReflect(ListenActicle.class, (Map) news.getTarget());
                    if(ba.followRead()){
                        KouyuDataMan.getDataMan().saveHistoryListenActicle(ba);
                        FollowReadBrowserActivity.open(String.valueOf(news.getId()),"listen",this);
                    }else{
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
                // Failures to open baike or radio are swallowed, so the tap simply does nothing.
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
    public void onResume() {
        super.onResume();
        // The flag is cleared before loading, so even a failed first load is not retried on a
        // later resume.
        if (firstFlag) {
            firstFlag = false;
            onLoad();
        }
    }

    @Override
    public void onRefresh() {
        // A swipe runs the same cache-then-network path; its callback stops the spinner.
        onLoad();
    }

}
