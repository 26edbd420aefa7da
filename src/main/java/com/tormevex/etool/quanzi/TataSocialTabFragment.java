/*
 * Builds the same two-page social screen as a Fragment, looking up every view through the layout
 * inflated in onCreateView. The pager holds QuanziMsgTopFragment and TopicTopFragment, and the
 * bound tab strip reports page changes to selectTab, which restyles the two custom header tabs.
 * Header taps move the pager, and the add button routes through the hosting activity to topic
 * creation or login. initView must finish before initTabsValue, which restyles the strip found
 * there.
 */
package com.tormevex.etool.quanzi;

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
import com.tormevex.etool.login.UserForwardHelper;
import com.tormevex.etool.util.ToastUtils;
import com.tormevex.etool.ui.component.PagerSlidingTabStrip;
import com.tormevex.etool.user.User;
import com.tormevex.etool.user.UserDataMan;

public class TataSocialTabFragment extends Fragment {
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = inflater.inflate(R.layout.socailtab, container, false);

        initView(view);
        // Runs after initView because it styles the strip that initView looked up; getResources is
        // usable here because the fragment is attached while onCreateView runs.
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
        contentPager = (ViewPager) view.findViewById(R.id.socialpager);
        // The page fragments go into this fragment's own FragmentManager, so they live and are
        // restored with this fragment's view.
        adapter = new mPagerAdapter(getChildFragmentManager());
        contentPager.setAdapter(adapter);
        // With two pages, a limit of one keeps the other page's fragment alive while the user
        // switches.
        contentPager.setOffscreenPageLimit(1);

        tabs = (PagerSlidingTabStrip) view.findViewById(R.id.socialtabs);
        tabs.setTextColorResource(R.color.black);
        tabs.setDividerColorResource(R.color.common_list_divider);
        tabs.setIndicatorColorResource(R.color.red);
        tabs.setSelectedTextColorResource(R.color.red);
        tabs.setViewPager(contentPager);

        // Attached to the strip once setViewPager has bound it to the pager, so swipes and
        // tab-strip taps both end in selectTab.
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

        selectedLine = view.findViewById(R.id.selectedLine);
        selectedLine2 = view.findViewById(R.id.selectedLine2);
        localBookText = (TextView) view.findViewById(R.id.localBookText);
        webHeadText = (TextView) view.findViewById(R.id.webHeadText);
        localTab = view.findViewById(R.id.localTab);
        webTab = view.findViewById(R.id.webTab);

        // Header taps only move the pager; the restyling then comes from the page-change listener
        // above.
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
        View addBtn = view.findViewById(R.id.addBtn);
        // The user is read at tap time. Navigation uses getActivity(), the hosting activity,
        // because starting a screen needs a Context. Without a user, a toast asks for login before
        // posting, and the login screen opens.
        addBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					User user = UserDataMan.getUserDataMan().getUser();
					if (user != null) {
						QuanziForwardHelper.toAddTopicActicleActivity(getActivity());
					} else {
						ToastUtils.show("请先登录,再发布话题");
						UserForwardHelper.toThirdLoginActivity(getActivity());
					}
				}
			});

        // Applies the page 0 header style directly instead of relying on a callback for the
        // starting page.
        selectTab(0);
        contentPager.setCurrentItem(0);
    }

    /**
     * Indices other than 0 and 1 leave the header untouched. The selected tab gets dark text and
     * the selected drawable, the other gets grey text on white, and both underline views stay
     * hidden.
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
     * Overrides the indicator, divider, selected-text and text colours set in initView. dp values
     * become pixels and are truncated by the cast, so at density 1.5 the 5 dp indicator is 7
     * pixels (7.5 truncated).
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
     * Recreates page fragments as the pager asks for them; the two positions share one title.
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
            return  "塔塔英语";
        }

        @Override
        public Fragment getItem(int position) {
            // A position other than 0 or 1 would yield null, but getCount keeps requests inside
            // that range.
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
