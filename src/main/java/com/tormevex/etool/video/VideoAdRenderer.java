package com.tormevex.etool.video;

import com.tormevex.sdk.nativeads.NativeResponse;
import com.tormevex.sdk.nativeads.ViewBinder;

/**
 * Plays the video of a response in the given MediaView (the binder's video view).
 */
public class VideoAdRenderer {

    public VideoAdRenderer(ViewBinder viewBinder) {
    }

    public void renderAdView(MediaView mediaView, NativeResponse response) {
        VideoActicle video = response.getVideoAd();
        mediaView.play(video.landpage);
    }
}
