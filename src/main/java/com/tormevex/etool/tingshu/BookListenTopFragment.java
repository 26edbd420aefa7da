/*
 * Builds the audiobook home list. A header holds an auto-advancing image pager with a dot
 * indicator and two navigation buttons, and the rows below are built from menus. On the first
 * resume it shows the cached "topindex" menus, then requests fresh ones, and asks for a native ad
 * when AdMgr reports any positions. refreshPullMenuData sends the first menu to the pager through
 * the shared viewPageDatas list and turns the remaining menus into header rows followed by rows of
 * three. A loaded ad is inserted as the third pager page with id -1, and taps on it go to the
 * stored ad response. A Timer fires every 6 seconds and posts to the main-thread handler to
 * advance the pager. The timer is cancelled in onDestroyView.
 */
package com.tormevex.etool.tingshu;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tormevex.etool.ForwardHelper;
import com.tormevex.etool.R;
import com.tormevex.etool.book.DensityUtil;
import com.tormevex.etool.common.dta.HttpModuleHandleListener;
import com.tormevex.etool.etata.TataActicle;
import com.tormevex.etool.etata.TataActicleMenu;
import com.tormevex.etool.etata.TataDataMan;
import com.tormevex.etool.monitor.AdMgr;
import com.tormevex.etool.monitor.MonitorDataMan;
import com.tormevex.etool.translate.TranslateForwardHelper;
import com.tormevex.etool.util.AndroidUtils;
import com.tormevex.etool.util.ImageManager;
import com.tormevex.etool.view.CirclePageIndicator;
import com.tormevex.sdk.nativeads.NativeErrorCode;
import com.tormevex.sdk.nativeads.NativeResponse;
import com.tormevex.sdk.nativeads.TataNative;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.WeakHashMap;

