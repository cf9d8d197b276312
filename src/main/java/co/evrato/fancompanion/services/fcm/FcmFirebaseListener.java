package co.evrato.fancompanion.services.fcm;

import android.content.Intent;

import com.google.firebase.iid.FirebaseInstanceIdService;

public class FcmFirebaseListener extends FirebaseInstanceIdService {

    /**
     * Re-runs registration when the token changes. This intent carries no SNS extras, unlike the
     * one built in FcmClient.init.
     */
    @Override
    public void onTokenRefresh() {
        Intent intent = new Intent(this, FcmRegistrationIntentService.class);
        startService(intent);
    }
}
