package com.tormevex.etool.wordbook;

import android.media.MediaPlayer;

import java.util.HashMap;
import java.util.Map;

/**
 * Plays one sound at a time (a word, a line, a recording) from a URL or a file path, and keeps
 * what was recognised of the user's recording of each line.
 */
public class AudioMgr {

    private static MediaPlayer mp;
    private static String playingUrl;
    private static final Map<String, String> audioTranslateMap = new HashMap<String, String>();

    public interface SuccessListener {
        /** Playing has started. */
        void success();

        /** Playing has ended, or could not start. */
        void playover();
    }

    /** Stops what is playing and plays the url. */
    public static synchronized void startPlayVoice(String url, final SuccessListener listener) {
        stop();
        playingUrl = url;
        mp = new MediaPlayer();
        try {
            mp.setDataSource(url);
            mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer player) {
                    player.start();
                    listener.success();
                }
            });
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer player) {
                    listener.playover();
                }
            });
            mp.prepareAsync();
        } catch (Exception e) {
            stop();
            listener.playover();
        }
    }

    public static synchronized void stop() {
        if (mp != null) {
            mp.release();
            mp = null;
        }
    }

    /** How far the url has played, 0 to 100; 0 when another sound, or none, is playing. */
    public static synchronized int getPlayProgress(String url) {
        if (mp == null || url == null || !url.equals(playingUrl)) {
            return 0;
        }
        try {
            int duration = mp.getDuration();
            return duration > 0 ? mp.getCurrentPosition() * 100 / duration : 0;
        } catch (Exception e) {
            return 0;
        }
    }

    public static void putAudioTranslateMap(String url, String translateText) {
        audioTranslateMap.put(url, translateText);
    }
}
