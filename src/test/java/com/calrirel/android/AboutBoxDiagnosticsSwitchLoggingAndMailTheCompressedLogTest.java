/*
 * Checks that the diagnostics switch in the About box changes the app's log level, and that
 * sending logs turns logging back down and mails a gzip-compressed log. The test signs in first,
 * then opens the diagnostics dialog twice: once to switch tracking on, and once to see that the
 * choice was kept and to switch it off while sending. The send intent must reach the mail activity
 * registered here, with a content URI from the app's log provider. The test then reads that
 * archive and looks for the app's version line.
 */
package com.calrirel.android;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;

import androidx.appcompat.app.AppCompatActivity;

import com.calrirel.android.debug.DebugPrefs;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AboutBoxDiagnosticsSwitchLoggingAndMailTheCompressedLogTest extends CoreJobs {
    @Test
    public void aboutBoxDiagnosticsSwitchLoggingAndMailTheCompressedLog() throws Exception {
        ResolveInfo mail = new ResolveInfo();
        mail.activityInfo = new ActivityInfo();
        mail.activityInfo.packageName = "com.example.mail";
        mail.activityInfo.name = "com.example.mail.Compose";
        mail.activityInfo.applicationInfo = new ApplicationInfo();
        mail.activityInfo.applicationInfo.packageName = "com.example.mail";
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED); // the log then goes through LogFileProvider
        // Gives a message/rfc822 ACTION_SEND a handler, so the app has a mail app to offer the log
        // to; the component checked below comes from this entry.
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("message/rfc822"), mail);
        AppCompatActivity home = (AppCompatActivity) signIn("employee@example.com", "employee1");

        View diagnostics = openDiagnostics(home);
        ((CheckBox) diagnostics.findViewById(R.id.diag_tool_track_diagnostics)).setChecked(true);
        // The positive button saves the checked box, so the level is expected to read DEBUG
        // afterwards.
        diagnostics.findViewById(R.id.dialog_alert_positive).performClick();
        assertEquals(LogLevels.DEBUG, DebugPrefs.getLogLevel());

        diagnostics = openDiagnostics(home);
        // The box reopens checked, which shows the switch was stored and not just left on the
        // view.
        assertTrue(((CheckBox) diagnostics.findViewById(R.id.diag_tool_track_diagnostics)).isChecked());
        ((CheckBox) diagnostics.findViewById(R.id.diag_tool_track_diagnostics)).setChecked(false);
        // Send logs is tapped with the box now unchecked, and no positive button is pressed; the
        // level still drops to Log.WARN.
        diagnostics.findViewById(R.id.diag_tool_send_logs).performClick();
        assertEquals(Log.WARN, DebugPrefs.getLogLevel());

        // waitFor keeps running the main looper until the home screen has started an activity, for
        // up to 60 seconds.
        Intent send = waitFor(() -> shadowOf(home).getNextStartedActivity());
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("com.example.mail.Compose", send.getComponent().getClassName());
        Uri log = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", log.getScheme());
        assertEquals("com.calrirel.android.LogFileProvider", log.getAuthority());
        // The provider reports the archive's size; its path is the file's (read directly: the host can't close a provider's descriptor).
        try (Cursor info = app().getContentResolver().query(log, new String[] {OpenableColumns.SIZE}, null, null, null)) {
            // A positive SIZE shows the provider resolves the URI to a non-empty archive.
            assertTrue(info.moveToFirst() && info.getLong(0) > 0);
        }
        try (InputStream in = new GZIPInputStream(new FileInputStream(log.getPath()))) {
            String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            // The decompressed text is passed as the assertion message, so a failure prints the
            // whole log.
            assertTrue(text, text.contains("App version: " + PmApplication.getVersionName()));
        }
    }
}
