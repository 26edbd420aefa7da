package com.tormevex.etool.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.MediaController;
import android.widget.VideoView;

/**
 * A VideoView that goes on from where the same video was left (kept by VideoHelper).
 */
public class MediaView extends VideoView {
    private String url;

    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void play(String url) {
        this.url = url;
        setVisibility(View.VISIBLE);
        setMediaController(new MediaController(getContext()));
        setVideoPath(url);
        seekTo(VideoHelper.getLastVideoPosition(getContext(), url));
        start();
    }

    /** A video watched to the end starts again from the beginning next time. */
    @Override
    protected void onDetachedFromWindow() {
        int duration = getDuration();
        if (url != null && duration > 0) {
            int pos = getCurrentPosition();
            VideoHelper.saveLastVideoPosition(getContext(), url, pos < duration ? pos : 0);
        }
        super.onDetachedFromWindow();
    }
}
