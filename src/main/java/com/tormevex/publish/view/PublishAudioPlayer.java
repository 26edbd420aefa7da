package com.tormevex.publish.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/** The player bar of a published voice, placed in layouts; its callers use it only as a view. */
public class PublishAudioPlayer extends LinearLayout {

    public PublishAudioPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
