/*
 * Records the microphone as narrowband AMR into one cache file per view and, on stop, passes the
 * result of speech recognition to the listeners. startAudioRecord and stopAudioRecord share the
 * recorder and stream fields, and a non-null recorder marks a recording in progress. release
 * resets both after a failed start and on stop. The getters expose the file, the length and the
 * recognised text of the last finished recording.
 */
package com.tormevex.publish.view;

import android.content.Context;
import android.media.MediaRecorder;
import android.util.AttributeSet;
import android.view.View;

import com.tormevex.etool.speech.RecognitionDataMan;
import com.tormevex.etool.wordbook.AudioMgr;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Records the microphone into this view's voice file. When a recording stops it is handed to
 * speech recognition, and the words heard go to the translate listener.
 */
public class PublishAudioRecorder extends View {
    private IMarkerListener markerListener;
    private IAudioTranslateListener translateListener;
    private IAudioRecorderActionListener recorderActionListener;
    private IAudioPlayerActionListener playerActionListener;

    private final String voicePath;
    private MediaRecorder recorder;
    private FileOutputStream out;
    private File audio;
    private long startTime;
    private long recordLength;
    private long maxRecordTime;
    private String translateText = "";

    public PublishAudioRecorder(Context context, AttributeSet attrs) {
        super(context, attrs);
        // identityHashCode gives each view instance its own file name in the app's cache
        // directory, and every recording of this view overwrites that same file.
        voicePath = new File(context.getCacheDir(), "voice_" + System.identityHashCode(this) + ".amr").getPath();
    }

    /**
     * Starts recording unless a recording runs; a recorder that fails to start leaves nothing
     * recording.
     */
    public void startAudioRecord() {
        // A second start while a recording runs is ignored rather than opening the file again.
        if (recorder != null) {
            return;
        }
        try {
            out = new FileOutputStream(voicePath);
            recorder = new MediaRecorder();
            // MediaRecorder needs this order: the source, then the output format, then the encoder
            // and output file, then prepare and start.
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile(out.getFD());
            if (maxRecordTime > 0) {
                // When the limit is reached the recorder stops by itself, but the recorder field
                // stays set, so isRecording reports true until stopAudioRecord is called.
                recorder.setMaxDuration((int) maxRecordTime);
            }
            recorder.prepare();
            recorder.start();
        } catch (Exception e) {
            // On failure the stream is closed and the recorder cleared, so a later start can try
            // again; startTime and the listeners are left untouched.
            release();
            return;
        }
        startTime = System.currentTimeMillis();
        if (markerListener != null) {
            markerListener.show();
        }
        if (recorderActionListener != null) {
            recorderActionListener.onRecordStart();
        }
    }

    /**
     * Ends the recording, then reports the recognized words and the stop.
     */
    public void stopAudioRecord() {
        if (recorder == null) {
            return;
        }
        try {
            // stop throws when no audio data was captured, for example on a very short press; the
            // error is ignored so that release still frees the recorder and the file.
            recorder.stop();
        } catch (Exception e) {
        }
        release();
        // The length is measured from the start to this call, after release: a recording started
        // at 1000 and stopped at 4200 gives 3200 ms.
        recordLength = System.currentTimeMillis() - startTime;
        audio = new File(voicePath);
        if (markerListener != null) {
            markerListener.dismiss();
        }
        // The text is stored before the listeners run, so getTranslateText already returns it
        // inside translate and onRecordStop.
        translateText = RecognitionDataMan.getDataMan().recognize();
        if (translateListener != null) {
            translateListener.translate(translateText);
        }
        if (recorderActionListener != null) {
            recorderActionListener.onRecordStop();
        }
    }

    private void release() {
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
        try {
            if (out != null) {
                out.close();
            }
        } catch (Exception e) {
        }
        out = null;
    }

    public boolean isRecording() {
        return recorder != null;
    }

    /** The words recognized in the last recording; "" before any. */
    public CharSequence getTranslateText() {
        return translateText;
    }

    public String getVoicePath() {
        return voicePath;
    }

    /** The last recording, or null before the first one ends. */
    public File getAudio() {
        return audio;
    }

    public long getRecordLengthInMillis() {
        return recordLength;
    }

    /** A recording ends by itself after this many milliseconds; 0 for no limit. */
    public void setMaxRecordTime(long maxRecordTime) {
        this.maxRecordTime = maxRecordTime;
    }

    public void stopVoicePlaying() {
        AudioMgr.stop();
    }

    public void setAudioMarkerListener(IMarkerListener markerListener) {
        this.markerListener = markerListener;
    }

    public void setAudioTranslateListener(IAudioTranslateListener translateListener) {
        this.translateListener = translateListener;
    }

    public void setAudioRecorderActionListener(IAudioRecorderActionListener recorderActionListener) {
        this.recorderActionListener = recorderActionListener;
    }

    public void setAudioPlayerActionListener(IAudioPlayerActionListener playerActionListener) {
        this.playerActionListener = playerActionListener;
    }
}
