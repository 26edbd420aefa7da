/* Stand-in for the Tata native-ad SDK's ad row renderer; an ad service that fills no ad, so it never renders. */
package com.tormevex.sdk.nativeads;

public class TataNativeAdRenderer {

    public TataNativeAdRenderer(ViewBinder viewBinder) {
    }
}