public class BookListenTopFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    private BookListenAdapter<TataActicle> mAdapter;
    private ArrayList<TataActicle> items = new ArrayList<TataActicle>();
    private ListView listView;

    private boolean isLoad = false;
    private CirclePageIndicator indicator;
    private SwipeRefreshLayout mSwipeLayout;

    private boolean isFirst = true;

    private ViewPager mViewPager;
    Timer timer;
    private int currentPage;
    ViewPagerAdapter viewPagerAdapter;
    private TataNative tataNative;
    private NativeResponse ad;

    private TextView bestText;
    private TextView lastestText;

    /**
     * onCreateView calls this after listView is found, because the header is inflated against
     * listView to get its layout params. It sets headerView, mViewPager and indicator, which later
     * loads use.
     */
    public void initViewPageView() {
        LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
        View viewPageView = layoutInflater.inflate(R.layout.tingshu_booklisten_top_head_viewpager, listView, false);

        bestText = (TextView) viewPageView.findViewById(R.id.bestText);
        lastestText = (TextView) viewPageView.findViewById(R.id.lastestText);

        leftBtn = viewPageView.findViewById(R.id.leftBtn);
        rightBtn = viewPageView.findViewById(R.id.rightBtn);
        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TingShuForwardHelper.toTataMenuTypeActivity(getActivity());
            }
        });

        rightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TingShuForwardHelper.toQueryTataMenuActivity(getActivity(), "paihangbang", "排行榜");
            }
        });

        tataNative = new TataNative(getActivity(), "YOUR_TATA_AD_UNIT_ID", new TataNative.TataNativeListener() {
            @Override
            public void onNativeLoad(NativeResponse nativeResponse) {

                // add(2, …) needs at least two pages already present. For example, [p0,p1,p2]
                // becomes [p0,p1,ad,p2]. The pager, the indicator and the list are all notified. A
                // later refreshPullMenuData clears viewPageDatas, which drops the ad page again.
                if (viewPageDatas.size() >= 2) {
                    TataActicle ta = new TataActicle();
                    ta.setBigImgUrl(nativeResponse.getMainImageUrl());
                    ta.setTitle(nativeResponse.getTitle());
                    ta.setSubtitle(nativeResponse.getSubtitle());
                    ta.setId(-1l);
                    viewPageDatas.add(2, ta);
                    viewPagerAdapter.notifyDataSetChanged();
                    indicator.refreshDrawableState();

                    indicator.requestLayout();

                    indicator.notifyDataSetChanged();

                    mAdapter.notifyDataSetChanged();

                    // The response is kept for the click handler in ViewPagerAdapter, and its
                    // impression is recorded against rightBtn.
                    ad = nativeResponse;
                    ad.recordImpression(rightBtn);
                }
            }

            @Override
            public void onNativeFail(NativeErrorCode error) {

            }

            @Override
            public void onNativeImpression(android.view.View view, NativeResponse nativeResponse) {
                // The creative id is turned into a string and sent to MonitorDataMan, tagged as a
                // header impression. Clicks are sent the same way below.
                String id = "" + nativeResponse.getCreativeId();
                MonitorDataMan.getDataMan().transfer(id, "tingshu-head-impress");

            }

            @Override
            public void onNativeClick(View v, NativeResponse nativeResponse) {

                String id = "" + nativeResponse.getCreativeId();
                MonitorDataMan.getDataMan().transfer(id, "tingshu-head-click");
            }
        });

        mViewPager = (ViewPager) viewPageView.findViewById(R.id.viewpager);

        viewPagerAdapter = new ViewPagerAdapter(viewPageDatas);
        // Keeps up to four pages on each side of the current one alive, so the cached page views
        // are not torn down at every step.
        mViewPager.setOffscreenPageLimit(4);
        mViewPager.setAdapter(viewPagerAdapter);

        headerView = viewPageView;
        indicator = (CirclePageIndicator) viewPageView.findViewById(R.id.indicator);
        indicator.setViewPager(mViewPager);
        indicator.setRadius(DensityUtil.dip2px(getActivity(), 5));
        indicator.setStrokeColor(Color.WHITE);
        indicator.setStrokeWidth(2f);
        indicator.setFillColor(getResources().getColor(R.color.main_color));
        indicator.setPageColor(Color.TRANSPARENT);
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int arg0) {
                currentPage = arg0;
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

        });

        // While a finger drags across the pager, pull-to-refresh is disabled so that the drag
        // doesn't start a refresh. Release or cancel turns it back on. Returning false lets the
        // pager still handle the touch.
        mViewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        mSwipeLayout.setEnabled(true);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        mSwipeLayout.setEnabled(false);
                        break;
                }
                return false;
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the 6-second auto-advance. Each onCreateView creates a new Timer.
        timer.cancel();
    }

    /**
     * The pager moves one page forward and wraps from the last page to 0. With 4 pages, page 3
     * goes to 0 and page 1 goes to 2. With no pages, the target is 0. Any exception is swallowed,
     * so a tick that fails is simply skipped.
     */
    private void nextHeadViewPager() {
        try {
            int current = mViewPager.getCurrentItem();
            int size = viewPageDatas.size();
            if (current < size - 1) {
                current += 1;
            } else {
                current = 0;
            }
            mViewPager.setCurrentItem(current);
        } catch (Exception e) {

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tingshu_book_top, container, false);
        listView = (ListView) view.findViewById(R.id.topicList);
        setOverScrollMode();

        mAdapter = new BookListenAdapter<TataActicle>(getActivity(), items);
        // The header is built and added before setAdapter, which ListView requires on older
        // platform versions.
        initViewPageView();
        listView.addHeaderView(headerView);

        listView.setAdapter(mAdapter);

        mSwipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        mSwipeLayout.setOnRefreshListener(this);
        mSwipeLayout.setColorSchemeResources(R.color.main_color, android.R.color.holo_red_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_dark);


        View queryBtn = view.findViewById(R.id.queryBtn);
        queryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TingShuForwardHelper.toQueryTataMenuByKeywordActivity(getActivity());
            }
        });

        View translateBtn = view.findViewById(R.id.translateBtn);
        translateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TranslateForwardHelper.toTranslateActivity(getActivity());
            }
        });

        // The first tick runs at once and later ticks come every 6000 ms. TimerTask runs on the
        // timer's own thread, so the page change is posted to handler to run on the thread that
        // owns the views.
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        nextHeadViewPager();
                    }
                });
            }
        }, 0, 6000);


        return view;
    }

    @SuppressLint("NewApi")
    public void setOverScrollMode() {
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
    }

    @Override
    public void onResume() {
        super.onResume();

        if (isFirst) {
            isFirst = false;
            loadOld();
            onLoad();
            fetchAds();
        }
    }

    private void fetchAds() {
        // Only whether AdMgr lists any positions matters here. The positions themselves are not
        // used.
        List<Integer> poses = AdMgr.getAdMgr().getTataIndexPos();
        if (poses.size() > 0) {
            tataNative.makeRequest();
        }

    }

    private void loadOld() {
        List<TataActicleMenu> tas = TataDataMan.getDataMan().loadNewDailyCache("topindex");
        if (tas != null) {
            refreshPullMenuData(tas);
            mSwipeLayout.setRefreshing(false);
        }
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // Unlike onResume, becoming visible with no items reloads only the cache and makes no
            // network request.
            if (listView != null && items.size() < 1) {
                loadOld();
            }
        }
    }

    @Override
    public void onRefresh() {
        onLoad();
        fetchAds();
    }

    public void toTop() {
        if (listView != null) {
            listView.setSelection(0);
            onLoad();
        }

    }

    private void onLoad() {
        isLoad = true;
        if (AndroidUtils.isNetworkConnected(getActivity())) {
            TataDataMan.getDataMan().listTingshuNewIndex(new HttpModuleHandleListener() {
                @Override
                public void onFail(Object input, String msg) {
                    mSwipeLayout.setRefreshing(false);
                }

                @Override
                public void onComplete(Object input, Object datas) {
                    List<TataActicleMenu> las = (List<TataActicleMenu>) datas;
                    refreshPullMenuData(las);
                    mSwipeLayout.setRefreshing(false);
                }
            });
        } else {
            mSwipeLayout.setRefreshing(false);
        }

    }

    private void refreshPullMenuData(List<TataActicleMenu> las) {

        // At least two menus are needed, one for the pager and one or more for the rows. A shorter
        // list leaves both the pager and the rows untouched.
        if (las == null || las.size() < 2) {
            return;
        }

        // viewPageDatas is the very list the pager adapter holds, so clearing and refilling it and
        // then notifying replaces the pages.
        viewPageDatas.clear();
        viewPageDatas.addAll(las.get(0).getActicles());
        viewPagerAdapter.notifyDataSetChanged();
        indicator.refreshDrawableState();
        indicator.requestLayout();
        indicator.notifyDataSetChanged();


        List<TataActicle> newsTas = new ArrayList<TataActicle>();
        // Starts at 1 because menu 0 went to the pager.
        for (int i = 1; i < las.size(); i++) {
            TataActicleMenu ta = las.get(i);
            List<TataActicle> rs = ta.getActicles();

            TataActicle tae = new TataActicle();
            tae.setTitle(ta.getLabel());
            tae.setType(ta.getCode());
            tae.setId(-1l);

            newsTas.add(tae);

            if (rs != null) {
                for (int j = 0; j < rs.size(); j += 3) {
                    tae = new TataActicle();
                    tae.acticles.add(rs.get(j));
                    if (j + 1 < rs.size()) {
                        tae.acticles.add(rs.get(j + 1));
                    }
                    if (j + 2 < rs.size()) {
                        tae.acticles.add(rs.get(j + 2));
                    }
                    newsTas.add(tae);
                }

                // Pads the last row built to three cells. For example, 5 articles give rows
                // [a0,a1,a2] and [a3,a4], and the second row gets one blank TataActicle.
                int leftNum = 3 - tae.acticles.size();
                for (; leftNum > 0; leftNum--) {
                    tae.acticles.add(new TataActicle());
                }
            }
        }
        refreshData(newsTas);
    }


    public void refreshData(List<TataActicle> las) {

        // The rows replace those shown; a null or empty list leaves them.
        if (las == null || las.isEmpty()) {
            return;
        }
        mSwipeLayout.setRefreshing(false);
        mAdapter.addActicles(las);
    }


    class ViewPagerAdapter extends PagerAdapter {
        private List<TataActicle> news;

        /**
         * Caches each inflated page view by article id, so a page is inflated and labelled only
         * once. Title and image are refreshed on every instantiation. Keys are weak, so an entry
         * can disappear once its key is unreachable, and the page is then inflated again.
         */
        private Map newsView = new WeakHashMap();


        public ViewPagerAdapter(List<TataActicle> news) {
            this.news = news;
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE makes notifyDataSetChanged rebuild every page. This is
            // needed because pages get replaced or inserted at index 2.
            return POSITION_NONE;
        }

        @Override
        public int getCount() {
            return news.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(ViewGroup container, int position,
                                Object object) {
            container.removeView((View) object);// 删除页卡
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) { // 这个方法用来实例化页卡
            TataActicle n = news.get(position);

            View view = (View) newsView.get(n.getId());
            if (view == null) {
                LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
                view = layoutInflater.inflate(R.layout.tingshu_book_top_index_head, mViewPager, false);


                TextView label = (TextView) view.findViewById(R.id.label);
                label.setText(n.getTitle());
                newsView.put(n.getId(), view);
            }
            TextView title = (TextView) view.findViewById(R.id.title);
            ImageView mainimage = (ImageView) view.findViewById(R.id.mainimage);

            if (title != null) {
                title.setText(n.getTitle());
            }
            if (mainimage != null) {

                // An image URL is bound only when it is longer than 4 characters. Otherwise the
                // image is cleared, so a cached view doesn't keep a previous picture.
                if (!TextUtils.isEmpty(n.getBigImgUrl()) && n.getBigImgUrl().length() > 4) {
                    ImageManager.bindImage(mainimage, n.getBigImgUrl());
                }else{
                    mainimage.setImageBitmap(null);
                }
            }
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // an id of -1 marks the inserted ad page
                    if (n.getId() != -1) {
                        ForwardHelper.openTarget(n, getActivity());
                    } else {
                        ad.handleClick(v);
                    }

                }
            });

            // A cached view may still be a child of the container, and adding a view that already
            // has a parent throws. Removing it first avoids that.
            container.removeView(view);
            container.addView(view);
            return view;
        }
    }

    private View leftBtn, rightBtn;
    private View headerView;
    /**
     * This same list object is passed to ViewPagerAdapter, refilled by refreshPullMenuData and
     * extended by the ad listener.
     */
    private List<TataActicle> viewPageDatas = new ArrayList<TataActicle>();
    /**
     * Created along with the fragment, so it posts to the thread that constructed the fragment.
     */
    private Handler handler = new Handler();
}
