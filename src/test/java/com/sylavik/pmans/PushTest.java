/*
 * Feeds messages and a new token straight to MyFirebaseMessagingService. It checks the
 * notification the service posts and the regId that the next start sends.
 */
package com.sylavik.pmans;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.google.firebase.messaging.RemoteMessage;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import schoolserver.SchoolServer;

/** Job 9: push messages and the device token, handed to the service as Firebase would. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private final MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();

    /**
     * Takes key and value pairs as one flat list, delivers them as a message, and reads back the
     * notification posted under id 0.
     */
    private Notification receive(String... data) {
        Map<String, String> fields = new HashMap<>();
        for (int i = 0; i < data.length; i += 2) {
            fields.put(data[i], data[i + 1]);
        }
        service.onMessageReceived(new RemoteMessage(fields));
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getNotification(0);
    }

    @Test
    public void aMessageBecomesANotificationThatOpensTheNotices() {
        // The titol field becomes the body with its markup dropped, and the title field becomes
        // the heading.
        Notification notification = receive("titol", "Sortida al <b>Montseny</b>", "title", "Escola");

        assertEquals("Escola", shadowOf(notification).getContentTitle().toString());
        assertEquals("Sortida al Montseny", shadowOf(notification).getContentText().toString());
        assertEquals("comunicats", notification.getChannelId());
        assertEquals(R.drawable.ic_stat_name, notification.getSmallIcon().getResId());
        assertEquals(AndroidXMLParsingActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        // Without title, the heading falls back to a fixed app name; without titol, the title is
        // still used.
        assertEquals("SCHOOL APP", shadowOf(receive("titol", "Festa")).getContentTitle().toString());
        assertEquals("Avís", shadowOf(receive("title", "Avís")).getContentTitle().toString());
    }

    @Test
    public void aNewTokenIsTheRegIdThatTheNextStartPosts() throws Exception {
        Phone phone = new Phone().registered();
        // The token reaches the server only at the next launch, so the posts from registering are
        // cleared first.
        service.onNewToken("token-123");
        SchoolServer.registres.clear();

        phone.launch();

        assertEquals("token-123", SchoolServer.registres.get(0).get("regId"));
    }
}
