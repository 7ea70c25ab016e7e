/*
 * Robolectric tests that drive the manager's I-9 list, its options drawer, the Learn screen's tabs
 * and the milestone calendar and today list through taps, then check which rows show and which
 * screen opens. Each test starts from the home screen and reaches its screen through the
 * navigation drawer, then waits for the stub server's data to show. Two tests rewrite the server's
 * data first: one through restartServer and one by writing its own copy of the data file and
 * starting a new server. The private helpers work out where to tap on screen, because no frames
 * are drawn on their own here.
 */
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

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.calrirel.android.AppTestBase;
import com.calrirel.android.PmApplication;
import com.calrirel.android.R;
import com.calrirel.android.adapters.lists.CalendarAdapter;
import com.calrirel.android.debug.DebugPrefs;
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

import server.StubServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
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

/** The manager's I-9s, learning and milestones. */
public class ManagerI9LearnMilestonesTest extends ManagerTestBase {

    @Test
    public void i9sFilteredByOverdueAndStatusAndSorted() throws Exception {
        // The list starts in its default order, by due date, so the overdue row must come above
        // the one still due.
        Activity i9s = drawer(home(), R.id.icon_manager_i9);
        assertEquals(ManagerI9sActivity.class, i9s.getClass());
        // By due date: Sam's is 45 days overdue, Erin's due in three days; Jamie's is complete.
        waitFor(() -> find(i9s, "Sam Ortiz") != null && find(i9s, "Erin Park") != null);
        // rowIndex is compared, not fixed positions, so other rows in the list don't change the
        // outcome.
        assertTrue(rowIndex(find(i9s, "Sam Ortiz")) < rowIndex(find(i9s, "Erin Park")));
        // A completed I-9 is left out of the default list, so the lookup finds nothing.
        assertNull(find(i9s, "Jamie Fox"));

        // Sorting by name puts Erin before Sam, the reverse of the due-date order checked above.
        i9s.findViewById(R.id.drawer_i9_sort_by_layout_ids_sort_by_name).performClick();
        waitFor(() -> rowIndex(find(i9s, "Erin Park")) < rowIndex(find(i9s, "Sam Ortiz")));

        // Overdue ones only.
        i9s.findViewById(R.id.drawer_i9_overdue_status_layout_ids_show_not_overdue).performClick();
        gone(i9s, "Erin Park");
        shown(i9s, "Sam Ortiz");
        i9s.findViewById(R.id.drawer_i9_overdue_status_layout_ids_show_not_overdue).performClick();
        shown(i9s, "Erin Park");

        // Without open E-Verify cases and I-9s waiting for the employee: Erin's waits for her.
        i9s.findViewById(R.id.drawer_i9_display_layout_ids_show_active_e_verify).performClick();
        i9s.findViewById(R.id.drawer_i9_display_layout_ids_show_waiting_for_employee).performClick();
        gone(i9s, "Erin Park");
        shown(i9s, "Sam Ortiz");
    }

    @Test
    public void optionsPanelOpenedAndClosedGivesTheScreenItsTitleBack() throws Exception {
        Activity i9s = drawer(home(), R.id.icon_manager_i9);
        TextView title = i9s.findViewById(R.id.action_bar_custom_view_title);
        DrawerLayout drawer = i9s.findViewById(R.id.drawer_layout);
        // The drawer slides as the screen draws it: computeScroll is each frame's step.
        menu(i9s, android.R.id.button1);
        // The drawer opens at the screen's END edge; each pass of the wait runs one more slide
        // step until it reports open.
        waitFor(() -> { drawer.computeScroll(); return drawer.isDrawerOpen(GravityCompat.END); });
        assertEquals("Options", title.getText().toString());
        menu(i9s, android.R.id.button1);
        waitFor(() -> { drawer.computeScroll(); return !drawer.isDrawerVisible(GravityCompat.END); });
        // Lets queued work run once the drawer is fully hidden, so the title has been set back
        // before it is read.
        idle();
        assertEquals("I-9 documentation", title.getText().toString());
    }

    @Test
    public void learnTabsOpenTheirDetails() throws Exception {
        Activity learn = drawer(home(), R.id.icon_manager_courses);
        assertEquals(ManagerLearnActivity.class, learn.getClass());
        Class<?>[] details = {ManagerCourseDetailsActivity.class, ManagerCourseCompletedDetailsActivity.class,
                ManagerAssignmentDetailsActivity.class, ManagerAssignmentCompletedDetailsActivity.class};
        // The array is in tab order: index 0 is the first tab, and each entry is the details
        // screen that tab's rows open.
        for (int tab = 0; tab < details.length; tab++) {
            showTab(learn, tab);
            // Tapping the tab's first row opens its details screen; next(learn) returns that
            // screen.
            firstRow(learn);
            Activity opened = next(learn);
            assertEquals(details[tab], opened.getClass());
            // Either course name is accepted because the first row can differ from tab to tab.
            waitFor(() -> find(opened, "Food Safety Basics") != null || find(opened, "Customer Service") != null);
            // Back to the list, which the details screen had covered.
            opened.finish();
            // The list comes to the front again before the next tab is shown and tapped.
            comeBackTo(learn);
        }
    }

