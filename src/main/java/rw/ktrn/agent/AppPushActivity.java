/*
 * Cordova activity that logs a marker on creation and loads the configured start page, with no
 * services or receivers of its own.
 */
package rw.ktrn.agent;

import android.os.Bundle;
import android.util.Log;

import org.apache.cordova.CordovaActivity;

public class AppPushActivity extends CordovaActivity {
    public final String TAG = "KTRN";
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d(TAG,"HAHAHA");
        // Set by <content src="index.html" /> in config.xml
        loadUrl(launchUrl);

    }
}
