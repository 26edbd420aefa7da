/*
 * Keeps one static MediaPlayer and the URL it was last given. play tears down the old player, then
 * prepares the new stream asynchronously and starts it when ready. Completion, a player error or a
 * setup exception each release it. startPlayService uses the remembered URL and the state flags to
 * avoid restarting the same stream.
 */
package com.tormevex.etool.radio;

import android.app.Activity;
import android.media.AudioManager;
import android.media.MediaPlayer;

/**
 * The one radio player: a MediaPlayer streaming the radio URL. Prepared means the stream is
 * buffering and has not started yet.
 */
public class RadioMgr {
    private static MediaPlayer mp;
    private static boolean preparing;
    private static String playUrl;

    public static boolean isPlaying() {
        try {
            // Calling isPlaying on a player in a bad state throws IllegalStateException, and that
            // is treated as not playing.
            return mp != null && mp.isPlaying();
        } catch (IllegalStateException e) {
            return false;
        }
    }

    public static boolean isPreparing() {
        return preparing;
    }

    public static void play(String url) {
        release();
        // playUrl is set before setup and is not cleared by release, so it can name a stream that
        // has stopped. That is why startPlayService also checks isPlaying and preparing.
        playUrl = url;
        try {
            mp = new MediaPlayer();
            mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mp.setDataSource(url);
            mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer player) {
                    preparing = false;
                    player.start();
                }
            });
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer player) {
                    release();
                }
            });
            mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer player, int what, int extra) {
                    release();
                    // Returning true marks the error as handled, so MediaPlayer does not also call
                    // the completion listener.
                    return true;
                }
            });
            // This is set just before prepareAsync, so isPreparing stays true until onPrepared
            // runs or a release clears it.
            preparing = true;
            mp.prepareAsync();
        } catch (Exception e) {
            release();
        }
    }

    public static void release() {
        preparing = false;
        if (mp != null) {
            mp.release();
            mp = null;
        }
    }

    /** Plays the radio, unless it is the one already playing or buffering. */
    public static void startPlayService(Activity activity, Radio radio) {
        // For the same URL while it is buffering or playing, nothing happens. For the same URL
        // after it has stopped, or for a different URL, the stream is played from scratch.
        if (!radio.getPlayUrl().equals(playUrl) || !(isPlaying() || preparing)) {
            play(radio.getPlayUrl());
        }
    }
}
