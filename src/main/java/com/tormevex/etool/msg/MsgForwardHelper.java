/*
 * Opens MsgListActivity from the given activity, with the shared open slide animations applied
 * right after startActivity.
 */
package com.tormevex.etool.msg;

import android.app.Activity;
import android.content.Intent;

import com.tormevex.etool.R;

public class MsgForwardHelper {

    public static void toMsgListActivity(Activity activity) {
        activity.startActivity(new Intent(activity, MsgListActivity.class));
        activity.overridePendingTransition(R.anim.activity_open_in_anim, R.anim.activity_open_out_anim);
    }
}
