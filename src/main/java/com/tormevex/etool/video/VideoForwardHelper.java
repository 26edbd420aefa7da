package com.tormevex.etool.video;

import android.app.Activity;
import android.content.Intent;

import com.tormevex.etool.R;

public class VideoForwardHelper {

    /** The video top screen: the video categories. */
    public static void toVideoTopActivity(Activity activity) {
        activity.startActivity(new Intent(activity, VideoIndexActivity.class));
        activity.overridePendingTransition(R.anim.listen_activity_open_in_anim,
                R.anim.listen_activity_open_out_anim);
    }
}
