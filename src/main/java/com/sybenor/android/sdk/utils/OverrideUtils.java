/*
 * Checks whether the external settings app is installed, and builds the intent that hands it the
 * current overrides as JSON text along with the calling app's package name. The app sends the
 * edited overrides back as the "json" extra of its result.
 */
package com.sybenor.android.sdk.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.json.JSONObject;

/**
 * The external Tectonic Settings app, which edits the SDK's overrides and returns them as the
 * "json" extra of its result.
 */
public class OverrideUtils {

    public static final String SETTINGS_APP_PACKAGE = "com.sybenor.tectonic.settings";
    public static final String ACTION_EDIT_OVERRIDES = SETTINGS_APP_PACKAGE + ".EDIT_OVERRIDES";

    public static boolean isSettingsAppInstalled(Context ctx) {
        try {
            // The flags value 0 asks for no extra package details; only whether the lookup throws
            // matters.
            ctx.getPackageManager().getPackageInfo(SETTINGS_APP_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static Intent createIntent(Context ctx, JSONObject overrides) {
        Intent intent = new Intent(ACTION_EDIT_OVERRIDES);
        // Setting the package makes the intent explicit to the settings app, so no other app can
        // resolve this action.
        intent.setPackage(SETTINGS_APP_PACKAGE);
        // Null overrides go out as an empty JSON object, so the extra is always parsable JSON
        // text.
        intent.putExtra("json", overrides == null ? "{}" : overrides.toString());
        intent.putExtra("package", ctx.getPackageName());
        return intent;
    }
}
