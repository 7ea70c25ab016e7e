/*
 * Drives the manager's roster through Robolectric on a tall screen. The tests cover showing a
 * day's shifts, switching to who is working now, reassigning a shift through the conflict check,
 * and searching and sorting the list. Most tests open the roster with rosterOn, act by visible
 * text and view ids, and check which names appear. restartServer rewrites the server's data
 * partway through, so a later request meets a moved, renamed or changed record. Private helpers
 * share setup steps, and the sort and search tests read the list's SectionIndexer to check its
 * fast-scroll letters.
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
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.calrirel.android.AppTestBase;
import com.calrirel.android.PmApplication;
import com.calrirel.android.R;
import com.calrirel.android.datamodel2.common.LoadState;
import com.calrirel.android.login.LoginFlow;
import com.calrirel.android.logging.PmPreferences;
import com.calrirel.android.roster.ConflictLoader;
import com.calrirel.android.roster.ConflictResult;
import com.calrirel.android.roster.UpdateShiftTask;
import com.calrirel.android.roster2.RosterList;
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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The manager's roster and shift edits, on a phone tall enough to show the whole day's roster. */
@Config(qualifiers = "h1000dp")
public class ManagerRosterTest extends ManagerTestBase {

    /**
     * Checks the day roster, then the live view of who works now, then the previous day, all on
     * one screen.
     */
    @Test
    public void rosterShowsTheDayAndWhoIsWorkingNow() throws Exception {
        Activity roster = rosterOn(2);
        shown(roster, "Sam Ortiz");
        shown(roster, "Jamie Fox");
        // find returning null means no view on the day-2 roster shows Erin Park.
        assertNull(find(roster, "Erin Park"));

        // Nobody's shift runs now, so the live roster (the same screen, switched) is empty.
        roster.findViewById(R.id.icon_manager_currently_working).performClick();
        idle();
        // Waits until the empty-list layout is visible, since the live list loads after the
        // switch.
        waitFor(() -> roster.findViewById(R.id.no_items_layout).isShown());
        assertNull(find(roster, "Sam Ortiz"));

        // Back on the day roster, the day before holds Erin's own shift under her name, not as "Unassigned".
        roster.findViewById(R.id.icon_manager_roster).performClick();
        showDay(roster, 1);
        shown(roster, "Erin Park");
    }


    /**
     * Reassigns Sam's shift to Jamie, who conflicts, and accepts the conflict warning. The roster
     * is then expected to show Jamie in Sam's place.
     */
    @Test
    public void shiftReassignedAfterConfirmingItsConflict() throws Exception {
        Activity roster = rosterOn(2);
        tap(roster, "Sam Ortiz");
        Activity details = next(roster);
        assertEquals(ManagerShiftEditDetailsActivity.class, details.getClass());
        // Reassign lists who could take the shift; Jamie Fox works the bar that afternoon: listed, but as not available.
        menu(details, android.R.id.button2);
        tap(details, "Jamie Fox");
        Activity reassign = next(details);
        assertEquals(ManagerShiftEditResponseActivity.class, reassign.getClass());
        shown(reassign, "Not available at this time");
        // Sending the reassignment brings up the rule-break warning first. Only Reassign anyway
        // completes it and finishes the screen.
        menu(reassign, android.R.id.button2);
        shown(reassign, "Reassigning to Jamie Fox breaks a scheduling rule");
        tap(reassign, "Reassign anyway");
        waitFor(() -> reassign.isFinishing());

        // Back on the roster, Sam's closing shift is Jamie's now.
        returnTo(details, reassign);
        waitFor(() -> details.isFinishing());
        returnTo(roster, details);
        // Both names are checked in one condition. The wait therefore ends only once Sam is gone
        // and Jamie is listed, not while both show.
        waitFor(() -> find(roster, "Jamie Fox") != null && find(roster, "Sam Ortiz") == null);
    }


    /**
     * Follows the same path as the previous test, but the conflict is not approved. The reassign
     * screen stays open, the warning is gone, and the roster keeps Sam on the shift.
     */
    @Test
    public void shiftNotReassignedWhenTheConflictIsNotApproved() throws Exception {
        Activity roster = rosterOn(2);
        tap(roster, "Sam Ortiz");
        Activity details = next(roster);
        menu(details, android.R.id.button2);
        tap(details, "Jamie Fox");
        Activity reassign = next(details);
        menu(reassign, android.R.id.button2);
        shown(reassign, "Reassigning to Jamie Fox breaks a scheduling rule");
        // The label uses a typographic apostrophe, so the text match needs that exact character.
        tap(reassign, "Don’t approve");
        assertFalse(reassign.isFinishing());
        assertNull(find(reassign, "Reassigning to Jamie Fox"));
        // The roster still gives the shift to Sam.
        roster.findViewById(R.id.icon_manager_roster).performClick();
        // idle lets the roster redraw before Sam's name is looked up.
        idle();
        shown(roster, "Sam Ortiz");
    }


