/*
 * Main Cordova activity that starts Firebase, keeps BackgroundService alive by binding to it, and
 * answers local token requests. onCreate initializes Firebase, may move the task to the back when
 * launched with cdvStartInBackground, registers a receiver for REQUEST_FCM_TOKEN and binds the
 * service before loading the start page. onDestroy undoes the binding and the registration.
 */
package rw.ktrn.agent;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;

import org.apache.cordova.CordovaActivity;

public class MainActivity extends CordovaActivity {
    // BackgroundService floats its image for as long as this activity keeps it bound.
    private final ServiceConnection backgroundConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };
    // Answers REQUEST_FCM_TOKEN until this activity is destroyed.
    private BroadcastReceiver receiverFCM;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Initialize the SDK before executing any other operations.
        FirebaseApp.initializeApp(this);

        // 백그라운드 처리용
        Bundle b = getIntent().getExtras();
        // Only a cdvStartInBackground extra of true moves the task behind others; a missing bundle
        // or a false value leaves it in front.
        if (b != null && b.getBoolean("cdvStartInBackground", false)) {
            moveTaskToBack(true);
        }

        // Get token
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.d(TAG, "Main.Refreshed token: " + (refreshedToken != null ? "received" : "none"));

        // FCM_TOKEN ionic에 보내주는 설정하다.
        registerIonicReceiver();

        // BIND_AUTO_CREATE creates the service if needed, which starts its worker thread; the
        // callbacks are empty because the binding is held only to keep the service alive.
        bindService(new Intent(this, BackgroundService.class), backgroundConnection, Context.BIND_AUTO_CREATE);

        // Set by <content src="index.html" /> in config.xml
        loadUrl(launchUrl);
    }

    @Override
    public void onDestroy() {
        // Unbinding lets the service be destroyed once nothing else keeps it, which ends its loop
        // and removes any shown image.
        unbindService(backgroundConnection);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiverFCM);
        super.onDestroy();
    }

    // Receiver Broadcast
    void registerIonicReceiver() {
        receiverFCM = new BroadcastReceiver()
        {
            // 이 부분이 호출되면 responseFCM_TOKEN 를 Intent로 보냄
            @Override
            public void onReceive(Context context, Intent intent)
            {
                try {
                    // Any exception while replying is printed and swallowed, so a failing token
                    // lookup does not escape the receiver.
                    sendFCM_TOKEN();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        LocalBroadcastManager.getInstance(this).registerReceiver(receiverFCM, new IntentFilter("REQUEST_FCM_TOKEN"));
    }

    void sendFCM_TOKEN() {
        // The token can be null before Firebase has issued one, and is then sent as a null extra.
        String FCM_TOKEN = FirebaseInstanceId.getInstance().getToken();
        Intent intent = new Intent("RESPONSE_FCM_TOKEN");
        Bundle b = new Bundle();
        b.putString("FCM_TOKEN", FCM_TOKEN);
        intent.putExtras(b);
        // sendBroadcastSync runs the matching receivers on this thread before returning, so
        // listeners get the token during this call.
        LocalBroadcastManager.getInstance(this).sendBroadcastSync(intent);
    }
}
