/*
 * Static helpers that open user screens from a given Activity: two start an activity with the
 * shared open-in and open-out animations, and toWoIndexActivity starts WoIndexActivity for a
 * result with request code 0 and no custom animation.
 */
package com.tormevex.etool.user;

import android.app.Activity;
import android.content.Intent;

import com.tormevex.etool.R;

public class UserInfoForwardHelper {
    public static void toUserCreditItemActivity(Activity activity){
        Intent in = new Intent(activity, UserCreditItemActivity.class);
        activity.startActivity(in);
        // overridePendingTransition must follow startActivity to apply to this transition.
        activity.overridePendingTransition(R.anim.listen_activity_open_in_anim, R.anim.listen_activity_open_out_anim);
    }

    public static void toUserIndex(Activity activity) {
        Intent in = new Intent(activity, UserIndexActivity.class);
        activity.startActivity(in);
        activity.overridePendingTransition(R.anim.listen_activity_open_in_anim, R.anim.listen_activity_open_out_anim);
    }

    public static void toWoIndexActivity(Activity activity) {
        Intent in = new Intent(activity, WoIndexActivity.class);
        activity.startActivityForResult(in, 0);
    }
}
