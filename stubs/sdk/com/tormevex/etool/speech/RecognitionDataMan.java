/*
 * Stand-in for the speech recognition service, an outside service this build can't reach. It
 * keeps the language and the recording's path it is given and hears no words in a recording,
 * unless setRecognizedText has said what to hear (tests do).
 */
package com.tormevex.etool.speech;

public class RecognitionDataMan {
    private static RecognitionDataMan dataMan;
    private String language = "zh_cn";
    private String audioPath;
    private String recognizedText = "";

    public synchronized static RecognitionDataMan getDataMan() {
        if (dataMan == null) {
            dataMan = new RecognitionDataMan();
        }
        return dataMan;
    }

    public void setEnLanguage() {
        language = "en_us";
    }

    public void setAudioPath(String audioPath) {
        this.audioPath = audioPath;
    }

    /** The words heard in the recording at the audio path; "" for none. */
    public String recognize() {
        return audioPath == null ? "" : recognizedText;
    }

    public void setRecognizedText(String recognizedText) {
        this.recognizedText = recognizedText;
    }
}
