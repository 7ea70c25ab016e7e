package com.calrirel.android;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.calrirel.android.appstate.AppStateStore;
import com.calrirel.android.business.MeRepository;
import com.calrirel.android.datamodel2.common.TimerReceiver;
import com.calrirel.android.debug.DebugPrefs;
import com.calrirel.android.debug.LogFileHelper;
import com.calrirel.android.debug.LogFilePruner;
import com.calrirel.android.gcm.FCMPushListener;
import com.calrirel.android.logging.PmPreferences;
import com.calrirel.android.model.employeecontact.EmployeeContactRepository;
import com.calrirel.android.notifications.ChangeType;
import com.calrirel.android.ui.activities.DebugSettingsActivity;
import com.calrirel.android.ui.activities.DeviceInfoActivity;
import com.calrirel.android.ui.activities.EmployeePrivacySettingsActivity;
import com.calrirel.android.ui.activities.LoginActivity;
import com.calrirel.android.ui.activities.NotHiredActivity;
import com.calrirel.android.ui.activities.SettingsActivity;
import com.calrirel.android.ui.activities.toplevel.nontab.EmployeeHomeActivity;
import com.calrirel.android.ui.activities.toplevel.nontab.EmployeeSchedulesActivity;
import com.calrirel.android.ui.activities.toplevel.nontab.RecruiterHomeActivity;
import com.calrirel.android.ui.activities.toplevel.tab.ManagerHomeActivity;
import com.calrirel.android.ui.widgets.drawer.item.IconPanelIcon;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.zip.GZIPInputStream;

import server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The core jobs of the app (issue 5), each from the start: sign-in, drawer, settings, diagnostics, push and timers. */
public class CoreJobsTest extends AppTestBase {


    @Test
    public void employeeLandsOnEmployeeHome() throws Exception {
        assertEquals(EmployeeHomeActivity.class, signIn("employee@example.com", "employee1").getClass());
        assertTrue(PmPreferences.isLoggedIn());
    }

    @Test
    public void managerLandsOnManagerHome() throws Exception {
        assertEquals(ManagerHomeActivity.class, signIn("manager@example.com", "manager1").getClass());
    }

    @Test
    public void recruiterLandsOnRecruiterHome() throws Exception {
        assertEquals(RecruiterHomeActivity.class, signIn("recruiter@example.com", "recruiter1").getClass());
    }

    @Test
    public void personWithoutJobLandsOnNotHired() throws Exception {
        String data = new String(Files.readAllBytes(new File("stubs/server/data.json").toPath()), StandardCharsets.UTF_8)
                .replaceFirst("\"Users\": \\[", "\"Users\": [{\"Email\": \"new@example.com\", \"Password\": \"new1\", \"PersonId\": \"p-new\"},")
                .replaceFirst("\"People\": \\[", "\"People\": [{\"Id\": \"p-new\", \"FirstName\": \"Noa\", \"LastName\": \"New\", \"Units\": []},");
        File file = File.createTempFile("stub-data", ".json");
        Files.write(file.toPath(), data.getBytes(StandardCharsets.UTF_8));
        server.stop();
        server = StubServer.start(0, file);
        DebugPrefs.setServerOverride("https://" + server.getDomain(), false);

        assertEquals(NotHiredActivity.class, signIn("new@example.com", "new1").getClass());
    }

    @Test
    public void wrongPasswordShowsItsAlert() throws Exception {
        LoginActivity login = fillSignIn("employee@example.com", "wrong");
        assertEquals(app().getString(R.string.sign_in_authentication_failure), alertMessage(login, "sign_in_failed"));
        assertEquals("", ((EditText) login.findViewById(R.id.edit_text_password)).getText().toString());
        assertFalse(PmPreferences.isLoggedIn());
    }

    @Test
    public void emptyFieldShowsItsAlert() throws Exception {
        LoginActivity login = fillSignIn("employee@example.com", "");
        assertEquals(app().getString(R.string.sign_in_missing_param), alertMessage(login, "sign_in_failed"));
    }

