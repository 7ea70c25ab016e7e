/*
 * Checks the recruiter's settings screen, reached from the recruiter home through its settings
 * icon after signing in. The first test asserts that the screen's widgets include the notification
 * settings view. The second holds the requisitions stepper's increment button long enough to
 * repeat and then cancels the gesture. It reopens settings from the same home to see that the
 * changed value was kept.
 */
package com.calrirel.android;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.calrirel.android.ui.activities.SettingsActivity;

import org.junit.Test;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RecruiterSettingsListRecruiterWidgetsTest extends CoreJobs {
    @Test
    public void recruiterSettingsListRecruiterWidgets() throws Exception {
        Activity settings = open(click(signIn("recruiter@example.com", "recruiter1"), R.id.icon_recruiter_settings));
        assertEquals(SettingsActivity.class, settings.getClass());
        assertTrue(settingsWidgets(settings).contains("RecruiterNotificationSettingsView"));
    }

    /** "+" held until it repeats, then the gesture is taken away (cancel): the days the stepper shows are kept. */
    @Test
    public void requisitionDaysHeldThenCancelledAreKept() throws Exception {
        Activity home = signIn("recruiter@example.com", "recruiter1");
        Activity settings = open(click(home, R.id.icon_recruiter_settings));
        View stepper = waitFor(() -> settings.findViewById(R.id.recruiter_recent_requisitions_setting));
        View plus = stepper.findViewById(R.id.stepper_control_increment);
        String before = days(stepper);
        // Both events share this down time; the cancel carries a later event time, read after the
        // looper has been advanced.
        long down = SystemClock.uptimeMillis();
        plus.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // Advancing the main looper by a second while the button is still pressed lets repeated
        // steps run, so the value moves without any ACTION_UP.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        plus.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_CANCEL, 0, 0, 0));
        String shown = days(stepper);
        // Unequal here proves the held press changed the value, so the equality checked after
        // reopening means the change was kept and not that nothing moved.
        assertNotEquals(before, shown);

        // Opened again from the original home activity, so the value shown must come from what
        // settings stored, not from the first settings screen's views.
        Activity again = open(click(home, R.id.icon_recruiter_settings));
        assertEquals(shown, days(waitFor(() -> again.findViewById(R.id.recruiter_recent_requisitions_setting))));
    }

    /**
     * Reads the stepper's value label as plain text; the cast fails if the view under that id is
     * not a TextView.
     */
    private static String days(View stepper) {
        return ((TextView) stepper.findViewById(R.id.stepper_control_value)).getText().toString();
    }
}
