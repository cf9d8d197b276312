package com.sybenor.android.sdk;

import android.content.Context;

/**
 * The app's single TectonicSDK.
 */
public class TectonicSDKBridge {

    public static synchronized TectonicSDK getInstance(Context ctx) {
        if (TectonicSDK.instance == null) {
            TectonicSDK.instance = new TectonicSDK(ctx);
        }
        return TectonicSDK.instance;
    }
}
