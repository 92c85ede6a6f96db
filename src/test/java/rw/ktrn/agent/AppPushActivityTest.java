/*
 * Checks that AppPushActivity, once set up, loads the bundled start page into its web view, using
 * MainActivityTest's lookup of the Cordova web view.
 */
package rw.ktrn.agent;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppPushActivityTest {
    @Test
    public void secondEntryLoadsTheStartPage() {
        AppPushActivity activity = Robolectric.buildActivity(AppPushActivity.class).setup().get();
        assertEquals("file:///android_asset/www/index.html", MainActivityTest.loadedUrl(activity));
    }
}
