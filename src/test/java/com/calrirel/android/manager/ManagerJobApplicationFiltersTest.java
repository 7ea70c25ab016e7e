/*
 * Robolectric tests for the manager's job applications: downloading an application and its resume,
 * adding, reordering and deleting saved filters, the rules for a filter's name, and adding
 * applicant alerts. The protected helpers build up a filter in order: addFilterNameStep opens the
 * add-filter screen and steps to the name, saveFilter names the filter and saves it, and addFilter
 * chains the two. drag feeds the list raw touch events in steps and draws it after each one, and
 * rowOf finds the list row that holds a view. Downloads are checked through the shadow
 * DownloadManager, which records each request's path and headers.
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

/** The manager's job application downloads, filters and alerts. */
public class ManagerJobApplicationFiltersTest extends ManagerTestBase {





    @Test
    public void jobApplicationAndResumeDownloadsCarryTheSessionCookie() throws Exception {
        // The storage permission is granted first because the downloads write to external storage.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity details = application(drawer(home(), R.id.icon_manager_applicants), "Alex Doe");
        DownloadManager downloads = (DownloadManager) details.getSystemService(Context.DOWNLOAD_SERVICE);
        click(waitFor(() -> downloadLink(details, R.id.download_job_application_widget)));
        click(waitFor(() -> downloadLink(details, R.id.download_resume_widget)));
        // Both taps must have queued a request before the requests are read back.
        waitFor(() -> shadowOf(downloads).getRequestCount() == 2);
        List<String> paths = new ArrayList<>();
        // Request ids are scanned from 0 up to 99 and the scan stops once two are found; ids with
        // no request return null and are skipped.
        for (long id = 0; id < 100 && paths.size() < 2; id++) {
            DownloadManager.Request request = shadowOf(downloads).getRequest(id);
            if (request == null) {
                continue;
            }
            paths.add(shadowOf(request).getUri().getPath());
            // The headers are the failure message; each request must carry a FedAuth cookie, the
            // session the app signed in with.
            assertTrue(shadowOf(request).getRequestHeaders().toString(), shadowOf(request).getRequestHeaders().toString().contains("FedAuth="));
        }
        // Only the path is compared, so the stub server's domain and port don't affect the check.
        assertTrue(paths.toString(), paths.contains("/api/mobile/mgr/jobapplication/ja-1/as-pdf"));
        assertTrue(paths.toString(), paths.contains("/api/mobile/mgr/jobapplication/ja-1/resume"));
    }

    /** The widget's download link, once the loaded application has bound it (until then it takes no taps). */
    protected static View downloadLink(Activity details, int widget) {
        // Null when the widget isn't in the layout, so the wait keeps polling and doesn't fail
        // with a null pointer.
        View link = details.findViewById(widget) == null ? null : details.findViewById(widget).findViewById(R.id.download_file_text);
        return link != null && link.isShown() && link.isClickable() ? link : null;
    }

    /** Opens the add-filter screen from the last tab and steps through its jobs and options to the name. */
    protected Activity addFilterNameStep(Activity applications) throws Exception {
        TabLayout tabs = first(applications.getWindow().getDecorView(), TabLayout.class);
        // Filters are added from the last tab, whatever the number of tabs.
        tabs.getTabAt(tabs.getTabCount() - 1).select();
        idle();
        // touch is used and not performClick, and the returned view is awaited first because it
        // may not exist yet.
        touch(waitFor(() -> applications.findViewById(R.id.add_filter)));
        Activity edit = next(applications);
        assertEquals(ManagerJobApplicationEditFilterActivity.class, edit.getClass());
        waitFor(() -> edit.findViewById(R.id.selection_count));
        // button2 moves forward one step, from jobs to the extra options; the options fragment is
        // found by its tag.
        menu(edit, android.R.id.button2);
        waitFor(() -> ((androidx.fragment.app.FragmentActivity) edit).getSupportFragmentManager().findFragmentByTag("additional_filter_options_fragment"));
        // The second press moves on to the name step, whose name box is then awaited.
        menu(edit, android.R.id.button2);
        waitFor(() -> edit.findViewById(R.id.filter_name));
        return edit;
    }

