package com.calrirel.android;

import com.google.firebase.iid.FirebaseInstanceId;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

/**
 * Stand-in for the device's push service behind FirebaseInstanceId, which can't be had under
 * Robolectric: it hands out the token a test sets (none by default) and reaches no server.
 */
@Implements(FirebaseInstanceId.class)
public class ShadowFirebaseInstanceId {
    static String token;

    @Implementation
    public static FirebaseInstanceId getInstance() {
        return Shadow.newInstanceOf(FirebaseInstanceId.class);
    }

    @Implementation
    public String getToken() {
        return token;
    }
}
