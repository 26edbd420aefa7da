/*
 * Opens the course screen from the given activity and plays the listen open and close animations.
 */
package com.tormevex.etool.kouyu;

import android.app.Activity;
import android.content.Intent;

import com.tormevex.etool.R;

public class KouyuForwardHelper {
    public static void toKouyuCourseActivity(Activity activity) {
        Intent in = new Intent(activity, KouyuCourseActivity.class);
        activity.startActivity(in);
        activity.overridePendingTransition(R.anim.listen_activity_open_in_anim, R.anim.listen_activity_open_out_anim);
    }
}
