package com.tormevex.etool.video;

import android.app.Activity;
import android.content.Intent;

import com.tormevex.etool.ForwardHelper;

public class VideoForwardHelper {

    /** The video top screen: the video categories. */
    public static void toVideoTopActivity(Activity activity) {
        ForwardHelper.start(activity, new Intent(activity, VideoIndexActivity.class));
    }
}
