/*
 * Stand-in for React Native's ReactInstanceManager, which can't be had (its runtime is native
 * code): one React instance of an activity, with its context and the native modules of its
 * packages. No JavaScript runs; a run plays JavaScript's part by calling the modules' methods.
 */
package com.facebook.react;

import android.app.Activity;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.ArrayList;
import java.util.List;

public class ReactInstanceManager {

    private final ReactApplicationContext reactContext;
    private final List<NativeModule> nativeModules = new ArrayList<>();

    public ReactInstanceManager(Activity activity, List<ReactPackage> packages) {
        reactContext = new ReactApplicationContext(activity);
        for (ReactPackage reactPackage : packages) {
            nativeModules.addAll(reactPackage.createNativeModules(reactContext));
        }
    }

    public ReactApplicationContext getCurrentReactContext() {
        return reactContext;
    }

    /** The module that JavaScript knows by this name, or null. */
    public NativeModule getNativeModule(String name) {
        for (NativeModule module : nativeModules) {
            if (module.getName().equals(name)) {
                return module;
            }
        }
        return null;
    }

    public void destroy() {
        reactContext.destroy();
    }
}
