package co.evrato.fancompanion;

import android.app.Application;

import co.evrato.mercury.tools.PrefsTools;
import co.evrato.mercury.tools.SecureFileTools;
import co.evrato.mercury.tools.SecurePrefsTools;

/**
 * The manifest's application class: readies what the screens expect before SplashActivity.
 */
public class RMApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        PrefsTools.init(this);
        SecureFileTools.init(this);
        SecurePrefsTools.init(this);
    }
}
