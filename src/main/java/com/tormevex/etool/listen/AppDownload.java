package com.tormevex.etool.listen;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads an AppDData's file into the app's own storage (files/apps/<name>.apk) on a thread of
 * its own; the data is marked downloading while it runs.
 */
public class AppDownload {
    private final Context context;
    private final AppDData data;

    public AppDownload(Context context, AppDData data) {
        this.context = context.getApplicationContext();
        this.data = data;
    }

    public File getFile() {
        return new File(new File(context.getFilesDir(), "apps"), data.getName() + ".apk");
    }

    public void startDownload() {
        data.setDownloading(true);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    File file = getFile();
                    file.getParentFile().mkdirs();
                    HttpURLConnection conn = (HttpURLConnection) new URL(data.getUrl()).openConnection();
                    InputStream in = conn.getInputStream();
                    OutputStream out = new FileOutputStream(file);
                    byte[] buf = new byte[8192];
                    int n;
                    while ((n = in.read(buf)) > 0) {
                        out.write(buf, 0, n);
                    }
                    out.close();
                    in.close();
                } catch (Exception e) {
                    getFile().delete();
                } finally {
                    data.setDownloading(false);
                }
            }
        }).start();
    }
}
