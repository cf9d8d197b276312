package com.sybenor.android.sdk;

import android.content.Context;

/**
 * The app's single TectonicSDK.
 */
public class TectonicSDKBridge {

    public static synchronized TectonicSDK getInstance(Context ctx) {
        if (TectonicSDK.instance == null) {
            TectonicSDK.instance = new TectonicSDK(ctx);
            // The SDK hears its service's answers (getOverrides' for the settings app) only once
            // attached, and nothing else in the app attaches it.
            TectonicSDK.instance.attach(TectonicSDK.instance);
        }
        return TectonicSDK.instance;
    }
}
