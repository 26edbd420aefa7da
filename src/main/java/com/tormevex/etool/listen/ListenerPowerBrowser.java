package com.tormevex.etool.listen;

import android.app.Activity;

/** The listen screen as entered from the play bar's menu. */
public class ListenerPowerBrowser extends ListenerBrowserActivity {

    public static void open(ListenActicle la, Activity activity) {
        start(activity, la, ListenerPowerBrowser.class);
    }
}
