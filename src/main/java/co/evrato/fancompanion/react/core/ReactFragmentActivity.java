/*
 * Creates one React instance per activity and hands it to its ReactFragments through the Host
 * interface. The package factory, given a React context, builds a ReactBridge and stores it in
 * RMApplication.reactBridge before returning it as the only native module. The instance is
 * destroyed with the activity.
 */
package co.evrato.fancompanion.react.core;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import co.evrato.fancompanion.RMApplication;
import co.evrato.fancompanion.react.ReactBridge;

import com.facebook.react.ReactInstanceManager;

import java.util.Collections;

/**
 * Owns the React instance that its ReactFragments show their screens on, with ReactBridge as its
 * native module; RMApplication.reactBridge is that module.
 */
public class ReactFragmentActivity extends AppCompatActivity implements ReactFragment.Host {

    private ReactInstanceManager reactInstanceManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each call of the factory replaces RMApplication.reactBridge, so the static field holds
        // the module of the latest context built.
        reactInstanceManager = new ReactInstanceManager(this, Collections.singletonList(reactContext -> {
            RMApplication.reactBridge = new ReactBridge(reactContext);
            return Collections.singletonList(RMApplication.reactBridge);
        }));
    }

    @Override
    public ReactInstanceManager getReactInstanceManager() {
        return reactInstanceManager;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the instance made in onCreate; a new activity builds its own.
        reactInstanceManager.destroy();
    }
}
