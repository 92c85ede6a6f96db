/*
 * Checks that the token-refresh service logs under the "KTRN" tag whether a token exists, without
 * ever logging the token. The first refresh runs before FirebaseApp is initialized, so the
 * FirebaseInstanceId stub returns null. The second runs after initializeApp, so a random token is
 * made and stored.
 */
package rw.ktrn.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppFirebaseInstanceIdServiceTest {
    @Test
    public void tokenRefreshLogsWhetherATokenArrivedButNeverTheToken() {
        AppFirebaseInstanceIdService service = Robolectric.setupService(AppFirebaseInstanceIdService.class);
        // With no FirebaseApp yet, getToken returns null, which gives the "none" line.
        service.onTokenRefresh();
        FirebaseApp.initializeApp(RuntimeEnvironment.getApplication());
        service.onTokenRefresh();

        List<String> logged = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("KTRN")) {
            logged.add(item.msg);
            // FirebaseApp was initialized above, so getToken returns a real string here;
            // String.contains would throw on null.
            assertFalse(item.msg.contains(FirebaseInstanceId.getInstance().getToken()));
        }
        assertEquals(2, logged.size());
        assertEquals("Refreshed token: none", logged.get(0));
        assertEquals("Refreshed token: received", logged.get(1));
    }
}
