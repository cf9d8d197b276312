/*
 * Tests how NotificationsReceiver handles a push message whose target is /voting. Once the user
 * has left the app, it posts a notification on a created channel, and tapping it starts
 * SplashActivity and then the home screen on the vote tab. While the home screen is showing, it
 * opens a dialog instead, and its OK button leads to the same tab. Both tests end by waiting for
 * the home screen's view pager to reach page 2.
 */
package co.evrato.fancompanion.services.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;

import co.evrato.fancompanion.AppRun;
import co.evrato.fancompanion.R;
import co.evrato.fancompanion.ui.HomeActivity;
import co.evrato.fancompanion.ui.SplashActivity;

import com.google.firebase.messaging.RemoteMessage;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class NotificationsReceiverTest {

    private static final Map<String, String> MESSAGE = Map.of("title", "Lines are open", "body", "Vote for your favourite act", "target", "/voting");

    @Test
    public void inTheBackgroundTheNotificationOpensTheTarget() {
        ActivityController<HomeActivity> home = AppRun.startHome(new Intent());
        // Marking the process as cached lets the receiver see the app as in the background.
        AppRun.leave(home);
        Robolectric.buildService(NotificationsReceiver.class).create().get().onMessageReceived(new RemoteMessage(MESSAGE));

        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(NotificationsReceiver.MESSAGE_NOTIFICATION_ID);
        // The notification's channel must already exist in the manager.
        assertNotNull(manager.getNotificationChannel(notification.getChannelId()));
        assertEquals("Lines are open", shadowOf(notification).getContentTitle());
        assertEquals("Vote for your favourite act", shadowOf(notification).getContentText());
        // contentIntent is a PendingIntent, and its shadow gives back the intent it wraps.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), tap.getComponent().getClassName());
        // Starting the home screen with that intent plays the user's tap on the notification.
        assertOpensTheVoteTab(AppRun.startHome(tap).get());
    }

    @Test
    public void inTheForegroundTheDialogsOkOpensTheTarget() {
        HomeActivity home = AppRun.startHome();
        Robolectric.buildService(NotificationsReceiver.class).create().get().onMessageReceived(new RemoteMessage(MESSAGE));
        List<String> shown = List.of("Lines are open", "Vote for your favourite act", "Cancel", "OK");
        // The dialog's visible texts in layout order must be exactly title, body, Cancel and OK,
        // so any extra or missing text keeps the wait going until it times out.
        AppRun.idleUntil(() -> ShadowDialog.getLatestDialog() != null && shown.equals(AppRun.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())));
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        assertOpensTheVoteTab(home);
    }

    private static void assertOpensTheVoteTab(HomeActivity home) {
        ViewPager pager = home.findViewById(R.id.view_pager);
        // Page index 2 is the vote tab, and the wait fails after 15 s if the pager never reaches
        // it.
        AppRun.idleUntil(() -> pager.getCurrentItem() == 2);
    }
}
