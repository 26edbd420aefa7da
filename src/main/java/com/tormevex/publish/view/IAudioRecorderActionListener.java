package com.tormevex.publish.view;

/**
 * Told when a recording starts, stops or is thrown away.
 */
public interface IAudioRecorderActionListener {
    void onRecordStop();

    void onRecordStart();

    void onAudioDelete();
}
