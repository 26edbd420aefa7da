/*
 * Hosts three child pages in a ViewPager with a tab strip, plus three separate header views whose
 * text colour and background mark the current page. Clicking a header moves the pager, and page
 * changes reported through the strip call selectTab, so both paths end in the same restyling.
 * initView must run before initTabsValue because the strip field is assigned in initView. The
 * values set in initTabsValue then override the colours chosen in initView.
 */
package com.tormevex.etool.etata;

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
import com.tormevex.etool.baike.BaikeIndexFragment;
import com.tormevex.etool.ui.component.PagerSlidingTabStrip;

/**
 * Three-page pager under custom header tabs. Pages are 0 ListenFullTabFragment, 1
 * ReadTypeTabFragment and 2 BaikeIndexFragment. Headers map webTab to 0, readTab to 1 and localTab
 * to 2, and selectTab must use the same numbering.
 */
public class TataTabFragment extends Fragment {
  private TextView localBookText;
  private TextView webHeadText;
  private TextView readText;

  private View localTab;
  private View webTab;
  private View readTab;

  private PagerSlidingTabStrip tabs;
  private ViewPager contentPager;
  private mPagerAdapter adapter;



  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    View view = inflater.inflate(R.layout.etatatab, container, false);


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


  private void initView(View view) {
    contentPager = (ViewPager) view.findViewById(R.id.etatapager);
    adapter = new mPagerAdapter(getChildFragmentManager());
    contentPager.setAdapter(adapter);
    // With a limit of one, only the current page and its neighbours are kept. Moving from page 0
    // to page 2 lets the state adapter remove page 0 while keeping its saved state.
    contentPager.setOffscreenPageLimit(1);


    tabs = (PagerSlidingTabStrip) view.findViewById(R.id.etatatabs);
    tabs.setTextColorResource(R.color.black);
    tabs.setDividerColorResource(R.color.common_list_divider);
    tabs.setIndicatorColorResource(R.color.red);
    tabs.setSelectedTextColorResource(R.color.red);
    tabs.setViewPager(contentPager);
    // Registered on the strip, which was just bound to the pager; onPageSelected is what restyles
    // the headers after a swipe.
    tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      @Override
      public void onPageScrolled(int i, float v, int i1) {
      }

      @Override
      public void onPageSelected(int i) {
        selectTab(i);
      }

      @Override
      public void onPageScrollStateChanged(int i) {
      }
    });


    localBookText = (TextView) view.findViewById(R.id.localBookText);
    webHeadText = (TextView) view.findViewById(R.id.webHeadText);
    readText = (TextView) view.findViewById(R.id.readText);

    localTab = view.findViewById(R.id.localTab);
    webTab = view.findViewById(R.id.webTab);
    readTab = view.findViewById(R.id.readTab);

    localTab.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v){
        contentPager.setCurrentItem(2);
      }
    });

    webTab.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v){
        contentPager.setCurrentItem(0);
      }
    });

    readTab.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v){
        contentPager.setCurrentItem(1);
      }
    });

    // The headers are styled directly here because page 0 is already the pager's current item, so
    // setCurrentItem(0) reports no selection change.
    selectTab(0);
    contentPager.setCurrentItem(0);

  }

  /**
   * The selected header gets dark text and the selected-tab drawable, and the other two get grey
   * text on white. Any index other than 0, 1 or 2 changes nothing.
   */
  public void selectTab(int index) {
    if (index == 0) {
      webHeadText.setTextColor(0xff333333);
      localBookText.setTextColor(0xff808080);
      readText.setTextColor(0xff808080);
      webHeadText.setBackgroundResource(R.drawable.btn_tab_selected);
      localBookText.setBackgroundColor(Color.WHITE);
      readText.setBackgroundColor(Color.WHITE);

    }else if(index == 2){
      localBookText.setTextColor(0xff333333);
      webHeadText.setTextColor(0xff808080);
      readText.setTextColor(0xff808080);
      webHeadText.setBackgroundColor(Color.WHITE);
      localBookText.setBackgroundResource(R.drawable.btn_tab_selected);
      readText.setBackgroundColor(Color.WHITE);
    }else if(index == 1){
      localBookText.setTextColor(0xff808080);
      webHeadText.setTextColor(0xff808080);
      readText.setTextColor(0xff333333);
      webHeadText.setBackgroundColor(Color.WHITE);
      localBookText.setBackgroundColor(Color.WHITE);
      readText.setBackgroundResource(R.drawable.btn_tab_selected);
    }

  }


  private void initTabsValue() {

    // A white indicator on a white strip and a divider colour of 0, which is fully transparent,
    // leave the header views as the visible selection marker.
    tabs.setIndicatorColor(Color.WHITE);
    tabs.setDividerColor(0);
    tabs.setBackgroundColor(Color.WHITE);
    // Heights are given in dp and converted to pixels for this screen's density, and the int cast
    // truncates: at density 1.5, 1 dp gives 1.5, stored as 1.
    tabs.setUnderlineHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1,
        getResources().getDisplayMetrics()));
    tabs.setIndicatorHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5,
        getResources().getDisplayMetrics()));


    tabs.setSelectedTextColor(0xff333333);
    tabs.setTextColor(0xffa0a0a0);
  }

  private class mPagerAdapter extends FragmentStatePagerAdapter {

    public mPagerAdapter(FragmentManager fm) {
      super(fm);
    }

    @Override
    public Fragment getItem(int position) {
      // getCount returns 3, so only positions 0 to 2 are requested and the null fallback is never
      // returned.
      Fragment ft = null;
      if (position == 0) {
        ft = new ListenFullTabFragment();
      } else if (position == 2) {
        ft = new BaikeIndexFragment("video", 1);
      } else if (position == 1) {
        ft = new ReadTypeTabFragment();
      }

      return ft;
    }

    @Override
    public int getCount() {
      return 3;
    }

    @Override
    public CharSequence getPageTitle(int position) {

      // Every position returns the same title string.
      return "塔塔英语";
    }
  }
}
