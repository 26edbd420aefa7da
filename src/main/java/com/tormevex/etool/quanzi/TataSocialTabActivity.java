/*
 * Hosts a two-page ViewPager, with QuanziMsgTopFragment on page 0 and TopicTopFragment on page 1,
 * plus a PagerSlidingTabStrip bound to it and two custom header tabs that switch pages on tap.
 * Page changes reported through the strip call selectTab, which restyles the header texts, so the
 * header follows both swipes and taps. initView must run before initTabsValue, because the latter
 * styles the strip that initView finds and overrides several colours it set. An add button opens
 * topic creation for a logged-in user and the login screen otherwise.
 */
package com.tormevex.etool.quanzi;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.tormevex.etool.EToolFragmentActivity;
import com.tormevex.etool.R;
import com.tormevex.etool.login.UserForwardHelper;
import com.tormevex.etool.util.ToastUtils;
import com.tormevex.etool.ui.component.PagerSlidingTabStrip;
import com.tormevex.etool.user.User;
import com.tormevex.etool.user.UserDataMan;

public class TataSocialTabActivity extends EToolFragmentActivity {
	private PagerSlidingTabStrip tabs;
	private ViewPager contentPager;
	private mPagerAdapter adapter;
	private View selectedLine;
	private View selectedLine2;
	private TextView localBookText;
	private TextView webHeadText;
	private View localTab;
	private View webTab;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.socailtab_activity);

		initView();
		initTabsValue();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	private void initView() {
		contentPager = (ViewPager) findViewById(R.id.socialpager);
		adapter = new mPagerAdapter(getSupportFragmentManager());
		contentPager.setAdapter(adapter);
		// With only two pages, a limit of one keeps the neighbouring page alive, so both fragments
		// stay created while the user switches.
		contentPager.setOffscreenPageLimit(1);

		tabs = (PagerSlidingTabStrip) findViewById(R.id.socialtabs);
		tabs.setTextColorResource(R.color.black);
		tabs.setDividerColorResource(R.color.common_list_divider);
		tabs.setIndicatorColorResource(R.color.red);
		tabs.setSelectedTextColorResource(R.color.red);
		tabs.setViewPager(contentPager);

		// Registered on the strip after setViewPager has bound it to the pager; each selected page
		// restyles the header tabs.
		tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selectTab(position);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});

		selectedLine = findViewById(R.id.selectedLine);
		selectedLine2 = findViewById(R.id.selectedLine2);
		localBookText = (TextView) findViewById(R.id.localBookText);
		webHeadText = (TextView) findViewById(R.id.webHeadText);
		localTab = findViewById(R.id.localTab);
		webTab = findViewById(R.id.webTab);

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
		View addBtn = findViewById(R.id.addBtn);
		// Login is checked on each tap rather than once at creation, so a user who logs in and
		// comes back can post without the screen being recreated. A null user gets a toast asking
		// them to log in first and is sent to the login activity.
		addBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				User user = UserDataMan.getUserDataMan().getUser();
				if (user != null) {
					QuanziForwardHelper.toAddTopicActicleActivity(TataSocialTabActivity.this);
				} else {
					ToastUtils.show("请先登录,再发布话题");
					UserForwardHelper.toThirdLoginActivity(TataSocialTabActivity.this);
				}
			}
		});

		// Styles the header for page 0 directly rather than waiting for a page-change callback for
		// the starting page.
		selectTab(0);
		contentPager.setCurrentItem(0);
	}


	/**
	 * Only indices 0 and 1 change anything. The chosen tab gets the darker text and the selected
	 * background drawable, and the other gets grey text on white. Both underline views are hidden
	 * in either branch.
	 */
	public void selectTab(int index) {
		if (index == 1) {
			webHeadText.setTextColor(0xff333333);
			localBookText.setTextColor(0xff808080);
			webHeadText.setBackgroundResource(R.drawable.btn_tab_selected);
			localBookText.setBackgroundColor(0xffffffff);
			selectedLine.setVisibility(View.GONE);
			selectedLine2.setVisibility(View.GONE);
		} else if (index == 0) {
			localBookText.setTextColor(0xff333333);
			webHeadText.setTextColor(0xff808080);
			selectedLine.setVisibility(View.GONE);
			selectedLine2.setVisibility(View.GONE);
			webHeadText.setBackgroundColor(0xffffffff);
			localBookText.setBackgroundResource(R.drawable.btn_tab_selected);
		}
	}

	/**
	 * Replaces the indicator, divider, selected-text and text colours that initView set, so these
	 * values are the ones shown. Heights are converted from dp to pixels and truncated by the
	 * cast: at a density of 2.0, 1 dp and 5 dp give 2 and 10 pixels.
	 */
	private void initTabsValue() {
		tabs.setIndicatorColor(0xffffffff);
		tabs.setDividerColor(0x00000000);
		tabs.setBackgroundColor(0xffffffff);
		tabs.setUnderlineHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics()));
		tabs.setIndicatorHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics()));
		tabs.setSelectedTextColor(0xff333333);
		tabs.setTextColor(0xffa0a0a0);
	}

	/**
	 * Builds page fragments on demand. Because getCount returns 2, getItem is asked only for
	 * positions 0 and 1, and both pages share one title.
	 */
	private class mPagerAdapter extends FragmentStatePagerAdapter {
		public mPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return 2;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return "塔塔英语";
		}

		@Override
		public Fragment getItem(int position) {
			Fragment ft = null;
			if (position == 0) {
				ft = new QuanziMsgTopFragment();
			} else if (position == 1) {
				ft = new TopicTopFragment();
			}
			return ft;
		}
	}

}
