/*
 * Hosts a two-page ViewPager for radio content: page 0 is MyRadioFragment and page 1 is
 * RadioMallFragment, supplied by a FragmentStatePagerAdapter on the child fragment manager. Two
 * header views switch pages by click. Page changes reported through the PagerSlidingTabStrip call
 * selectTab, which recolours the two header texts and shows the matching underline view. The pager
 * opens on page 1. initTabsValue runs after initView and overrides the strip's colours and heights
 * set there.
 */
package com.tormevex.etool.radio;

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
import android.widget.TextView;

import com.tormevex.etool.R;
import com.tormevex.etool.speech.RecognitionDataMan;
import com.tormevex.etool.ui.component.PagerSlidingTabStrip;
import com.tencent.mm.sdk.platformtools.Log;

public class RadioTabFragment extends Fragment {

    private View webTab, localTab;
    private TextView localBookText, webHeadText;
    private View selectedLine;
    private View selectedLine2;
    private PagerSlidingTabStrip tabs;
    private ViewPager contentPager;
    /**
     * getItem builds a new fragment on each call, so currentTab holds a separate instance from the
     * page the pager displays.
     */
    private mPagerAdapter adapter;
    private Fragment currentTab;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        View view = inflater.inflate(R.layout.radiotab, container, false);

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
        contentPager = (ViewPager) view.findViewById(R.id.pager);
        adapter = new mPagerAdapter(getChildFragmentManager());
        contentPager.setAdapter(adapter);

        // With only two pages, a limit of 1 keeps both pages alive while either is shown.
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

        // The strip forwards the pager's page changes here; onPageSelected keeps currentTab and
        // the header highlight in step with swipes as well as taps.
        tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int tabIndex) {
                currentTab = adapter.getItem(tabIndex);
                selectTab(tabIndex);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
        currentTab = adapter.getItem(0);


        localBookText = (TextView) view.findViewById(R.id.localBookText);
        webHeadText = (TextView) view.findViewById(R.id.webHeadText);
        localTab = view.findViewById(R.id.localTab);
        webTab = view.findViewById(R.id.webTab);


        // The header views only move the pager; the highlight follows through onPageSelected.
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


        // selectTab is called directly as well, so the header highlights page 1 from the start.
        contentPager.setCurrentItem(1);
        selectTab(1);

        RecognitionDataMan.getDataMan();
    }

    /**
     * 0 highlights the first header and its underline; any other value highlights the second.
     */
    public void selectTab(int tab) {
        if (tab == 0) {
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

    public void onEventMainThread(String str) {

    }

    /**
     * Dimensions are given in dp and converted to pixels for this screen: a 1 dp underline and a 5
     * dp indicator.
     */
    @SuppressLint("ResourceAsColor")
    private void initTabsValue() {
        tabs.setIndicatorColor(Color.WHITE);
        tabs.setDividerColor(Color.TRANSPARENT);
        tabs.setBackgroundColor(Color.WHITE);
        tabs.setUnderlineHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics()));
        tabs.setIndicatorHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics()));
        tabs.setSelectedTextColor(getResources().getColor(R.color.main_color));
        tabs.setTextColor(0xFFA0A0A0);


        Log.w("ttttttttttt", currentTab + "====init=======" + contentPager + "=");
    }

    /**
     * Page 0 is MyRadioFragment and every other index is RadioMallFragment; getCount limits the
     * pager to indexes 0 and 1.
     */
    private class mPagerAdapter extends FragmentStatePagerAdapter {

        public mPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            return i == 0 ? (new MyRadioFragment()) : new RadioMallFragment();
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Every page gets the same title text.
            return "test";
        }
    }
}