    @Test
    public void assignmentsTabCountsOneUpcomingCourseInTheSingular() throws Exception {
        // Erin Park: Customer Service three days overdue, Food Safety Basics due in a week.
        Activity learn = learnWithErinsCustomerServiceOverdue(2);
        // Tab 2 lists people; the status view found in Erin's row must read in the singular for a
        // count of one.
        TextView upcoming = waitFor(() -> shownInRow(find(learn, "Erin Park"), R.id.status_upcoming));
        assertEquals("1 course upcoming", upcoming.getText().toString());
    }

    @Test
    public void coursesTabCountsOneUpcomingAssignmentInTheSingular() throws Exception {
        // Customer Service: Erin Park's three days overdue, Morgan Lee's due in two weeks.
        Activity learn = learnWithErinsCustomerServiceOverdue(0);
        // Tab 0 lists courses; the extra true argument is passed to find, and the status is looked
        // up in that row.
        TextView status = waitFor(() -> shownInRow(find(learn, "Customer Service", true), R.id.course_status_text));
        // The actual text is the failure message; only the end is checked, since the status may
        // begin with other counts.
        assertTrue(status.getText().toString(), status.getText().toString().endsWith("1 assignment upcoming"));
    }

    /** Erin Park's Customer Service made three days overdue on the server, then the Learn screen at the given tab. */
    private Activity learnWithErinsCustomerServiceOverdue(int tab) throws Exception {
        // String.replace changes every exact match of the text and leaves the data as it was if
        // none is found, so the quoted fields must match the data file exactly.
        restartServer(data -> data.replace("\"DueDate\": \"\", \"CourseStatus\": 3, \"ContentCompletionDate\": \"@-1T17:00\"",
                "\"DueDate\": \"@-3\", \"CourseStatus\": 1, \"ContentCompletionDate\": \"@-1T17:00\""));
        Activity learn = drawer(home(), R.id.icon_manager_courses);
        showTab(learn, tab);
        return learn;
    }

    /** The shown view of the given id in the list row that holds the label, or null. */
    private static TextView shownInRow(TextView label, int id) {
        if (label == null) {
            return null;
        }
        View row = label;
        // Climbs from the label to the view whose parent is the RecyclerView, which is the row;
        // the label must sit inside a list row.
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        TextView view = row.findViewById(id);
        // A view that is hidden, not laid out or still empty counts as missing, so waitFor keeps
        // polling until the bound text appears.
        return view != null && view.isShown() && view.getText().length() > 0 ? view : null;
    }

    /**
     * The tab's page at once, then its tab: a tapped tab slides the pager to the page frame by frame, and
     * nothing draws frames here; the page already shown, the tap changes nothing more.
     */
    private static void showTab(Activity activity, int index) {
        // The false argument moves the pager without a smooth scroll, so the page is current
        // before the tab is selected.
        first(activity.getWindow().getDecorView(), androidx.viewpager.widget.ViewPager.class).setCurrentItem(index, false);
        selectTab(activity, index);
    }

    @Test
    public void milestonesCalendarDayOpensItsDetails() throws Exception {
        Activity calendar = drawer(home(), R.id.icon_manager_milestones);
        assertEquals(ManagerMilestonesCalendarActivity.class, calendar.getClass());
        // The months run from last December; April holds Erin Park's birthday, the 12th.
        RecyclerView months = waitFor(() -> {
            // The months list may exist before its adapter is set or filled; the wait needs at
            // least five months so that position 4 can be reached.
            RecyclerView list = first(calendar.findViewById(android.R.id.content), RecyclerView.class);
            return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() > 4 ? list : null;
        });
        // Position 0 is December, so 4 is April: December 0, January 1, February 2, March 3, April
        // 4.
        months.scrollToPosition(4);
        MonthCalendarView april = waitFor(() -> monthView(months, java.util.Calendar.APRIL));
        // The year used is the current UTC year, the year the test expects the April month to
        // belong to.
        tapDay(april, LocalDate.now(ZoneOffset.UTC).getYear(), java.util.Calendar.APRIL, 12);
        Activity day = next(calendar);
        assertEquals(ManagerMilestonesDetailsActivity.class, day.getClass());
        waitFor(() -> day.findViewById(R.id.day).isShown());
        shown(day, "Erin Park");
    }

