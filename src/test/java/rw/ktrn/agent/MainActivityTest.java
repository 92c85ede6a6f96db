/*
 * Covers MainActivity's start. It loads the bundled start page, and it moves its task to the back
 * when started with the cdvStartInBackground extra. It also answers a local REQUEST_FCM_TOKEN
 * broadcast with RESPONSE_FCM_TOKEN, carrying this install's token in FCM_TOKEN. The token test
 * also checks that a recreated activity leaves no extra answering receiver behind. loadedUrl is
 * shared with AppPushActivityTest.
 */
package rw.ktrn.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.webkit.WebView;

import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Finds the web view, asserts it exists, and returns the last URL that Robolectric's shadow
     * recorded as loaded into it.
     */
    static String loadedUrl(Activity activity) {
        // CordovaActivity gives its web view the id 100.
        WebView webView = activity.findViewById(100);
        assertNotNull(webView);
        return shadowOf(webView).getLastLoadedUrl();
    }

    @Test
    public void startLoadsTheStartPage() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("file:///android_asset/www/index.html", loadedUrl(activity));
    }

    @Test
    public void startInBackgroundMovesTheTaskToTheBack() {
        Intent intent = new Intent(Intent.ACTION_MAIN).putExtra("cdvStartInBackground", true);
        MainActivity background = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        assertTrue(shadowOf(background).isTaskMovedToBack());

        // A plain start without the extra stays in front.
        MainActivity foreground = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertFalse(shadowOf(foreground).isTaskMovedToBack());
    }

    @Test
    public void tokenRequestIsAnsweredWithThisInstallsToken() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        final List<String> tokens = new ArrayList<>();
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(activity);
        // Registered on the app-wide LocalBroadcastManager, so it collects one answer from each
        // receiver that responds.
        broadcasts.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                tokens.add(intent.getStringExtra("FCM_TOKEN"));
            }
        }, new IntentFilter("RESPONSE_FCM_TOKEN"));

        // sendBroadcastSync delivers to the receivers before it returns, so tokens is already
        // filled below.
        broadcasts.sendBroadcastSync(new Intent("REQUEST_FCM_TOKEN"));

        // The stub returns null until a FirebaseApp is initialized, so a non-null token shows the
        // activity's setup initialized it.
        String token = FirebaseInstanceId.getInstance().getToken();
        assertNotNull(token);
        assertFalse(tokens.isEmpty());
        // Each answer must equal the token kept in the app's preferences.
        for (String answered : tokens) {
            assertEquals(token, answered);
        }

        // A recreated activity answers in place of the old one, not beside it.
        int answers = tokens.size();
        // If the old activity's receiver were still registered, the answer count would rise after
        // this.
        controller.recreate();
        tokens.clear();
        broadcasts.sendBroadcastSync(new Intent("REQUEST_FCM_TOKEN"));
        assertEquals(answers, tokens.size());
    }
}