    /** Names the filter on the name step and saves it; back on the job applications screen. */
    protected void saveFilter(Activity applications, Activity edit, String name) throws Exception {
        // type gets the name box both as a view and by its id.
        type(edit.findViewById(R.id.filter_name), R.id.filter_name, name);
        menu(edit, android.R.id.button2);
        // Saving finishes the edit screen; returnTo then brings the applications screen back in
        // front.
        waitFor(() -> edit.isFinishing());
        returnTo(applications, edit);
    }

    protected void addFilter(Activity applications, String name) throws Exception {
        saveFilter(applications, addFilterNameStep(applications), name);
    }


    @Test
    public void filtersAddedReorderedAndDeleted() throws Exception {
        Activity applications = drawer(home(), R.id.icon_manager_applicants);
        // Two filters are added one after the other through the full add flow, so the second ends
        // up directly below the first.
        addFilter(applications, "Servers");
        addFilter(applications, "Baristas");
        shown(applications, "Servers");
        shown(applications, "Baristas");

        menu(applications, android.R.id.button2);
        Activity manage = next(applications);
        assertEquals(ManagerJobApplicationsManageFiltersActivity.class, manage.getClass());
        // The row's parent is the manage screen's list, which drag uses for touch events and
        // drawing.
        RecyclerView list = (RecyclerView) rowOf(shown(manage, "Servers")).getParent();
        // Added last, one after the other (below any filters the device keeps from earlier sign-ins).
        assertEquals(rowIndex(find(manage, "Servers")) + 1, rowIndex(shown(manage, "Baristas")));
        // Held and moved down until its bottom passes the next row's (the drag helper swaps only then); the list's
        // bottom edge, where it would scroll, is far below.
        View servers = rowOf(find(manage, "Servers"));
        // Moved down by 1.5 row heights after a long press, the Servers row passes the Baristas
        // row so the two swap.
        drag(list, servers, 0, servers.getHeight() * 1.5f, true);
        waitFor(() -> rowIndex(find(manage, "Baristas")) < rowIndex(find(manage, "Servers")));
        // A horizontal move across the list's full width without a long press is a swipe, which
        // asks whether to delete the Baristas filter.
        drag(list, rowOf(find(manage, "Baristas")), list.getWidth(), 0, false);
        // Confirming the delete removes the row.
        tap(manage, "Yes");
        gone(manage, "Baristas");

        // The home screen's applicants tab counts what is left: all applicants and the filters.
        Activity home = drawer(applications, R.id.icon_manager_home);
        // Tab 1 of the home screen shows the remaining filter and not the deleted one.
        selectTab(home, 1);
        shown(home, "Servers");
        assertNull(find(home, "Baristas"));
    }

    /** The list row holding the view. */
    protected static View rowOf(View view) {
        View v = view;
        // The view must sit inside a RecyclerView, or the walk runs off the top of the view tree.
        while (!(v.getParent() instanceof RecyclerView)) {
            v = (View) v.getParent();
        }
        return v;
    }

    /**
     * Presses on the row, moves it by dx/dy in steps and lets go; a long press first starts a drag. The list is drawn
     * after each step, as the screen does: the drag helper moves rows and drops its finished animations while drawn.
     */
    protected static void drag(RecyclerView list, View row, float dx, float dy, boolean longPress) {
        long start = android.os.SystemClock.uptimeMillis();
        // The touch starts at the row's centre, measured in the list's coordinates.
        float x = row.getX() + row.getWidth() / 2f;
        float y = row.getY() + row.getHeight() / 2f;
        // An off-screen ARGB bitmap the size of the list; the list must be laid out, since a
        // bitmap can't have a zero width or height.
        android.graphics.Canvas frame = new android.graphics.Canvas(Bitmap.createBitmap(list.getWidth(), list.getHeight(), Bitmap.Config.ARGB_8888));
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(start, start, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        // Holding past the long-press timeout, plus a 100 ms margin, starts the drag before the
        // first move.
        if (longPress) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(android.view.ViewConfiguration.getLongPressTimeout() + 100));
        }
        // Ten moves, 10 ms apart, cover the distance evenly; with dy of 1.5 row heights, step 5 is
        // at 0.75 of a row.
        for (int step = 1; step <= 10; step++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            list.dispatchTouchEvent(android.view.MotionEvent.obtain(start, android.os.SystemClock.uptimeMillis(),
                    android.view.MotionEvent.ACTION_MOVE, x + dx * step / 10, y + dy * step / 10, 0));
            list.draw(frame);
        }
        // The finger lifts at the full offset, where the last move ended.
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(start, android.os.SystemClock.uptimeMillis(),
                android.view.MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        // One second of looper time lets the drop or swipe animations finish, then a last draw
        // clears them.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        list.draw(frame);
    }


