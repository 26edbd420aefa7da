/*
 * Base activity with shared checks for server results, Umeng page tracking on resume and pause,
 * and a back key that finishes the activity.
 */
package com.tormevex.duokan;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;

import com.tormevex.etool.util.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

import org.json.JSONObject;

public class XiaoYouActivity extends Activity {

	/**
	 * Missing code counts as success. Any code other than 200 toasts msg and fails.
	 */
	public boolean check(Map<String, Object> map) {
		Object code = map.get("code");
		if(code!=null){
			int codeInt = (Integer) code;
			String msg = (String) map.get("msg");
			if (codeInt != 200) {
				ToastUtils.show(this, msg);

				return false;
			}
		}

		return true;
	}
	
	/**
	 * Accepts a missing or null code, 100 or 200. Other codes toast msg. Any exception while
	 * reading the JSON shows the generic failure toast and returns false.
	 */
	public boolean check(JSONObject result) {
		boolean b = false;
		try {
			if (!result.isNull("code")) {
				int code = result.getInt("code");
				if (code != 100 && code != 200) {
					String msg = result.getString("msg");
					ToastUtils.show(this, msg);
					return b;
				}
			}

			b = true;
		} catch (Exception e) {
			checkShowError();
		}

		return b;
	}

	public void checkShowError() {
		ToastUtils.show(this, "操作失败");
	}

	public void closeActivity() {
	}

	@Override
	protected void onResume() {
		super.onResume();
		try{
		// Tracking errors are swallowed so a failure in analytics never stops the resume.
		MobclickAgent.onPageStart(getIdentity());
		MobclickAgent.onResume(this);
		}catch (Exception e) {}
	}

	@Override
	protected void onPause() {
		super.onPause();
		try{
		MobclickAgent.onPageEnd(getIdentity());
		MobclickAgent.onPause(this);
		}catch (Exception e) {}
	}
	
	@Override
	public void finish(){
		super.finish();
		ForwardHelper.finish(this);
	}

	public void loginBack(View v){
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean b = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			b = true;
			break;
		}


		return b;
	}
	public String getIdentity(){
		return getClass().getName();
	}
}
