/*
 * Starts ThirdLoginActivity from the given activity with the listen slide animations; the
 * transition call follows startActivity, as it must to take effect.
 */
package com.tormevex.etool.login;

import android.app.Activity;
import android.content.Intent;

import com.tormevex.etool.R;

/**
 * Opens the sign-in screens, with the shared slide animations.
 */
public class UserForwardHelper {

    public static void toThirdLoginActivity(Activity activity) {
        activity.startActivity(new Intent(activity, ThirdLoginActivity.class));
        activity.overridePendingTransition(R.anim.listen_activity_open_in_anim, R.anim.listen_activity_open_out_anim);
    }
}