    @Test
    public void filterNameRequiredAndUnique() throws Exception {
        Activity applications = drawer(home(), R.id.icon_manager_applicants);
        addFilter(applications, "Cashiers");
        Activity edit = addFilterNameStep(applications);
        // Without a name nothing is saved.
        menu(edit, android.R.id.button2);
        // With no name the save press is ignored and the screen stays open.
        assertFalse(edit.isFinishing());
        // Names are compared without case: once the saved filters have loaded, the box says so and saving is refused.
        type(edit.findViewById(R.id.filter_name), R.id.filter_name, "cashiers");
        shown(edit, "A filter with this name already exists.");
        // The counter under the box shows the characters left of the name's limit.
        TextView counter = edit.findViewById(R.id.filter_name).findViewById(R.id.counter);
        // The expected count is the name limit minus the 8 characters of cashiers.
        assertEquals(String.valueOf(edit.getResources().getInteger(R.integer.filter_name_max_characters) - "cashiers".length()),
                counter.getText().toString());
        // With the duplicate message shown, saving is refused again.
        menu(edit, android.R.id.button2);
        assertFalse(edit.isFinishing());
        // A name not used yet saves and returns to the list.
        saveFilter(applications, edit, "Cashiers 2");
        shown(applications, "Cashiers 2");
    }


    @Test
    public void applicantAlertAddedForALocation() throws Exception {
        Activity alerts = drawer(home(), R.id.icon_manager_applicants_alerts);
        assertEquals(ManagerJobApplicationsAlertsActivity.class, alerts.getClass());
        assertEquals(alerts.getString(R.string.alerts), ((TextView) alerts.findViewById(R.id.action_bar_custom_view_title)).getText().toString());
        touch(waitFor(() -> alerts.findViewById(R.id.add_alert)));
        Activity edit = next(alerts);
        assertEquals(ManagerJobApplicationEditAlertActivity.class, edit.getClass());
        // The manager has one location (Downtown), so no location step: the jobs step is for it.
        waitFor(() -> ((androidx.fragment.app.FragmentActivity) edit).getSupportFragmentManager().findFragmentByTag("select_jobs_fragment") != null
                && edit.findViewById(R.id.selection_count) != null);
        shown(edit, "Downtown");
        // Saving right away from the jobs step finishes the edit screen, and the new alert then
        // shows under its location.
        menu(edit, android.R.id.button2);
        waitFor(() -> edit.isFinishing());
        returnTo(alerts, edit);
        shown(alerts, "Downtown");
    }

    @Test
    public void applicantAlertJobsStepShowsWhenTheScreenComesBackDuringItsLoad() throws Exception {
        Activity alerts = drawer(home(), R.id.icon_manager_applicants_alerts);
        touch(waitFor(() -> alerts.findViewById(R.id.add_alert)));
        Activity edit = next(alerts);
        // Another screen comes in front while the location's jobs load, then the user returns.
        comeBackTo(edit);
        waitFor(() -> ((androidx.fragment.app.FragmentActivity) edit).getSupportFragmentManager().findFragmentByTag("select_jobs_fragment") != null
                && edit.findViewById(R.id.selection_count) != null);
        shown(edit, "Downtown");
    }
}
