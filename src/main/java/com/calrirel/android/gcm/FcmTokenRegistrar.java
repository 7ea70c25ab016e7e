/*
 * Keeps the server informed of this device's FCM token. requestToken asks Firebase for the token
 * asynchronously, and on success storeToken saves it in preferences and, if a user is logged in,
 * submits it through a PushRegistrationRetryTask on the request queue. reRegister resubmits the
 * token FirebaseInstanceId already holds, with no login check.
 */
package com.calrirel.android.gcm;

import com.google.android.gms.tasks.OnSuccessListener;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.calrirel.android.PmApplication;
import com.calrirel.android.login.PushRegistrationRetryTask;
import com.calrirel.android.logging.Log2;
import com.calrirel.android.logging.PmPreferences;

public class FcmTokenRegistrar {

    private static void storeToken(String token) {
        // Saved before the login check, so the token is stored even when no user is logged in.
        PmPreferences.setStringPref(PmPreferences.PrefKey.PREF_FCM_TOKEN, token);
        if ((token != null) && PmPreferences.isLoggedIn()) {
            // User is currently logged in.  Submit the token to the server.
            PushRegistrationRetryTask submitToken = new PushRegistrationRetryTask(token);
            PmApplication.getInstance().getRequestQueue().submit(submitToken);
        }
    }

    public static void reRegister() {
        // Read synchronously; null means no token has been issued yet, and then nothing is
        // submitted.
        String oldToken = FirebaseInstanceId.getInstance().getToken();
        if (oldToken == null) {
            if (Log2.isDebugEnabled()) {
                Log2.logTrace("GCM: not re-registering because not registered with Google yet.");
            }
            return;
        }
        PushRegistrationRetryTask submitToken = new PushRegistrationRetryTask(oldToken);
        PmApplication.getInstance().getRequestQueue().submit(submitToken);
    }

    /**
     * Requests the current FCM token, stores it and, in case a user is logged
     * in now, submits it to the server.
     */
    public static void requestToken() {
        // Only success is handled; if the request fails nothing is stored or submitted.
        FirebaseMessaging.getInstance().getToken().addOnSuccessListener(new OnSuccessListener<String>() {
            @Override
            public void onSuccess(String token) {
                storeToken(token);
            }
        });

    }

}
