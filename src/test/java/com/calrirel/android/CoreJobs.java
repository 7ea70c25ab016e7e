package com.calrirel.android;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.calrirel.android.ui.activities.LoginActivity;
import com.calrirel.android.ui.widgets.drawer.item.IconPanelIcon;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The core jobs of the app, each test from the start in its own class, so in a newly started app: helpers. */
public abstract class CoreJobs extends AppTestBase {
    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    LoginActivity fillSignIn(String email, String password) throws Exception {
        LoginActivity login = (LoginActivity) launch();
        ((EditText) login.findViewById(R.id.edit_text_email)).setText(email);
        ((EditText) login.findViewById(R.id.edit_text_password)).setText(password);
        login.findViewById(R.id.button_sign_in).performClick();
        return login;
    }

    static String alertMessage(Activity activity, String tag) throws Exception {
        DialogFragment alert = waitFor(() -> (DialogFragment) ((AppCompatActivity) activity).getSupportFragmentManager().findFragmentByTag(tag));
        return ((TextView) alert.getDialog().findViewById(R.id.dialog_alert_message)).getText().toString();
    }

    /** Taps "Sign out" in the drawer, confirms, and returns the sign-in screen the app opens. */
    Activity signOut(Activity home) throws Exception {
        home.findViewById(R.id.drawer_ids_sign_out).performClick();
        DialogFragment confirm = waitFor(() -> (DialogFragment) ((AppCompatActivity) home).getSupportFragmentManager().findFragmentByTag("logout_alert"));
        confirm.getDialog().findViewById(R.id.dialog_alert_positive).performClick();
        return next(home);
    }

    /** Taps a drawer entry and returns the intent it starts once the drawer has closed. */
    static Intent click(Activity from, View item) throws Exception {
        item.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        return waitFor(() -> shadowOf(from).getNextStartedActivity());
    }

    static Intent click(Activity from, int itemId) throws Exception {
        return click(from, from.findViewById(itemId));
    }

    /** The icons the drawer shows: those in its panels that are neither gone nor inside a hidden (collapsed) part. */
    static void collectIcons(ViewGroup group, List<View> icons) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child.getVisibility() != View.VISIBLE) {
                continue;
            }
            if (child instanceof IconPanelIcon) {
                icons.add(child);
            } else if (child instanceof ViewGroup) {
                collectIcons((ViewGroup) child, icons);
            }
        }
    }

    static String settingsWidgets(Activity settings) {
        StringBuilder names = new StringBuilder();
        collectClassNames(settings.findViewById(R.id.settings_container), names);
        return names.toString();
    }

    static void collectClassNames(View view, StringBuilder names) {
        names.append(view.getClass().getSimpleName()).append(' ');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectClassNames(((ViewGroup) view).getChildAt(i), names);
            }
        }
    }

    /** Opens the About box from the drawer and its diagnostics link; returns the diagnostics dialog's view. */
    static View openDiagnostics(AppCompatActivity home) throws Exception {
        home.findViewById(R.id.drawer_ids_about).performClick();
        DialogFragment about = waitFor(() -> (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("about_box"));
        String version = ((TextView) about.getDialog().findViewById(R.id.about_info_fragment_ids_application_version)).getText().toString();
        assertTrue(version, version.contains(PmApplication.getVersionName()));
        about.getDialog().findViewById(R.id.about_info_fragment_ids_diagnostics_text).performClick();
        DialogFragment diagnostics = waitFor(() -> (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("diagnostic_tool"));
        return diagnostics.getDialog().getWindow().getDecorView();
    }

    /** Delivers the scheduled alarm of the receiver type to a new receiver, as the system does when it goes off. */
    static void fireAlarm(Class<? extends BroadcastReceiver> type) throws Exception {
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
