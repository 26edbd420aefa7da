package com.tormevex.etool;

import android.app.Activity;
import android.view.View;

import com.umeng.analytics.MobclickAgent;

/** Base of the app's screens: page tracking, and the title bar's back button. */
public class EToolActivity extends Activity {

    @Override
    protected void onResume() {
        super.onResume();
        // Analytics errors are swallowed.
        try {
            MobclickAgent.onPageStart(getClass().getName());
            MobclickAgent.onResume(this);
        } catch (Exception e) {
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            MobclickAgent.onPageEnd(getClass().getName());
            MobclickAgent.onPause(this);
        } catch (Exception e) {
        }
    }

    public void loginBack(View v) {
        finish();
    }
}
