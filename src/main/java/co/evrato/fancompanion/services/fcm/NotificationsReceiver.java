/*
 * Turns each push payload's body, target and title into either a system notification or an in-app
 * broadcast. If the app is in the background, a notification is posted that opens SplashActivity
 * with those three values as extras. If the app is in the foreground, the values are sent only as
 * a local broadcast for listeners inside the app.
 */
package co.evrato.fancompanion.services.fcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;

import co.evrato.fancompanion.R;
import co.evrato.fancompanion.ui.SplashActivity;
import co.evrato.mercury.tools.AppTools;

import java.util.HashMap;

public class NotificationsReceiver extends FcmMessageHandler {

    public static final String ACTION_RECEIVE_MESSAGE = "ACTION_RECEIVE_MESSAGE";
    /**
     * The extra names match the payload keys read in handleMessage, so the same key names reach
     * both the activity and the broadcast listeners.
     */
    public static final String EXTRA_MESSAGE = "body";
    public static final String EXTRA_TARGET = "target";
    public static final String EXTRA_TITLE = "title";
    /**
     * Every notification is posted with this one id, so a new push replaces the one already in the
     * tray instead of adding another.
     */
    public static final int MESSAGE_NOTIFICATION_ID = 256;

    @Override
    protected void onNotification(HashMap<String, String> message) {
        handleMessage(message);
    }

    private void handleMessage(HashMap<String, String> data) {

        String messageBody;
        String target;
        String messageTitle;
        try {
            // A missing key gives null, and that null is passed on as the title, text and extras.
            messageBody = data.get("body");
            target = data.get("target");
            messageTitle = data.get("title");
        } catch (Exception e) {
            return;
        }
        if (AppTools.isApplicationInBackground(this)) {
            Intent intent = new Intent(this, SplashActivity.class);
            intent.putExtra(EXTRA_MESSAGE, messageBody);
            intent.putExtra(EXTRA_TARGET, target);
            intent.putExtra(EXTRA_TITLE, messageTitle);
            // unique action for each notification
            intent.setAction(Long.toString(System.currentTimeMillis()));
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            NotificationCompat.Builder notificationBuilder =
                    (new NotificationCompat.Builder(this))
                            .setColor(ContextCompat.getColor(this, R.color.colorPrimary))
                            .setContentTitle(messageTitle)
                            .setContentText(messageBody)
                            .setAutoCancel(true)
                            .setSound(defaultSoundUri)
                            .setContentIntent(pendingIntent)
                            .setChannelId("Love Island");
            android.graphics.Bitmap icon = BitmapFactory.decodeResource(this.getResources(),
                    R.mipmap.ic_launcher_round);
            notificationBuilder.setLargeIcon(icon);
            notificationBuilder.setSmallIcon(R.drawable.ic_push);
            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

            // From Android O a notification must name an existing channel, so the channel with the
            // id given to the builder is created before notify. Creating it again on later
            // messages is allowed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                CharSequence name = "Love Island";

                int importance = NotificationManager.IMPORTANCE_HIGH;

                NotificationChannel mChannel = new NotificationChannel("Love Island", name, importance);
                notificationManager.createNotificationChannel(mChannel);
            }
            notificationManager.notify(MESSAGE_NOTIFICATION_ID, notificationBuilder
                    .build());
        } else {
            // In the foreground no notification is shown. Only receivers registered with
            // LocalBroadcastManager in this process get the message.
            Intent intent = new Intent(ACTION_RECEIVE_MESSAGE);
            intent.putExtra(EXTRA_MESSAGE, messageBody);
            intent.putExtra(EXTRA_TARGET, target);
            intent.putExtra(EXTRA_TITLE, messageTitle);
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }
    }
}
