package com.calrirel.android.manager;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.calrirel.android.AppTestBase;
import com.calrirel.android.PmApplication;
import com.calrirel.android.R;
import com.calrirel.android.ui.activities.DocumentCaptureActivity;
import com.calrirel.android.ui.activities.DocumentReviewActivity;
import com.calrirel.android.ui.activities.ManagerAvailabilitiesActivity;
import com.calrirel.android.ui.activities.ManagerEmployeeDocumentsListActivity;
import com.calrirel.android.ui.activities.ManagerJobApplicationEditAlertActivity;
import com.calrirel.android.ui.activities.ManagerJobApplicationEditFilterActivity;
import com.calrirel.android.ui.activities.ManagerJobApplicationsManageFiltersActivity;
import com.calrirel.android.ui.activities.details.ActionItemDetailsActivity;
import com.calrirel.android.ui.activities.details.ManagerAssignmentCompletedDetailsActivity;
import com.calrirel.android.ui.activities.details.ManagerAssignmentDetailsActivity;
import com.calrirel.android.ui.activities.details.ManagerAvailabilityDetailsActivity;
import com.calrirel.android.ui.activities.details.ManagerContactDetailsActivity;
import com.calrirel.android.ui.activities.details.ManagerCourseCompletedDetailsActivity;
import com.calrirel.android.ui.activities.details.ManagerCourseDetailsActivity;
import com.calrirel.android.ui.activities.details.ManagerJobApplicationDetailsActivity;
import com.calrirel.android.ui.activities.details.ManagerMessageDetailsActivity;
import com.calrirel.android.ui.activities.details.ManagerMilestonesDetailsActivity;
import com.calrirel.android.ui.activities.details.ManagerShiftEditDetailsActivity;
import com.calrirel.android.ui.activities.details.ManagerShiftEditResponseActivity;
import com.calrirel.android.ui.activities.details.ManagerShiftOfferDenyAllActivity;
import com.calrirel.android.ui.activities.details.ManagerShiftOfferDetailsActivity;
import com.calrirel.android.ui.activities.details.ManagerShiftOfferResponseActivity;
import com.calrirel.android.ui.activities.details.ManagerTimeOffDetailsActivity;
import com.calrirel.android.ui.activities.toplevel.nontab.ManagerJobApplicationsAlertsActivity;
import com.calrirel.android.ui.activities.toplevel.nontab.ManagerMessagesActivity;
import com.calrirel.android.ui.activities.toplevel.nontab.ManagerRosterActivity;
import com.calrirel.android.ui.activities.toplevel.nontab.ManagerShiftOffersPhoneActivity;
import com.calrirel.android.ui.activities.toplevel.nontab.ManagerTimeOffsActivity;
import com.calrirel.android.ui.activities.toplevel.tab.ActionItemsActivity;
import com.calrirel.android.ui.activities.toplevel.tab.ManagerContactsActivity;
import com.calrirel.android.ui.activities.toplevel.tab.ManagerHomeActivity;
import com.calrirel.android.ui.activities.toplevel.tab.ManagerI9sActivity;
import com.calrirel.android.ui.activities.toplevel.tab.ManagerJobApplicationsActivity;
import com.calrirel.android.ui.activities.toplevel.tab.ManagerLearnActivity;
import com.calrirel.android.ui.activities.toplevel.tab.ManagerMilestonesCalendarActivity;
import com.calrirel.android.ui.activities.toplevel.tab.ManagerMilestonesTodayListActivity;
import com.calrirel.android.ui.widgets.MonthCalendarView;
import com.calrirel.android.ui.widgets.collapsible.AvailabilitiesTableWidget;
import com.calrirel.android.ui.widgets.RosterNavigatorItemView;
import com.calrirel.android.ui.widgets.homesection.SectionItemView;
import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Helpers for the manager's jobs, each test from the sign-in through the stand-in server's data: the manager
 * (Morgan Lee) manages Downtown, where Erin Park, Sam Ortiz and Jamie Fox work (and sees the roster and contacts of Terminal).
 */
public abstract class ManagerTestBase extends AppTestBase {

    // ------------------------------------------------------------------ helpers

    private final List<ActivityController<? extends Activity>> opened = new ArrayList<>();

