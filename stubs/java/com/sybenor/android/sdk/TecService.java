/*
 * Stand-in for the Tectonic service (com.sybenor.android.sdk.TecService), which runs the vendor's
 * script daemon and can't be had. It answers the SDK's intents itself: connect, getVars,
 * GetOverrides and SetOverrides (keeping the overrides it is given), and any other method with an
 * error; the results go out on the SDK's EventBus as JsonResultEvent and TectonicConnectionEvent.
 */
package com.sybenor.android.sdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.sybenor.android.sdk.event.JsonResultEvent;
import com.sybenor.android.sdk.event.TectonicConnectionEvent;

import java.util.Iterator;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

public class TecService extends Service {

    public static final int API_VERSION = 2;
    public static final String ARG_METHOD_ID = "methodId";
    public static final String ARG_METHOD = "method";
    public static final String ARG_JSON = "json";
    public static final String ARG_SERVICE_ID = "serviceId";

    static final String METHOD_CONNECT = "connect";
    static final String METHOD_GET_VARS = "getVars";

    private static final AtomicInteger nextId = new AtomicInteger();
    private static volatile boolean running;
    private final JSONObject vars = new JSONObject();
    private final JSONObject overrides = new JSONObject();

    public static Intent createIntent(Context ctx, String method, JSONObject arg) {
        Intent intent = new Intent(ctx, TecService.class);
        intent.putExtra(ARG_METHOD, method);
        intent.putExtra(ARG_METHOD_ID, method + "-" + nextId.incrementAndGet());
        if (arg != null) {
            intent.putExtra(ARG_JSON, arg.toString());
        }
        return intent;
    }

    public static Intent createIntent(Context ctx, int serviceId) {
        return createIntent(ctx, METHOD_CONNECT, null).putExtra(ARG_SERVICE_ID, serviceId);
    }

    public static Intent createIntent(Context ctx) {
        return createIntent(ctx, METHOD_GET_VARS, null);
    }

    public static boolean isRunning(Context ctx) {
        return running;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        running = true;
    }

    @Override
    public void onDestroy() {
        running = false;
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            handle(intent);
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void handle(Intent intent) {
        String methodId = intent.getStringExtra(ARG_METHOD_ID);
        String method = intent.getStringExtra(ARG_METHOD);
        try {
            synchronized (vars) {
                switch (method) {
                    case METHOD_CONNECT:
                        vars.put("serviceID", intent.getIntExtra(ARG_SERVICE_ID, 0));
                        TectonicSDK.eventBus.postSticky(new TectonicConnectionEvent(new JSONObject(vars.toString())));
                        reply(methodId, vars);
                        break;
                    case METHOD_GET_VARS:
                        reply(methodId, vars);
                        break;
                    case "GetOverrides":
                        reply(methodId, overrides);
                        break;
                    case "SetOverrides":
                        JSONObject given = new JSONObject(intent.getStringExtra(ARG_JSON));
                        for (Iterator<String> keys = given.keys(); keys.hasNext(); ) {
                            String key = keys.next();
                            overrides.put(key, given.get(key));
                        }
                        reply(methodId, overrides);
                        break;
                    default:
                        TectonicSDK.eventBus.post(new JsonResultEvent(methodId,
                                new TectonicException("Method not supported: " + method, 1)));
                }
            }
        } catch (JSONException | RuntimeException e) {
            TectonicSDK.eventBus.post(new JsonResultEvent(methodId, TectonicException.create(e)));
        }
    }

    private static void reply(String methodId, JSONObject json) throws JSONException {
        TectonicSDK.eventBus.post(new JsonResultEvent(methodId, new JSONObject(json.toString())));
    }
}
