/* Stand-in for the Tata native-ad SDK's error codes (an ad service that fills no ad). */
package com.tormevex.sdk.nativeads;

public enum NativeErrorCode {
    NETWORK_NO_FILL
}
