/*
 * Hosts a four-page pager of child fragments with two headers kept in step: a PagerSlidingTabStrip
 * and a row of four custom tab views, each with a label and an underline. Clicking a custom tab
 * only moves the pager. The resulting page change comes back through the listener on the strip,
 * which calls selectTab to colour the active label and show its underline. A separate button opens
 * the listen query screen, and initTabsValue then restyles the strip that initView set up.
 */
package com.tormevex.etool.etata;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tormevex.etool.R;
import com.tormevex.etool.listen.ListenFmCategoryFragment;
import com.tormevex.etool.listen.ListenForwardHelper;
import com.tormevex.etool.listen.NewListenCategoryFragment;
import com.tormevex.etool.radio.RadioMallFragment;
import com.tormevex.etool.tingshu.BookListenTopFragment;
import com.tormevex.etool.ui.component.PagerSlidingTabStrip;

public class ListenFullTabFragment extends Fragment {
    /**
     * The four underlines pair by index with the labels and tab views: index 0 is selectedLine,
     * localBookText and localTab; 1 is selectedLine2, webHeadText and webTab; 2 is selectedLine3,
     * strongHeadText and strongTab; 3 is selectedLine4, tabText4 and tab4.
     */
    private View selectedLine;
    private View selectedLine2;
    private View selectedLine3;
    private View selectedLine4;
    private TextView localBookText;
    private TextView webHeadText;
    private TextView strongHeadText;
    private TextView tabText4;
    private View localTab;
    private View webTab;
    private View strongTab;
    private View tab4;

