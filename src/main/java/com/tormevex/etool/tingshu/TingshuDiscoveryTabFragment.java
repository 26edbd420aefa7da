/*
 * Shows the listening categories as a horizontally scrolling row of head tabs above a ViewPager,
 * with one BookListenTopByCategoryFragment per category, plus a grid dialog for jumping to a
 * category. onCreateView reads the cached menus from TingshuDataMan and sizes the tab arrays to
 * match. It then wires the grid, the pager and the head bar in that order, because selectTab uses
 * the grid adapter and the filled arrays. One menus list backs the pager, head row and grid, and
 * its isSelected flags carry the selection into the grid. The first resume fetches menus from the
 * server, which only refreshes the cache for the next onCreateView.
 */
package com.tormevex.etool.tingshu;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormevex.etool.R;
import com.tormevex.etool.book.DensityUtil;
import com.tormevex.etool.common.dta.HttpModuleHandleListener;
import com.tormevex.etool.speech.RecognitionDataMan;
import com.tormevex.etool.ui.component.PagerSlidingTabStrip;
import com.tencent.mm.sdk.platformtools.Log;

import java.util.ArrayList;
import java.util.List;

public class TingshuDiscoveryTabFragment extends Fragment {
    private PagerSlidingTabStrip tabs;

    private mPagerAdapter adapter;

    private ViewPager contentPager;

    private Fragment currentTab;

    private boolean isFirst = true;

    private LinearLayout headTab;

    private HorizontalScrollView scrollView;

    private TextView[] tabText;

    private View[] tab;

    private View[] selectedLine;

    /**
     * onCreateView replaces this with the cached list. The tab arrays and both adapters index into
     * it, so they all assume its size stays fixed afterwards.
     */
    private volatile List<NavigationMenu> menus = new ArrayList<NavigationMenu>();

