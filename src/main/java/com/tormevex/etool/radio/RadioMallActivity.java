package com.tormevex.etool.radio;

import android.os.Bundle;

import com.tormevex.etool.EToolFragmentActivity;
import com.tormevex.etool.R;

/**
 * The radio mall (RadioMallFragment in the layout) as a screen of its own.
 */
public class RadioMallActivity extends EToolFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.radio_mall);
    }
}
