package com.localytics.android;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import java.util.Map;

/**
 * Stands in for the Localytics analytics SDK (com.localytics.android:library), which is not served here.
 * Only the static calls the app makes are present; they send nothing and return at once, so the app's
 * tagging and lifecycle hooks run without an analytics backend.
 */
public final class Localytics {

    private Localytics() {
    }

    public static void autoIntegrate(Application application) {
    }

    public static void onNewIntent(Activity activity, Intent intent) {
    }

    public static void onActivityResume(Activity activity) {
    }

    public static void onActivityPause(Activity activity) {
    }

    public static void tagEvent(String eventName) {
    }

    public static void tagEvent(String eventName, Map<String, String> attributes) {
    }
}