    @Test
    public void signOutFromDrawerAfterConfirmation() throws Exception {
        Activity login = signOut(signIn("employee@example.com", "employee1"));
        assertEquals(LoginActivity.class, login.getClass());
        waitFor(() -> !PmPreferences.isLoggedIn());
        idle();
        assertNotNull(login.findViewById(R.id.edit_text_email));
        // Started again, the app shows the sign-in form, not the home screen.
        Activity again = launch();
        assertNotNull(again.findViewById(R.id.button_sign_in));
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void staleSessionIsRenewedSilently() throws Exception {
        Activity home = signIn("employee@example.com", "employee1");
        Date before = MeRepository.getInstance().getLastUpdate();
        int port = server.getPort();
        server.stop();
        server = StubServer.start(port); // a restarted server knows no session: the next call answers 401

        MeRepository.getInstance().requestForegroundLoad();
        waitFor(() -> MeRepository.getInstance().getLastUpdate() != null && !MeRepository.getInstance().getLastUpdate().equals(before));
        assertTrue(PmPreferences.isLoggedIn());
        assertNull(((AppCompatActivity) home).getSupportFragmentManager().findFragmentByTag("re_login_alert"));
    }

    @Test
    public void drawerOpensEveryScreenItLists() throws Exception {
        Activity home = signIn("manager@example.com", "manager1");
        List<View> items = new ArrayList<>();
        items.add(home.findViewById(R.id.drawer_ids_action_items));
        collectIcons(home.findViewById(R.id.application_settings_drawer), items);
        assertTrue(items.size() > 5);
        for (View item : items) {
            Activity screen = open(click(home, item));
            assertFalse(item.getId() + " opened a screen that closed at once", screen.isFinishing());
        }
    }

    @Test
    public void employeeSettingsOpenPrivacySettings() throws Exception {
        Activity settings = open(click(signIn("employee@example.com", "employee1"), R.id.icon_employee_settings));
        assertEquals(EmployeePrivacySettingsActivity.class, settings.getClass());
        assertNotNull(((AppCompatActivity) settings).getSupportFragmentManager().findFragmentByTag("main_fragment"));
    }

    @Test
    public void managerSettingsListManagerWidgets() throws Exception {
        Activity settings = open(click(signIn("manager@example.com", "manager1"), R.id.icon_manager_settings));
        assertEquals(SettingsActivity.class, settings.getClass());
        assertTrue(settingsWidgets(settings).contains("NotificationSettingsView"));
    }

    @Test
    public void recruiterSettingsListRecruiterWidgets() throws Exception {
        Activity settings = open(click(signIn("recruiter@example.com", "recruiter1"), R.id.icon_recruiter_settings));
        assertEquals(SettingsActivity.class, settings.getClass());
        assertTrue(settingsWidgets(settings).contains("RecruiterNotificationSettingsView"));
    }

    @Test
    public void aboutBoxDiagnosticsSwitchLoggingAndMailTheCompressedLog() throws Exception {
        ResolveInfo mail = new ResolveInfo();
        mail.activityInfo = new ActivityInfo();
        mail.activityInfo.packageName = "com.example.mail";
        mail.activityInfo.name = "com.example.mail.Compose";
        mail.activityInfo.applicationInfo = new ApplicationInfo();
        mail.activityInfo.applicationInfo.packageName = "com.example.mail";
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED); // the log then goes through LogFileProvider
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("message/rfc822"), mail);
        AppCompatActivity home = (AppCompatActivity) signIn("employee@example.com", "employee1");

        View diagnostics = openDiagnostics(home);
        ((CheckBox) diagnostics.findViewById(R.id.diag_tool_track_diagnostics)).setChecked(true);
        diagnostics.findViewById(R.id.dialog_alert_positive).performClick();
        assertEquals(LogLevels.DEBUG, DebugPrefs.getLogLevel());

        diagnostics = openDiagnostics(home);
        assertTrue(((CheckBox) diagnostics.findViewById(R.id.diag_tool_track_diagnostics)).isChecked());
        ((CheckBox) diagnostics.findViewById(R.id.diag_tool_track_diagnostics)).setChecked(false);
        diagnostics.findViewById(R.id.diag_tool_send_logs).performClick();
        assertEquals(Log.WARN, DebugPrefs.getLogLevel());

