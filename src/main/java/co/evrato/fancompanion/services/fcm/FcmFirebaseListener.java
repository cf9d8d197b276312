package co.evrato.fancompanion.services.fcm;

import com.google.firebase.iid.FirebaseInstanceIdService;

public class FcmFirebaseListener extends FirebaseInstanceIdService {

    /**
     * Re-runs registration when the token changes, with the SNS settings as at start.
     */
    @Override
    public void onTokenRefresh() {
        FcmClient.init(this);
    }
}
