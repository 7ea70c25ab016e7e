/*
 * Runs the debug settings screen directly from an intent, with no sign-in first. The first test
 * gives the Firebase shadow a token, taps the device-info button, and expects the next screen to
 * be DeviceInfoActivity with that token in its text. The second test registers two mail apps for a
 * send intent, picks the second in the email chooser, and expects DebugPrefs to hold that app's
 * activity name.
 */
package com.calrirel.android;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.widget.Spinner;
import android.widget.TextView;

import com.calrirel.android.debug.DebugPrefs;
import com.calrirel.android.ui.activities.DebugSettingsActivity;
import com.calrirel.android.ui.activities.DeviceInfoActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DebugSettingsOpenDeviceInfoTest extends CoreJobs {
    @Test
    public void debugSettingsOpenDeviceInfo() throws Exception {
        // Set before the screen opens, so the token the device info prints comes from this shadow.
        // The assertion looks for it after the "FCM Token: " label.
        ShadowFirebaseInstanceId.token = "token-on-screen";
        Activity debug = open(new Intent(app(), DebugSettingsActivity.class));
        debug.findViewById(R.id.show_device_info).performClick();
        Activity info = next(debug);
        assertEquals(DeviceInfoActivity.class, info.getClass());
        assertTrue(((TextView) info.findViewById(R.id.deviceInfoText)).getText().toString().contains("FCM Token: token-on-screen"));
    }

    @Test
    public void debugSettingsKeepTheMailAppChosenForLogs() throws Exception {
        Intent send = new Intent(Intent.ACTION_SEND).setType("message/rfc822");
        // Both apps resolve the same ACTION_SEND intent of type message/rfc822, so the chooser has
        // more than one entry. The assertion below expects the second app to sit at position 1.
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(send, mailApp("com.example.mail", "com.example.mail.Compose"));
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(send, mailApp("com.example.other", "com.example.other.Send"));
        Activity debug = open(new Intent(app(), DebugSettingsActivity.class));
        ((Spinner) debug.findViewById(R.id.diag_tool_email_chooser)).setSelection(1);
        // Lets posted work, such as the spinner's selection callback, run before the preference is
        // read.
        idle();
        assertEquals("com.example.other.Send", DebugPrefs.getLogEmailApp());
    }

    /**
     * Builds the smallest ResolveInfo the package manager shadow can return for the send intent.
     * It holds the activity's package and class name, plus an ApplicationInfo carrying the same
     * package.
     */
    private static ResolveInfo mailApp(String packageName, String activityName) {
        ResolveInfo mail = new ResolveInfo();
        mail.activityInfo = new ActivityInfo();
        mail.activityInfo.packageName = packageName;
        mail.activityInfo.name = activityName;
        mail.activityInfo.applicationInfo = new ApplicationInfo();
        mail.activityInfo.applicationInfo.packageName = packageName;
        return mail;
    }
}
