package com.tormevex.etool.listen;

import android.content.Context;

import java.io.File;

/** Storage for downloaded audio. */
public class DownloadUtils {

    /** Makes the folder the article's audio is downloaded into; returns the audio's file. */
    public static File cacheFile(ListenActicle la, Context context) {
        File file = FileDownload.getFile(la.getMp3path());
        file.getParentFile().mkdirs();
        return file;
    }
}
