package com.tormevex.etool;

import android.support.v4.app.FragmentActivity;
import android.view.View;

/** FragmentActivity twin of EToolActivity, tracked by the same page calls. */
public class EToolFragmentActivity extends FragmentActivity {

    @Override
    protected void onResume() {
        super.onResume();
        EToolActivity.pageStart(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        EToolActivity.pageEnd(this);
    }

    public void loginBack(View v) {
        finish();
    }
}
