/*
 * Opens the reading screens by handing ReadFragmentActivity a title, the fragment class to host
 * and optional arguments.
 */
package com.tormevex.etool.read;

import android.app.Activity;
import android.os.Bundle;

/** Opens the reading screens. */
public class ReadForwardHelper {

    /** The bilingual reading articles. */
    public static void toReadIndexActivity(Activity activity) {
        ReadFragmentActivity.open(activity, "双语阅读", ReadIndexFragment.class, null);
    }

    /**
     * Lists every article, since ReadIndexListFragment leaves its type null.
     */
    public static void toReadIndexListActivity(Activity activity) {
        ReadFragmentActivity.open(activity, "阅读", ReadIndexListFragment.class, null);
    }

    public static void toReadFavorListActivity(Activity activity) {
        Bundle args = new Bundle();
        // The "favor" flag makes the list fragment show the favourites kept on the phone instead
        // of server pages.
        args.putBoolean("favor", true);
        ReadFragmentActivity.open(activity, "我的阅读", ReadIndexListFragment.class, args);
    }
}
