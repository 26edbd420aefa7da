package com.tormevex.etool.listen;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.tormevex.etool.common.dta.SuperDataMan;

import java.util.HashMap;
import java.util.Map;

/** The audio downloads under way, by URL. */
public class DownloadMgr {

    private static final DownloadMgr mgr = new DownloadMgr();
    private final Map<String, FileDownload> downloads = new HashMap<String, FileDownload>();

    public static DownloadMgr getAdAppMgr() {
        return mgr;
    }

    /** On a mobile network only when the user allowed it (SuperDataMan.SETTING_2G). */
    public static boolean downloadAllowed(Context context) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return info == null || info.getType() != ConnectivityManager.TYPE_MOBILE
                || SuperDataMan.getPref(SuperDataMan.SETTING_2G, false);
    }

    /** Starts the article's download unless its file is there or it is already under way. */
    public synchronized void startListenDownload(Context context, ListenActicle la) {
        String url = la.getMp3path();
        FileDownload fd = downloads.get(url);
        if (!FileDownload.isExistFile(url) && (fd == null || !fd.isAlive())) {
            fd = new FileDownload(url);
            downloads.put(url, fd);
            fd.start();
        }
    }

    /** 0 to 100; 100 once the file is there. */
    public synchronized int getProgress(String url) {
        FileDownload fd = downloads.get(url);
        return FileDownload.isExistFile(url) ? 100 : fd == null ? 0 : fd.progress;
    }
}
