package com.tormevex.etool;

import android.app.Activity;
import android.view.View;

import com.umeng.analytics.MobclickAgent;

/** Base of the app's screens: page tracking, and the title bar's back button. */
public class EToolActivity extends Activity {

    @Override
    protected void onResume() {
        super.onResume();
        pageStart(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        pageEnd(this);
    }

    public void loginBack(View v) {
        finish();
    }

    /** Tracks the screen as shown; analytics errors are swallowed. */
    static void pageStart(Activity activity) {
        try {
            MobclickAgent.onPageStart(activity.getClass().getName());
            MobclickAgent.onResume(activity);
        } catch (Exception e) {
        }
    }

    static void pageEnd(Activity activity) {
        try {
            MobclickAgent.onPageEnd(activity.getClass().getName());
            MobclickAgent.onPause(activity);
        } catch (Exception e) {
        }
    }
}
