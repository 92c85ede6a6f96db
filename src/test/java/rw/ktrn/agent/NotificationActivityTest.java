/*
 * Checks the usage popup started with TITLE, MESSAGE and DELAY extras. The test covers the figures
 * it shows, which do not echo those extras. Its detail button must open MainActivity with a
 * PUSH_4G_NUMBER extra and finish the popup. The popup must also finish itself once DELAY
 * milliseconds pass on the main looper, while a DELAY of 0 keeps it open.
 */
package rw.ktrn.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class NotificationActivityTest {
    private static NotificationActivity popup(int delay) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NotificationActivity.class)
                .putExtra("TITLE", "Usage").putExtra("MESSAGE", "Your plan").putExtra("DELAY", delay);
        // create() alone, so that the clock stands still until the test moves it
        return Robolectric.buildActivity(NotificationActivity.class, intent).create().get();
    }

    /**
     * Works for the detail button too, since Button extends TextView; any other kind of view would
     * throw ClassCastException.
     */
    private static String text(NotificationActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void popupShowsUsageAndDetailOpensMainActivity() {
        NotificationActivity activity = popup(10000);
        assertEquals("9,743", text(activity, R.id.tv_title));
        assertEquals("12,345", text(activity, R.id.tv_content));
        assertEquals("78 %", text(activity, R.id.tv_rate));
        assertFalse(text(activity, R.id.btn_detail).isEmpty());

        // A click must both start MainActivity and finish the popup.
        activity.findViewById(R.id.btn_detail).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("0770000000", started.getStringExtra("PUSH_4G_NUMBER"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void popupClosesItselfAfterItsDelayUnlessTheDelayIsZero() {
        NotificationActivity timed = popup(10000);
        NotificationActivity open = popup(0);
        // 9999 ms is one short of the 10000 delay, so the timed popup is still open.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(9999));
        assertFalse(timed.isFinishing());
        // One more millisecond reaches exactly 10000, and the popup finishes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertTrue(timed.isFinishing());
        // An hour on, the zero-delay popup is still open, so 0 sets no timer at all.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(1));
        assertFalse(open.isFinishing());
    }
}
