/*
 * Runs the course home tab: a list whose header shows the daily sentence and an add-course button,
 * and whose rows are the user's saved courses with their reading progress. onLoad is the single
 * refresh path, called on the first resume, whenever XgnyyDataMan.isHistoryChange is set, when the
 * tab becomes visible, on swipe-to-refresh and after each delete. Tapping a row opens it through
 * openTarget, which picks a screen by the item's kind; long-pressing removes one saved course
 * together with its read history. Because the header takes list position 0, row positions are
 * shifted down by one before they reach the adapter.
 */
package com.tormevex.etool.xgnyy;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.tormevex.etool.ForwardHelper;
import com.tormevex.etool.R;
import com.tormevex.etool.baike.BaikeDetailActivity;
import com.tormevex.etool.book.BookDetailActivity;
import com.tormevex.etool.common.dta.HttpModuleHandleListener;
import com.tormevex.etool.etata.TataActicle;
import com.tormevex.etool.etata.TataDataMan;
import com.tormevex.etool.etata.TataForwardHelper;
import com.tormevex.etool.listen.ListenActicle;
import com.tormevex.etool.listen.ListenForwardHelper;
import com.tormevex.etool.listen.ListenerBrowserActivity;
import com.tormevex.etool.radio.Radio;
import com.tormevex.etool.radio.RadioBrowserActivity;
import com.tormevex.etool.read.ReadBrowserActivity;
import com.tormevex.etool.readfollow.FollowReadBrowserActivity;
import com.tormevex.etool.util.ToastUtils;
import com.tormevex.etool.tingshu.TingshuDataMan;
import com.tormevex.etool.util.FontUtils;
import com.tormevex.etool.util.ReflectionUtil;
import com.tormevex.etool.view.SwDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;

