/*
 * Tests TectonicSDK with a TecService in the same process. Robolectric only records startService
 * intents, so deliverServiceIntents hands each to a service built with ServiceController, and
 * requests reach the service only when it is called. Before each test, connect clears the static
 * bus's sticky events and the static SDK instance, builds the service, then gets, attaches and
 * connects the SDK. The tests check callback routing, var-update key matching and settings-app
 * overrides.
 */
package com.sybenor.android.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.sybenor.android.sdk.event.TectonicConnectionEvent;
import com.sybenor.android.sdk.event.VarUpdateEvent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class TectonicSDKTest {

    private Application app;
    private ServiceController<TecService> service;
    private TectonicSDK sdk;

    @Before
    public void connect() {
        app = RuntimeEnvironment.getApplication();
        // Both are static and can outlive a test, so clearing them makes isConnected and the
        // sticky read below refer to this run.
        TectonicSDK.eventBus.removeAllStickyEvents();
        TectonicSDK.instance = null;
        // create runs only onCreate; start commands come later, through deliverServiceIntents.
        service = Robolectric.buildService(TecService.class).create();
        sdk = TectonicSDKBridge.getInstance(app);
        sdk.attach(this);
        deliverServiceIntents();
        assertTrue(sdk.isConnected());
    }

    /** Robolectric records started services without running them; this hands each to the stand-in. */
    private void deliverServiceIntents() {
        Intent intent;
        // Reads until the queue is empty, so an intent queued while another is handled is
        // delivered too; each one gets start id 1.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            service.withIntent(intent).startCommand(0, 1);
        }
    }

    @Test
    public void resultReachesOnlyTheCallbackOfItsMethod() {
        Recorder voted = new Recorder();
        Recorder overrides = new Recorder();
        sdk.exec(TectonicSDK.FN_VOTE, new JSONObject(), voted);
        sdk.getOverrides(overrides);
        // Neither callback is called until the service handles both requests here.
        deliverServiceIntents();

        assertEquals(1, voted.errors.size());
        assertTrue(voted.results.isEmpty());
        assertTrue(voted.errors.get(0).getMessage().contains(TectonicSDK.FN_VOTE));
        assertEquals(1, overrides.results.size());
        assertTrue(overrides.errors.isEmpty());
        // A method error is not an SDK error, so the connection stays.
        assertTrue(sdk.isConnected());
    }

    @Test
    public void varUpdateReachesListenersWhoseKeyMatches() throws Exception {
        Recorder list = new Recorder(), anyDays = new Recorder(), style = new Recorder(),
                all = new Recorder(), other = new Recorder(), tooLong = new Recorder();
        sdk.addListener("list1", list);
        sdk.addListener("list1.*.days", anyDays);
        sdk.addListener("list1.style", style);
        sdk.addListener("*", all);
        sdk.addListener("var1", other);
        sdk.addListener("list1.item1.days.x", tooLong);

        // Posted straight on the bus, not through the service, and checked with no idling, so the
        // listeners run before post returns. The key list1.item1.days matches list1, list1.*.days
        // with * as item1, and *, but not list1.style, var1 or a pattern longer than the key.
        TectonicSDK.eventBus.post(new VarUpdateEvent(new JSONObject().put("list1.item1.days", 31)));

        assertEquals(1, list.results.size());
        // A listener gets the whole update object, keyed by the full path.
        assertEquals(31, list.results.get(0).getInt("list1.item1.days"));
        assertEquals(1, anyDays.results.size());
        assertEquals(1, all.results.size());
        assertTrue(style.results.isEmpty());
        assertTrue(other.results.isEmpty());
        assertTrue(tooLong.results.isEmpty());
    }

    @Test
    public void settingsAppOverridesReachTheService() throws Exception {
        PackageInfo settingsApp = new PackageInfo();
        settingsApp.packageName = "com.sybenor.tectonic.settings";
        // Installs a package by that name so the package manager finds the settings app.
        shadowOf(app.getPackageManager()).installPackage(settingsApp);
        Activity activity = Robolectric.setupActivity(Activity.class);

        TectonicSettingsManager.openTectonicSettingsApp(activity, 33);
        deliverServiceIntents();
        ShadowActivity.IntentForResult opened = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(33, opened.requestCode);
        // The request code passes through unchanged, and with no overrides yet the app gets an
        // empty JSON object.
        assertEquals("{}", opened.intent.getStringExtra("json"));

        // Plays the settings app's reply: the result intent with its json extra.
        TectonicSettingsManager.overrideTectonicSettings(activity,
                new Intent().putExtra("json", "{\"env\":\"staging\",\"sid\":1}"));
        deliverServiceIntents();

        Recorder read = new Recorder();
        sdk.getOverrides(read);
        deliverServiceIntents();
        JSONObject overrides = read.results.get(0);
        assertEquals("staging", overrides.getString("env"));
        // The service ID is the SDK's own and is not sent on as an override.
        assertTrue(overrides.isNull("sid"));
        TectonicConnectionEvent connection = TectonicSDK.eventBus.getStickyEvent(TectonicConnectionEvent.class);
        // connect cleared the sticky events, so this one was posted in this run; its null error
        // means the connection held.
        assertNull(connection.getError());
    }

    static class Recorder extends TectonicSDK.Callback<JSONObject> {
        final List<JSONObject> results = new ArrayList<>();
        final List<TectonicException> errors = new ArrayList<>();

        @Override
        protected void onSuccess(JSONObject result) {
            results.add(result);
        }

        @Override
        protected void onError(TectonicException e) {
            errors.add(e);
        }
    }
}