        Intent send = waitFor(() -> shadowOf(home).getNextStartedActivity());
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("com.example.mail.Compose", send.getComponent().getClassName());
        Uri log = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", log.getScheme());
        assertEquals("com.calrirel.android.LogFileProvider", log.getAuthority());
        try (InputStream in = new GZIPInputStream(app().getContentResolver().openInputStream(log))) {
            String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(text, text.contains("App version: " + PmApplication.getVersionName()));
        }
    }

    @Test
    public void debugSettingsOpenDeviceInfo() throws Exception {
        ShadowFirebaseInstanceId.token = "token-on-screen";
        Activity debug = open(new Intent(app(), DebugSettingsActivity.class));
        debug.findViewById(R.id.show_device_info).performClick();
        Activity info = next(debug);
        assertEquals(DeviceInfoActivity.class, info.getClass());
        assertTrue(((TextView) info.findViewById(R.id.deviceInfoText)).getText().toString().contains("FCM Token: token-on-screen"));
    }

    @Test
    public void pushPostsItsNotificationWhichOpensItsScreen() throws Exception {
        signIn("employee@example.com", "employee1");
        Bundle data = new Bundle();
        data.putString("Token", "push-token");
        data.putString("ChangeType", "100");
        data.putString("Message", "Your new schedule is out");
        Robolectric.buildService(FCMPushListener.class).create().get().onMessageReceived(new RemoteMessage(data));
        idle();

        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification("PMEmp-SchedulesAndShifts", ChangeType.NEW_SCHEDULE.ordinal());
        assertNotNull(notification);
        assertEquals("Your new schedule is out", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Activity screen = open(shadowOf(notification.contentIntent).getSavedIntent());
        assertEquals(EmployeeSchedulesActivity.class, screen.getClass());
    }

    @Test
    public void deviceIsRegisteredOnSignInAndUnregisteredOnSignOut() throws Exception {
        ShadowFirebaseInstanceId.token = "device-token-1";
        Activity home = signIn("employee@example.com", "employee1");
        // The app records the token once the server has accepted the registration.
        waitFor(() -> "device-token-1".equals(AppStateStore.getInstance().getNotificationToken()));

        signOut(home);
        waitFor(() -> !PmPreferences.isLoggedIn() && AppStateStore.getInstance().getNotificationToken() == null);
    }

    @Test
    public void timerRefreshReloadsItsRepository() throws Exception {
        signIn("employee@example.com", "employee1");
        Date before = EmployeeContactRepository.getInstance().getLastUpdate();
        Intent alarm = new Intent(TimerReceiver.TimerAction.EmployeeContactListRefresh.toString(), null, app(), TimerReceiver.class);
        new TimerReceiver().onReceive(app(), alarm);
        waitFor(() -> {
            Date after = EmployeeContactRepository.getInstance().getLastUpdate();
            return after != null && (before == null || after.after(before));
        });
    }

    @Test
    public void logFilePrunerDeletesLogsOlderThanADay() throws Exception {
        launch();
        File directory = LogFileHelper.getLogDirectory();
        directory.mkdirs();
        File old = LogFileHelper.getDatedLogFile("diaglog", System.currentTimeMillis() - 2 * 86400000L, ".zip");
        File fresh = LogFileHelper.getDatedLogFile("diaglog", System.currentTimeMillis(), ".zip");
        assertTrue(old.createNewFile() && fresh.createNewFile());

        LogFilePruner.scheduleTimer();
        fireAlarm(LogFilePruner.class);
        assertFalse(old.exists());
        assertTrue(fresh.exists());
    }

    // ---------------------------------------------------------------- helpers

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    private LoginActivity fillSignIn(String email, String password) throws Exception {
        LoginActivity login = (LoginActivity) launch();
        ((EditText) login.findViewById(R.id.edit_text_email)).setText(email);
        ((EditText) login.findViewById(R.id.edit_text_password)).setText(password);
        login.findViewById(R.id.button_sign_in).performClick();
        return login;
    }

    private static String alertMessage(Activity activity, String tag) throws Exception {
        DialogFragment alert = waitFor(() -> (DialogFragment) ((AppCompatActivity) activity).getSupportFragmentManager().findFragmentByTag(tag));
        return ((TextView) alert.getDialog().findViewById(R.id.dialog_alert_message)).getText().toString();
    }

    /** Taps "Sign out" in the drawer, confirms, and returns the sign-in screen the app opens. */
    private Activity signOut(Activity home) throws Exception {
        home.findViewById(R.id.drawer_ids_sign_out).performClick();
        DialogFragment confirm = waitFor(() -> (DialogFragment) ((AppCompatActivity) home).getSupportFragmentManager().findFragmentByTag("logout_alert"));
        confirm.getDialog().findViewById(R.id.dialog_alert_positive).performClick();
        return next(home);
    }

    /** Taps a drawer entry and returns the intent it starts once the drawer has closed. */
    private static Intent click(Activity from, View item) throws Exception {
        item.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        return waitFor(() -> shadowOf(from).getNextStartedActivity());
    }

    private static Intent click(Activity from, int itemId) throws Exception {
        return click(from, from.findViewById(itemId));
    }

    private static void collectIcons(View view, List<View> icons) {
        if (view instanceof IconPanelIcon && view.getVisibility() == View.VISIBLE) {
            icons.add(view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectIcons(((ViewGroup) view).getChildAt(i), icons);
            }
        }
    }

    private static String settingsWidgets(Activity settings) {
        StringBuilder names = new StringBuilder();
        collectClassNames(settings.findViewById(R.id.settings_container), names);
        return names.toString();
    }

    private static void collectClassNames(View view, StringBuilder names) {
        names.append(view.getClass().getSimpleName()).append(' ');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectClassNames(((ViewGroup) view).getChildAt(i), names);
            }
        }
    }

    /** Opens the About box from the drawer and its diagnostics link; returns the diagnostics dialog's view. */
    private static View openDiagnostics(AppCompatActivity home) throws Exception {
        home.findViewById(R.id.drawer_ids_about).performClick();
        DialogFragment about = waitFor(() -> (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("about_box"));
        String version = ((TextView) about.getDialog().findViewById(R.id.about_info_fragment_ids_application_version)).getText().toString();
        assertTrue(version, version.contains(PmApplication.getVersionName()));
        about.getDialog().findViewById(R.id.about_info_fragment_ids_diagnostics_text).performClick();
        DialogFragment diagnostics = waitFor(() -> (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("diagnostic_tool"));
        return diagnostics.getDialog().getWindow().getDecorView();
    }

    /** Delivers the scheduled alarm of the receiver type to a new receiver, as the system does when it goes off. */
    private static void fireAlarm(Class<? extends BroadcastReceiver> type) throws Exception {
        AlarmManager alarms = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName())) {
                type.getDeclaredConstructor().newInstance().onReceive(app(), intent);
                return;
            }
        }
        throw new AssertionError("no alarm scheduled for " + type.getSimpleName());
    }
}
