package com.tormevex.etool.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Base of the audio visualizer views; the screens only declare a field of it.
 */
public class BaseVisualizerView extends View {

    public BaseVisualizerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
