package co.evrato.mercury.tools;

import android.content.Context;
import android.content.pm.PackageManager;

public class PlayServicesTools {

    /**
     * Whether the Google Play services package is installed and enabled on the device.
     */
    public static boolean isPlayServicesInstalled(Context context) {
        try {
            return context.getPackageManager().getApplicationInfo("com.google.android.gms", 0).enabled;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
