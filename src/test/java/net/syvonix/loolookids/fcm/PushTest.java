/*
 * Checks that a push message sent to the messaging service becomes a notification. Its title and
 * text must come from the message's title and body extras, and tapping it must open the splash
 * screen. The service is built with the messaging event intent and started once; the notification
 * manager's shadow then lists what was posted, and the first entry is read.
 */
package net.syvonix.loolookids.fcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import net.syvonix.loolookids.ui.splash.SplashActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    @Test
    public void pushMessageBecomesANotificationThatOpensTheSplash() {
        Intent message = new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("title", "New videos").putExtra("body", "Five new songs");
        // startCommand with flags 0 and start id 1 delivers the intent the way a first start
        // would.
        Robolectric.buildService(MyFirebaseMessagingService.class, message).create().startCommand(0, 1);
        Notification notification = shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        assertEquals("New videos", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Five new songs", notification.extras.getString(Notification.EXTRA_TEXT));
        // The content intent's saved intent shows which activity a tap on the notification opens.
        assertEquals(SplashActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
