/*
 * Exercises the service that shows a floating ImageView through the window manager. One test binds
 * it alongside MainActivity and takes the instance from its local binder. It then runs the show
 * and hide runnables and drives touches to check that the view follows a drag and goes away after
 * two presses in a row. Finally it unbinds so the service stops. The other test creates and
 * destroys the service directly while the image is hidden. Helpers read the window manager's views
 * and scan live thread stacks for the service's inner thread.
 */
package rw.ktrn.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class BackgroundServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set only in onServiceConnected below, so it stays null if the binding never connects.
     */
    private BackgroundService service;

    /** The floating image that the window manager shows, or null. */
    private View avatar() {
        WindowManager windowManager = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        View avatar = null;
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews()) {
            if (view instanceof ImageView) {
                // Fails if a second ImageView is shown, so at most one floating image may exist at
                // a time.
                assertNull(avatar);
                avatar = view;
            }
        }
        return avatar;
    }

    /**
     * Uses the same time for down and event, then idles the main looper so work the touch handler
     * posts has run before the caller asserts.
     */
    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * True when any live thread has a frame in the service's BackgroundThread class, i.e. that
     * thread is running code right now.
     */
    private static boolean threadRuns() {
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                if (frame.getClassName().equals(BackgroundService.class.getName() + "$BackgroundThread")) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void mainActivityBindsTheServiceThatShowsMovesAndHidesItsImage() {
        // Robolectric creates a bound service for real only when asked.
        System.setProperty("robolectric.bindRealServices", "true");
        // MainActivity's own binding starts during setup; idling lets the connection go through.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        ServiceConnection test = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                service = ((BackgroundService.MyLocalBinder) binder).getService();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        // Flags 0 carry no BIND_AUTO_CREATE, so this binding does not create the service itself;
        // it attaches to the one MainActivity's binding made.
        app.bindService(new Intent(app, BackgroundService.class), test, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(service.isRunning);
        assertTrue(threadRuns());

        // The image appears at window position 100, 100.
        service.rShowAvatar.run();
        View fat = avatar();
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) fat.getLayoutParams();
        assertEquals(100, params.x);
        assertEquals(100, params.y);

        // Down at (10, 10) and a move to (40, 50) shift it by (30, 40): 100 + 30 = 130 and 100 +
        // 40 = 140.
        touch(fat, MotionEvent.ACTION_DOWN, 10, 10);
        touch(fat, MotionEvent.ACTION_MOVE, 40, 50);
        assertEquals(130, params.x);
        assertEquals(140, params.y);
        assertSame(fat, avatar());

        // Two presses without a move between them hide the image.
        touch(fat, MotionEvent.ACTION_DOWN, 40, 50);
        touch(fat, MotionEvent.ACTION_DOWN, 40, 50);
        assertNull(avatar());

        service.rShowAvatar.run();
        View thin = avatar();
        assertNotNull(thin);
        // Showing again adds a new view rather than reusing the removed one.
        assertNotSame(fat, thin);

        // The service ends once neither MainActivity nor this test keeps it bound.
        app.unbindService(test);
        // Destroying MainActivity drops the last binding; idling then runs the service's teardown.
        main.destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(avatar());
        assertFalse(service.isRunning);
    }

    @Test
    public void destroyingWhileTheImageIsHiddenEndsCleanly() {
        // Created without any binding, so destroy below runs on a service whose image was shown
        // and then hidden, and it must leave no view behind.
        ServiceController<BackgroundService> controller = Robolectric.buildService(BackgroundService.class).create();
        controller.get().rShowAvatar.run();
        controller.get().rHideAvatar.run();
        controller.destroy();
        assertNull(avatar());
        assertFalse(controller.get().isRunning);
    }
}
