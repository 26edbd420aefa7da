package com.tormevex.etool.radio;

import android.app.Activity;
import android.content.Intent;

import com.tormevex.etool.R;

public class RadioForwardHelper {

    public static void toRadioHistoryActivity(Activity activity) {
        to(activity, RadioHistoryActivity.class);
    }

    public static void toRadioMallActivity(Activity activity) {
        to(activity, RadioMallActivity.class);
    }

    private static void to(Activity activity, Class c) {
        activity.startActivity(new Intent(activity, c));
        activity.overridePendingTransition(R.anim.listen_activity_open_in_anim,
                R.anim.listen_activity_open_out_anim);
    }
}