    /**
     * Must run before initView: selectTab, called at the end of initView, calls
     * notifyDataSetChanged on navigationAdapter, which is created here.
     */
    private void initNavigation(View view) {
        navigationGridView = (GridView) view.findViewById(R.id.navigationList);
        navigationDialog = view.findViewById(R.id.navigationDialog);
        // The adapter gets the same list instance, so the isSelected flags that selectTab sets
        // appear in the grid after notifyDataSetChanged.
        navigationAdapter = new TypeNavigationAdapter<NavigationMenu>(getActivity(), menus);
        navigationGridView.setAdapter(navigationAdapter);
        navigationGridView.setVerticalScrollBarEnabled(false);
        View pullDownBtn = view.findViewById(R.id.pullDownBtn);
        // The pull-down and pull-up buttons share the same toggle, so either one can open or close
        // the dialog.
        pullDownBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (navigationDialog.getVisibility() == View.GONE) {
                    navigationDialog.setVisibility(View.VISIBLE);
                } else {
                    navigationDialog.setVisibility(View.GONE);
                }
            }
        });
        View pullUpBtn = view.findViewById(R.id.pullUpBtn);
        pullUpBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (navigationDialog.getVisibility() == View.GONE) {
                    navigationDialog.setVisibility(View.VISIBLE);
                } else {
                    navigationDialog.setVisibility(View.GONE);
                }
            }
        });
        navigationGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position >= 0 || position <= menus.size() - 1) {
                    NavigationMenu news = menus.get(position);
                    if (news != null) {
                        // Matches by category text, ignoring case, instead of using the position
                        // directly. If two menus share a category, the first one wins. The pager,
                        // currentTab and head highlight all move to that index before the dialog
                        // closes.
                        for (int i = 0; i < menus.size(); i++) {
                            NavigationMenu tsm = menus.get(i);
                            if (news.getCategory().equalsIgnoreCase(tsm.getCategory())) {
                                currentTab = adapter.getItem(i);
                                contentPager.setCurrentItem(i);
                                selectTab(i);
                                break;
                            }
                        }
                        navigationDialog.setVisibility(View.GONE);
                    }
                }
            }
        });
        // A tap on the dialog view itself closes it.
        navigationDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigationDialog.setVisibility(View.GONE);
            }
        });
    }

    private GridView navigationGridView;
    private View navigationDialog;
    private TypeNavigationAdapter<NavigationMenu> navigationAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = inflater.inflate(R.layout.tingshutab, container, false);
        headTab = (LinearLayout) view.findViewById(R.id.headTab);
        scrollView = (HorizontalScrollView) view.findViewById(R.id.scrollView);
        // loadMenus falls back to four built-in entries, so the list is not empty here. The first
        // entry is marked selected before the grid is drawn.
        menus = TingshuDataMan.getDataMan().loadMenus();
        if (menus.size() > 0) {
            menus.get(0).isSelected = true;
        }
        // The arrays are sized here and filled by initHeadBar. Their length must equal
        // menus.size(), because selectTab indexes them in a loop over menus.
        tabText = new TextView[menus.size()];
        selectedLine = new View[menus.size()];
        tab = new View[menus.size()];
        View queryBtn = view.findViewById(R.id.queryBtn);
        queryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TingShuForwardHelper.toQueryTataMenuByKeywordActivity(getActivity());
            }
        });
        initNavigation(view);
        initView(view);
        initTabsValue();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // isFirst limits the network refresh to the first resume of this fragment instance.
        if (isFirst) {
            isFirst = false;
            loadMenus();
        }

    }

    private void loadMenus() {
        // Both callbacks are empty, so the fetched menus do not change the tabs on screen. The
        // listTingShuMenus converter saves them, and loadMenus reads them at the next
        // onCreateView.
        TingshuDataMan.getDataMan().listTingShuMenus(new HttpModuleHandleListener() {
            @Override
            public void onComplete(Object input, Object datas) {

            }

            @Override
            public void onFail(Object input, String msg) {

            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    private void initView(View view) {
        contentPager = (ViewPager) view.findViewById(R.id.pager);
        adapter = new mPagerAdapter(getChildFragmentManager());
        contentPager.setAdapter(adapter);

        // Keeps one page on each side of the current page alive.
        contentPager.setOffscreenPageLimit(1);

        tabs = (PagerSlidingTabStrip) view.findViewById(R.id.tabs);
        tabs.setTextColorResource(R.color.black);
        tabs.setDividerColorResource(R.color.common_list_divider);
        tabs.setIndicatorColorResource(R.color.red);
        tabs.setSelectedTextColorResource(R.color.red);
        tabs.setViewPager(contentPager);

        tabs = (PagerSlidingTabStrip) view.findViewById(R.id.tabs);
        tabs.setTextColorResource(R.color.black);
        tabs.setDividerColorResource(R.color.common_list_divider);
        tabs.setIndicatorColorResource(R.color.red);
        tabs.setSelectedTextColorResource(R.color.red);
        tabs.setViewPager(contentPager);
        tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                currentTab = adapter.getItem(i);
                selectTab(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        // The head bar must exist before selectTab(0) below, which reads tabText and selectedLine.
        initHeadBar();

        // Starts on the first category, highlighting its head tab and its grid item.
        currentTab = adapter.getItem(0);
        contentPager.setCurrentItem(0);
        selectTab(0);
        RecognitionDataMan.getDataMan();
    }


    private void initHeadBar() {
        int i = 0;
        LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
        // i advances with the loop, so each tab's views sit at the same index as their menu.
        for (NavigationMenu tsm : menus) {
            View itemView = layoutInflater.inflate(R.layout.tingshutab_item, headTab, false);
            TextView headText = (TextView) itemView.findViewById(R.id.headText);
            headText.setText(tsm.getCategory());
            tabText[i] = headText;

            View sLine = itemView.findViewById(R.id.selectedLine);
            selectedLine[i] = sLine;

            tab[i] = itemView;
            // A final copy of i for the listener. The click only moves the pager; the highlight
            // comes from selectTab, which the page-change listener registered on tabs calls.
            final int j = i;
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    contentPager.setCurrentItem(j);
                }
            });
            headTab.addView(itemView);
            i++;
        }
    }

    public void selectTab(int i) {
        // Treats each head tab as 104 dp wide and scrolls to i times that width. Example: if
        // dip2px returns 208 px, selecting index 3 scrolls to x = 624.
        int screenW = DensityUtil.dip2px(getActivity(), 104);
        int l = i * screenW;
        for (int j = 0; j < menus.size(); j++) {
            if (j == i) {
                tabText[j].setTextColor(getResources().getColor(R.color.main_color));
                selectedLine[j].setVisibility(View.VISIBLE);
            } else {
                tabText[j].setTextColor(0xFF808080);
                selectedLine[j].setVisibility(View.GONE);
            }
        }
        scrollView.smoothScrollTo(l, 0);
        // Mirrors the selection into the menu flags so the grid highlights the same category as
        // the head row.
        for (int j = 0; j < menus.size(); j++) {
            if (j == i) {
                menus.get(j).isSelected = true;
            } else {
                menus.get(j).isSelected = false;
            }
        }
        navigationAdapter.notifyDataSetChanged();
    }

    public void onEventMainThread(String type) {

    }

    @SuppressLint("ResourceAsColor")
    private void initTabsValue() {
        // 底部游标颜色
        tabs.setIndicatorColor(Color.WHITE);
        // tab的分割线颜色
        tabs.setDividerColor(Color.TRANSPARENT);
        // tab背景颜色
        tabs.setBackgroundColor(Color.WHITE);
        // tab底线高度
        tabs.setUnderlineHeight((int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 1, getResources()
                        .getDisplayMetrics()));
        // 游标高度
        tabs.setIndicatorHeight((int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 5, getResources()
                        .getDisplayMetrics()));
        tabs.setSelectedTextColor(getResources().getColor(R.color.main_color));
        tabs.setTextColor(0xFFA0A0A0);
        Log.w("ttttttttttt", currentTab + "====init=======" + contentPager + "=");
    }

    private class mPagerAdapter extends FragmentStatePagerAdapter {

        public mPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            // Returns null for an index beyond menus. Otherwise it builds a new fragment on each
            // call, keyed by that menu's code.
            Fragment f = null;
            if (i < menus.size()) {
                NavigationMenu tsm = menus.get(i);
                f = new BookListenTopByCategoryFragment(tsm.getCode());
            }
            return f;
        }

        @Override
        public int getCount() {
            // The page count follows menus.size(), which keeps the pages in step with the head tab
            // arrays.
            return menus.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return "test";
        }

    }

}
