package rw.ktrn.agent;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;
import android.view.WindowManager;
import android.widget.ImageView;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

/**
 * Turns each incoming FCM message into a system notification plus a popup NotificationActivity.
 */
public class AppFirebaseMessagingService extends FirebaseMessagingService {
    public final String TAG = "KTRN";
    public boolean isRunning = false;
    public boolean isShowing = false;

    private WindowManager windowManager;
    private ImageView imgCurrent;
    private Handler handler;
    /**
     * The title and content are shared with rShowNotification, which reads them later on the
     * handler's thread and then clears them. sendNotificationNew sets them back to its own message's
     * values on that thread just before it runs, so a second message can't overwrite them first.
     */
    private String currentTitle = null;
    private String currentContent = null;

    private long pressed = 0; // Time of the last touch
    int counter = 0;

    Context context;
    Service service = this;

    @Override
    public void onCreate() {
        // A Handler made here is bound to the thread running onCreate, so every posted runnable
        // runs on that thread.
        if (handler == null) {handler = new Handler();}
        if (windowManager == null) {windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);}
        Log.d(TAG, "Starting AppFirebaseMessagingService ...");
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        Log.d(TAG, "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "----------------------------------------------------------");
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());
            Log.d(TAG, "----------------------------------------------------------");

        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            // A payload with a notification block takes this branch, and its title and body are
            // used instead of any data fields.
            Log.d(TAG, "-----THIS IS NEVER CALLED !!! -----------------------------------------------------");
            currentTitle = remoteMessage.getNotification().getTitle();
            currentContent = remoteMessage.getNotification().getBody();
            Log.d(TAG, "Message Notification Title : " + currentTitle);
            Log.d(TAG, "Message Notification Body  : " + currentContent);

            sendNotificationNew(currentTitle, currentContent);
        }
        else {
            // Data-only messages take their text from the "TITLE" and "MESSAGE" keys. A missing
            // key yields null.
            Log.d(TAG, "-----THIS MUST CALL !!! -----------------------------------------------------");
            Log.d(TAG, remoteMessage.getData().toString());
            Map<String, String> param = remoteMessage.getData();
            currentTitle = param.get("TITLE");
            currentContent = param.get("MESSAGE");
            sendNotificationNew(currentTitle, currentContent);

        }
    }

    /**
     * Create and show a simple notification containing the received FCM message.
     *
     */
    private void sendNotification(String title, String msg) {
        NotificationManager mNotificationManager = (NotificationManager) this.getSystemService(
                Context.NOTIFICATION_SERVICE);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.mipmap.icon)
                .setContentTitle(title);
        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();

        bigTextStyle.setBuilder(mBuilder);
        bigTextStyle.bigText("예제스튜디오");
        bigTextStyle.setBigContentTitle(title);
        bigTextStyle.setSummaryText(msg);
        mBuilder.setStyle(bigTextStyle);
        mBuilder.setContentText(msg);
        mBuilder.setDefaults(Notification.DEFAULT_ALL);

        // The fixed id 111 makes each call replace the previous notification from this method
        // instead of adding another.
        mNotificationManager.notify(111, mBuilder.build());
    }

    /**************   NOTIFICATION  *******************************/
    int mNotificationId = 1;

    private void sendNotificationNew(String currentTitle, String currentContent) {

        Intent notificationIntent =  new Intent(getApplicationContext(), NotificationActivity.class);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        // Builds the back stack from the parents declared for MainActivity, so Back from the
        // opened activity stays in the app.
        stackBuilder.addParentStack(MainActivity.class);

        // Adds the Intent that starts the Activity to the top of the stack
        stackBuilder.addNextIntent(notificationIntent);
        // mNotificationId advances twice per call, once for this request code and once for the
        // notification id. For example, the first call uses 1 and 2, and the next uses 3 and 4.
        // Distinct request codes keep FLAG_UPDATE_CURRENT from altering an earlier notification's
        // PendingIntent.
        PendingIntent notificationPendingIntent =
                stackBuilder.getPendingIntent(mNotificationId++, PendingIntent.FLAG_UPDATE_CURRENT);

        // Big Style Notification with TextView

        NotificationCompat.BigTextStyle bigText = new NotificationCompat.BigTextStyle();
        // The expanded view shows the title above the full body.
        bigText.bigText(currentContent);
        bigText.setBigContentTitle(currentTitle);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);

        builder.setSmallIcon(R.mipmap.icon)
                .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.mipmap.icon))
                .setContentTitle(currentTitle)
                .setContentIntent(notificationPendingIntent)
                .setContentText(currentContent)
                .setDefaults(Notification.DEFAULT_ALL)
                .setStyle(bigText); // Set BigText Style

        // Tapping the notification dismisses it.
        builder.setAutoCancel(true);
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        manager.notify(mNotificationId++, builder.build());

        // The popup is posted rather than started directly, and it reads the shared fields only
        // when it actually runs, so this message's values are put back into them first.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AppFirebaseMessagingService.this.currentTitle = currentTitle;
                AppFirebaseMessagingService.this.currentContent = currentContent;
                rShowNotification.run();
            }
        });

    }

    public void showNotification(String title, String message) {

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(R.mipmap.icon)
                        .setContentTitle(title)
                        .setContentText(message);
        // Gets an instance of the NotificationManager service
        mNotificationId++;
        // The counter is incremented before use, so these ids come from the same sequence as
        // sendNotificationNew.
        NotificationManager mNotifyMgr =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Builds the notification and issues it.
        mNotifyMgr.notify(mNotificationId, mBuilder.build());
    }

    /**
     * onMessageReceived runs on a worker thread, so UI work is handed to the handler instead.
     */
    private void runOnUiThread(Runnable runnable) {
        handler.post(runnable);
    }

    Runnable rShowNotification = new Runnable() {
        @Override
        public void run() {
            Log.d(TAG,"XXXXXXXXX");
            Intent intent = new Intent(service.getApplicationContext(), NotificationActivity.class);
            // 푸시 메시지 팝업용 변수 전달
            intent.putExtra("TITLE", currentTitle);
            intent.putExtra("MESSAGE", currentContent);
            // DELAY is in milliseconds; the popup finishes itself after 10000 ms, i.e. 10 s.
            intent.putExtra("DELAY", 10000);

            // A service context is not an activity, so startActivity needs FLAG_ACTIVITY_NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            service.getApplicationContext().startActivity(intent);
            // Cleared only after the values have been copied into the intent extras.
            currentTitle = null;
            currentContent = null;
        }
    };

    Runnable rHideNotification = new Runnable() {
        @Override
        public void run() {
            // The removal is guarded by isShowing, so hiding twice does not try to remove an
            // absent view.
            if (isShowing) {windowManager.removeViewImmediate(imgCurrent);}
            isShowing = false;
            Log.i(TAG, "Avatar Hide");
        }
    };

}
