/*
 * Registers this device's Firebase token with Amazon SNS, then subscribes it to a topic. An SNS
 * client is built from the key, secret and region passed in by FcmClient, and a platform endpoint
 * is created for the token. The endpoint is then set to the current token and enabled. Last, it is
 * subscribed to the topic. Any failure at any step is printed and ends the run without retrying,
 * so the later steps are skipped.
 */
package co.evrato.fancompanion.services.fcm;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.sns.AmazonSNSClient;
import com.amazonaws.services.sns.model.CreatePlatformEndpointRequest;
import com.amazonaws.services.sns.model.CreatePlatformEndpointResult;
import com.amazonaws.services.sns.model.InvalidParameterException;
import com.amazonaws.services.sns.model.SetEndpointAttributesRequest;
import com.amazonaws.services.sns.model.SubscribeRequest;
import com.google.firebase.iid.FirebaseInstanceId;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FcmRegistrationIntentService extends IntentService {

    /**
     * These extra names are the contract with FcmClient, which fills them. Renaming one here means
     * FcmClient must use the new name too.
     */
    public static final String KEY_SNS_KEY = "key_sns_key";
    public static final String KEY_SNS_SECRET = "key_sns_secret";
    public static final String KEY_SNS_REGION = "key_sns_region";
    public static final String KEY_SNS_APP = "key_sns_app";
    public static final String KEY_SNS_TOPIC = "key_sns_topic";

    public FcmRegistrationIntentService() {
        super(FcmRegistrationIntentService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.d(FcmRegistrationIntentService.class.getSimpleName(),
                "onHandleIntent intent=" + intent);

        try {

            String AWSAccessKeyId = intent.getStringExtra(KEY_SNS_KEY);
            String AWSSecretAccessKey = intent.getStringExtra(KEY_SNS_SECRET);
            String AWSRegion = intent.getStringExtra(KEY_SNS_REGION);
            String SNSAndroidApplicationARN = intent.getStringExtra(KEY_SNS_APP);
            String SnsTopicARN = intent.getStringExtra(KEY_SNS_TOPIC);

            String token = FirebaseInstanceId.getInstance().getToken();
            AmazonSNSClient snsClientAWS = new AmazonSNSClient(
                    new BasicAWSCredentials(AWSAccessKeyId, AWSSecretAccessKey));
            // Regions.fromName throws for a name it does not know. The outer catch then only
            // prints it, and no endpoint is made.
            snsClientAWS.setRegion(Region.getRegion(Regions.fromName(AWSRegion)));

            // create platform endpoint
            String EndpointArn;
            try {
                CreatePlatformEndpointResult r = snsClientAWS.createPlatformEndpoint(
                        new CreatePlatformEndpointRequest()
                                .withPlatformApplicationArn(SNSAndroidApplicationARN)
                                .withToken(token)
                );
                EndpointArn = r.getEndpointArn();
            } catch (InvalidParameterException ipe) {

                // check if endpoint exists
                String message = ipe.getErrorMessage();
                // SNS reports an endpoint that already exists for this token as an
                // InvalidParameterException. The leading and trailing ".*" are needed because
                // matches() must cover the whole message, and group 1 takes the run of non-space
                // characters starting with "arn:aws:sns".
                Pattern p = Pattern.compile(
                        ".*Endpoint (arn:aws:sns[^ ]+) already exists with the same token.*");
                Matcher m = p.matcher(message);
                if (m.matches()) {
                    // The ARN already exists, use it
                    EndpointArn = m.group(1);
                } else {
                    // Any other invalid-parameter error is rethrown to the outer catch, which
                    // skips the attribute and subscribe steps.
                    throw ipe;
                }
            }

            // Writing the token and Enabled=true again means a reused endpoint, including one SNS
            // had disabled, carries the current token and can receive messages.
            Map<String, String> attrs = new HashMap<>();
            attrs.put("Token", token);
            attrs.put("Enabled", "true");
            snsClientAWS.setEndpointAttributes(
                    new SetEndpointAttributesRequest()
                            .withEndpointArn(EndpointArn)
                            .withAttributes(attrs)
            );

            // The "application" protocol sends topic messages to the platform endpoint, so the
            // device gets every publish to the topic.
            snsClientAWS.subscribe(new SubscribeRequest(SnsTopicARN, "application", EndpointArn));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
