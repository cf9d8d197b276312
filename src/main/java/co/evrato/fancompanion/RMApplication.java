package co.evrato.fancompanion;

import android.app.Application;

import co.evrato.fancompanion.services.ga.GAShopTracker;
import co.evrato.mercury.tools.PrefsTools;
import co.evrato.mercury.tools.SecureFileTools;
import co.evrato.mercury.tools.SecurePrefsTools;

import com.shopify.buy.dataprovider.BuyClient;

/**
 * The manifest's application class: readies what the screens expect before SplashActivity.
 */
public class RMApplication extends Application {

    public static boolean isTablet;
    public static GAShopTracker shopTracker;
    public static BuyClient buyClient;

    @Override
    public void onCreate() {
        super.onCreate();
        PrefsTools.init(this);
        SecureFileTools.init(this);
        SecurePrefsTools.init(this);
    }
}
