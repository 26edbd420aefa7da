/*
 * Stand-in for the Tata native-ad SDK (an ad service): it fills no ad. makeRequest answers every
 * request with NETWORK_NO_FILL, so the app runs as it does when no ad is served.
 */
package com.tormevex.sdk.nativeads;

import android.content.Context;
import android.view.View;

public class TataNative {

    public interface TataNativeEventListener {
        void onNativeImpression(View view, NativeResponse nativeResponse);

        void onNativeClick(View view, NativeResponse nativeResponse);
    }

    public interface TataNativeListener extends TataNativeEventListener {
        void onNativeLoad(NativeResponse nativeResponse);

        void onNativeFail(NativeErrorCode errorCode);
    }

    private final TataNativeListener listener;

    public TataNative(Context context, String adUnitId, TataNativeListener listener) {
        this.listener = listener;
    }

    public void makeRequest() {
        listener.onNativeFail(NativeErrorCode.NETWORK_NO_FILL);
    }
}
