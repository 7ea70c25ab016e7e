/*
 * Signs in as the employee and walks by simulated taps through home, the schedule, the drawer, the
 * action-items tabs, an item's details and sign-out. touch checks a view with checkPlaced, sends
 * down and up events at its centre to the root view, then draws frames while advancing the main
 * looper. checkShown walks a view tree and runs checkPlaced on every visible non-empty text and
 * clickable view. It relaxes the vertical bound inside scrolling containers and skips pager pages
 * not in view. Native graphics mode lets window.draw render into the bitmap.
 */
package com.calrirel.android;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.calrirel.android.ui.activities.LoginActivity;
import com.calrirel.android.ui.activities.details.ActionItemDetailsActivity;
import com.calrirel.android.ui.activities.toplevel.tab.ActionItemsActivity;
import com.calrirel.android.ui.activities.toplevel.nontab.EmployeeSchedulesActivity;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A phone of 360 x 740 dp, the ways in from the first screen taken by touches at the controls' centres: each
 * control touched and each text and control shown on the way has a size, lies on the screen and takes the touch.
 */
@Config(qualifiers = "w360dp-h740dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhoneWalkByTouchTest extends CoreJobs {
    @Test
    public void employeeWalksFromSignInThroughHomeDrawerTabsAndRows() throws Exception {
        Activity login = launch();
        checkShown(login);
        ((EditText) login.findViewById(R.id.edit_text_email)).setText("employee@example.com");
        ((EditText) login.findViewById(R.id.edit_text_password)).setText("employee1");
        touch(login.findViewById(R.id.button_sign_in));
        Activity home = next(login);
        // Home's content can appear after the screen starts, so the walk waits for this section
        // before anything is measured.
        waitFor(() -> home.findViewById(R.id.home_upcoming_section_next_shift).isShown());
        checkShown(home);

        // The section is the control touched to reach the schedule, so it must itself be placed on
        // screen and take the tap.
        touch(home.findViewById(R.id.home_upcoming_section_next_shift));
        Activity schedule = next(home);
        assertTrue(schedule instanceof EmployeeSchedulesActivity);
        waitFor(() -> schedule.findViewById(R.id.schedule_shift_job));
        checkShown(schedule);

        // Looks up the toolbar in home, not in the schedule screen just opened, so the rest of the
        // walk goes on through home's drawer.
        Toolbar bar = home.findViewById(R.id.action_bar_toolbar);
        // The toolbar's navigation control is found as its first direct ImageButton child. childOf
        // fails if there is none.
        touch(childOf(bar, ImageButton.class));
        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        assertTrue("the toolbar's button opens the drawer", drawer.isDrawerOpen(Gravity.START));
        // false: the drawer's panel must lie wholly on the screen at its top level; any list or
        // scrolling view inside it still gets the vertical allowance.
        checkShown(home.findViewById(R.id.application_settings_drawer), false);

        touch(home.findViewById(R.id.drawer_ids_action_items));
        Activity items = next(home);
        assertTrue(items instanceof ActionItemsActivity);
        // No id is used: the list is the first RecyclerView in the decor view. Waiting for
        // children ensures rows are bound before they are checked and touched.
        RecyclerView list = waitFor(() -> first(items.getWindow().getDecorView(), RecyclerView.class));
        waitFor(() -> list.getChildCount() > 0);
        checkShown(items);
        TabLayout tabs = items.findViewById(R.id.tab_layout);
        // A TabLayout's first child is the strip holding one view per tab, so index 1 there is the
        // second tab.
        touch(((ViewGroup) tabs.getChildAt(0)).getChildAt(1));
        assertEquals("a touch on the second tab selects it", 1, tabs.getSelectedTabPosition());
        touch(((ViewGroup) tabs.getChildAt(0)).getChildAt(0));
        assertEquals(0, tabs.getSelectedTabPosition());

        // Touching the first bound row opens that item's details.
        touch(list.getChildAt(0));
        Activity details = next(items);
        assertTrue(details instanceof ActionItemDetailsActivity);
        checkShown(details);

        touch(childOf(bar, ImageButton.class));
        touch(home.findViewById(R.id.drawer_ids_sign_out));
        DialogFragment confirm = waitFor(() -> (DialogFragment) ((AppCompatActivity) home).getSupportFragmentManager().findFragmentByTag("logout_alert"));
        // The dialog has its own window, so its decor view is checked and touched rather than the
        // activity's.
        View dialog = confirm.getDialog().getWindow().getDecorView();
        checkShown(dialog, false);
        touch(dialog.findViewById(R.id.dialog_alert_positive));
        assertTrue("the dialog's button signs out", next(home) instanceof LoginActivity);
    }

    /**
     * A finger's tap at the centre of the view, given to its window as the screen gives it, after the checks; then
     * the window is drawn frame by frame for 600 ms, as a screen draws it, which runs its animations.
     */
    static void touch(View view) {
        // Fails before any event is sent if the view is not placed, so a tap cannot land on
        // something hidden, empty or off the screen.
        checkPlaced(view);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // The centre is in window coordinates. For a view at 16,200 sized 100x48, the tap goes to
        // 66,224.
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long time = SystemClock.uptimeMillis();
        View window = view.getRootView();
        // Dispatching through the root view lets parents intercept or cover the view, as they
        // would a real finger; performClick would bypass that.
        window.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up event comes 50 ms after the down, well short of a long press, so the pair counts
        // as a tap.
        window.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
        Bitmap screen = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        // 30 frames of 20 ms make the 600 ms. Each frame draws the window into the same bitmap,
        // then advances the main looper.
        for (int frame = 0; frame < 30; frame++) {
            window.draw(new Canvas(screen));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    static void checkShown(Activity activity) {
        // Idles first so pending layout and posted work settle before positions are read.
        idle();
        checkShown(activity.getWindow().getDecorView(), false);
    }

    /**
     * Each text and control shown has a size and lies across the screen; outside a list or scrolling view it lies
     * on the screen whole. The pages of a pager that are not shown are left out.
     */
    static void checkShown(View view, boolean scrolls) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Only views a user reads or taps are checked: non-empty texts and views with click
        // listeners. Empty texts and bare containers may rightly have no size.
        if ((view instanceof TextView && ((TextView) view).getText().length() > 0) || view.hasOnClickListeners()) {
            checkPlaced(view, scrolls);
        }
        if (view instanceof ViewGroup) {
            // Once inside a RecyclerView, AbsListView or ScrollView, the flag stays on for every
            // descendant, so rows scrolled past the edge do not fail the vertical check.
            boolean inner = scrolls || view instanceof RecyclerView || view instanceof AbsListView || view instanceof ScrollView;
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View child = ((ViewGroup) view).getChildAt(i);
                // Of a ViewPager's children, only the one whose left edge equals the pager's
                // scroll offset is walked. For example, with scrollX 360 the page at left 360 is
                // checked and the page at 0 is skipped.
                if (!(view instanceof ViewPager) || child.getLeft() == view.getScrollX()) {
                    checkShown(child, inner);
                }
            }
        }
    }

    static void checkPlaced(View view) {
        checkPlaced(view, false);
    }

    static void checkPlaced(View view, boolean scrolls) {
        // The name joins the class, the resource entry name when an id is set, and the text for
        // TextViews, so a failure says which view it was.
        String name = view.getClass().getSimpleName() + (view.getId() == View.NO_ID ? "" : " " + view.getResources().getResourceEntryName(view.getId()))
                + (view instanceof TextView ? " '" + ((TextView) view).getText() + "'" : "");
        assertTrue(name + " is shown", view.isShown());
        assertTrue(name + " is 0 px", view.getWidth() > 0 && view.getHeight() > 0);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        View window = view.getRootView();
        // Horizontally, a view must always fit within the window's width. Vertically, it must fit
        // only when it is not inside a scrolling container.
        assertTrue(name + " lies off the screen at " + at[0] + "," + at[1] + " " + view.getWidth() + "x" + view.getHeight(),
                at[0] >= 0 && at[0] + view.getWidth() <= window.getWidth()
                        && (scrolls || at[1] >= 0 && at[1] + view.getHeight() <= window.getHeight()));
    }

    /**
     * Looks only at direct children and returns the first match by type.
     */
    static <T extends View> T childOf(ViewGroup group, Class<T> type) {
        for (int i = 0; i < group.getChildCount(); i++) {
            if (type.isInstance(group.getChildAt(i))) {
                return type.cast(group.getChildAt(i));
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " in " + group);
    }
}
