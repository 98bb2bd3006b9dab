/*
 * Checks that messaging-event intents, built the way the system delivers them, reach
 * CloudMessagingService and that each one posts a notification whose tap opens SplashActivity with
 * the message's extra. The host is started with an empty tree, the manifest's routing of the
 * intent is checked, and then each message runs through one service start that must end with the
 * service stopping itself. The two posted notifications are told apart by title, not by list
 * position, before their channel, text and tap intents are checked.
 */
package com.braveria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CloudMessagingServiceTest {

    @Test
    public void pushMessagesPostNotificationsThatOpenTheSplash() throws Exception {
        // Host.start must run before any service is built, so Picasso's provider exists and a
        // database file is served.
        Host.start("{}");
        Intent linkMessage = message("Sharad Purnima", "Satsang tonight")
                .putExtra("link", "https://localhost/satsang/sharad-purnima");
        Intent notificationMessage = message("News", "New letter").putExtra("notification", "p2");
        // Resolving the intent through the package manager checks the manifest entry: action plus
        // package must lead to this service first.
        List<ResolveInfo> handlers = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentServices(linkMessage, 0);
        assertEquals(CloudMessagingService.class.getName(), handlers.get(0).serviceInfo.name);

        for (Intent message : new Intent[]{linkMessage, notificationMessage}) {
            // startCommand(0, 1) hands over the intent with start id 1, as a delivery would.
            CloudMessagingService service = Robolectric.buildService(CloudMessagingService.class, message)
                    .create().startCommand(0, 1).get();
            assertTrue(shadowOf(service).isStoppedBySelf());
        }

        NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        assertEquals(2, posted.size());
        // The link message's notification is found by its title, so the test does not depend on
        // the order the two were posted in.
        Notification first = posted.get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString().equals("Sharad Purnima")
                ? posted.get(0) : posted.get(1);
        Notification second = first == posted.get(0) ? posted.get(1) : posted.get(0);
        assertEquals("general", first.getChannelId());
        assertEquals("Satsang tonight", first.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // The saved intent inside the content PendingIntent is what a tap on the notification
        // would launch.
        Intent tap = shadowOf(first.contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("https://localhost/satsang/sharad-purnima", tap.getStringExtra("link"));
        // Exactly one extra: only the link is forwarded, not the title, body or other message
        // fields.
        assertEquals(1, tap.getExtras().size());
        // The second message carried "notification" instead of "link", and its value must reach
        // the splash intent the same way.
        assertEquals("p2", shadowOf(second.contentIntent).getSavedIntent().getStringExtra("notification"));
    }

    /** A notification message to the topic "general", as the system delivers it. */
    private static Intent message(String title, String body) {
        // The extras follow the key layout of a delivered notification message, with "from" naming
        // the topic it was sent to.
        return new Intent("com.google.firebase.MESSAGING_EVENT").setPackage("com.braveria")
                .putExtra("from", "/topics/general")
                .putExtra("gcm.n.e", "1")
                .putExtra("gcm.notification.title", title)
                .putExtra("gcm.notification.body", body);
    }
}
