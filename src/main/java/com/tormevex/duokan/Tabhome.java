/*
 * Runs the app's main screen: a five-page ViewPager switched by a sliding tab strip or by five
 * image tabs, a play bar for the most recent listening or radio item, and a message badge.
 * onCreate builds the play bar first and then the pager. On its first resume the screen checks for
 * an app update; every resume refreshes the unread badge and the play bar. The static instance
 * lets finish listeners registered on several browser activities see whether this screen is still
 * alive. Exiting takes two back presses within 800 ms.
 */
package com.tormevex.duokan;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tormevex.duokan.dta.AppUpdate;
import com.tormevex.duokan.dta.AppUpdateDataMan;
import com.tormevex.etool.baike.BaikeDetailActivity;
import com.tormevex.etool.book.BookBrowserActivity;
import com.tormevex.etool.common.dta.HttpModuleHandleListener;
import com.tormevex.etool.etata.TataReadDiscoveryFragment;
import com.tormevex.etool.kouyu.KouyuForwardHelper;
import com.tormevex.etool.listen.AppDData;
import com.tormevex.etool.listen.AppDownload;
import com.tormevex.etool.listen.ListenActicle;
import com.tormevex.etool.listen.ListenMenuDialog;
import com.tormevex.etool.listen.ListenMgr;
import com.tormevex.etool.listen.ListenerBrowserActivity;
import com.tormevex.etool.listen.ListenerPowerBrowser;
import com.tormevex.etool.listen.RecentDataMan;
import com.tormevex.etool.market.MarketUtils;
import com.tormevex.etool.msg.MsgDataMan;
import com.tormevex.etool.msg.MsgForwardHelper;
import com.tormevex.etool.msg.MsgSQLDataMan;
import com.tormevex.etool.radio.RadioBrowserActivity;
import com.tormevex.etool.radio.RadioForwardHelper;
import com.tormevex.etool.radio.RadioMgr;
import com.tormevex.etool.radio.RadioNewBrowserActivity;
import com.tormevex.etool.read.ReadBrowserActivity;
import com.tormevex.etool.read.ReadIndexListFragment;
import com.tormevex.etool.read.ReadPlanFragment;
import com.tormevex.etool.translate.TranslateFragment;
import com.tormevex.etool.ui.component.PagerSlidingTabStrip;
import com.tormevex.etool.user.User;
import com.tormevex.etool.user.UserDataMan;
import com.tormevex.etool.util.AndroidUtils;
import com.tormevex.etool.util.DialogUtils;
import com.tormevex.etool.util.ImageManager;
import com.tormevex.etool.util.ToastUtils;
import com.tormevex.etool.xgnyy.XgnyyIndexFragment;

import java.util.WeakHashMap;

public class Tabhome extends XiaoYouFragmentActivity {
	private ViewPager contentPager;
	private mPagerAdapter adapter;
	private int zero = 0;
	private int currIndex = 0;

	private ImageView mTab1;
	private ImageView mTab2;
	private ImageView mTab3;
	private ImageView mTab4;
	private ImageView mTab5;

	private TextView tabpoint1;
	private TextView tabpoint2;
	private TextView tabpoint3;
	private TextView tabpoint4;
	private TextView tabpoint5;
	/**
	 * Page currently shown. It is set from the adapter on page selection and read by
	 * checkTranslate, which sends back presses to the translate page.
	 */
	private Fragment currentTab;
	// 播放栏
	private View playPanel;
    private ImageView playImage;
    private TextView playTitle;

    private ImageView  playBtn;
 
	/**
	 * Time in ms of the back press that last showed the exit toast. It starts at 0, so the first
	 * press always shows the toast.
	 */
	private long firstTime = 0;
	/**
	 * Lets onResume run the update check and reset to page 0 only on the first resume after
	 * creation.
	 */
	private boolean isFirstIn = true;

	private int one;// 单个水平动画位移
	private int two;