    private static MonthCalendarView monthView(RecyclerView months, int month) {
        for (int i = 0; i < months.getChildCount(); i++) {
            View view = months.getChildAt(i);
            // A zero width means the month is not laid out yet, and its cells could not be worked
            // out from it; the tag's month is a java.util.Calendar month constant.
            if (view instanceof MonthCalendarView && view.getWidth() > 0 && view.getTag() instanceof CalendarAdapter.MonthItem
                    && ((CalendarAdapter.MonthItem) view.getTag()).month == month) {
                return (MonthCalendarView) view;
            }
        }
        return null;
    }

    /** A finger on the day's cell: seven columns inside the padding, six rows of the view's set height under its labels. */
    private static void tapDay(MonthCalendarView view, int year, int month, int day) {
        android.content.res.Resources res = view.getResources();
        int padding = res.getDimensionPixelSize(R.dimen.container_padding);
        // The grid starts under the month header, the day-label row and the padding; these come
        // from the same dimensions the view is built from.
        int top = res.getDimensionPixelOffset(R.dimen.calendar_view_month_header_height)
                + res.getDimensionPixelSize(R.dimen.calendar_view_day_label_text_size) + padding;
        // Six rows share the rest of the set height, enough for any month: at most six weeks take
        // part in one.
        int rowHeight = (res.getDimensionPixelOffset(R.dimen.calendar_view_height) - top) / 6;
        java.util.Calendar first = java.util.Calendar.getInstance();
        first.set(year, month, 1);
        // The cell index counts from the top left; the first term is the number of blank cells
        // before the 1st. With a Sunday-first week and April 1 on a Wednesday, (4 - 1 + 7) % 7 =
        // 3, so the 12th is cell 3 + 11 = 14.
        int cell = (first.get(java.util.Calendar.DAY_OF_WEEK) - first.getFirstDayOfWeek() + 7) % 7 + day - 1;
        long now = android.os.SystemClock.uptimeMillis();
        // Cell 14 is column 14 % 7 = 0, so x is the padding plus half of one column's width.
        float x = padding + (cell % 7 + 0.5f) * (view.getWidth() - 2 * padding) / 7f;
        // Cell 14 is row 14 / 7 = 2, so y is top plus 2.5 row heights, the middle of the third
        // row.
        float y = top + (cell / 7 + 0.5f) * rowHeight;
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        // Down and up at the same point, 50 ms apart, make a tap and not a long press or a drag.
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
        // Lets the tap's work run, which starts the details screen that next(calendar) then picks
        // up.
        idle();
    }

    @Test
    public void todayMilestonesListOpensTheEmployeesDetails() throws Exception {
        // Erin Park's birthday just ahead (a day of month up to 30), inside the home's seven-day window.
        LocalDate birthday = LocalDate.now(ZoneOffset.UTC).plusDays(1);
        // Tomorrow in UTC, except that a day of 31 moves one more day forward; for example 31
        // January becomes 1 February.
        birthday = birthday.getDayOfMonth() > 30 ? birthday.plusDays(1) : birthday;
        // The data file is read as UTF-8 and Erin's birth month and day are swapped for the chosen
        // date; a record that doesn't match exactly is left as it is.
        String data = new String(Files.readAllBytes(new File("stubs/server/data.json").toPath()), StandardCharsets.UTF_8)
                .replace("\"MonthOfBirth\": 4, \"DayOfBirth\": 12",
                        "\"MonthOfBirth\": " + birthday.getMonthValue() + ", \"DayOfBirth\": " + birthday.getDayOfMonth());
        File file = File.createTempFile("stub-data", ".json");
        // The copy is deleted when the JVM exits.
        file.deleteOnExit();
        Files.write(file.toPath(), data.getBytes(StandardCharsets.UTF_8));
        // The running server is stopped first and the field is replaced with a new server that
        // reads the copy.
        server.stop();
        server = StubServer.start(0, file);
        // The app is pointed at the new server's domain before home() opens any screen.
        DebugPrefs.setServerOverride("https://" + server.getDomain(), false);

        Activity home = home();
        // Switches the home screen's Today section to seven days, so a birthday tomorrow falls
        // inside it.
        home.findViewById(R.id.drawer_manager_home_today_layout_seven_days).performClick();
        // Section items are collected into a new list and the first shown item whose class name
        // contains Birthdays is taken; the wait returns it once it exists.
        SectionItemView row = waitFor(() -> sectionItems(home.findViewById(R.id.manager_home_today_section), new ArrayList<>()).stream()
                .filter(item -> item.getClass().getSimpleName().contains("Birthdays") && item.isShown()).findFirst().orElse(null));
        // The row opens the today list, and tapping Erin there opens her contact details.
        row.performClick();
        Activity today = next(home);
        assertEquals(ManagerMilestonesTodayListActivity.class, today.getClass());
        tap(today, "Erin Park");
        Activity details = next(today);
        assertEquals(ManagerContactDetailsActivity.class, details.getClass());
        // The phone number shows only once the contact has loaded from the server.
        shown(details, "555-0111");
    }
}
