/*
 * Hosts three reading pages in a ViewPager, each switched from a sliding tab strip or from three
 * custom header tabs. The pager's page-change listener calls selectTab, so each custom header
 * shows one colored label and one underline for the current page. Tapping a header tab only moves
 * the pager; the highlight follows from that page change. The pages come from a stateful
 * child-fragment adapter, so pages that leave the offscreen window are destroyed and rebuilt when
 * the user returns.
 */
package com.tormevex.etool.etata;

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
import com.tormevex.etool.book.BookMallFragment;
import com.tormevex.etool.read.ReadIndexFragment;
import com.tormevex.etool.read.ReadIndexListFragment;
import com.tormevex.etool.ui.component.PagerSlidingTabStrip;

public class ReadTypeTabFragment extends Fragment {

	private ViewPager contentPager;
	private mPagerAdapter adapter;
	private PagerSlidingTabStrip tabs;

	private View selectedLine;
	private View selectedLine2;
	private View selectedLine3;
	private TextView localBookText;
	private TextView webHeadText;
	private TextView strongHeadText;

	private View webTab;
	private View localTab;
	private View strongTab;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = inflater.inflate(R.layout.readtypetab, container, false);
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
		contentPager = (ViewPager) view.findViewById(R.id.readtypepager);
		// Uses the child fragment manager so the pages belong to this fragment and not to the
		// activity.
		adapter = new mPagerAdapter(this.getChildFragmentManager());
		contentPager.setAdapter(adapter);
		// Keeps one page on each side alive; with three pages, the middle page keeps both others
		// loaded.
		contentPager.setOffscreenPageLimit(1);

		tabs = (PagerSlidingTabStrip) view.findViewById(R.id.readtypetabs);
		tabs.setTextColorResource(R.color.black);
		tabs.setDividerColorResource(R.color.common_list_divider);
		tabs.setIndicatorColorResource(R.color.red);
		tabs.setSelectedTextColorResource(R.color.red);
		tabs.setViewPager(contentPager);
		// The listener is set on the strip, not on the pager, which the strip is bound to, so
		// swiping and strip taps both reach selectTab.
		tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int i) {
				selectTab(i);
			}

			@Override
			public void onPageScrolled(int i, float v, int i2) {
			}

			@Override
			public void onPageScrollStateChanged(int i) {
			}
		});

		selectedLine = view.findViewById(R.id.selectedLine);
		selectedLine2 = view.findViewById(R.id.selectedLine2);
		selectedLine3 = view.findViewById(R.id.selectedLine3);
		localBookText = (TextView) view.findViewById(R.id.localBookText);
		webHeadText = (TextView) view.findViewById(R.id.webHeadText);
		strongHeadText = (TextView) view.findViewById(R.id.strongHeadText);

		localTab = view.findViewById(R.id.localTab);
		webTab = view.findViewById(R.id.webTab);
		strongTab = view.findViewById(R.id.strongTab);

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

		strongTab.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				contentPager.setCurrentItem(2);
			}
		});

		// Starts on the middle page, with its header highlight set directly so the custom tabs are
		// correct before any page change fires.
		selectTab(1);
		contentPager.setCurrentItem(1);
	}

	/**
	 * Any index other than 0 or 1 is treated as the third tab.
	 */
	public void selectTab(int index) {
		if (index == 0) {
			localBookText.setTextColor(getResources().getColor(R.color.main_color));
			webHeadText.setTextColor(0xff808080);
			strongHeadText.setTextColor(0xff808080);

			selectedLine.setVisibility(View.VISIBLE);
			selectedLine2.setVisibility(View.GONE);
			selectedLine3.setVisibility(View.GONE);
		} else if (index == 1) {
			webHeadText.setTextColor(getResources().getColor(R.color.main_color));
			strongHeadText.setTextColor(0xff808080);
			localBookText.setTextColor(0xff808080);

			selectedLine.setVisibility(View.GONE);
			selectedLine2.setVisibility(View.VISIBLE);
			selectedLine3.setVisibility(View.GONE);
		} else {
			strongHeadText.setTextColor(getResources().getColor(R.color.main_color));
			webHeadText.setTextColor(0xff808080);
			localBookText.setTextColor(0xff808080);

			selectedLine.setVisibility(View.GONE);
			selectedLine2.setVisibility(View.GONE);
			selectedLine3.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Runs after initView, so these colors replace the indicator, divider and text colors set
	 * there.
	 */
	private void initTabsValue() {
		tabs.setIndicatorColor(0xffffffff);
		tabs.setDividerColor(0x00000000);
		tabs.setBackgroundColor(0xffffffff);

		// Turns dp into pixels for the current screen: at density 2.0, the 1 dp underline is 2 px
		// and the 5 dp indicator 10 px, with the int cast cutting off any fraction.
		tabs.setUnderlineHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources()
				.getDisplayMetrics()));
		tabs.setIndicatorHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources()
				.getDisplayMetrics()));

		tabs.setSelectedTextColor(0xff333333);
		tabs.setTextColor(0xffa0a0a0);

	}

	private class mPagerAdapter extends FragmentStatePagerAdapter {

		public mPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment = null;
			if (position == 0) {
				fragment = new BookMallFragment();
			} else if (position == 2) {
				fragment = new ReadIndexFragment();
			} else if (position == 1) {
				fragment = new ReadIndexListFragment();
			}
			return fragment;
		}

		@Override
		public int getCount() {
			return 3;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return "塔塔英语";
		}
	}
}
