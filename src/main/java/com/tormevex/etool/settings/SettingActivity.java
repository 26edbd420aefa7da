/*
 * Binds each checkbox to a boolean preference in SuperDataMan. The box starts from the stored
 * value, or from its default when nothing is stored, and every change is written back at once.
 */
package com.tormevex.etool.settings;

import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.tormevex.etool.EToolActivity;
import com.tormevex.etool.R;
import com.tormevex.etool.common.dta.SuperDataMan;

/**
 * The switches the app reads: downloads on a mobile network, and playback going on after the
 * radio screen closes.
 */
public class SettingActivity extends EToolActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_activity);
        // The SETTING_2G switch defaults to off and the playback switch to on.
        bind((CheckBox) findViewById(R.id.setting2gBox), SuperDataMan.SETTING_2G, false);
        bind((CheckBox) findViewById(R.id.settingPlayCloseBox), SuperDataMan.SETTING_PLAY_CLOSE, true);
    }

    /**
     * The listener is attached after setChecked, so showing the stored value does not save it
     * again.
     */
    private void bind(CheckBox box, final String key, boolean def) {
        box.setChecked(SuperDataMan.getPref(key, def));
        box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SuperDataMan.savePref(key, isChecked);
            }
        });
    }
}
