package co.evrato.mercury.tools;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;

public class AppTools {

    /**
     * The manifest's versionName, e.g. "3.0.1686".
     */
    public static String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * True unless this process is in the foreground (an activity of it is showing).
     */
    public static boolean isApplicationInBackground(Context context) {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(info);
        return info.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
    }
}