    /** The stand-in server with an unassigned (nameless) cook shift on the "@2" day, beside Jamie's and Sam's. */
    private void withUnassignedCookShift() throws Exception {
        // The same id goes into the inserted person and the shift's PersonId, tying the shift to a
        // person whose first and last names are empty.
        String nobody = "00000000-0000-0000-0000-000000000000";
        // Each replace inserts a new first entry after an array's opening text. This relies on
        // that exact text being in the data, and on each array already holding an entry after it,
        // since the inserted object ends in a comma. String.replace inserts at every match. The
        // new shift is an eight-hour Kitchen cook shift, 09:00 to 17:00.
        restartServer(data -> data
                .replace("\"People\": [", "\"People\": [\n    {\"Id\": \"" + nobody + "\", \"FirstName\": \"\", \"LastName\": \"\", \"HasPhoto\": false},")
                .replace("\"Shifts\": [", "\"Shifts\": [\n    {\"Id\": \"sh-9\", \"VersionId\": \"1\", \"BusinessUnitId\": \"bu-1\", \"PersonId\": \"" + nobody
                        + "\", \"StartDateTime\": \"@2T09:00\", \"EndDateTime\": \"@2T17:00\", \"JobTitle\": \"Cook\", \"JobCode\": \"j-cook\","
                        + " \"DepartmentName\": \"Kitchen\", \"DepartmentCode\": \"KI\", \"Tasks\": []},"));
    }

    /**
     * The sort order is stored before rosterOn, so the roster opens grouped by name. The
     * unassigned shift must then be listed beside the named ones.
     */
    @Test
    public void rosterGroupedByNameListsAnUnassignedShift() throws Exception {
        withUnassignedCookShift();
        PmPreferences.setRosterSortOrder(PmPreferences.PrefKey.PREF_MGR_ROSTER_SORT_ORDER, RosterList.SortOrder.BY_FIRST_LAST);
        Activity roster = rosterOn(2);
        shown(roster, "Unassigned");
        shown(roster, "Jamie Fox");
        shown(roster, "Sam Ortiz");
    }

    @Test
    public void rosterSearchForUnassignedKeepsTheUnassignedShift() throws Exception {
        withUnassignedCookShift();
        Activity roster = rosterOn(2);
        shown(roster, "Unassigned");
        // "un" matches Unassigned but neither name. gone is used to wait for Sam to leave, after
        // which Jamie is checked once.
        searchRosterFor(roster, "un");
        gone(roster, "Sam Ortiz");
        assertNull(find(roster, "Jamie Fox"));
        shown(roster, "Unassigned");
    }

    /**
     * Groups the list by job title and checks the fast-scroll index built from its group headers.
     */
    @Test
    public void rosterGroupedByJobTitleIndexesEachInitialOnceAtItsFirstGroup() throws Exception {
        withUnassignedCookShift();
        PmPreferences.setRosterSortOrder(PmPreferences.PrefKey.PREF_MGR_ROSTER_SORT_ORDER, RosterList.SortOrder.BY_JOB_TITLE);
        Activity roster = rosterOn(2);
        shown(roster, "Unassigned");
        // Barista, Cashier, Cook, each under its own header: the fast-scroll letters are B and C, and C leads to Cashier.
        SectionIndexer index = (SectionIndexer) first(roster.getWindow().getDecorView(), ListView.class).getAdapter();
        assertEquals("[B, C]", Arrays.toString(index.getSections()));
        // Section 1 is C, and the list jumps to position 2 for it, the Cashier group. Cook, also a
        // C, adds no second letter.
        assertEquals(2, index.getPositionForSection(1));
    }

    /**
     * Filters the list by name and checks that the index is rebuilt from the groups left, not from
     * the full list.
     */
    @Test
    public void rosterSearchIndexesOnlyTheGroupsLeft() throws Exception {
        PmPreferences.setRosterSortOrder(PmPreferences.PrefKey.PREF_MGR_ROSTER_SORT_ORDER, RosterList.SortOrder.BY_FIRST_LAST);
        Activity roster = rosterOn(2);
        shown(roster, "Jamie Fox");
        shown(roster, "Sam Ortiz");
        searchRosterFor(roster, "sam");
        gone(roster, "Jamie Fox");
        // Only Sam's group is left, under the header at the top: the fast-scroll letter S leads there.
        SectionIndexer index = (SectionIndexer) first(roster.getWindow().getDecorView(), ListView.class).getAdapter();
        assertEquals("[S]", Arrays.toString(index.getSections()));
        // Section 0, the letter S, maps to position 0, the header at the top. Position 1, the row
        // under it, maps back to section 0.
        assertEquals(0, index.getPositionForSection(0));
        assertEquals(0, index.getSectionForPosition(1));
    }

    /**
     * Checks that the typed filter survives a redraw caused by a display option in the drawer.
     */
    @Test
    public void rosterSearchStaysAppliedWhenADisplayOptionChanges() throws Exception {
        Activity roster = rosterOn(2);
        shown(roster, "Jamie Fox");
        searchRosterFor(roster, "sam");
        gone(roster, "Jamie Fox");
        // "Tasks" in the options drawer redraws the roster; the box still says "sam".
        roster.findViewById(R.id.drawer_roster_display_as_layout_ids_show_tasks).performClick();
        Thread.sleep(500); // the filter's pass runs on its own thread
        // idle then runs the result that the filter's pass posts back to the main thread.
        idle();
        shown(roster, "Sam Ortiz");
        assertNull(find(roster, "Jamie Fox"));
    }