	private PagerSlidingTabStrip tabs;
	private View  msgPoint;
	private AppUpdate appUpdate;
	private AppDData appData;
	/**
	 * Assigned in onCreate and not cleared here, so getInstance can return a finishing activity;
	 * the finish listeners check isFinishing for that case.
	 */
	private static Tabhome instance = null;
    /**
     * Rotation loaded in initPlayBar; playAnimate starts it on playImage or clears it.
     */
    Animation operatingAnim;
    Handler handler = new Handler();
    

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tabhome);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN); 
		instance = this;
		initPlayBar();
		initView();

	}
	  /**
	   * Builds a menu dialog from the article's menu id and name and anchors it to the play panel;
	   * picking an entry opens that article in ListenerPowerBrowser.
	   */
	  public void showListenMenuDialog(final  ListenActicle la) {
		ListenMenuDialog sd = new ListenMenuDialog(this, la.getMenuId(), la.getMenuName(),la);
		sd.setItemClickListener(new ListenMenuDialog.ListenItemClickListener() {
			@Override
			public void onClick(ListenActicle listenActicle) {
				ListenerPowerBrowser.open(listenActicle, Tabhome.this);
				
			}
			
		});
		sd.showShare(playPanel, 0, 0, 0);
	}
	  
	  /**
	   * Spins the cover image while either the listen player or the radio is playing and stops it
	   * otherwise; clearing first makes a repeated call restart the spin from the beginning.
	   */
	  public void playAnimate(){
		  if(operatingAnim!=null && (ListenMgr.isPlaying()|| RadioMgr.isPlaying())){
			  playImage.clearAnimation();
			  playImage.startAnimation(operatingAnim);
		  }else if(operatingAnim!=null){
			  playImage.clearAnimation();
		  }
		  
	  }
	
	  /**
	   * With no recent item the panel is hidden. Otherwise it is visible only while something
	   * plays, but the image and title are bound in both cases, so the bar already holds the last
	   * item when it shows again.
	   */
	  public void refreshPlayBar() {
		RecentDataMan.Recent la = RecentDataMan.getDataMan().getLastActicle();
		if (la == null) {
			playPanel.setVisibility(View.GONE);
		} else {
			if(ListenMgr.isPlaying() || RadioMgr.isPlaying()){
				playPanel.setVisibility(View.VISIBLE);	
			}else{
				playPanel.setVisibility(View.GONE);
				 
			}
            //给播放栏赋值
			ImageManager.bindCircleImage(playImage, la.getImgUrl(), 100);
			// 设置动画部位
			  Handler handler = new Handler();
			  // The playing state is read 250 ms later, on a fresh Handler, rather than at the
			  // moment of the refresh.
			  handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						playAnimate();
					}
			 }, 250);
			// An empty title leaves the previous text in place.
			if (!TextUtils.isEmpty(la.getTitle())) {
				playTitle.setText(la.getTitle());
			}

			// 内容滚动
			playTitle.setFocusable(true);
			// TextView only scrolls marquee text while it has focus, so focus is taken here.
			playTitle.requestFocus();
		}
	}

	/**
	 * The linear interpolator gives the rotation a constant speed. The panel, title and image all
	 * reopen the last item, while the play button chooses between the listen menu and the radio
	 * history.
	 */
	private void initPlayBar() {
		
	    operatingAnim= AnimationUtils.loadAnimation(Tabhome.this, R.anim.play_rotate);
	    LinearInterpolator lin = new LinearInterpolator();  
	    operatingAnim.setInterpolator(lin); 

		playBtn= (ImageView) findViewById(R.id.playBtn);
		playImage = (ImageView) findViewById(R.id.playImage);
		playTitle = (TextView) findViewById(R.id.playTitle);
		playPanel = findViewById(R.id.playpanel);
		View.OnClickListener toPlayListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RecentDataMan.getDataMan().openLastActicle(Tabhome.this);

			}

		};
		playPanel.setOnClickListener(toPlayListener);
		View.OnClickListener listener = new View.OnClickListener() { // 播放按钮监听
			@Override
			public void onClick(View v) {
					RecentDataMan.Recent recent =RecentDataMan.getDataMan().getLastActicle();
					if(recent!=null){
						ListenActicle la  = recent.getListenActicle();
						 // The recent record decides the route: listen-first opens the article
						 // menu, anything else opens radio history.
						 if(recent.isListenFirst()){
							 showListenMenuDialog(la);
						 }else{
							 RadioForwardHelper.toRadioHistoryActivity(Tabhome.this);
						 }
					}

			}

		};
		playBtn.setOnClickListener(listener);
		playTitle.setOnClickListener(toPlayListener);
		playImage.setOnClickListener(toPlayListener);

		// The divider shows only below API 21. Any exception, such as a missing divider view, is
		// swallowed so initPlayBar still returns normally.
		try {
			View title_dividerline = findViewById(R.id.title_dividerline);
			if (Build.VERSION.SDK_INT < 21) {
				title_dividerline.setVisibility(View.VISIBLE);
			} else {
				title_dividerline.setVisibility(View.GONE);
			}
		} catch (Exception e) {

		}
	}

	private void initView() {
		contentPager = (ViewPager) findViewById(R.id.pager);

		adapter = new mPagerAdapter(getSupportFragmentManager());
		contentPager.setAdapter(adapter);
		// With five pages and a limit of 4, every page is within reach of any other, so all pages
		// stay alive once created.
		contentPager.setOffscreenPageLimit(4);

		
		 tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);

		tabs.setTextColorResource(R.color.black);

		tabs.setDividerColorResource(R.color.common_list_divider);
		tabs.setIndicatorColorResource(R.color.red);
		tabs.setSelectedTextColorResource(R.color.red);
		tabs.setViewPager(contentPager);

		// The strip takes the pager's page-change listener, so page selection is observed here: it
		// updates currentTab and the tab icons.
		tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// 设置fragment
				currentTab = adapter.getItem(position);

				selectTab(position);

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});

		// Page 0 counts as current before any selection event fires.
		currentTab = adapter.getItem(0);

		mTab1 = (ImageView) findViewById(R.id.tab1);
		mTab2 = (ImageView) findViewById(R.id.tab2);
		mTab3 = (ImageView) findViewById(R.id.tab3);
		mTab4 = (ImageView) findViewById(R.id.tab4);
		mTab5 = (ImageView) findViewById(R.id.tab5);

		tabpoint1 = (TextView) findViewById(R.id.tabpoint1);
		tabpoint2 = (TextView) findViewById(R.id.tabpoint2);
		tabpoint3 = (TextView) findViewById(R.id.tabpoint3);
		tabpoint4 = (TextView) findViewById(R.id.tabpoint4);
		tabpoint5 = (TextView) findViewById(R.id.tabpoint5);

		// Tab clicks only move the pager; the icon highlight follows through onPageSelected.
		mTab1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				contentPager.setCurrentItem(0);
			}
		});

		mTab2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				contentPager.setCurrentItem(1);
			}
		});

		mTab3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				contentPager.setCurrentItem(2);
			}
		});

		mTab4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				contentPager.setCurrentItem(3);
			}
		});

		mTab5.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				contentPager.setCurrentItem(4);
			}
		});
		
		msgPoint = findViewById(R.id.msgpoint);

		// The same rule is registered for each browser activity. When one finishes and this screen
		// is missing or finishing, the browser's context is cast to Activity and sent to the main
		// screen.
		ListenerBrowserActivity.setFinishListener(new ListenerBrowserActivity.FinishListener() {

			@Override
			public void finish(Context context) {
				Tabhome th = Tabhome.getInstance();
				if (th == null || th.isFinishing()) {
					ForwardHelper.toMain((Activity) context);
				}
			}
		});

		RadioBrowserActivity.setFinishListener(new RadioBrowserActivity.RadioFinishListener() {
			@Override
			public void finish(Context context) {
				Tabhome th = Tabhome.getInstance();
				if (th == null || th.isFinishing()) {
					ForwardHelper.toMain((Activity) context);
				}
			}
		});

		RadioNewBrowserActivity.setFinishListener(new RadioNewBrowserActivity.RadioFinishListener() {
			@Override
			public void finish(Context context) {
				Tabhome th = Tabhome.getInstance();
				if (th == null || th.isFinishing()) {
					ForwardHelper.toMain((Activity) context);
				}
			}
		});

		BookBrowserActivity.setFinishListener(new BookBrowserActivity.BookFinishListener() {

			@Override
			public void finish(Context context) {
				Tabhome th = Tabhome.getInstance();
				if (th == null || th.isFinishing()) {
					ForwardHelper.toMain((Activity) context);
				}
			}
		});
		
		ReadBrowserActivity.setFinishListener(new ReadBrowserActivity.ReadFinishListener() {
			@Override
			public void finish(Context context) {
				Tabhome th = Tabhome.getInstance();
				if (th == null || th.isFinishing()) {
					ForwardHelper.toMain((Activity) context);
				}
			}
		});
		
		BaikeDetailActivity.setFinishListener(new BaikeDetailActivity.BaikeFinishListener() {
			@Override
			public void finish(Context context) {
				Tabhome th = Tabhome.getInstance();
				if (th == null || th.isFinishing()) {
					ForwardHelper.toMain((Activity) context);
				}
			}
		});

		// "My courses" is empty until a course is added from the course list's menus.
		XgnyyIndexFragment.setAddCourseListener(new XgnyyIndexFragment.AddCourseListener() {
			@Override
			public void add() {
				// Acts only while an instance exists; unlike the finish listeners, it does not
				// check isFinishing.
				Tabhome th = Tabhome.getInstance();
				if (th != null) {
					KouyuForwardHelper.toKouyuCourseActivity(th);
				}
			}
		});
		
		View indexRightBtn = findViewById(R.id.msgBtn);
		indexRightBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			   MsgForwardHelper.toMsgListActivity(Tabhome.this);
			}
		});
		// Page 0 is selected after every view and listener is bound.
		contentPager.setCurrentItem(0);

	}

	/**
	 * Builds pages by position: 0 reading index, 1 discovery, 2 reading plan, 3 translate, and any
	 * other position settings. Built fragments are kept in a WeakHashMap, so repeated calls such
	 * as the one in onPageSelected return the same instance while its entry remains.
	 */
	private class mPagerAdapter extends FragmentStatePagerAdapter {
		private WeakHashMap<Integer, Fragment> fragments = new WeakHashMap<Integer, Fragment>();

		public mPagerAdapter(FragmentManager fm) {
			super(fm);

		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment = fragments.get(position);
			if (fragment == null) {
				if (position == 0) {
					fragment = new ReadIndexListFragment();
				} else if (position == 1) {
					fragment = new TataReadDiscoveryFragment();
				} else if (position == 2) {
					fragment = new ReadPlanFragment();
				}else if (position == 3) {
					fragment = new TranslateFragment();
				} else  {
					fragment = new SettingListFragment();
				} 
				fragments.put(position, fragment);
			}
			return fragment;
		}

		@Override
		public int getCount() {
			// Five pages, one for each image tab.
			return 5;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Every page shares one title.
			return "多看英语";
		}
	}
   
	@Override
	protected void onResume() {
		super.onResume();
         
		if (isFirstIn) {
			isFirstIn = false;
			// 判断首次进入显示页面
			updateAppVersion();
			contentPager.setCurrentItem(0);
		}
		User user = UserDataMan.getUserDataMan().getUser();
		if (user != null) {
			refreshNewsMsg(user.getOpenId());
			refreshUnReadedMsgNum(user.getOpenId());
		}
		refreshPlayBar();
	}

	/**
	 * Asks the message manager to fetch messages for the listed modules. On success the badge is
	 * recounted from the local database; on failure nothing happens, and the badge keeps the count
	 * that onResume set.
	 */
	private void refreshNewsMsg(final String openId) {
		MsgDataMan.getDataMan().receiveMsgsFromUI("baike,book,read,person,followread,friend",
				new HttpModuleHandleListener() {

					@Override
					public void onFail(Object input, String error) {

					}

					@Override
					public void onComplete(Object input, Object obj) {
						refreshUnReadedMsgNum(openId);
					}
				});

	}

	/**
	 * The badge shows when the local database holds at least one unread message for this user id;
	 * 0 or a negative count hides it.
	 */
	private void refreshUnReadedMsgNum(String openId) {
		int msgNums = MsgSQLDataMan.getDbDataManager()
				.getUnReadedMsgNum(openId);
		if (msgNums < 1) {
			msgPoint.setVisibility(View.GONE);
		} else {
			msgPoint.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Resets all five icons to their inactive images and hides every dot, then highlights only the
	 * tab at index. An index outside 0 to 4 leaves all five inactive.
	 */
	public void selectTab(int index) {
		mTab1.setImageResource(R.drawable.zhuye_blur);
		mTab2.setImageResource(R.drawable.yiduhead_blur);
		mTab3.setImageResource(R.drawable.fenlei_blur);
		mTab4.setImageResource(R.drawable.query2_blur);
		mTab5.setImageResource(R.drawable.wo_blur);

		tabpoint1.setVisibility(View.GONE);
		tabpoint2.setVisibility(View.GONE);
		tabpoint3.setVisibility(View.GONE);
		tabpoint4.setVisibility(View.GONE);
		tabpoint5.setVisibility(View.GONE);

		if (index == 0) {
			mTab1.setImageResource(R.drawable.zhuye);
			tabpoint1.setVisibility(View.VISIBLE);
		} else if (index == 1) {
			mTab2.setImageResource(R.drawable.yiduhead);
			tabpoint2.setVisibility(View.VISIBLE);
		} else if (index == 2) {
			mTab3.setImageResource(R.drawable.fenlei);
			tabpoint3.setVisibility(View.VISIBLE);
		} else if (index == 3) {
			mTab4.setImageResource(R.drawable.query2);
			tabpoint4.setVisibility(View.VISIBLE);
		} else if (index == 4) {
			mTab5.setImageResource(R.drawable.wo);
			tabpoint5.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Returns true unless the current page is the translate page and its onKeyDown returns false;
	 * false makes onKeyDown stop without exiting.
	 */
	public boolean checkTranslate(int keyCode, KeyEvent event) {
		boolean b = true;
		if (currentTab instanceof TranslateFragment) {
			TranslateFragment tf = (TranslateFragment) currentTab;
			b = tf.onKeyDown(keyCode, event);
		}
		return b;
	}
 
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean b = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			if (!checkTranslate(keyCode, event)) {
				return b;
			}

			long secondTime = System.currentTimeMillis();
			// Example: presses at t=0 and t=500 ms exit. Presses at t=0 and t=900 ms show the
			// toast again and restart the window from 900.
			if (secondTime - firstTime > 800) {
				Toast.makeText(this, "再按一次退出程序", 1000).show();
				firstTime = secondTime;
				return b;
			} else {
				// Before the exit press goes on, the listen player is stopped if it is playing and
				// the radio is released.
				if (ListenMgr.mp != null && ListenMgr.mp.isPlaying()) {
					ListenMgr.stop();
				}
				RadioMgr.release();
			}
		}
		// Keys other than back, and the confirming back press, go to the base class.
		b = super.onKeyDown(keyCode, event);
		return b;
	}
    
 
	
	/**
	 * A second request while a download runs only shows a toast. The URL comes from appUpdate,
	 * which is stored by updateAppVersion, so this relies on a fetch having succeeded first.
	 */
	public void downloadApp(String  version) {
		if (appData != null && appData.isDownloading()) {
			ToastUtils.show(this, "已在下载了，请稍后!");
			return;
		}
		 appData = new AppDData(appUpdate.getUrl(), "多看英语");
		AppDownload download = new AppDownload(getApplicationContext(), appData);
		download.startDownload();
	}

	/**
	 * A successful fetch stores the result in appUpdate, which downloadApp reads later, and then
	 * passes it to updateApp.
	 */
	public void updateAppVersion() {
		AppUpdateDataMan.getAppUpdateDataMan().listAppUpdate(
				new HttpModuleHandleListener() {

					@Override
					public void onFail(Object input, String error) {
						MarketUtils.checkToScores(Tabhome.this);
					}

					@Override
					public void onComplete(Object input, Object obj) {
						appUpdate = (AppUpdate) obj;
						updateApp(appUpdate);
					}
				});
	}
 
	/**
	 * The dialog shows at most once per day by the data manager's flag. Every other path, and a
	 * failed fetch, goes to MarketUtils.checkToScores; a null update does nothing.
	 */
	public void updateApp(final AppUpdate appUpdate) {
		if (appUpdate == null) {
			return;
		}
		int newVersionCode = appUpdate.getVerCode();
		if (AndroidUtils.isUpdate(newVersionCode, this)) {
			if (!AppUpdateDataMan.getAppUpdateDataMan().isShowUpdateToday()) {
				showUpdateNormalDia(appUpdate);
				// The flag is set right after the dialog shows, so later resumes that day go to
				// checkToScores instead.
				AppUpdateDataMan.getAppUpdateDataMan().setShowUpdateToday();
			} else {
				MarketUtils.checkToScores(Tabhome.this);
			}
		}else{
			MarketUtils.checkToScores(Tabhome.this);
		}
	}

	/**
	 * The dialog title joins the update's title with its version code; confirming starts
	 * downloadApp.
	 */
	private void showUpdateNormalDia(final AppUpdate appUpdate) {
		DialogUtils.showConfirmNormalDia("发现新版本：" + appUpdate.getTitle()
				+ " " + appUpdate.getVerCode(), appUpdate.getRemark(), "升级",
				"取消", this, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						downloadApp(appUpdate.getTitle()+" " + appUpdate.getVerCode());
					}
				});
	}

	/**
	 * Returns the most recently created instance, or null before any onCreate.
	 */
	public static Tabhome getInstance() {
		return instance;
	}
}
