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
        // The app records the token once the server has accepted the registration.
        waitFor(() -> "device-token-1".equals(AppStateStore.getInstance().getNotificationToken()));

        signOut(home);
        waitFor(() -> !PmPreferences.isLoggedIn() && AppStateStore.getInstance().getNotificationToken() == null);
    }
}
