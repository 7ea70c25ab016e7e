package com.calrirel.android.employee;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.calrirel.android.AppTestBase;
import com.calrirel.android.R;
import com.calrirel.android.ui.activities.EmployeeLocationPickerActivity;
import com.calrirel.android.ui.adapters.ShiftListAdapter;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.List;
import java.util.function.Supplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Ways a user works the employee screens: the drawer, rows, the action bar's button, alerts and pickers. */
abstract class EmployeeTestBase extends AppTestBase {
    /** The stand-in server's business unit Downtown keeps this zone. */
    static final ZoneId DOWNTOWN = ZoneId.of("America/Chicago");

    protected Activity home() throws Exception {
        return signIn("employee@example.com", "employee1");
    }

    protected static String text(int resId) {
        return RuntimeEnvironment.getApplication().getString(resId);
    }

    /** Runs the main looper, its clock moving on (delayed posts, frames), until probe gives a value. */
    protected static <T> T until(Supplier<T> probe) throws InterruptedException {
        long end = System.currentTimeMillis() + 60000;
        RuntimeException last = null;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                T value = probe.get();
                if (value != null && !Boolean.FALSE.equals(value)) {
                    return value;
                }
            } catch (RuntimeException e) {
                last = e;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("timed out waiting", last);
    }

    /** The intent the activity started next. */
    protected static Intent started(Activity from) throws InterruptedException {
        return until(() -> shadowOf(from).getNextStartedActivity());
    }

    /** Opens the screen the activity started next. */
    protected Activity opened(Activity from) throws Exception {
        return open(started(from));
    }

    /**
     * The time off form opened from the list's button: the employee works at two locations, so the
     * form first asks for one, and Downtown is picked.
     */
    protected Activity timeOffForm(Activity list) throws Exception {
        list.findViewById(R.id.fab).performClick();
        Activity request = opened(list);
        Intent pick = started(request);
        Activity picker = open(pick);
        assertEquals(EmployeeLocationPickerActivity.class, picker.getClass());
        tap(picker, "Downtown");
        shadowOf(request).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        until(() -> ((TextView) request.findViewById(R.id.time_off_action_area_text1)).getText().toString().contains("Downtown"));
        return request;
    }

    /** Taps the view with that id (a drawer icon, a button) and opens the screen it starts. */
    protected Activity tapOpen(Activity from, int id) throws Exception {
        from.findViewById(id).performClick();
        return opened(from);
    }

    /** Opens the section of my info with that title from the home screen. */
    protected Activity myInfo(int titleId) throws Exception {
        Activity info = tapOpen(home(), R.id.icon_employee_edit_info);
        tap(info, text(titleId));
        return opened(info);
    }

    /** Waits for the screen's view with that id (fragments and loaded data add views later). */
    protected static View viewOf(Activity activity, int id) throws InterruptedException {
        return until(() -> (View) activity.findViewById(id));
    }

