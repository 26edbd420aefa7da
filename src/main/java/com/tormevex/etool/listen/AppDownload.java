package com.tormevex.etool.listen;

import android.content.Context;

import java.io.File;

/**
 * Downloads an AppDData's file into the app's own storage (files/apps/<name>.apk) on a thread of
 * its own; the data is marked downloading while it runs.
 */
public class AppDownload {
    private final File file;
    private final AppDData data;

    public AppDownload(Context context, AppDData data) {
        this.file = new File(new File(context.getFilesDir(), "apps"), data.getName() + ".apk");
        this.data = data;
    }

    public void startDownload() {
        data.setDownloading(true);
        new FileDownload(data.getUrl(), file) {
            @Override
            public void run() {
                try {
                    super.run();
                } finally {
                    data.setDownloading(false);
                }
            }
        }.start();
    }
}
