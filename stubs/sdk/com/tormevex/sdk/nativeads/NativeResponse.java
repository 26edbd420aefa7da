/*
 * Stand-in for the Tata native-ad SDK's ad response (an ad service that fills no ad). The app also
 * wraps its own video in one (video package) and takes it back with getVideoAd.
 */
package com.tormevex.sdk.nativeads;

import android.view.View;

public class NativeResponse {

    private final Object videoAd;

    public NativeResponse(Object videoAd) {
        this.videoAd = videoAd;
    }

    @SuppressWarnings("unchecked")
    public <T> T getVideoAd() {
        return (T) videoAd;
    }

    public String getTitle() {
        return null;
    }

    public String getSubtitle() {
        return null;
    }

    public String getMainImageUrl() {
        return null;
    }

    public String getCreativeId() {
        return null;
    }

    public void recordImpression(View view) {
    }

    public void handleClick(View view) {
    }
}
