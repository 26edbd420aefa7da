package com.tormevex.duokan;

import android.support.v4.app.FragmentActivity;

import com.umeng.analytics.MobclickAgent;

/**
 * FragmentActivity twin of XiaoYouActivity: the same page tracking for screens that host
 * support fragments.
 */
public class XiaoYouFragmentActivity extends FragmentActivity {

	@Override
	protected void onResume() {
		super.onResume();
		try {
			MobclickAgent.onResume(this);
		} catch (Exception e) {}
	}

	@Override
	protected void onPause() {
		super.onPause();
		try {
			MobclickAgent.onPause(this);
		} catch (Exception e) {}
	}
}
