package com.tormevex.etool;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.umeng.analytics.MobclickAgent;

/** FragmentActivity twin of EToolActivity. */
public class EToolFragmentActivity extends FragmentActivity {

    @Override
    protected void onResume() {
        super.onResume();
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
