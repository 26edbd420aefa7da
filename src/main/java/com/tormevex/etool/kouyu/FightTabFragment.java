/*
 * Hosts a two-page ViewPager whose FragmentStatePagerAdapter, on the child fragment manager,
 * supplies KouYuSelectListFragment for page 0 and KouyuCourseFragment for page 1. Two header views
 * switch pages when clicked. Page changes reported by the PagerSlidingTabStrip call selectTab,
 * which recolors the header texts and swaps the two underline views. onCreateView runs initView
 * before initTabsValue, because the latter styles the tab strip that initView finds.
 */
package com.tormevex.etool.kouyu;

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

public class FightTabFragment extends Fragment {
    private ViewPager contentPager;
    private PagerSlidingTabStrip tabs;
    private Fragment currentTab;
    private mPagerAdapter adapter;
    private View selectedLine;
    private View selectedLine2;
    private TextView localBookText;
    private TextView webHeadText;
    private View localTab;
    private View webTab;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = inflater.inflate(R.layout.kouyu_fighttab, container, false);
        initView(view);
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
        contentPager = (ViewPager) view.findViewById(R.id.fightpager);
        adapter = new mPagerAdapter(getChildFragmentManager());
        contentPager.setAdapter(adapter);
        // With only two pages, a limit of 1 keeps the other page alive once created.
        contentPager.setOffscreenPageLimit(1);

        tabs = (PagerSlidingTabStrip) view.findViewById(R.id.fighttabs);
        tabs.setTextColorResource(R.color.black);
        tabs.setDividerColorResource(R.color.common_list_divider);
        tabs.setIndicatorColorResource(R.color.red);
        tabs.setSelectedTextColorResource(R.color.red);
        tabs.setViewPager(contentPager);
        selectedLine = view.findViewById(R.id.selectedLine);
        selectedLine2 = view.findViewById(R.id.selectedLine2);
        // After setViewPager, page changes are observed through the strip, so both swipes and
        // header clicks reach selectTab.
        tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int page) {
                // getItem builds a new fragment on every call, so currentTab is a fresh instance,
                // not the one the pager shows.
                currentTab = adapter.getItem(page);
                selectTab(page);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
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
        // A fresh pager is already on page 0, so no page change fires; selectTab(0) is called
        // directly to set the initial header colors.
        contentPager.setCurrentItem(0);
        selectTab(0);
        RecognitionDataMan.getDataMan();
    }

    /**
     * Index 0 highlights localBookText in main_color and shows selectedLine; any other index
     * highlights webHeadText and shows selectedLine2. The inactive text gets grey 0xff808080.
     */
    public void selectTab(int i) {
        if (i == 0) {
            localBookText.setTextColor(this.getResources().getColor(R.color.main_color));
            webHeadText.setTextColor(0xff808080);
            selectedLine.setVisibility(View.VISIBLE);
            selectedLine2.setVisibility(View.GONE);
        } else {
            localBookText.setTextColor(0xff808080);
            webHeadText.setTextColor(this.getResources().getColor(R.color.main_color));
            selectedLine.setVisibility(View.GONE);
            selectedLine2.setVisibility(View.VISIBLE);
        }
    }

    public void onEventMainThread(String  type) {

    }



    @SuppressLint("ResourceAsColor")
    private void initTabsValue() {
        // As ARGB ints, -1 is opaque white and 0 is transparent; these replace the indicator and
        // divider colors set in initView.
        tabs.setIndicatorColor(-1);
        tabs.setDividerColor(0);
        tabs.setBackgroundColor(-1);
        // Converts dp to pixels using the display density: at density 2.0, the 1dp underline
        // becomes 2px and the 5dp indicator 10px.
        tabs.setUnderlineHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics()));
        tabs.setIndicatorHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics()));
        tabs.setSelectedTextColor(getResources().getColor(R.color.main_color));
        tabs.setTextColor(0xffa0a0a0);
        Log.w("ttttttttttt", currentTab + "====init=======" + contentPager + "=");
    }

    private class mPagerAdapter extends FragmentStatePagerAdapter {

        public mPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            // Any index other than 0 gives the course page; getCount keeps indices to 0 and 1.
            if (i == 0)
                return new KouYuSelectListFragment();
            else
                return new KouyuCourseFragment();
        }

        @Override
        public int getCount() {
            return 2;
        }


        @Override
        public CharSequence getPageTitle(int position) {
            // Every page reports the same title.
            return "test";
        }
    }

}
