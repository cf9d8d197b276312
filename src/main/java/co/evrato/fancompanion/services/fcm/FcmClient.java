/*
 * Starts push registration by reading the SNS settings from AppSetup and handing them to
 * FcmRegistrationIntentService as intent extras. The service then does the network work off the
 * main thread. The same call runs at startup and again on a token refresh, and each time the
 * settings are read fresh.
 */
package co.evrato.fancompanion.services.fcm;

import android.content.Context;
import android.content.Intent;

import co.evrato.fancompanion.lvis.AppSetup;
import co.evrato.mercury.MLog;
import co.evrato.mercury.tools.PlayServicesTools;

public class FcmClient {

    private static final String LOG_TAG = FcmClient.class.getSimpleName();

    public static void init(Context context) {
        MLog.d(LOG_TAG, "init");

        String AWSAccessKeyId = AppSetup.getString("aws_access_key_id");
        String AWSSecretAccessKey = AppSetup.getString("aws_secret_access_key");
        String AWSRegion = AppSetup.getString("aws_region");
        String SNSAndroidApplicationARN = AppSetup.getString("sns_android_application_arn");
        String SnsTopicARN = AppSetup.getString("sns_android_topic_arn");

        // On a device without Play Services nothing is started and nothing is logged, so the
        // device is never registered for pushes.
        if (PlayServicesTools.isPlayServicesInstalled(context)) {
            Intent intent = new Intent(context, FcmRegistrationIntentService.class);
            intent.putExtra(FcmRegistrationIntentService.KEY_SNS_KEY, AWSAccessKeyId);
            intent.putExtra(FcmRegistrationIntentService.KEY_SNS_SECRET, AWSSecretAccessKey);
            intent.putExtra(FcmRegistrationIntentService.KEY_SNS_REGION, AWSRegion);
            intent.putExtra(FcmRegistrationIntentService.KEY_SNS_APP, SNSAndroidApplicationARN);
            intent.putExtra(FcmRegistrationIntentService.KEY_SNS_TOPIC, SnsTopicARN);
            context.startService(intent);
        }
    }
}