    private ViewPager contentPager;
    private PagerSlidingTabStrip tabs;
    private mPagerAdapter adapter;

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        View view = inflater.inflate(R.layout.listenfulltypetab, container,
                false);
        initView(view);
        // Has to run after initView because it styles the tabs field that initView assigns. Its
        // indicator and text colours are set last, after the resource colours applied in initView.
        initTabsValue();
        return view;
    }

    public void onPause() {
        super.onPause();

    }

    private void initView(View view) {
        contentPager = (ViewPager) view.findViewById(R.id.listentypepager);
        // Uses the child fragment manager because the pages live inside this fragment, not
        // directly in the activity.
        adapter = new mPagerAdapter(getChildFragmentManager());
        contentPager.setAdapter(adapter);
        // Keeps one page on each side of the current one. When page 0 is showing, page 1 is built
        // but pages 2 and 3 are not, and pages further away are torn down by the state pager
        // adapter.
        contentPager.setOffscreenPageLimit(1);

        tabs = (PagerSlidingTabStrip) view.findViewById(R.id.listentypetabs);
        tabs.setTextColorResource(R.color.black);
        tabs.setDividerColorResource(R.color.common_list_divider);
        tabs.setIndicatorColorResource(R.color.red);
        tabs.setSelectedTextColorResource(R.color.red);
        tabs.setViewPager(contentPager);
        // The listener is registered on the strip, which is attached to the pager just above, so
        // every page change, whether swiped or clicked, reaches selectTab.
        tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageSelected(int page) {
                selectTab(page);

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }
        });

        View title_dividerline = view.findViewById(R.id.title_separator);
        // The title divider is shown only below API level 21 and hidden on 21 and newer.
        if (Build.VERSION.SDK_INT < 21) {
            title_dividerline.setVisibility(View.VISIBLE);
        } else {
            title_dividerline.setVisibility(View.GONE);
        }

        selectedLine = view.findViewById(R.id.selectedLine);
        selectedLine2 = view.findViewById(R.id.selectedLine2);
        selectedLine3 = view.findViewById(R.id.selectedLine3);
        selectedLine4 = view.findViewById(R.id.selectedLine4);

        localBookText = (TextView) view.findViewById(R.id.localBookText);
        webHeadText = (TextView) view.findViewById(R.id.webHeadText);
        strongHeadText = (TextView) view.findViewById(R.id.strongHeadText);
        tabText4 = (TextView) view.findViewById(R.id.tabText4);

        localTab = view.findViewById(R.id.localTab);
        webTab = view.findViewById(R.id.webTab);
        strongTab = view.findViewById(R.id.strongTab);
        tab4 = view.findViewById(R.id.tab4);

        localTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only changes the page. The highlight is updated when onPageSelected fires for
                // that change.
                contentPager.setCurrentItem(0);
            }
        });

        webTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                contentPager.setCurrentItem(1);
            }
        });

        strongTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                contentPager.setCurrentItem(2);
            }
        });

        tab4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                contentPager.setCurrentItem(3);
            }
        });

        // Opens the query screen using the hosting activity.
        View queryBtn = view.findViewById(R.id.queryBtn);
        queryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ListenForwardHelper.toListenQuery(getActivity());
            }
        });

        // Called directly because setCurrentItem on a pager that is already at page 0 does not
        // report a selection, so the first tab would otherwise stay unhighlighted.
        selectTab(0);
        contentPager.setCurrentItem(0);
    }

    /**
     * Gives the chosen label the main_color and the other three grey 0xff808080, and shows only
     * its matching underline. Any position other than 0, 1 or 2 is treated as the fourth tab.
     */
    public void selectTab(int position) {
        if (position == 0) {
            localBookText.setTextColor(getResources().getColor(R.color.main_color));
            webHeadText.setTextColor(0xff808080);
            tabText4.setTextColor(0xff808080);
            strongHeadText.setTextColor(0xff808080);
            selectedLine.setVisibility(View.VISIBLE);
            selectedLine2.setVisibility(View.GONE);
            selectedLine3.setVisibility(View.GONE);
            selectedLine4.setVisibility(View.GONE);
        } else if (position == 1) {
            webHeadText.setTextColor(getResources().getColor(R.color.main_color));
            strongHeadText.setTextColor(0xff808080);
            tabText4.setTextColor(0xff808080);
            localBookText.setTextColor(0xff808080);
            selectedLine.setVisibility(View.GONE);
            selectedLine2.setVisibility(View.VISIBLE);
            selectedLine3.setVisibility(View.GONE);
            selectedLine4.setVisibility(View.GONE);
        } else if (position == 2) {
            strongHeadText.setTextColor(getResources().getColor(R.color.main_color));
            tabText4.setTextColor(0xff808080);
            webHeadText.setTextColor(0xff808080);
            localBookText.setTextColor(0xff808080);
            selectedLine.setVisibility(View.GONE);
            selectedLine2.setVisibility(View.GONE);
            selectedLine3.setVisibility(View.VISIBLE);
            selectedLine4.setVisibility(View.GONE);
        } else {
            strongHeadText.setTextColor(0xff808080);
            tabText4.setTextColor(getResources().getColor(R.color.main_color));
            webHeadText.setTextColor(0xff808080);
            localBookText.setTextColor(0xff808080);
            selectedLine.setVisibility(View.GONE);
            selectedLine2.setVisibility(View.GONE);
            selectedLine3.setVisibility(View.GONE);
            selectedLine4.setVisibility(View.VISIBLE);
        }

    }

    private class mPagerAdapter extends FragmentStatePagerAdapter {
        public mPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Positions outside 0 to 3 would return null. getCount returning 4 keeps the pager
            // within that range.
            Fragment ft = null;

            if (position == 0) {
                ft = new BookListenTopFragment();
            } else if (position == 1) {
                ft = new NewListenCategoryFragment();
            } else if (position == 2) {
                ft = new RadioMallFragment();
            } else if (position == 3) {
                ft =  new ListenFmCategoryFragment();
            }

            return ft;
        }

        @Override
        public int getCount() {
            return 4;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Every page returns the same title, so the strip shows identical labels for all four
            // pages.
            return "样例应用";
        }
    }

    /**
     * Sizes are given in dp and converted to pixels. On a density of 2.0, the 1dp underline
     * becomes 2px and the 5dp indicator becomes 10px.
     */
    private void initTabsValue() {
        // 底部游标颜色
        tabs.setIndicatorColor(0xffffffff);
        // tab的分割线颜色
        tabs.setDividerColor(0);
        // tab背景
        tabs.setBackgroundColor(0xffffffff);
        // tab底线高度
        tabs.setUnderlineHeight((int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 1, getResources()
                        .getDisplayMetrics()));
        // 游标高度
        tabs.setIndicatorHeight((int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 5, getResources()
                        .getDisplayMetrics()));
        // 选中的文字颜色
        tabs.setSelectedTextColor(0xff333333);
        // 正常文字颜色
        tabs.setTextColor(0xffa0a0a0);
    }

}
