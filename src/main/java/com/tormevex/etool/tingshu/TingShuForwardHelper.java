/*
 * Helpers that open the listening screens from any Activity. Each method builds an explicit
 * Intent, starts it, and then calls overridePendingTransition with the same pair of listen
 * animations. That call has to come right after startActivity to affect the transition just
 * started.
 */
package com.tormevex.etool.tingshu;

import android.app.Activity;
import android.content.Intent;

import com.tormevex.etool.R;

public class TingShuForwardHelper {
    public static void toQueryTataMenuByKeywordActivity(Activity activity) {
        Intent in = new Intent(activity, QueryTataMenuByKeywordActivity.class);
        activity.startActivity(in);
        activity.overridePendingTransition(R.anim.listen_activity_open_in_anim, R.anim.listen_activity_open_out_anim);
    }

    public static void toTataMenuTypeActivity(Activity activity) {
        Intent in = new Intent(activity, TataMenuTypeActivity.class);
        activity.startActivity(in);
        activity.overridePendingTransition(R.anim.listen_activity_open_in_anim, R.anim.listen_activity_open_out_anim);
    }

    /**
     * Opens the menus of one category; code is what the server lists them by, title the heading.
     */
    public static void toQueryTataMenuActivity(Activity activity, String code, String title) {
        Intent in = new Intent(activity, QueryTataMenuActivity.class);
        // The category code and heading travel as the extras "code" and "title".
        in.putExtra("code", code);
        in.putExtra("title", title);
        activity.startActivity(in);
        activity.overridePendingTransition(R.anim.listen_activity_open_in_anim, R.anim.listen_activity_open_out_anim);
    }
}
