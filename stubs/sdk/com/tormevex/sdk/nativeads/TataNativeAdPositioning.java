/* Stand-in for the Tata native-ad SDK's ad positions in a list (an ad service that fills no ad). */
package com.tormevex.sdk.nativeads;

import java.util.ArrayList;
import java.util.List;

public class TataNativeAdPositioning {

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class TataClientPositioning {
        public final List<Integer> fixedPositions = new ArrayList<Integer>();
    }

    public static class Builder {
        private final TataClientPositioning positioning = new TataClientPositioning();

        public Builder addFixedPosition(int position) {
            positioning.fixedPositions.add(position);
            return this;
        }

        public TataClientPositioning build() {
            return positioning;
        }
    }
}
