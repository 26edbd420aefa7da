/*
 * Hosts MyRadioFragment with the "history" flag set, so the shared fragment lists the history
 * instead of the favourites.
 */
package com.tormevex.etool.radio;

import android.os.Bundle;

import com.tormevex.etool.EToolFragmentActivity;
import com.tormevex.etool.R;

/**
 * The radios listened to, newest first.
 */
public class RadioHistoryActivity extends EToolFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.radio_history);
        // This runs only on a fresh start. After a recreate, the fragment manager restores the
        // fragment with its arguments, and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            MyRadioFragment fragment = new MyRadioFragment();
            Bundle args = new Bundle();
            args.putBoolean("history", true);
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
        }
    }
}
