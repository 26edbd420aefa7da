/*
 * Starts the settings and feedback screens, each with the same pair of open animations.
 */
package com.tormevex.etool.settings;

import android.app.Activity;
import android.content.Intent;

import com.tormevex.etool.R;

public class SettingsForwardHelper {

    public static void toSettingActivity(Activity activity) {
        activity.startActivity(new Intent(activity, SettingActivity.class));
        // overridePendingTransition must come right after startActivity to apply to that
        // transition.
        activity.overridePendingTransition(R.anim.activity_open_in_anim, R.anim.activity_open_out_anim);
    }

    public static void toFeedToMeActivity(Activity activity) {
        activity.startActivity(new Intent(activity, FeedToMeActivity.class));
        activity.overridePendingTransition(R.anim.activity_open_in_anim, R.anim.activity_open_out_anim);
    }
}
