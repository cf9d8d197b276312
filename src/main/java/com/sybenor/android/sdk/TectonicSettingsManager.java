/*
 * Connects the host Activity to an external settings app. It reads the SDK's current overrides,
 * opens the settings app with them for a result, and applies the JSON that the app returns as new
 * overrides. Failures in either direction are shown to the user as a long Toast instead of being
 * thrown.
 */
package com.sybenor.android.sdk;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.sybenor.android.sdk.utils.OverrideUtils;

import org.json.JSONObject;

public class TectonicSettingsManager {

    private static final String TAG = TectonicSettingsManager.class.getSimpleName();

    /**
     * Launches nothing when the settings app is missing. requestCode is passed through unchanged,
     * so the Activity's onActivityResult can match the result and hand its Intent to
     * overrideTectonicSettings.
     */
    public static void openTectonicSettingsApp(final Activity activity, final int requestCode) {
        if (!OverrideUtils.isSettingsAppInstalled(activity)) {
            Log.d(TAG, "openTectonicSettingsApp isSettingsAppInstalled=false");
            Toast.makeText(activity, "Please install Tectonic Settings app", Toast.LENGTH_LONG).show();
            return;
        }
        final TectonicSDK sdk = TectonicSDKBridge.getInstance(activity);
        // startActivityForResult runs inside the SDK's reply callback, so the settings app opens
        // only after the current overrides have arrived.
        sdk.getOverrides(new TectonicSDK.Callback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                Log.d(TAG, "TectonicSDKBridge getOverrides onSuccess overrides=" + jsonObject);
                activity.startActivityForResult(OverrideUtils.createIntent(activity, jsonObject),
                        requestCode);
            }

            @Override
            protected void onError(TectonicException e) {
                Log.d(TAG, "TectonicSDKBridge getOverrides onError error=" + e.getMessage());
                Toast.makeText(activity,
                        e.getMessage() != null ? e.getMessage() : e.toString(), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Expects the override JSON as a string extra named json. A null data or unparsable JSON
     * throws inside the try and is shown as a Toast, and a sid in the JSON can make setOverrides
     * restart the service before the rest is applied.
     */
    public static void overrideTectonicSettings(final Activity activity, Intent data) {
        Log.d(TAG, "overrideTectonicSettings");
        try {
            final JSONObject jsonObject = new JSONObject(data.getStringExtra("json"));
            final TectonicSDK sdk = TectonicSDKBridge.getInstance(activity);
            sdk.setOverrides(jsonObject, new TectonicSDK.Callback<JSONObject>() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    Log.d(TAG, "TectonicSDKBridge setOverrides onSuccess jsonObject=" + jsonObject);
                }

                @Override
                protected void onError(TectonicException e) {
                    Log.d(TAG, "TectonicSDKBridge setOverrides onError error=" + e.getMessage());
                    Toast.makeText(activity,
                            e.getMessage() != null ? e.getMessage() : e.toString(), Toast.LENGTH_LONG).show();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(activity, e.getMessage() != null ? e.getMessage() : e.toString(), Toast.LENGTH_LONG).show();
        }
    }
}
