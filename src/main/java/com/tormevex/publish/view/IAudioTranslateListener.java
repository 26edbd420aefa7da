package com.tormevex.publish.view;

/**
 * Given the words recognized in a recording once it has stopped.
 */
public interface IAudioTranslateListener {
    void translate(String translateText);
}
