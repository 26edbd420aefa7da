package com.tormevex.etool.book.data;

import android.media.MediaPlayer;

import com.tormevex.etool.common.dta.SuperDataMan;

/** Reader settings (day or night mode) and the player of word pronunciations. */
public class SystemDataMan extends SuperDataMan {

    /** Set when a book is first opened for reading. */
    public static boolean isBookReadChange = false;

    private static SystemDataMan dataMan;
    private MediaPlayer mediaPlayer;

    private SystemDataMan() {
    }

    public static synchronized SystemDataMan getSystemDataMan() {
        if (dataMan == null) {
            dataMan = new SystemDataMan();
        }
        return dataMan;
    }

    /** 0 day, 1 night. */
    public int getDayNight() {
        return getPref("config_book_daynight", 0);
    }

    public void saveDayNight(int dayNight) {
        savePref("config_book_daynight", dayNight);
    }

    public synchronized MediaPlayer getMediaPlayer() {
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        }
        return mediaPlayer;
    }
}
