package com.tormevex.etool.listen;

import com.tormevex.etool.EToolApplication;
import com.tormevex.etool.util.Md5Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** The download of one URL into a file (an audio's: the app's storage), with its progress in percent. */
public class FileDownload extends Thread {

    private final String url;
    private final File file;
    volatile int progress;

    FileDownload(String url) {
        this(url, getFile(url));
    }

    FileDownload(String url, File file) {
        this.url = url;
        this.file = file;
    }

    /** Where the audio of that URL is kept. */
    public static File getFile(String url) {
        return new File(new File(EToolApplication.getInstance().getFilesDir(), "listen"), Md5Util.MD5(url) + ".mp3");
    }

    public static boolean isExistFile(String url) {
        return url != null && getFile(url).exists();
    }

    /** Writes to a temporary file first, so a broken download leaves no file behind. */
    @Override
    public void run() {
        File tmp = new File(file.getPath() + ".tmp");
        try {
            file.getParentFile().mkdirs();
            HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
            int total = con.getContentLength(), done = 0;
            InputStream in = con.getInputStream();
            OutputStream out = new FileOutputStream(tmp);
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
                done += n;
                progress = total > 0 ? Math.min(99, done * 100 / total) : 0;
            }
            out.close();
            in.close();
            tmp.renameTo(file);
            progress = 100;
        } catch (Exception e) {
            tmp.delete();
        }
    }
}
