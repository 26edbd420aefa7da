package com.tormevex.etool.listen;

import android.media.MediaPlayer;

import com.tormevex.etool.radio.RadioMgr;
import com.tormevex.etool.util.ToastUtils;

/** The one player of listen articles: a downloaded file when there is one, else the mp3 URL. */
public class ListenMgr {

    public static MediaPlayer mp;
    private static ListenActicle current;
    private static boolean prepared;

    /** Starts the article, or resumes it when it is the one loaded. Stops the radio. */
    public static void play(ListenActicle la) {
        if (mp != null && current != null && current.getId() == la.getId()) {
            if (prepared && !mp.isPlaying()) {
                mp.start();
            }
            return;
        }
        stop();
        RadioMgr.release();
        current = la;
        RecentDataMan.getDataMan().saveListen(la);
        mp = new MediaPlayer();
        try {
            String url = la.getMp3path();
            mp.setDataSource(FileDownload.isExistFile(url) ? FileDownload.getFile(url).getPath() : url);
            mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer player) {
                    prepared = true;
                    player.start();
                }
            });
            mp.prepareAsync();
        } catch (Exception e) {
            stop();
            ToastUtils.show("无法播放听力文件");
        }
    }

    public static boolean isPlaying() {
        return mp != null && mp.isPlaying();
    }

    /** Whether the loaded article is ready, so its position and length can be read. */
    public static boolean isPrepared() {
        return mp != null && prepared;
    }

    public static void pause() {
        if (isPlaying()) {
            mp.pause();
        }
    }

    public static void stop() {
        if (mp != null) {
            mp.release();
            mp = null;
        }
        current = null;
        prepared = false;
    }
}
