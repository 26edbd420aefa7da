/*
 * Opens the category article screen, passing the code and category strings as extras and replacing
 * the default transition with the listen open animations.
 */
package com.tormevex.etool.xgnyy;

import android.app.Activity;
import android.content.Intent;

import com.tormevex.etool.R;

public class XgnyyForwardHelper {

    public static void toXgnyyCategoryActicleActivity(Activity activity, String code, String category) {
        Intent in = new Intent(activity, XgnyyCategoryActicleActivity.class);
        in.putExtra("code", code);
        in.putExtra("category", category);
        activity.startActivity(in);
        activity.overridePendingTransition(R.anim.listen_activity_open_in_anim,
                R.anim.listen_activity_open_out_anim);
    }

}
