/*
 * Static helpers for moving between screens: open the main tab screen or the settings list with
 * the open-in and open-out animation pair, play the close animation, or pass a URL to an app that
 * handles a view intent.
 */
package com.tormevex.duokan;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class ForwardHelper {

    public static void finish(Activity activity) {
        // Only sets the exit animation and does not call activity.finish(), so the caller finishes
        // the activity itself, right before or after this call.
        activity.overridePendingTransition(0, R.anim.activity_close_out_anim);
    }

    public static void toMain(Activity activity) {
        Intent in = new Intent(activity, Tabhome.class);

        activity.startActivity(in);
        activity.overridePendingTransition(R.anim.activity_open_in_anim, R.anim.activity_open_out_anim);
    }

    /**
     * description  去设置列表activity
     *
     * @param activity activity
     */
    public static void toSettingListActivity(Activity activity) {
        Intent in = new Intent(activity, SettingListActivity.class);
        activity.startActivity(in);
        activity.overridePendingTransition(R.anim.activity_open_in_anim, R.anim.activity_open_out_anim);
    }


    /**
     * 去外部浏览器
     */
    public static void toExternBrowser(Activity activity, String url) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        // Uri.parse does no validation; if no installed app handles the resulting view intent,
        // startActivity throws ActivityNotFoundException.
        Uri content_url = Uri.parse(url);
        intent.setData(content_url);
        activity.startActivity(intent);
    }
}
