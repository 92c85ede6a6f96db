package rw.ktrn.agent;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

/**
 * Receives instance ID token rotations. Only whether a token arrived is logged, never the token
 * itself.
 */
public class AppFirebaseInstanceIdService extends FirebaseInstanceIdService {
    public final String TAG = "KTRN";

    @Override
    public void onTokenRefresh() {
        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.d(TAG, "Refreshed token: " + (refreshedToken != null ? "received" : "none"));

        // A null token is passed on unchanged.
        sendRegistrationToServer(refreshedToken);
    }

    /**
     * Currently does nothing with the token.
     *
     * @param token The new token.
     */
    private void sendRegistrationToServer(String token) {
    }
}
