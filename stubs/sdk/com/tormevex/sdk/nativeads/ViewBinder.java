/* Stand-in for the Tata native-ad SDK's ViewBinder (ids of an ad row's views); an ad service. */
package com.tormevex.sdk.nativeads;

public class ViewBinder {

    public final int layoutId;
    public final int mainImageId;
    public final int titleId;
    public final int textId;
    public final int videoId;

    private ViewBinder(Builder b) {
        layoutId = b.layoutId;
        mainImageId = b.mainImageId;
        titleId = b.titleId;
        textId = b.textId;
        videoId = b.videoId;
    }

    public static class Builder {
        private final int layoutId;
        private int mainImageId;
        private int titleId;
        private int textId;
        private int videoId;

        public Builder(int layoutId) {
            this.layoutId = layoutId;
        }

        public Builder mainImageId(int id) {
            mainImageId = id;
            return this;
        }

        public Builder titleId(int id) {
            titleId = id;
            return this;
        }

        public Builder textId(int id) {
            textId = id;
            return this;
        }

        public Builder videoId(int id) {
            videoId = id;
            return this;
        }

        public ViewBinder build() {
            return new ViewBinder(this);
        }
    }
}
