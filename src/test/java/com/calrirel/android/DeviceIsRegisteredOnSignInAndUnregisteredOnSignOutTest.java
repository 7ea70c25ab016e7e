package com.calrirel.android;

import android.app.Activity;

import com.calrirel.android.appstate.AppStateStore;
import com.calrirel.android.logging.PmPreferences;

import org.junit.Test;

public class DeviceIsRegisteredOnSignInAndUnregisteredOnSignOutTest extends CoreJobs {
    @Test
    public void deviceIsRegisteredOnSignInAndUnregisteredOnSignOut() throws Exception {
        ShadowFirebaseInstanceId.token = "device-token-1";
        Activity home = signIn("employee@example.com", "employee1");
        // The app keeps the registration the server answered with (its Location) once the server has accepted the token.
        waitFor(() -> AppStateStore.getInstance().getNotificationToken());

        signOut(home);
        waitFor(() -> !PmPreferences.isLoggedIn() && AppStateStore.getInstance().getNotificationToken() == null);
    }
}
