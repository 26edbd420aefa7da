/*
 * Keeps a playback position per video URL, stored by SuperDataMan under "video_pos_" plus the
 * Md5Util hash of the URL; reads pass 0 as the fallback value.
 */
package com.tormevex.etool.video;

import android.content.Context;

import com.tormevex.etool.common.dta.SuperDataMan;
import com.tormevex.etool.util.Md5Util;

public class VideoHelper {
    public static final String VIDEO_POSITION_KEY = "video_pos_";

    /**
     * Getter and setter both build the key here, so a saved position is found again only for the
     * identical URL string.
     */
    private static String getVideoPositionKey(String videoUrl) {
        String id = Md5Util.MD5(videoUrl);
        return VIDEO_POSITION_KEY + id;
    }

    public static int getLastVideoPosition(Context context, String videoUrl) {
        String key = getVideoPositionKey(videoUrl);
        int pos = SuperDataMan.getPref(key, 0);
        return pos;
    }

    public static void saveLastVideoPosition(Context context, String videoUrl, int pos) {
        String key = getVideoPositionKey(videoUrl);
        SuperDataMan.savePref(key, pos);
    }
}
