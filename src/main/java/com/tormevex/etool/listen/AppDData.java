package com.tormevex.etool.listen;

/**
 * An app file to download: where it comes from, the name it is saved under, and whether its
 * download is running.
 */
public class AppDData {
    private String url;
    private String name;
    private volatile boolean downloading;

    public AppDData(String url, String name) {
        this.url = url;
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public String getName() {
        return name;
    }

    public boolean isDownloading() {
        return downloading;
    }

    public void setDownloading(boolean downloading) {
        this.downloading = downloading;
    }
}