    /**
     * A search of one space leaves both named shifts listed.
     */
    @Test
    public void rosterSearchOfASpaceKeepsEveryShift() throws Exception {
        Activity roster = rosterOn(2);
        shown(roster, "Sam Ortiz");
        searchRosterFor(roster, " ");
        Thread.sleep(500); // the filter's pass runs on its own thread
        idle();
        shown(roster, "Sam Ortiz");
        shown(roster, "Jamie Fox");
    }

    /**
     * Reaches the reassign screen, then moves the shift's start so the confirmed reassignment is
     * refused, and expects the started-shift message.
     */
    @Test
    public void shiftStartedMeanwhileIsNotReassignedAndSaysSo() throws Exception {
        Activity reassign = reassignSamToJamie();
        // Meanwhile the shift is moved to start yesterday: the server refuses with 412 and its app code 2801.
        restartServer(data -> data.replace("\"StartDateTime\": \"@2T18:00\"", "\"StartDateTime\": \"@-1T18:00\""));
        // The send shows the conflict warning as before. The refusal message appears only after
        // Reassign anyway is tapped.
        menu(reassign, android.R.id.button2);
        tap(reassign, "Reassign anyway");
        shown(reassign, "The shift has already started.");
    }

    /**
     * Changes the shift's id while the details screen is open, so the step that lists candidates
     * meets the missing shift.
     */
    @Test
    public void shiftGoneFromTheServerMeanwhileIsNotOfferedForReassignmentAndSaysSo() throws Exception {
        Activity roster = rosterOn(2);
        tap(roster, "Sam Ortiz");
        Activity details = next(roster);
        // Meanwhile the shift is gone from the server, which answers 404 with its app code 2401.
        restartServer(data -> data.replace("\"Id\": \"sh-3\"", "\"Id\": \"sh-9\""));
        // On the details screen, button2 is the step that lists who could take the shift; here the
        // server no longer knows that shift.
        menu(details, android.R.id.button2);
        shown(details, "This shift offer is no longer valid.");
    }

    @Test
    public void reassignToACandidateOverOnlyTheACALimitNamesTheACALimit() throws Exception {
        // Jamie's week plus Sam's 8-hour shift passes an ACA limit of 10 hours but not the 40-hour overtime limit.
        restartServer(data -> data.replace("\"EmployeeACALimitMinutes\": 1800", "\"EmployeeACALimitMinutes\": 600"));
        // 600 minutes is 10 hours, down from 1800 minutes, which is 30 hours.
        Activity reassign = reassignSamToJamie();
        String after = find(reassign, "Scheduled hours after the change").getText().toString();
        // The text is passed as the assertion message, so a failure shows what the line said.
        assertTrue(after, after.endsWith("(over the ACA limit)"));
    }

    /** The roster's search box, opened as the search key opens it, with the text typed into it. */
    private static void searchRosterFor(Activity roster, String text) {
        // onSearchRequested brings up the roster's search box as the search key would. The text is
        // typed into the search area widget after that.
        roster.onSearchRequested();
        type(roster.getWindow().getDecorView(), R.id.search_area_widget, text);
    }

    /** Sam Ortiz's day-2 shift, opened from the roster and offered to Jamie Fox: the reassign screen, shown. */
    private Activity reassignSamToJamie() throws Exception {
        // Stops with the reassign screen showing Jamie as not available, before anything is sent,
        // so each caller chooses the next step.
        Activity roster = rosterOn(2);
        tap(roster, "Sam Ortiz");
        Activity details = next(roster);
        menu(details, android.R.id.button2);
        tap(details, "Jamie Fox");
        Activity reassign = next(details);
        shown(reassign, "Not available at this time");
        return reassign;
    }

    /**
     * Calls the shift task's outcome handling directly to check that an update-required outcome is
     * deposited as an error, not as a saved edit.
     */
    @Test
    public void shiftEditRefusedForAnAppUpdateIsNotReportedAsSaved() throws Exception {
        // The server's update-required reply (HTTP 406) reaches the task as APP_UPDATE_REQUIRED; the stand-in has no such rule.
        List<ConflictResult> results = new ArrayList<>();
        // The loader subclass keeps deposited results in the list. The loader's args and the task
        // get the same seven arguments.
        ConflictLoader loader = new ConflictLoader(RuntimeEnvironment.getApplication(),
                ConflictLoader.createConflictArgs("sh-3", "v-1", "p-2", false, false, false, false)) {
            @Override
            public void depositResult(ConflictResult result) {
                results.add(result);
            }
        };
        new UpdateShiftTask("sh-3", "v-1", "p-2", false, false, false, false, loader)
                .handleOutcome(LoginFlow.LoginOutcome.APP_UPDATE_REQUIRED);
        // get(0) also fails the test if no result was deposited.
        assertEquals(LoadState.ERROR, results.get(0).getStatus());
    }
}
