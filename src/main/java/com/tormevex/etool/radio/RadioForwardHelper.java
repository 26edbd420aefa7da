/*
 * Opens the radio screens. Each public method passes its activity class to one helper, which
 * builds an explicit Intent and starts it through ForwardHelper.
 */
package com.tormevex.etool.radio;

import android.app.Activity;
import android.content.Intent;

import com.tormevex.etool.ForwardHelper;

public class RadioForwardHelper {

    public static void toRadioHistoryActivity(Activity activity) {
        to(activity, RadioHistoryActivity.class);
    }

    public static void toRadioMallActivity(Activity activity) {
        to(activity, RadioMallActivity.class);
    }

    private static void to(Activity activity, Class c) {
        ForwardHelper.start(activity, new Intent(activity, c));
    }
}
