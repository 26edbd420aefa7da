/* Stand-in for the Tata native-ad SDK's ViewBinder (the ids of an ad row's views); an ad service that fills no ad, so the ids are never used. */
package com.tormevex.sdk.nativeads;

public class ViewBinder {

    public static class Builder {
        public Builder(int layoutId) {
        }

        public Builder mainImageId(int id) {
            return this;
        }

        public Builder titleId(int id) {
            return this;
        }

        public Builder textId(int id) {
            return this;
        }

        public Builder videoId(int id) {
            return this;
        }

        public ViewBinder build() {
            return new ViewBinder();
        }
    }
}
