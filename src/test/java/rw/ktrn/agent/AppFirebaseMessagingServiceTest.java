/*
 * Drives the push-message service directly with hand-built RemoteMessage objects and checks what
 * lands in Robolectric's NotificationManager. Messages with a notification block and data-only
 * messages both end as a posted notification whose content intent targets NotificationActivity.
 * Once the main looper runs, each also starts that activity with TITLE, MESSAGE and a DELAY of
 * 10000. Notification ids come from a counter the service keeps across calls, so each message
 * moves it by two: ids 2 and then 4.
 */
package rw.ktrn.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AppFirebaseMessagingServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppFirebaseMessagingService service = Robolectric.setupService(AppFirebaseMessagingService.class);

    /**
     * Fetches the notification posted under id and asserts its title and text extras, then returns
     * it so callers can inspect its content intent; an id with nothing posted fails on the null.
     */
    private Notification posted(int id, String title, String text) {
        Notification notification = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(id);
        assertEquals(title, notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(text, notification.extras.getString(Notification.EXTRA_TEXT));
        return notification;
    }

    private void assertOpensPopup(Notification notification, String title, String message) {
        // getSavedIntent gives the intent wrapped in the PendingIntent, which is what tapping the
        // notification would open.
        Intent opened = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(NotificationActivity.class.getName(), opened.getComponent().getClassName());

        // Runs pending main-looper work before reading started activities, so the popup's start
        // has taken place.
        shadowOf(Looper.getMainLooper()).idle();
        Intent popup = shadowOf(app).getNextStartedActivity();
        assertEquals(NotificationActivity.class.getName(), popup.getComponent().getClassName());
        assertEquals(title, popup.getStringExtra("TITLE"));
        assertEquals(message, popup.getStringExtra("MESSAGE"));
        assertEquals(10000, popup.getIntExtra("DELAY", 0));
    }

    /**
     * Builds a data-only message from alternating keys and values, e.g. data("MESSAGE", "No
     * title") gives one entry; an odd count throws ArrayIndexOutOfBoundsException at i + 1.
     */
    private static RemoteMessage data(String... keysAndValues) {
        Map<String, String> data = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            data.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return new RemoteMessage("sender", data, null);
    }

    @Test
    public void notificationMessageIsPostedAndOpensThePopup() {
        // Empty data plus a notification block, so title and text can only come from the block.
        service.onMessageReceived(new RemoteMessage("sender", Collections.<String, String>emptyMap(),
                new RemoteMessage.Notification("Usage", "Your plan")));
        assertOpensPopup(posted(2, "Usage", "Your plan"), "Usage", "Your plan");
    }

    @Test
    public void dataMessagesArePostedUnderDistinctIdsAndOpenThePopup() {
        service.onMessageReceived(data("TITLE", "Usage", "MESSAGE", "Your plan"));
        assertOpensPopup(posted(2, "Usage", "Your plan"), "Usage", "Your plan");

        // No TITLE key, so the title is null in both the notification and the popup.
        service.onMessageReceived(data("MESSAGE", "No title"));
        assertOpensPopup(posted(4, null, "No title"), null, "No title");
        // Two entries show that the second message was added beside the first, not over it.
        assertEquals(2, shadowOf(app.getSystemService(NotificationManager.class)).size());
    }

    @Test
    public void showNotificationPostsAPlainNotificationUnderTheNextId() {
        // The message takes 1 and 2 from the shared counter; showNotification moves it on first.
        service.onMessageReceived(data("TITLE", "Usage", "MESSAGE", "Your plan"));
        // This goes to id 4 without a content intent, and the message's notification at 2 stays
        // posted.
        service.showNotification("Plain", "Text");
        assertNull(posted(4, "Plain", "Text").contentIntent);
        posted(2, "Usage", "Your plan");
    }
}