public class XgnyyIndexFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    private XgnyyCourseProgressAdapter mAdapter;
    private View historyLabel;
    private View deleteHistoryBtn;

    private ListView mListView;
    private SwipeRefreshLayout mSwipeLayout;

    private View headerView;

    private TextView dailyLineText;
    private TextView detailBtn;
    private TextView moreBtn;
    private TextView desc;
    private View addCourseBtn;

    /**
     * True until the first onResume, which then loads once whatever the history flag says.
     */
    private boolean firstFlag = true;
    /**
     * The daily sentence currently shown; the header's detail button and status area open it and
     * do nothing while it is null.
     */
    private TataActicle dailyLine;

    private Long menuId;
    private String menuName;
    View setHeadBtn;
    Timer timer;
    Handler handler = new Handler();

    public static interface AddCourseListener {
        public void add();
        
    }

    public static void setAddCourseListener(AddCourseListener addCourseListener) {
        XgnyyIndexFragment.addCourseListener = addCourseListener;
    }
    
    /**
     * Static, so one listener is shared by every instance of this fragment and stays set until
     * replaced; the add-course button does nothing while it is null.
     */
    private static AddCourseListener addCourseListener;

    /**
     * Builds the list header and stores its text views and add button in fields that
     * refreshDailyLineView and onLoad later update, so it must run before onLoad.
     */
    private View getHeaderView(ViewGroup parent) {
        LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
        View headerView = layoutInflater.inflate(R.layout.xgnyy_index_head,
                parent, false);

        dailyLineText = (TextView) headerView.findViewById(R.id.dailyLineText);
        detailBtn = (TextView) headerView.findViewById(R.id.detailBtn);
        moreBtn = (TextView) headerView.findViewById(R.id.moreBtn);

        FontUtils.populateRobotLight(dailyLineText);

        detailBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dailyLine != null) {
                    ForwardHelper.openDetail(String.valueOf(dailyLine.getId()), "baike", getActivity());
                }
            }
        });

        moreBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TataForwardHelper.toCategoryActicleActivity(getActivity(), "meiriyiju", "每日一句");
            }
        });

        addCourseBtn = headerView.findViewById(R.id.addCourseBtn);

        addCourseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (addCourseListener != null) {
                    addCourseListener.add();
                }
            }
        });

        View statusContainer = headerView.findViewById(R.id.statusContainer);
        statusContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dailyLine != null) {
                    ForwardHelper.openDetail(String.valueOf(dailyLine.getId()), "baike", getActivity());
                }
            }
        });

        return headerView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // headerView is set only in onCreateView, so a visibility change that arrives before the
        // views exist is ignored instead of touching unset fields.
        if (isVisibleToUser && headerView != null) {
            onLoad();
        }
    }

    /**
     * Reloads the header and list from local data and stops the swipe spinner at once; the daily
     * sentence may change again when its network request returns. The add-course button shows only
     * when there are no saved courses.
     */
    private void onLoad() {
        refreshDailyLine();//刷新每日一句

        List<TataActicle> las = TingshuDataMan.getDataMan().listFavors();
        refreshPullData(las);
        mSwipeLayout.setRefreshing(false);
        if (las.size() < 1) {
            addCourseBtn.setVisibility(View.VISIBLE);
        } else {
            addCourseBtn.setVisibility(View.GONE);
        }
    }

    public void refreshPullData(List<TataActicle> las) {
        // The history label and delete-all button show only for a non-empty list; the adapter
        // copies the elements into its own list.
        if (las != null && las.size() >= 1) {
            deleteHistoryBtn.setVisibility(View.VISIBLE);
            historyLabel.setVisibility(View.VISIBLE);
        } else {
            deleteHistoryBtn.setVisibility(View.GONE);
            historyLabel.setVisibility(View.GONE);
        }
        
        mAdapter.addAll(las);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.xgnyy_index, container, false);

        desc = (TextView) view.findViewById(R.id.desc);
        mListView = (ListView) view.findViewById(R.id.xListView);
        mAdapter = new XgnyyCourseProgressAdapter(getActivity(), new ArrayList<TataActicle>());
        // The header is added before the adapter is set and takes list position 0, which is why
        // the click handlers below subtract one.
        headerView = getHeaderView(mListView);
        mListView.addHeaderView(headerView);
        mListView.setAdapter(mAdapter);
        
        TextView titleText = (TextView) view.findViewById(R.id.titleText);
        if (menuName != null) {
            titleText.setText(menuName);
        }

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // A tap on the header gives -1 here, for which getItem returns null, so nothing
                // opens.
                TataActicle news = mAdapter.getItem(position - 1);
                if (news != null) {
                    openTarget(news, getActivity());
                }
            }
        });

        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> arg0,
                                           View arg1, int position, long arg3) {
                final TataActicle news = mAdapter.getItem(position - 1);
                // Returning false for the header leaves the long press unhandled.
                if (news == null) {
                    return false;
                }

                final SwDialog exitDialog = new SwDialog(getActivity(), "删除练习",
                        "你确定要删除此收藏吗?");

                exitDialog.setOkListener(new SwDialog.DialogListener() {

                    @Override
                    public void handle() {
                        // Removes the saved course and forgets which of its items were read, then
                        // reloads so its row disappears.
                        TingshuDataMan.getDataMan().removeFavor(String.valueOf(news.getId()));
                        XgnyyDataMan.getDataMan().clearMenuHistory(String.valueOf(news.getId()));
                        onLoad();
                    }

                });

                exitDialog.show();

                return true;
            }
        });

        historyLabel = view.findViewById(R.id.historyLabel);
        deleteHistoryBtn = view.findViewById(R.id.deleteHistoryBtn);

        deleteHistoryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final SwDialog exitDialog = new SwDialog(getActivity(), "删除操作",
                        "你确定要删除所有课程练习吗?");

                exitDialog.setOkListener(new SwDialog.DialogListener() {

                    @Override
                    public void handle() {
                        // Clears every saved course; the read history is left as it is.
                        TingshuDataMan.getDataMan().clearFavors();
                        ToastUtils.show("已清除");
                        onLoad();
                    }

                });
                exitDialog.show();
            }
        });

        View indexRightBtn = view.findViewById(R.id.indexRightBtn);
        indexRightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ListenForwardHelper.toListenQuery(getActivity());
            }
        });

        mSwipeLayout = (SwipeRefreshLayout) view
                .findViewById(R.id.swipe_container);
        mSwipeLayout.setOnRefreshListener(this);
        mSwipeLayout.setColorSchemeResources(R.color.main_color,
                android.R.color.holo_red_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_dark);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("indexfragment");

        // Reloads only on the first resume or after addHistory raised the shared flag; lowering
        // the flag afterwards makes a later return without new reading skip the reload.
        if (firstFlag || XgnyyDataMan.isHistoryChange) {
            firstFlag = false;
            onLoad();
            XgnyyDataMan.isHistoryChange = false;
        }

    }

    /**
     * Shows the cached first daily sentence straight away, then requests a fresh list and shows
     * its first entry when it arrives; a failed request keeps the cached one.
     */
    private void refreshDailyLine() {
        List<TataActicle> tas = TataDataMan.getDataMan().getDailyLines();
        if (tas != null && tas.size() > 0) {
            refreshDailyLineView(tas.get(0));
        }
        TataDataMan.getDataMan().listDailyLines(new HttpModuleHandleListener() {
            @Override
            public void onComplete(Object input, Object datas) {
                List<TataActicle> tas = (List<TataActicle>) datas;
                if (tas != null && tas.size() > 0) {
                    refreshDailyLineView(tas.get(0));
                }
            }

            @Override
            public void onFail(Object input, String msg) {
            }
        });
    }

    /**
     * Opens the screen for the item's kind; the checks run in the order isListen, isBook, isRead,
     * isBike, isRadio, isTataMenu and the first true one wins, so an item of none of these kinds
     * opens nothing. The listen and menu branches cast context to Activity, so it must be one
     * there.
     */
    public static void openTarget(TataActicle news, Context context) {
        if (news != null) {
            if (news.isListen()) {
                try {
                    // The target map is turned into a ListenActicle to read its follow-read flag;
                    // follow-read items open the follow-read screen and the rest open the plain
                    // listen browser, which is also used if the conversion throws.
                    ListenActicle ba = ReflectionUtil
                            .fillObjectByReflect(ListenActicle.class, (Map) news.getTarget());
                    if (ba.followRead()) {
                        FollowReadBrowserActivity.open(String.valueOf(news.getId()), "listen",
                                context);
                    } else {
                        ListenerBrowserActivity.openById(news.getId(), (Activity) context);
                    }
                } catch (Exception e) {
                    ListenerBrowserActivity.openById(news.getId(), (Activity) context);
                }
            } else if (news.isBook()) {
                BookDetailActivity.openBookDetail(news.getId(), context);
            } else if (news.isRead()) {
                ReadBrowserActivity.open(news.getId(), context);
            } else if (news.isBike()) {
                try {
                    BaikeDetailActivity.open(news.getId(), context);
                } catch (Exception e) {
                }
            } else if (news.isRadio()) {
                try {
                    // The radio is rebuilt from the target map; if that throws, nothing opens.
                    Radio ba = ReflectionUtil.fillObjectByReflect(Radio.class,
                            (Map) news.getTarget());
                    RadioBrowserActivity.open(ba, context);
                } catch (Exception e) {
                }
            } else if (news.isTataMenu()) {
                try {
                    // A menu is kept under its id, the code its favourite is listed by. The menu
                    // is saved before its screen is opened.
                    String code = String.valueOf(news.getId());
                    TingshuDataMan.getDataMan().saveTingshuMenu(news, code);
                    TataForwardHelper.toNewTataActicleMennuActivity((Activity) context, news);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

        }
    }

    private void refreshDailyLineView(TataActicle ta) {
        this.dailyLine = ta;
        // An empty title keeps the previous text, though dailyLine itself is still replaced.
        if (!TextUtils.isEmpty(ta.getTitle())) {
            dailyLineText.setText(ta.getTitle());
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("indexfragment");
    }

    @Override
    public void onRefresh() {
        onLoad();
    }
}
