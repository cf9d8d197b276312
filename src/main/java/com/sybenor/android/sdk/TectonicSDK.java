/*
 * Drives a background service by sending it Intents, and routes the service's replies back to the
 * callbacks that issued them; the replies arrive as EventBus events. Each request Intent carries a
 * method ID: addCallback queues the callback under that ID, and onMessageReceived invokes and
 * removes every queued callback whose ID matches a JsonResultEvent. Connection state lives in the
 * sticky TectonicConnectionEvent on the bus, so connect, disconnect and isConnected all agree
 * through that event rather than through a field. Runtime errors and SDK-flagged errors cause a
 * disconnect and a delayed reconnect, and a pending reconnectCallback runs once the new connection
 * succeeds. Variable updates go to each listener whose dotted, wildcard-capable key matches an
 * updated name.
 */
package com.sybenor.android.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.util.Log;
import android.util.Pair;

import com.sybenor.android.sdk.event.JsonResultEvent;
import com.sybenor.android.sdk.event.TectonicConnectionEvent;
import com.sybenor.android.sdk.event.VarUpdateEvent;
import com.sybenor.android.sdk.utils.EventLogger;
import com.sybenor.android.sdk.utils.GenUtils;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.EventBusException;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class TectonicSDK {

    /**
     * Gates most of the debug logging, but the already-connected branch of connect and all of
     * TectonicSettingsManager log regardless of this flag.
     */
    public static boolean DEBUG = false;
    /**
     * Copied from DEBUG once, when the class initializes, so setting DEBUG later does not change
     * this flag.
     */
    public static boolean JS_TO_LOGCAT = DEBUG;

    private static String TAG = TectonicSDK.class.getSimpleName();

    public static String VERSION_NAME = "2.3.10";

    /**
     * Manifest meta-data key that getServiceID reads when no service ID has been set in code.
     */
    private static final String META_ID = "com.sybenor.serviceID";

    /**
     * Pending (methodId, callback) pairs that wait for a JsonResultEvent; created lazily as a
     * Vector and changed only under synchronized(this) in addCallback and onMessageReceived.
     */
    private List<Pair<String, Callback<JSONObject>>> callbacks;

    /**
     * Static, so a value set through setServiceID or setOverrides is shared by every instance and
     * takes precedence over the manifest value; null until set.
     */
    private static Integer serviceID;

    /**
     * Intent that started the current connection. Its method ID lets later connect calls join a
     * connect already in progress, and disconnect stops the service with it; null after
     * disconnect.
     */
    private Intent serviceIntent;

    protected Context ctx;
    static TectonicSDK instance;

    /**
     * Maps a listener key to its callback; created on first addListener, and putting an existing
     * key replaces the earlier listener.
     */
    private Hashtable<String, Callback<JSONObject>> listeners;

    public static EventBus eventBus = EventBus.getDefault();

    public static final String FN_LOGIN = "login";

    public static final String FN_BUY = "buy";

    public static final String FN_BUY_OPTIONS = "getBuyOptions";

    public static final String FN_POLL_RESULTS = "getLatestPollResults";
    public static final String FN_CLAIM_CREDITS = "claimSponsorCredits";
    public static final String FN_VOTE = "vote";
    public static final String FN_VOTE_INSTANT = "voteInstant";
    public static final String FN_SUBMIT_POLL = "submitPoll";
    public static final String FN_QUESTION = "question";
    public static final String FN_SEND_Q = "sendQuestion";

    protected TectonicSDK(Context ctx) {
        // Keeps the application context, so the SDK never holds on to an Activity passed in here.
        this.ctx = ctx.getApplicationContext();

    }

    public void attach(Object caller) {
        try {
            if (!eventBus.isRegistered(caller))
                eventBus.register(caller);
        } catch (EventBusException e) {
            if (DEBUG) Log.w(TAG, "Ignoring eventBus exception: " + e.getMessage());
        }
        connect(null);
    }

    public void detach(Object caller) {
        detach(caller, true);
    }

    /**
     * With disconnect false, only the event registration is dropped and the service keeps running.
     */
    public void detach(Object caller, boolean disconnect) {
        if (disconnect) {
            disconnect();
        }
        if (eventBus.isRegistered(caller)) {
            eventBus.unregister(caller);
        }
    }

    /**
     * TecService.createIntent puts a method ID into the Intent, and that ID pairs this callback
     * with the matching JsonResultEvent; a null callback is not queued, so its reply goes
     * unclaimed.
     */
    public void exec(String methodName, JSONObject arg, Callback<JSONObject> callback) {
        Intent intent = TecService.createIntent(ctx, methodName, arg);
        addCallback(intent.getStringExtra(TecService.ARG_METHOD_ID), callback);
        ctx.startService(intent);
    }

    /**
     * Adds a listener based on the key.  NOTE - supports wildcard key lookups,
     * so if our variables look like this:
     * <p/>
     * - var1
     * -- value: 12354
     * -- offset: 11
     * - list1
     * -- length: 1
     * -- style: 'serial'
     * --- item1
     * ---- weeks: 0
     * ---- days: 31
     * <p/>
     * and I use a key = 'list1', then values for list1 changes AND all updates for list1 below it.
     * Or, I can search for specific values I want, i.e: 'list1.style'.
     * <p/>
     * key=var1  -- this listens to changes on var1.value and var1.offset
     * key=var1.* -- this listens to variables that begin with var1.
     * key=* -- this listens to ALL updates
     */
    public void addListener(String key, Callback<JSONObject> listener) {
        if (DEBUG) Log.d(TAG, "addListener(" + key + ")");
        if (listeners == null) {
            listeners = new Hashtable<>();
        }
        // Hashtable rejects a null key or a null listener with a NullPointerException.
        listeners.put(key, listener);
    }

    public void clearListeners() {
        if (DEBUG) Log.d(TAG, "clearListeners()");
        if (listeners != null) {
            listeners.clear();
        }
    }

    public void setServiceID(int sid) {
        serviceID = sid;
    }

    /**
     * Uses the stored application context and throws IllegalArgumentException, like the static
     * overload, when no ID is set and the manifest lookup fails.
     */
    public int getServiceID() {
        return getServiceID(ctx);
    }

    /**
     * Manifest example: meta-data named com.sybenor.serviceID with an integer value.
     * The result is not cached, so each call reads the manifest again.
     */
    public static int getServiceID(Context ctx) {

        // A value set in code takes precedence and skips the manifest read entirely.
        if (serviceID != null) {
            return serviceID;
        }

        try {
            PackageManager pm = ctx.getPackageManager();
            ApplicationInfo ai = pm.getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
            // metaData is null when the manifest declares no meta-data, which ends in the
            // NullPointerException branch; a missing key instead yields 0 from Bundle.getInt, with
            // no exception.
            int sid = ai.metaData.getInt(META_ID);
            if (DEBUG) Log.d(TAG, "got serviceID: " + sid);
            return sid;
        } catch (PackageManager.NameNotFoundException nnfe) {
            if (DEBUG) Log.e(TAG, "Failed to load meta-data, NameNotFound: " + nnfe.getMessage());
        } catch (NullPointerException npe) {
            if (DEBUG) Log.e(TAG, "Failed to load meta-data, NullPointer: " + npe.getMessage());
        }

        // Reached only after one of the two exceptions above was caught.
        throw new IllegalArgumentException("There was an error retrieving " + META_ID + " from your AndroidManifest.");
    }

    /**
     * One-shot action that the default connect callback runs after the next successful connect,
     * then clears; setOverrides assigns it.
     */
    private Runnable reconnectCallback;


    /**
     * Synchronized so that checking the connection state and starting the service happen as one
     * step per caller. Takes one of three paths: already connected, join a connect in progress, or
     * start a fresh connection.
     */
    private synchronized void connect(Callback<JSONObject> callback) {

        if (TectonicSDK.DEBUG) Log.i(TAG, "WarmTec,reconnectCallback - connect(" + callback + ")");
        // A null callback means an internal connect from attach or reconnect. The default callback
        // runs and clears any pending reconnectCallback on success, and broadcasts the failure as
        // a TectonicConnectionEvent on error.
        if (callback == null) {
            callback = new Callback<JSONObject>() {
                @Override
                protected void onSuccess(JSONObject result) throws Exception {
                    if (TectonicSDK.DEBUG) Log.d(TAG, "reconnectCallback - Connect succeeded...");
                    if (reconnectCallback != null) {
                        reconnectCallback.run();
                        reconnectCallback = null;
                    }
                }

                @Override
                protected void onError(TectonicException e) {
                    EventBus.getDefault().post(new TectonicConnectionEvent(e));
                }
            };
        } else {
            if (DEBUG)
                Log.d(TAG, "reconnectCallback - no need to create reconnectCallback we have a callback: " + callback);
        }

        // When already connected, fetches the current vars so the caller still gets a result, then
        // re-posts the sticky event carrying them.
        if (isConnected()) {
            Log.d(TAG, "WarmTec - already connected");
            EventLogger.log("(Service is already connected)");

            final Callback<JSONObject> finalCallback = callback;

            getVars(new Callback<JSONObject>() {
                @Override
                public void onSuccess(JSONObject result) {
                    finalCallback.succeed(result);
                    eventBus.postSticky(new TectonicConnectionEvent(result));
                }

                @Override
                public void onError(TectonicException e) {
                    if (DEBUG) Log.w(TAG, "WarmTec - getVars error", e);
                    finalCallback.error(e);
                }
            });
        } else if (TecService.isRunning(ctx) && serviceIntent != null) {
            if (DEBUG) Log.d(TAG, "WarmTec - already connecting");
            addCallback(serviceIntent.getStringExtra(TecService.ARG_METHOD_ID), callback);
        } else {
            if (DEBUG) Log.d(TAG, "WarmTec - connecting");

            // Registration lets this instance receive the JsonResultEvent and VarUpdateEvent posts
            // that carry the service's replies; disconnect unregisters it again.
            if (!eventBus.isRegistered(this))
                eventBus.register(this);
            // getServiceID can throw IllegalArgumentException here when no ID is set and the
            // manifest has none.
            serviceIntent = TecService.createIntent(ctx, getServiceID());
            addCallback(serviceIntent.getStringExtra(TecService.ARG_METHOD_ID), callback);
            ctx.startService(serviceIntent);
        }

    }

    /**
     * Does nothing when the service is not running, so serviceIntent and the sticky event keep
     * their current values.
     */
    protected void disconnect() {
        if (TecService.isRunning(ctx)) {
            if (DEBUG) Log.i(TAG, "WarmTec - Disconnecting tectonic service");
            try {
                ctx.stopService(serviceIntent);
            } catch (Exception e) {
                if (DEBUG) Log.w(TAG, "stopService issue: " + e.getMessage());
            }
            serviceIntent = null;
            // isConnected reads this sticky event, so after this line it reflects this
            // error-bearing event rather than the last successful connect.
            eventBus.postSticky(new TectonicConnectionEvent(new TectonicException("Reconnecting", -1)));
            // Callbacks already queued stay in the list, but replies stop reaching this instance
            // until a fresh connect registers it again.
            eventBus.unregister(this);
        } else {
            if (DEBUG) Log.d(TAG, "WarmTec - no disconnect needed");
            EventLogger.log("(Service is not running)");
        }

    }

    /**
     * Waits 10 seconds on a new thread so the caller is not blocked, then connects with a null
     * callback so the default callback runs any pending reconnectCallback. An interrupt only cuts
     * the wait short; the connect still happens.
     */
    private void reconnect() {
        disconnect();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (DEBUG) Log.d(TAG, "WarmTec - waiting 10s before reconnect");
                    Thread.sleep(10000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                connect(null);
            }
        }).start();
    }

    /**
     * Reads only the sticky TectonicConnectionEvent, so it returns false until some connection
     * event has been posted.
     */
    public boolean isConnected() {
        TectonicConnectionEvent connectionEvent = eventBus.getStickyEvent(TectonicConnectionEvent.class);
        return connectionEvent != null && connectionEvent.isConnected();
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onMessageReceived(JsonResultEvent jre) {
        // Synchronized on this, so addCallback cannot change the callbacks list during the scan.
        synchronized (this) {
            if (DEBUG) Log.v(TAG, "onMessageReceived: " + jre);
            try {
                // Runs first, so an SDK error starts a reconnect and the same error is then still
                // delivered to the matching callback below.
                processError(jre);

                if (callbacks != null) {

                    boolean foundCallback = false;
                    // Every pair with the matching ID is invoked and removed, not just the first
                    // one. The i-- keeps the next element from being skipped after remove shifts
                    // the list: with IDs [a, b, a] and reply a, both a callbacks run and [b]
                    // remains.
                    for (int i = 0; i < callbacks.size(); i++) {
                        Pair<String, Callback<JSONObject>> callbackPair = callbacks.get(i);
                        if (callbackPair.first.equals(jre.getMethodID())) {
                            if (DEBUG) Log.d(TAG, "Found callback for method " + jre.getMethodID());
                            if (jre.isError()) {
                                callbackPair.second.error(jre.getError());
                            } else {
                                callbackPair.second.succeed(jre.getJson());
                            }
                            callbacks.remove(i);
                            i--;
                            foundCallback = true;
                        }
                    }

                    if (!foundCallback) {
                        if (DEBUG) Log.w(TAG, "No callback found for method " + jre.getMethodID());
                    }
                }
            } catch (Exception e) {
                if (DEBUG) Log.e(TAG, "Error receiving message: " + jre, e);
            }
        }
    }

    private void processError(JsonResultEvent jre) {
        if (jre.isError()) {
            if (isSDKError(jre.getError())) {
                reconnect();
                return;
            }
        }
    }

    /**
     * Counts an error as the SDK's own when it is flagged so or its message contains "Runtime", as
     * in the script errors below; only these errors lead processError to reconnect.
     */
    private boolean isSDKError(TectonicException error) {
        if (error.isSdkError()) {
            if (DEBUG) Log.d(TAG, "is sdk defined error " + error.getErrorCode());
            return true;
        }
        String msg = error.getMessage();
        if (!GenUtils.isBlank(msg)) {
            //TectonicException: Runtime: ReferenceError: Can't find variable: disconnect (daemon.js:916)
            //TectonicException: Runtime: TypeError: peer is not defined (daemon.js:570)
            if (msg.contains("Runtime")) {
                if (DEBUG) Log.d(TAG, "is sdk js runtime error");
                return true;
            }
        }
        if (DEBUG) Log.d(TAG, "not an sdk issue...");
        return false;
    }


    /**
     * Ignores a null callback, and ignores a callback instance already queued, compared by
     * identity whatever its method ID. A callback passed to several requests therefore answers
     * only the reply for the ID it was first queued under.
     */
    private void addCallback(String methodId, Callback<JSONObject> callback) {

        synchronized (this) {
            if (DEBUG)
                Log.d(TAG, "reconnectCallback - addCallback(methodID:" + methodId + ", callback:" + callback + ")");
            if (callback != null) {
                if (callbacks == null) {
                    callbacks = new Vector<>();
                }
                for (int i = 0; i < callbacks.size(); i++) {
                    Pair<String, Callback<JSONObject>> callbackPair = callbacks.get(i);
                    if (callbackPair.second == callback) {
                        if (DEBUG) Log.w(TAG, "Found duplicate callback, ignoring...");
                        return;
                    }
                }
                callbacks.add(new Pair<>(methodId, callback));
            }
        }
    }

    /**
     * Process any messages that have a listener registered for them.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onVarUpdate(VarUpdateEvent varUpdateEvent) {
        // Tests every pair of updated key and listener key, and each match calls the listener with
        // the whole update object, so one listener can fire several times per event. With updated
        // keys var1.value and var1.offset, a listener on var1 is called twice.
        if (listeners == null) {
            if (DEBUG) Log.d(TAG, "Ignoring var update - no listeners defined");
        } else {
            JSONObject updatedVars = varUpdateEvent.getJson();
            for (Iterator<String> iterator = updatedVars.keys(); iterator.hasNext(); ) {
                String updatedKey = iterator.next();

                if (DEBUG) Log.v(TAG, "Looking at updatedKey: " + updatedKey);

                Enumeration<String> listenerKeys = listeners.keys();
                while (listenerKeys.hasMoreElements()) {
                    String listenerKey = listenerKeys.nextElement();

                    if (DEBUG) Log.v(TAG, "Looking at listener key: " + listenerKey);


                    boolean updatedKeyMatchesListener = matches(updatedKey, listenerKey);

                    if (updatedKeyMatchesListener) {

                        if (DEBUG) Log.v(TAG, "Calling listener for key: " + listenerKey);

                        Callback<JSONObject> listenerCallback = listeners.get(listenerKey);
                        if (listenerCallback != null) {
                            listenerCallback.succeed(updatedVars);
                        }
                    }

                }
            }
        }

    }

    public void getVars(Callback<JSONObject> callback) {
        // The reply to this Intent reaches the callback through the method ID the Intent carries.
        Intent intent = TecService.createIntent(ctx);
        addCallback(intent.getStringExtra(TecService.ARG_METHOD_ID), callback);
        ctx.startService(intent);
    }

    /**
     * Checks to see if the key passed in matches the varName, with wildcard matching.
     * <p/>
     * Rules:
     * -- a key of just * matches everything
     * -- key is compared part by part (split on '.'); a * part matches any single part
     * -- a key with fewer parts than varName matches when its parts match the leading parts of varName
     */
    static boolean matches(String varName, String key) {

        // Only a key that is exactly * matches everything; elsewhere a * part matches a single
        // dotted part.
        if (key.equals("*")) {
            return true;
        }

        String[] varParts = varName.split("[.]");
        String[] keyParts = key.split("[.]");

        boolean match = false;
        // Example: var1.* against var1.value matches part by part. var1.* against var1 passes the
        // loop but fails the final length check, 2 parts against 1.
        for (int i = 0, len = varParts.length; i < len; i++) {
            String varPart = varParts[i];
            // The key ran out of parts while every part so far matched, so it is a prefix of
            // varName; for example, the key list1 against list1.style.
            if (keyParts.length <= i) {
                match = true;
                break;
            }

            String keyPart = keyParts[i];

            match = varPart.equals(keyPart) || keyPart.equals("*");
            if (!match) {
                return false;
            }
        }

        // all matched so far - a key with more parts than varName doesn't match
        return keyParts.length <= varParts.length;
    }

    /**
     * Returns Settings.Secure.ANDROID_ID exactly as the content resolver gives it, with no
     * fallback value.
     */
    static String getAndroidDeviceId(Context ctx) {
        String deviceID = Settings.Secure.getString(
                ctx.getContentResolver(), Settings.Secure.ANDROID_ID);

        if (DEBUG) Log.d(TAG, "Using deviceID: " + deviceID);

        return deviceID;
    }

    /**
     * Routes both outcomes to onError as a TectonicException; an exception thrown by onSuccess is
     * converted and passed to onError, so implementations handle a single error path.
     */
    public static abstract class Callback<E> {
        public final void succeed(E result) {
            try {
                onSuccess(result);
            } catch (Exception e) {
                onError(TectonicException.create(e));
            }
        }

        public final void error(Exception e) {
            onError(TectonicException.create(e));
        }

        protected abstract void onSuccess(E result) throws Exception;

        protected abstract void onError(TectonicException e);
    }

    public static int getApiVersion() {
        return TecService.API_VERSION;
    }

    public static String FORCE_JS_VERSION = null;

    /**
     * Sent directly through exec, with no check for a connection and no attempt to establish one
     * first.
     */
    public void getOverrides(Callback<JSONObject> callback) {
        exec("GetOverrides", null, callback);
    }

    /**
     * A sid field selects the service and is removed before sending. When sid differs from the
     * current ID, the service restarts under the new ID and SetOverrides runs only after that
     * reconnect. Example: current ID 5, connected, overrides {sid:7, x:1}: serviceID becomes 7,
     * the reconnect waits 10 s, then SetOverrides is sent with {x:1}.
     */
    public void setOverrides(final JSONObject overrides, final Callback<JSONObject> callback) {
        if (DEBUG) Log.d(TAG, "reconnectCallback - setOverrides(" + overrides + ") with callback: " + callback);
        if (overrides.has("sid")) {
            try {
                final int overrideSId = overrides.getInt("sid");
                overrides.remove("sid");

                if (overrideSId != getServiceID()) {
                    if (TectonicSDK.DEBUG)
                        Log.i(TAG, "reconnectCallback - SIDs are different (" + getServiceID() + "/" + overrideSId + ") - creating reconnect callback...");
                    setServiceID(overrideSId);
                    // When not connected, the new ID is stored and control falls through to the
                    // reconnect path below, which connects under that ID.
                    if (isConnected()) {
                        reconnectCallback = new Runnable() {
                            @Override
                            public void run() {
                                if (DEBUG) Log.d(TAG, "reconnectCallback - Calling reconnect(1) callback (overrides)...");
                                exec("SetOverrides", overrides, callback);
                            }
                        };
                        reconnect();
                        return;
                    }
                } else {
                    if (TectonicSDK.DEBUG)
                        Log.i(TAG, "reconnectCallback - SIDs are the same (" + getServiceID() + ") - skipping reconnect callback...");
                }
            } catch (JSONException e) {
                // A non-integer sid throws before the remove, so the sid field stays in the
                // overrides and the call goes on under the current service ID.
                if (TectonicSDK.DEBUG) Log.w(TAG, "reconnectCallback - json Error", e);
            }
        }

        // With a matching or absent sid, the overrides are sent now when connected; otherwise the
        // send is queued behind a reconnect.
        if (isConnected()) {
            if (DEBUG) Log.i(TAG, "reconnectCallback - Executing overrides...");
            exec("SetOverrides", overrides, callback);
        } else {
            if (TectonicSDK.DEBUG)
                Log.i(TAG, "reconnectCallback - reconnecting before executing overrides...");
            // Overwrites any reconnectCallback already pending, so only the most recently queued
            // override send survives.
            reconnectCallback = new Runnable() {
                @Override
                public void run() {
                    if (TectonicSDK.DEBUG)
                        Log.d(TAG, "reconnectCallback - Calling reconnect(2) callback (overrides)...");
                    exec("SetOverrides", overrides, callback);
                }
            };
            reconnect();
        }

    }
}
