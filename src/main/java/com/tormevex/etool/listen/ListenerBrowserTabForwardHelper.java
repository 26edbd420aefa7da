/*
 * Forwards both calls unchanged to ListenerBrowserActivity, so they open the plain listen screen,
 * fetching by id when needed.
 */
package com.tormevex.etool.listen;

import android.app.Activity;

/** Opens the listen screen. */
public class ListenerBrowserTabForwardHelper {

    public static void open(ListenActicle la, Activity activity) {
        ListenerBrowserActivity.open(la, activity);
    }

    public static void openById(Long id, Activity activity) {
        ListenerBrowserActivity.openById(id, activity);
    }
}
