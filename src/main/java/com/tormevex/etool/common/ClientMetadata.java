package com.tormevex.etool.common;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

/** Identifiers of the device the app runs on. */
public class ClientMetadata {

    private static ClientMetadata instance;
    private final Context context;

    private ClientMetadata(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized ClientMetadata getInstance(Context context) {
        if (instance == null) {
            instance = new ClientMetadata(context);
        }
        return instance;
    }

    /** The IMEI, or null where the app may not read it. */
    public String getImei() {
        try {
            return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        } catch (Exception e) {
            return null;
        }
    }

    /** The Android id. */
    public String getAuid() {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
