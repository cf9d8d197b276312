/*
 * Receives Firebase messages and passes a mutable HashMap copy of their data payload to the
 * subclass through onNotification.
 */
package co.evrato.fancompanion.services.fcm;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.HashMap;

public abstract class FcmMessageHandler extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        HashMap<String, String> data = new HashMap<>(remoteMessage.getData());
        onNotification(data);
    }

    protected abstract void onNotification(HashMap<String, String> message);
}
