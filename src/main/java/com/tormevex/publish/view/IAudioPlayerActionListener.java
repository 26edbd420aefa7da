package com.tormevex.publish.view;

/** Listener a recorder passes on for its player's actions; the callers define no action. */
public interface IAudioPlayerActionListener {
}
