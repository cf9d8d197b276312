/*
 * Stand-in for React Native's DeviceEventManagerModule, which can't be had (its runtime is native
 * code): only its RCTDeviceEventEmitter, the channel of events from Java to JavaScript.
 */
package com.facebook.react.modules.core;

public final class DeviceEventManagerModule {

    private DeviceEventManagerModule() {
    }

    public interface RCTDeviceEventEmitter {
        void emit(String eventName, Object data);
    }
}
