/*
 * Starts a new thread for each call and runs the listener's background method on it; nothing waits
 * for the thread or collects a result.
 */
package com.tormevex.etool.util;

/** Runs work off the main thread. */
public class ThreadHelper {

    public interface BackThreadListener {
        void background();
    }

    public static void run(final BackThreadListener listener) {
        new Thread() {
            @Override
            public void run() {
                listener.background();
            }
        }.start();
    }
}
