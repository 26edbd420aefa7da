/* Stand-in for the Tata native-ad SDK's ad positions in a list; an ad service that fills no ad, so no position is used. */
package com.tormevex.sdk.nativeads;

public class TataNativeAdPositioning {

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class TataClientPositioning {
    }

    public static class Builder {
        public Builder addFixedPosition(int position) {
            return this;
        }

        public TataClientPositioning build() {
            return new TataClientPositioning();
        }
    }
}
