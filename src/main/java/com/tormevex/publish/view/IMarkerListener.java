package com.tormevex.publish.view;

/** Told when the recorder's level marker shows and goes. */
public interface IMarkerListener {
    void show();

    void dismiss();
}
