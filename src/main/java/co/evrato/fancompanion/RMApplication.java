/*
 * Sets up app-wide static state when the process starts, before any activity runs. The tablet flag
 * is read from resources, and the preference, secure-file and secure-preference tools are given
 * the application context. The tracker, shop tracker and buy client fields are not set here, and
 * reactBridge is filled by ReactFragmentActivity.
 */
package co.evrato.fancompanion;

import android.app.Application;

import co.evrato.fancompanion.react.ReactBridge;
import co.evrato.fancompanion.services.ga.GAShopTracker;
import co.evrato.fancompanion.services.ga.GATracker;
import co.evrato.mercury.tools.PrefsTools;
import co.evrato.mercury.tools.SecureFileTools;
import co.evrato.mercury.tools.SecurePrefsTools;

import com.shopify.buy.dataprovider.BuyClient;

/**
 * The manifest's application class: readies what the screens expect before SplashActivity.
 */
public class RMApplication extends Application {

    public static boolean isTablet;
    public static GATracker globalTracker;
    public static GAShopTracker shopTracker;
    public static BuyClient buyClient;
    /** The React module that ReactFragmentActivity registers. */
    public static ReactBridge reactBridge;

    @Override
    public void onCreate() {
        super.onCreate();
        // Read from a boolean resource, so the value follows the device's resource qualifiers; it
        // is read once for the process.
        isTablet = getResources().getBoolean(R.bool.isTablet);
        // These get the Application rather than an activity, since Application.onCreate runs
        // before any activity's onCreate.
        PrefsTools.init(this);
        SecureFileTools.init(this);
        SecurePrefsTools.init(this);
    }
}
