package co.evrato.fancompanion.services.fcm;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import co.evrato.fancompanion.AppRun;
import co.evrato.fancompanion.lvis.AppSetup;

import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.sns.AmazonSNSClient;
import com.amazonaws.services.sns.model.CreatePlatformEndpointRequest;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class PushRegistrationTest {

    /**
     * The token the app registers, read once when each test's instance is created.
     */
    private final String token = FirebaseInstanceId.getInstance().getToken();

    @Before
    public void forgetEndpoints() throws Exception {
        StandInServer.start();
        // Clearing the server's endpoints and subscriptions keeps the one-endpoint check from
        // counting those of earlier tests.
        StandInServer.admin("DELETE", "/admin/sns", null);
    }

    @Test
    public void startRegistersTheTokenSubscribedToTheTopic() throws Exception {
        AppRun.startSplash(new Intent());
        AppRun.runService(AppRun.nextStartedService());
        assertRegistered(null);
    }

    @Test
    public void startReusesTheEndpointThatHoldsTheTokenWithOtherAttributes() throws Exception {
        // An earlier install's endpoint is created directly, holding the same token but disabled
        // and with other user data.
        AmazonSNSClient sns = new AmazonSNSClient(new BasicAWSCredentials("key", "secret"));
        sns.setRegion(Region.getRegion(Regions.EU_WEST_1));
        String earlier = sns.createPlatformEndpoint(new CreatePlatformEndpointRequest()
                .withPlatformApplicationArn("arn:aws:sns:eu-west-1:123456789012:app/GCM/the-big-stage-android")
                .withToken(token).withCustomUserData("an earlier install").withAttributes(Map.of("Enabled", "false"))).getEndpointArn();
        AppRun.startSplash(new Intent());
        AppRun.runService(AppRun.nextStartedService());
        // The earlier endpoint's ARN must be kept, so registration has to update that endpoint
        // rather than add a second one.
        assertRegistered(earlier);
    }

    @Test
    public void tokenRefreshRegistersAsTheStartDoes() throws Exception {
        AppRun.startSplash(new Intent());
        // The start's service intent is taken without being run, so the only registration that
        // runs is the one the refresh queues.
        AppRun.nextStartedService();
        Robolectric.buildService(FcmFirebaseListener.class).create().get().onTokenRefresh();
        AppRun.runService(AppRun.nextStartedService());
        assertRegistered(null);
    }

    /** One endpoint (arn, unless null) of the app's platform application, holding the token, enabled, subscribed to the topic. */
    private void assertRegistered(String arn) throws Exception {
        JsonObject sns = StandInServer.admin("GET", "/admin/sns", null);
        JsonArray endpoints = sns.getAsJsonArray("endpoints");
        // The endpoints' JSON is the failure message, so a wrong count shows what the server
        // holds.
        assertEquals(endpoints.toString(), 1, endpoints.size());
        JsonObject endpoint = endpoints.get(0).getAsJsonObject();
        if (arn != null) assertEquals(arn, endpoint.get("EndpointArn").getAsString());
        // AppSetup has this setting only because the start loaded the settings.
        assertEquals(AppSetup.getString("sns_android_application_arn"), endpoint.get("PlatformApplicationArn").getAsString());
        assertEquals(token, endpoint.get("Token").getAsString());
        // SNS keeps endpoint attributes as strings, so "Enabled" is compared as the text "true".
        assertEquals("true", endpoint.get("Enabled").getAsString());
        JsonArray subscriptions = sns.getAsJsonArray("subscriptions");
        assertEquals(subscriptions.toString(), 1, subscriptions.size());
        JsonObject subscription = subscriptions.get(0).getAsJsonObject();
        assertEquals(AppSetup.getString("sns_android_topic_arn"), subscription.get("TopicArn").getAsString());
        assertEquals("application", subscription.get("Protocol").getAsString());
        // The subscription must point at this same endpoint, not merely at some endpoint holding
        // the token.
        assertEquals(endpoint.get("EndpointArn").getAsString(), subscription.get("Endpoint").getAsString());
    }
}