    @Override
    protected Activity open(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        opened.add(Robolectric.buildActivity(type, intent).setup());
        idle();
        return opened.get(opened.size() - 1).get();
    }

    /** Closes the test's screens and signs out as the app does, so the next test of this JVM starts from empty tables. */
    @After
    public void closeAndSignOut() {
        for (int i = opened.size() - 1; i >= 0; i--) {
            if (!opened.get(i).get().isDestroyed()) {
                opened.get(i).pause().stop().destroy();
            }
        }
        idle();
        PmApplication.onSignOut();
        // Robolectric's onTerminate stops the request queue; a worker stopped mid-task is never replaced,
        // so the next sign-in of the class would wait: let the worker run dry first.
        try {
            waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().equals("ApiService")));
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    protected Activity home() throws Exception {
        return signIn("manager@example.com", "manager1");
    }

    /**
     * Taps an icon of the manager's navigation drawer and opens the screen it starts once the drawer has closed; the
     * screen left, which finishes, is destroyed as the system does.
     */
    protected Activity drawer(Activity from, int icon) throws Exception {
        from.findViewById(icon).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        Activity next = next(from);
        for (ActivityController<? extends Activity> controller : opened) {
            if (controller.get() == from && from.isFinishing()) {
                controller.pause().stop().destroy();
            }
        }
        idle();
        return next;
    }

    /** Hands a finished screen's result back to the screen that started it, as the system does. */
    protected static void returnTo(Activity parent, Activity child) {
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        idle();
    }

    /** The intent the activity started last, taken out of a chooser. */
    protected static Intent started(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return Intent.ACTION_CHOOSER.equals(intent.getAction()) ? intent.getParcelableExtra(Intent.EXTRA_INTENT) : intent;
    }

    /** The screen shown again after the one it started has closed: stopped, then restarted and resumed. */
    protected void comeBackTo(Activity activity) {
        for (ActivityController<? extends Activity> controller : opened) {
            if (controller.get() == activity) {
                controller.pause().stop().restart().start().resume();
            }
        }
        idle();
    }

