/*
 * Shows the user's favorites as a pull-to-refresh list, opens the matching screen when an entry is
 * tapped, and cancels a favorite on a confirmed long press. Each reload goes through onLoad, which
 * asks MyListenDataMan for the whole list and hands it to the adapter. onLoad runs on resume, on
 * swipe refresh, when the page becomes visible after its view exists, and after each deletion. The
 * items list is shared with MyListenAdapter, so clearing it here or refilling it through the
 * adapter changes the rows shown.
 */
package com.tormevex.etool.etata;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tormevex.etool.R;
import com.tormevex.etool.baike.BaikeDetailActivity;
import com.tormevex.etool.book.BookDetailActivity;
import com.tormevex.etool.listen.ListenForwardHelper;
import com.tormevex.etool.listen.ListenMenu;
import com.tormevex.etool.listen.ListenerBrowserActivity;
import com.tormevex.etool.market.MarketUtils;
import com.tormevex.etool.radio.Radio;
import com.tormevex.etool.radio.RadioBrowserActivity;
import com.tormevex.etool.read.ReadBrowserActivity;
import com.tormevex.etool.util.ReflectionUtil;
import com.tormevex.etool.view.SwDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;

public class MyListenFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    private boolean firstFlag = true;
    private ListView mListView;
    View setHeadBtn;
    Timer timer;
    private TextView desc;
    Handler handler = new Handler();
    private ImageView headerImage;
    private View headerBar;
    private View listViewBtn;
    private MyListenAdapter mAdapter;

    private SwipeRefreshLayout mSwipeLayout;

    private boolean isFirst = true;
    /**
     * The same list object the adapter reads; it is handed over in onCreateView and never
     * reassigned.
     */
    private List<TataActicle> items = new ArrayList<TataActicle>();

    /**
     * Runs on the calling thread and always stops the refresh spinner last. A null or empty result
     * clears the shared list directly and shows the empty-state button, because refreshPullData
     * would leave the old rows in place.
     */
    private void onLoad() {
        List<TataActicle> las = MyListenDataMan.getDataMan().listFavors();
        if (las != null && las.size() > 0) {
            refreshPullData(las);
        } else {
            items.clear();
            listViewBtn.setVisibility(View.VISIBLE);
            mAdapter.notifyDataSetChanged();
        }
        mSwipeLayout.setRefreshing(false);
    }


    public void clearData() {
        mAdapter.clear();
        mAdapter.notifyDataSetChanged();
    }


    /**
     * A non-empty list hides the empty-state button and replaces the adapter's rows; a null or
     * empty one only shows the button.
     */
    public void refreshPullData(List<TataActicle> las) {
        if (las == null || las.size() < 1) {
            listViewBtn.setVisibility(View.VISIBLE);
        } else {
            listViewBtn.setVisibility(View.GONE);
            mAdapter.addAll(las);
        }
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mylistenlist, container, false);

        listViewBtn = view.findViewById(R.id.noListViewBtn);
        desc = (TextView) view.findViewById(R.id.desc);

        mListView = (ListView) view.findViewById(R.id.xListView);
        mAdapter = new MyListenAdapter(getActivity(), items);
        mListView.setAdapter(mAdapter);

        headerBar = view.findViewById(R.id.titleBar);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                final TataActicle news = mAdapter.getItem(position);
                // Header rows carry id -1, so this test keeps taps on section headers from opening
                // anything; getItem returns null for positions past the end.
                if (news != null && news.getId() != null && news.getId() >= 0) {
                    openTarget(news);
                }
            }
        });

        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Reads the shared list directly, which lines up with the adapter's positions
                // because both use the same list.
                final TataActicle ba = items.get(position);
                if (ba != null && ba.getId() != null && ba.getId() >= 0) {
                    SwDialog exitDialog = new SwDialog(getActivity(),
                            "取消订阅", "你确定要取消此订阅吗?");
                    exitDialog.setOkListener(new SwDialog.DialogListener() {
                        @Override
                        public void handle() {
                            // After the store removes the favorite, the whole list is reloaded, so
                            // the header of a section that is now empty disappears too.
                            MyListenDataMan.getDataMan().delete(ba);
                            onLoad();
                        }
                    });
                    exitDialog.show();
                    // Returning true consumes the long press, so no click follows it.
                    return true;

                }
                return false;
            }
        });

        View queryBtn = view.findViewById(R.id.queryBtn);
        queryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ListenForwardHelper.toListenQuery(getActivity());
            }
        });

        mSwipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        mSwipeLayout.setOnRefreshListener(this);
        mSwipeLayout.setColorSchemeResources(R.color.main_color,
                android.R.color.holo_red_light, android.R.color.holo_orange_light,
                android.R.color.holo_red_dark);


        View title_dividerline = view.findViewById(R.id.title_separator);
        if (Build.VERSION.SDK_INT < 21) {
            title_dividerline.setVisibility(View.VISIBLE);
        } else {
            title_dividerline.setVisibility(View.GONE);
        }

        return view;
    }


    /**
     * Dispatches on the entry's type flags, and the first match wins. The listen branch retries
     * the same call once on failure. The baike, radio, album and listen menu branches catch any
     * exception and go no further, and the radio one prints it. The radio branch casts the stored
     * target to Radio, while the listen menu branch rebuilds a ListenMenu from the target Map by
     * reflection before opening its file list.
     */
    private void openTarget(TataActicle news) {
        if (news != null) {
            if (news.isListen()) {
                try {
                    ListenerBrowserActivity.openById(news.getId(), getActivity());
                } catch (Exception e) {
                    ListenerBrowserActivity.openById(news.getId(), getActivity());
                }
            } else if (news.isBook()) {
                BookDetailActivity.openBookDetail(news.getId(), getActivity());
            } else if (news.isRead()) {
                ReadBrowserActivity.open(news.getId(), getActivity());
            } else if (news.isBike()) {
                try {
                    BaikeDetailActivity.open(news.getId(), getActivity());
                } catch (Exception e) {
                }
            } else if (news.isRadio()) {
                try {
                    Radio ba = (Radio) news.getTarget();
                    RadioBrowserActivity.open(ba, getActivity());
                } catch (Exception e) {
                    System.out.println(e);
                }
            } else if (news.isTataMenu()) {
                try {
                    TataForwardHelper.toTataActicleMennuActivity(getActivity(), news);
                } catch (Exception e) {
                }
            } else if (news.isListenMenu()) {
                try {
                    ListenMenu ba = ReflectionUtil.fillObjectByReflect(ListenMenu.class, (Map<String, Object>) news.getTarget());
                    ListenForwardHelper.toListenListFileActivity(getActivity(), ba.getId(), ba.getMenuName(), ba);
                } catch (Exception e) {

                }
            }

        }

    }

    /**
     * Opens the app's detail page through MarketUtils.launchAppDetail.
     */
    public void toMarket(View view) {
        MarketUtils.launchAppDetail(getActivity());
    }

    public void toFeedBack(View view) {
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // mListView is null until onCreateView has run, so a visibility change before the view
        // exists loads nothing.
        if (isVisibleToUser && mListView != null) {
            onLoad();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        onLoad();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRefresh() {
        onLoad();
    }


}
