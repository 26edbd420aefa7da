/*
 * Hosts two book pages in a ViewPager: page 0 is BookTopFragment and page 1 is
 * BookNewMallFragment. Two header tabs move the pager on click. A page-change listener on the tab
 * strip calls selectTab, so the header's text colors and underline follow both swipes and clicks.
 * onCreateView builds everything in initView and only then styles the tab strip in initTabsValue,
 * which needs the tabs field set. queryBtn forwards to BookForwardHelper.
 */
package com.tormevex.etool.book;

import android.annotation.SuppressLint;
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
import com.tormevex.etool.speech.RecognitionDataMan;
import com.tormevex.etool.ui.component.PagerSlidingTabStrip;
import com.tencent.mm.sdk.platformtools.Log;

/** 图书馆的1级的Tab
 */
public class BookTabFragment extends Fragment {

    /**
     * Underlines under the first and second header tab; selectTab keeps one of them visible and
     * hides the other.
     */
    private View selectedLine;
    private View selectedLine2;

    private ViewPager contentPager;
    private PagerSlidingTabStrip tabs;
    private mPagerAdapter adapter;

    private Fragment currentTab;

    /**
     * Header views: localTab and localBookText belong to page 0, webTab and webHeadText to page 1,
     * as the click handlers below show.
     */
    private TextView localBookText;
    private TextView webHeadText;

    private View localTab;
    private View webTab;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        View view = inflater.inflate(R.layout.booktab, container, false);

        initView(view);

        // Must follow initView, because it uses the tabs field that initView assigns.
        initTabsValue();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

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
        // With two pages and a limit of 1, the page next to the current one is kept, so both pages
        // stay created while the pager is shown.
        contentPager.setOffscreenPageLimit(1);

        tabs = (PagerSlidingTabStrip) view.findViewById(R.id.tabs);
        tabs.setTextColorResource(R.color.black);
        tabs.setDividerColorResource(R.color.common_list_divider);
        tabs.setIndicatorColorResource(R.color.red);
        tabs.setSelectedTextColorResource(R.color.red);
        tabs.setViewPager(contentPager);

        selectedLine = view.findViewById(R.id.selectedLine);
        selectedLine2 = view.findViewById(R.id.selectedLine2);

        tabs = (PagerSlidingTabStrip) view.findViewById(R.id.tabs);
        tabs.setTextColorResource(R.color.black);
        tabs.setDividerColorResource(R.color.common_list_divider);
        tabs.setIndicatorColorResource(R.color.red);
        tabs.setSelectedTextColorResource(R.color.red);
        tabs.setViewPager(contentPager);
        tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int page) {
                currentTab = adapter.getItem(page);
                // Runs for swipes and for the header clicks below, since both change the pager's
                // page; selectTab restyles the header to match.
                selectTab(page);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        currentTab = adapter.getItem(0);


        localBookText = (TextView) view.findViewById(R.id.localBookText);
        webHeadText = (TextView) view.findViewById(R.id.webHeadText);

        localTab = view.findViewById(R.id.localTab);
        webTab = view.findViewById(R.id.webTab);

        // Header clicks only move the pager; the header's look is then updated by the page-change
        // listener.
        localTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                contentPager.setCurrentItem(0);
            }
        });

        webTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                contentPager.setCurrentItem(1);
            }
        });

        View queryBtn = view.findViewById(R.id.queryBtn);
        queryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BookForwardHelper.toQueryBookActivity(getActivity());
            }
        });

        contentPager.setCurrentItem(0);
        // A pager already on page 0 does not report it as newly selected, so the starting header
        // style is applied directly.
        selectTab(0);

        RecognitionDataMan.getDataMan();

    }

    /**
     * Index 0 draws the first header tab in the main color and shows its underline; any other
     * index does the same for the second tab. The inactive tab gets the fixed color 0xFF808080.
     */
    public void selectTab(int index) {
        if (index == 0) {
            localBookText.setTextColor(getResources().getColor(R.color.main_color));
            webHeadText.setTextColor(0xFF808080);
            selectedLine.setVisibility(View.VISIBLE);
            selectedLine2.setVisibility(View.GONE);
        } else {
            localBookText.setTextColor(0xFF808080);
            webHeadText.setTextColor(getResources().getColor(R.color.main_color));
            selectedLine.setVisibility(View.GONE);
            selectedLine2.setVisibility(View.VISIBLE);
        }
    }

    public void onEventMainThread(String type) {
    }

    @SuppressLint("ResourceAsColor")
    private void initTabsValue() {
        tabs.setIndicatorColor(0xFFFFFFFF);
        tabs.setDividerColor(0x00000000);
        tabs.setBackgroundColor(0xFFFFFFFF);
        // Heights are given in dp and cut to whole pixels: at density 2.0 the underline is 2 px
        // and the indicator 10 px; at 1.5 they are 1 px (1.5 truncated) and 7 px (7.5 truncated).
        tabs.setUnderlineHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics()));
        tabs.setIndicatorHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics()));
        tabs.setSelectedTextColor(getResources().getColor(R.color.main_color));
        tabs.setTextColor(0xFFA0A0A0);

        Log.w("ttttttttttt", currentTab + "====init=======" + contentPager + "=");
    }


    /**
     * Position 0 is BookTopFragment and every other position is the category page,
     * BookNewMallFragment. getCount fixes the pager at two pages.
     */
    private class mPagerAdapter extends FragmentStatePagerAdapter {
        public mPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return new BookTopFragment();
                default:
                    return new BookNewMallFragment();
            }
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return "test";
        }
    }
}