    /** Shown dialogs (latest first), then the activity's window. */
    protected static List<View> roots(Activity activity) {
        List<View> roots = new ArrayList<>();
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing()) {
                roots.add(dialogs.get(i).getWindow().getDecorView());
            }
        }
        roots.add(activity.getWindow().getDecorView());
        return roots;
    }

    /** A shown label (not an edit box) holding text, outside closed drawers. */
    protected static TextView search(View view, String text) {
        return search(view, text, false);
    }

    protected static TextView search(View view, String text, boolean exact) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        String label = view instanceof TextView && !(view instanceof EditText) ? ((TextView) view).getText().toString() : null;
        if (label != null && (exact ? label.equals(text) : label.contains(text))) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            int count = group instanceof DrawerLayout ? Math.min(1, group.getChildCount()) : group.getChildCount();
            for (int i = 0; i < count; i++) {
                TextView found = search(group.getChildAt(i), text, exact);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    protected static TextView find(Activity activity, String text) {
        return find(activity, text, false);
    }

    protected static TextView find(Activity activity, String text, boolean exact) {
        for (View root : roots(activity)) {
            TextView found = search(root, text, exact);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    protected static TextView shown(Activity activity, String text) throws InterruptedException {
        return waitFor(() -> find(activity, text));
    }

    protected static void gone(Activity activity, String text) throws InterruptedException {
        waitFor(() -> find(activity, text) == null);
    }

    /** Taps the view, or its nearest clickable ancestor, or the list row holding it. */
    protected static void click(View view) {
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
                idle();
                return;
            }
            if (v.isClickable()) {
                v.performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("nothing to tap at " + view);
    }

    /** A finger pressed on the view and lifted, for views that listen to touches rather than clicks. */
    protected static void touch(View view) {
        long now = android.os.SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /** Taps the label reading exactly text, or else the first holding it. */
    protected static void tap(Activity activity, String text) throws InterruptedException {
        long exactUntil = System.currentTimeMillis() + 5000;
        click(waitFor(() -> find(activity, text, true) != null ? find(activity, text, true)
                : System.currentTimeMillis() > exactUntil ? find(activity, text) : null));
    }

    /** Types into the edit box at id (or the one inside it). */
    protected static void type(View root, int id, String text) {
        View view = root.findViewById(id);
        EditText edit = view instanceof EditText ? (EditText) view : first(view, EditText.class);
        edit.setText(text);
        idle();
    }

    protected static void menu(Activity activity, int id) {
        activity.invalidateOptionsMenu();
        idle();
        assertTrue(shadowOf(activity).clickMenuItem(id));
        idle();
    }

    protected static void selectTab(Activity activity, int index) {
        first(activity.getWindow().getDecorView(), TabLayout.class).getTabAt(index).select();
        // The pager's slide to the page is drawn frame by frame; it ends on the page at once here.
        first(activity.getWindow().getDecorView(), androidx.viewpager.widget.ViewPager.class).setCurrentItem(index, false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Taps the first row that takes taps in the shown page's list: the letter headers above the rows take none. */
    protected static void firstRow(Activity activity) throws InterruptedException {
        View row = waitFor(() -> {
            List<ViewGroup> lists = new ArrayList<>();
            lists(activity.findViewById(android.R.id.content), lists);
            for (ViewGroup list : lists) {
                int[] at = new int[2];
                list.getLocationOnScreen(at);
                for (int i = 0; at[0] >= 0 && at[0] < activity.getWindow().getDecorView().getWidth() && i < list.getChildCount(); i++) {
                    if (list.getChildAt(i).isClickable()) {
                        return list.getChildAt(i);
                    }
                }
            }
            return null;
        });
        row.performClick();
        idle();
    }

    protected static void lists(View view, List<ViewGroup> into) {
        if (view instanceof RecyclerView || view instanceof AdapterView) {
            into.add((ViewGroup) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                lists(((ViewGroup) view).getChildAt(i), into);
            }
        }
    }

    /** The roster, with the day of the stand-in server's "@days" shifts selected in its week strip. */
    protected Activity rosterOn(int days) throws Exception {
        Activity roster = drawer(home(), R.id.icon_manager_roster);
        showDay(roster, days);
        return roster;
    }

    /** Selects the day (today plus days) in a roster's week strip. */
    protected static void showDay(Activity roster, int days) throws InterruptedException {
        String day = Integer.toString(LocalDate.now(ZoneOffset.UTC).plusDays(days).getDayOfMonth());
        RosterNavigatorItemView item = waitFor(() -> dayItem(roster.getWindow().getDecorView(), day));
        item.performClick();
        idle();
    }

    protected static RosterNavigatorItemView dayItem(View view, String day) {
        if (view instanceof RosterNavigatorItemView) {
            TextView number = view.findViewById(R.id.roster_navigator_item_ids_day_number);
            return number.getText().toString().equals(day) ? (RosterNavigatorItemView) view : null;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RosterNavigatorItemView found = dayItem(((ViewGroup) view).getChildAt(i), day);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    protected static List<SectionItemView> sectionItems(View view, List<SectionItemView> into) {
        if (view instanceof SectionItemView) {
            into.add((SectionItemView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                sectionItems(((ViewGroup) view).getChildAt(i), into);
            }
        }
        return into;
    }

    /** The shift offer so-1 (Sam Ortiz's closing shift, Jamie Fox volunteering) opened from the shift offers list. */
    protected Activity offerDetails() throws Exception {
        Activity offers = drawer(home(), R.id.icon_manager_shift_offers);
        assertEquals(ManagerShiftOffersPhoneActivity.class, offers.getClass());
        tap(offers, "Sam Ortiz");
        Activity details = next(offers);
        assertEquals(ManagerShiftOfferDetailsActivity.class, details.getClass());
        shown(details, "Jamie Fox");
        return details;
    }

    // ------------------------------------------------------------------ home

    protected Activity application(Activity applications, String name) throws Exception {
        tap(applications, name);
        Activity details = next(applications);
        assertEquals(ManagerJobApplicationDetailsActivity.class, details.getClass());
        return details;
    }

    protected static int rowIndex(View view) {
        View v = view;
        while (!(v.getParent() instanceof AdapterView) && !(v.getParent() instanceof RecyclerView)) {
            v = (View) v.getParent();
        }
        return ((ViewGroup) v.getParent()).indexOfChild(v);
    }
}
