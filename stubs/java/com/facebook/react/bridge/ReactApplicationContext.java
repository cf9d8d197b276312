/*
 * Stand-in for React Native's ReactApplicationContext, which can't be had (its runtime is native
 * code). There is no JavaScript here: the events sent to it through RCTDeviceEventEmitter are kept
 * in order, so a run can read what JavaScript would have received.
 */
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.ContextWrapper;
import android.util.Pair;

import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.util.ArrayList;
import java.util.List;

public class ReactApplicationContext extends ContextWrapper {

    private final List<Pair<String, Object>> emittedEvents = new ArrayList<>();
    private final DeviceEventManagerModule.RCTDeviceEventEmitter emitter =
            (eventName, data) -> emittedEvents.add(Pair.create(eventName, data));
    private Activity currentActivity;

    /** The context of the React instance that the activity owns. */
    public ReactApplicationContext(Activity activity) {
        super(activity.getApplicationContext());
        currentActivity = activity;
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    /** True until the instance is destroyed. */
    public boolean hasActiveCatalystInstance() {
        return currentActivity != null;
    }

    /** Only RCTDeviceEventEmitter is known here. */
    public <T> T getJSModule(Class<T> jsModule) {
        return jsModule.cast(emitter);
    }

    /** The events emitted so far: name and data. */
    public List<Pair<String, Object>> getEmittedEvents() {
        return emittedEvents;
    }

    public void destroy() {
        currentActivity = null;
    }
}
