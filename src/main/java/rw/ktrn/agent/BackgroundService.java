/*
 * Bound service that, while it runs, floats a draggable image over other apps. onCreate prepares
 * two image views and starts a worker thread that sleeps an hour and then posts rShowAvatar
 * through the main-thread handler when nothing is showing. rShowAvatar alternates between the two
 * images by counter parity and attaches a touch listener that drags the window and hides it on a
 * double tap via rHideAvatar. isRunning and isShowing are shared by the worker and the main thread
 * and gate each show. onDestroy stops the loop after its current sleep and removes any visible
 * image.
 */
package rw.ktrn.agent;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

public class BackgroundService extends Service {
    private static final String TAG = "KTRN";
    /**
     * Returned from every onBind, so a bound client reaches this same instance through getService.
     */
    private final IBinder myBinder = new MyLocalBinder();
    public boolean isRunning = false;
    public boolean isShowing = false;
    private WindowManager windowManager;
    private ImageView imgFat, imgThin, imgCurrent;
    private Handler handler;

    int counter = 0;

    private long pressed = 0; // Time of the last touch

    @Override
    public IBinder onBind(Intent intent) {
        return myBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // 메인 쓰레드에서 Handler 생성
        handler = new Handler();
        // The window manager and both images are created once here and reused for every show, so
        // rShowAvatar only picks one and adds it.
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        imgFat = new ImageView(this);
        imgFat.setImageResource(R.drawable.avatar_fat);
        imgThin = new ImageView(this);
        imgThin.setImageResource(R.drawable.avatar_thin);
        Log.d(TAG, "Starting Background Thread...");
        // isRunning must be true before the thread starts, or its loop condition fails at once and
        // the thread exits.
        isRunning = true;
        new Thread(new BackgroundThread()).start();

    }

    // 다른 쓰레드에서 Handler 사용하여 특정 Runnable 실행
    private void runOnUiThread(Runnable runnable) {
        // Posting to the handler made in onCreate runs the task on the thread that created the
        // service, which is where the overlay view is added and removed.
        handler.post(runnable);
    }

    public class MyLocalBinder extends Binder {
        BackgroundService getService() {
            return BackgroundService.this;
        }
    }

    Runnable rShowAvatar = new Runnable() {
        @Override
        public void run() {
            // TYPE_PHONE with FLAG_NOT_FOCUSABLE places the image above other apps without taking
            // key input, so the app underneath keeps focus.
            final WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_PHONE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT);
            //setting the layout parameters
            params.gravity = Gravity.TOP | Gravity.LEFT;

            //getting windows services and adding the floating view to it
            params.x = 100;
            params.y = 100;
            // counter grows by one at the end of each show, so shows alternate: 0 gives the fat
            // image, 1 the thin one, 2 the fat one again.
            if (counter % 2 == 0) {
                imgCurrent = imgFat;
            } else {
                imgCurrent = imgThin;
            }
            windowManager.addView(imgCurrent, params);

            // 이벤트 처리
            try {
                imgCurrent.setOnTouchListener(new View.OnTouchListener() {
                    // paramsF is the same object passed to addView, so changing its x and y and
                    // calling updateViewLayout moves the window that is shown.
                    private WindowManager.LayoutParams paramsF = params;
                    private int initialX, initialY;
                    private float initialTouchX, initialTouchY;

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                long time = System.currentTimeMillis();
                                //Click Count
                                if (pressed > 0) {
                                    // Two downs less than 500 ms apart, for example at 1000 and
                                    // 1350 ms, post a hide; pressed is updated either way, so a
                                    // third quick tap is compared against the second.
                                    if (time - pressed < 500) {
                                        //Double tap hides the avatar
                                        runOnUiThread(rHideAvatar);
                                    }
                                }
                                pressed = time;
                                //remember the initial position.
                                initialX = paramsF.x;
                                initialY = paramsF.y;
                                //get the touch location
                                initialTouchX = event.getRawX();
                                initialTouchY = event.getRawY();
                                break;
                            case MotionEvent.ACTION_UP:
                                break;
                            case MotionEvent.ACTION_MOVE:
                                //Calculate the X and Y coordinates of the view.
                                paramsF.x = initialX + (int) (event.getRawX() - initialTouchX);
                                paramsF.y = initialY + (int) (event.getRawY() - initialTouchY);
                                //Update the layout with new X & Y coordinate
                                windowManager.updateViewLayout(imgCurrent, paramsF);
                                break;
                        }
                        return false;
                    }
                });
            } catch (Exception e) {

            }
            // isShowing is set only after addView has returned, which stops the worker from
            // posting another show and tells rHideAvatar and onDestroy that a view is attached.
            isShowing = true;
            Log.i(TAG, "Avatar Show");
            counter++;
        }
    };

    Runnable rHideAvatar = new Runnable() {
        @Override
        public void run() {
            // The isShowing check avoids removing a view that is not attached, as when a double
            // tap posts a second hide.
            if (isShowing) {windowManager.removeViewImmediate(imgCurrent);}
            isShowing = false;
            Log.i(TAG, "Avatar Hide");
        }
    };

    /**
     * Returns true only when an active network exists and reports itself connected; a null active
     * network gives false.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Wakes every 3,600,000 ms (one hour) and posts a show only if the service has not been
     * destroyed during the sleep and nothing is showing. Exceptions,
     * including interrupts, are swallowed, and the loop ends only when isRunning is false after a
     * sleep.
     */
    private class BackgroundThread implements Runnable {
        @Override
        public void run() {
            Log.i(TAG, "Arcane Application Started!");
            while (isRunning) {
                try {
                    Thread.sleep(1000 * 60 * 60);
                    if (isRunning && isShowing == false) {
                        runOnUiThread(rShowAvatar);
                    }
                } catch (Exception e) {
                }
            }
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        isRunning = false;
        // Only an attached image is removed; clearing isRunning makes the worker exit after its
        // current sleep rather than at once.
        if (isShowing) {windowManager.removeView(imgCurrent);}
    }
}
