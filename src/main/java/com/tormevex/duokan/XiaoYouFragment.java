package com.tormevex.duokan;

import android.support.v4.app.Fragment;

import com.umeng.analytics.MobclickAgent;

/**
 * Fragment base with the page tracking XiaoYouActivity does for activities.
 */
public class XiaoYouFragment extends Fragment {

	@Override
	public void onResume() {
		super.onResume();
		try {
			MobclickAgent.onPageStart(getClass().getName());
		} catch (Exception e) {}
	}

	@Override
	public void onPause() {
		super.onPause();
		try {
			MobclickAgent.onPageEnd(getClass().getName());
		} catch (Exception e) {}
	}
}