    /** A shown view under root whose text holds text. */
    protected static TextView find(View root, String text) {
        if (root == null || root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && ((TextView) root).getText().toString().contains(text)) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    protected static boolean shows(Activity activity, String text) {
        return find(activity.getWindow().getDecorView(), text) != null;
    }

    /** Taps the row or button showing text, as a finger on it would. */
    protected static void tap(Activity activity, String text) throws InterruptedException {
        tap(until(() -> find(activity.getWindow().getDecorView(), text)));
    }

    protected static void tap(View view) {
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            ViewParent parent = v.getParent();
            if (v.hasOnClickListeners()) {
                v.performClick();
                return;
            }
            if (parent instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) parent;
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
                return;
            }
        }
        throw new AssertionError("nothing reacts to a tap on " + view);
    }

    /** Types into the field: the view itself, or the first edit box inside it. */
    protected static void type(View field, String value) {
        EditText box = editBox(field);
        assertNotNull(box);
        box.requestFocus();
        box.setText(value);
    }

    private static EditText editBox(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText box = editBox(((ViewGroup) view).getChildAt(i));
                if (box != null) {
                    return box;
                }
            }
        }
        return null;
    }

    /** The screen's action bar menu, built as Android builds it (activity and fragments). */
    protected static Menu menu(Activity activity) {
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        activity.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
        return menu;
    }

    /** Waits for the shown, enabled action bar item with that id (and title, when given), and taps it. */
    protected static void tapMenu(Activity activity, int id, String title) throws InterruptedException {
        MenuItem item = until(() -> {
            MenuItem found = menu(activity).findItem(id);
            return found != null && found.isVisible() && found.isEnabled()
                    && (title == null || title.contentEquals(found.getTitle())) ? found : null;
        });
        if (ReflectionHelpers.getField(item, "menuItemClickListener") != null) {
            ((RoboMenuItem) item).click();
        } else {
            activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
        }
        idle();
    }

    /** Whether the screen's action (save, send) under android.R.id.button2 is shown and enabled. */
    protected static boolean saveEnabled(Activity activity) {
        MenuItem save = menu(activity).findItem(android.R.id.button2);
        return save != null && save.isVisible() && save.isEnabled();
    }

    /** The alert the screen shows (the app's alert dialogs live in dialog fragments). */
    protected static Dialog alert(Activity activity) throws InterruptedException {
        return until(() -> {
            List<Fragment> fragments = ((FragmentActivity) activity).getSupportFragmentManager().getFragments();
            for (Fragment fragment : fragments) {
                if (fragment instanceof DialogFragment) {
                    Dialog dialog = ((DialogFragment) fragment).getDialog();
                    if (dialog != null && dialog.isShowing() && dialog.findViewById(R.id.dialog_alert_message) != null) {
                        return dialog;
                    }
                }
            }
            return null;
        });
    }

    protected static String alertMessage(Activity activity) throws InterruptedException {
        return ((TextView) alert(activity).findViewById(R.id.dialog_alert_message)).getText().toString();
    }

    /** Taps the alert's positive button. */
    protected static void confirm(Activity activity) throws InterruptedException {
        alert(activity).findViewById(R.id.dialog_alert_positive).performClick();
        idle();
    }

    /** Sets the date picker the screen opened to day and taps its OK button. */
    protected static void pickDate(LocalDate day) throws InterruptedException {
        DatePickerDialog picker = until(() -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog
                && ShadowDialog.getLatestDialog().isShowing() ? (DatePickerDialog) ShadowDialog.getLatestDialog() : null);
        picker.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Sets the time picker the screen opened and taps its OK button. */
    protected static void pickTime(int hour, int minute) throws InterruptedException {
        TimePickerDialog picker = until(() -> ShadowDialog.getLatestDialog() instanceof TimePickerDialog
                && ShadowDialog.getLatestDialog().isShowing() ? (TimePickerDialog) ShadowDialog.getLatestDialog() : null);
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * What another user does on the server meanwhile: signs in as email and sends one request, as
     * the app would; returns the reply's text.
     */
    protected String asUser(String email, String password, String method, String path, String body) throws Exception {
        HttpURLConnection login = request("POST", "/api/account/login", null,
                new JSONObject().put("email", email).put("password", password).toString());
        StringBuilder cookies = new StringBuilder();
        login.getHeaderFields().forEach((name, values) -> {
            for (int i = 0; "set-cookie".equalsIgnoreCase(name) && i < values.size(); i++) {
                cookies.append(values.get(i).split(";")[0]).append("; ");
            }
        });
        read(login);
        return read(request(method, path, cookies.toString(), body));
    }

    private HttpURLConnection request(String method, String path, String cookies, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("https://" + server.getDomain() + path).openConnection();
        connection.setRequestMethod(method);
        connection.setRequestProperty("Content-Type", "application/json");
        if (cookies != null) {
            connection.setRequestProperty("Cookie", cookies);
        }
        if (body != null) {
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        return connection;
    }

    private static String read(HttpURLConnection connection) throws Exception {
        if (connection.getResponseCode() >= 300) {
            throw new AssertionError("HTTP " + connection.getResponseCode() + " for " + connection.getURL());
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = connection.getInputStream()) {
            in.transferTo(bytes);
        }
        return bytes.toString(StandardCharsets.UTF_8);
    }

    /** The schedule's button of the shift (each carries its roster id). */
    protected static Button shiftButton(Activity schedule, String shiftId) {
        return shiftButton(schedule.getWindow().getDecorView(), shiftId);
    }

    protected static Button shiftButton(View view, String shiftId) {
        if (view.getId() == R.id.schedule_shift && view.getTag() instanceof ShiftListAdapter.ViewOptions
                && shiftId.equals(((ShiftListAdapter.ViewOptions) view.getTag()).name)) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = shiftButton(((ViewGroup) view).getChildAt(i), shiftId);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    protected Activity openShift(Activity schedule, String shiftId) throws Exception {
        until(() -> shiftButton(schedule, shiftId)).performClick();
        return opened(schedule);
    }
}
