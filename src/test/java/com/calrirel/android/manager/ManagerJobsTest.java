/*
 * Drives the manager's screens through Robolectric. Most tests start from the home screen, open a
 * screen from the drawer, act on views by id or by visible text, and check which text appears or
 * disappears. Inherited helpers do the navigation, typing and waiting. restartServer rewrites the
 * server's data partway through a test, so a later request meets a changed or missing record. One
 * test bypasses the screens: it subclasses the loader to capture deposited results and feeds the
 * send task a login outcome by hand.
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
import com.calrirel.android.datamodel2.common.LoadState;
import com.calrirel.android.feed.EditFeedItemLoader;
import com.calrirel.android.feed.EditFeedItemResult;
import com.calrirel.android.feed.EditFeedItemTask;
import com.calrirel.android.login.LoginFlow;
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

/** The manager's jobs that need no other fixture: messages, an application's notes, action items, a time-off rule. */
public class ManagerJobsTest extends ManagerTestBase {

    /**
     * Publishes a message to one location with English and Spanish text, then deletes it from the
     * list. The older "Team meeting" message must still be listed after the delete, which shows
     * that only the chosen row was removed.
     */
    @Test
    public void messageComposedInBothLanguagesThenDeleted() throws Exception {
        Activity messages = drawer(home(), R.id.icon_manager_messages);
        assertEquals(ManagerMessagesActivity.class, messages.getClass());
        shown(messages, "Team meeting Friday at 8am.");
        // idle runs the pending main-looper work, so the compose screen started by the button
        // exists before next looks for it.
        messages.findViewById(R.id.fab).performClick();
        idle();
        Activity compose = next(messages);
        assertEquals(ManagerMessageDetailsActivity.class, compose.getClass());
        compose.findViewById(R.id.one_location_option).performClick();
        type(compose.getWindow().getDecorView(), R.id.english_note, "Inventory count Sunday.");
        // The translation link is clicked before the Spanish note is typed, the same order the
        // second test keeps.
        compose.findViewById(R.id.spanish_translation_link).performClick();
        type(compose.getWindow().getDecorView(), R.id.spanish_note, "Inventario el domingo.");
        // Here button2 is the action bar's send item. The test takes the compose screen finishing
        // as the sign that the send is done.
        menu(compose, android.R.id.button2);
        waitFor(() -> compose.isFinishing());

        // The list is brought back to the front before it is searched for the new message.
        comeBackTo(messages);
        Activity list = messages;
        // shown returns the matching TextView, which is where the search for its row's delete mark
        // starts.
        TextView message = shown(list, "Inventory count Sunday.");
        View row = message;
        // Climbs from the text view through its parents and stops at the first one whose subtree
        // holds a delete mark. Stopping at the lowest such parent keeps the mark within this
        // message's own row rather than another row's.
        while (row.findViewById(R.id.delete_mark) == null) {
            row = (View) row.getParent();
        }
        row.findViewById(R.id.delete_mark).performClick();
        idle();
        // Confirms the delete in the dialog that the mark brings up.
        tap(list, "Delete");
        gone(list, "Inventory count Sunday.");
        shown(list, "Team meeting Friday at 8am.");
    }

    /**
     * Checks that the send item is disabled while a send is in flight, so a second tap cannot post
     * the message twice.
     */
    @Test
    public void messageWithItsSpanishNoteCannotBeSentAgainWhileItIsSending() throws Exception {
        Activity messages = drawer(home(), R.id.icon_manager_messages);
        shown(messages, "Team meeting Friday at 8am.");
        messages.findViewById(R.id.fab).performClick();
        idle();
        Activity compose = next(messages);
        type(compose.getWindow().getDecorView(), R.id.english_note, "Inventory count Sunday.");
        // The link answers touches, not clicks.
        touch(compose.findViewById(R.id.spanish_translation_link));
        type(compose.getWindow().getDecorView(), R.id.spanish_note, "Inventario el domingo.");
        // Clicks send through the activity's shadow. No idle comes between this click and the menu
        // check below, so the check sees the screen before the reply is handled.
        shadowOf(compose).clickMenuItem(android.R.id.button2);
        // Before the server answers, the action bar's send item is off: a second tap sends nothing.
        android.view.Menu menu = shadowOf(compose).getOptionsMenu();
        // Calling onPreparePanel with the options-panel feature runs the activity's
        // onPrepareOptionsMenu against this menu, so the enabled flag read next reflects the
        // current sending state.
        compose.onPreparePanel(android.view.Window.FEATURE_OPTIONS_PANEL, null, menu);
        assertFalse(menu.findItem(android.R.id.button2).isEnabled());
        // Waiting for the finish lets the send complete before the test ends.
        waitFor(() -> compose.isFinishing());
    }

    /**
     * Calls the task's outcome handling directly, with no screen, to check that an update-required
     * outcome is deposited as an error rather than a success.
     */
    @Test
    public void messageRefusedForAnAppUpdateIsNotReportedAsSent() throws Exception {
        // The server's update-required reply (HTTP 406) reaches the task as APP_UPDATE_REQUIRED; the stand-in has no such rule.
        List<EditFeedItemResult> results = new ArrayList<>();
        // The anonymous subclass keeps each deposited result in the list instead of passing it on.
        // The loader's args and the task's constructor get the same four arguments, so both
        // describe the same message.
        EditFeedItemLoader loader = new EditFeedItemLoader(RuntimeEnvironment.getApplication(),
                EditFeedItemLoader.createArgs("bu-1", null, "Inventory count Sunday.", null)) {
            @Override
            public void depositResult(EditFeedItemResult result) {
                results.add(result);
            }
        };
        new EditFeedItemTask("bu-1", null, "Inventory count Sunday.", null, loader).handleOutcome(LoginFlow.LoginOutcome.APP_UPDATE_REQUIRED);
        // get(0) throws if nothing was deposited, so the test also fails when handleOutcome
        // delivers no result.
        assertEquals(LoadState.ERROR, results.get(0).getStatus());
    }

    // ------------------------------------------------------------------ I-9s

    @Test
    public void jobApplicationDetailsWithNotes() throws Exception {
        // Opens Alex Doe's application, expands its work history and notes, and checks the job-fit
        // flag. It then adds a note and expects to see it listed.
        Activity applications = drawer(home(), R.id.icon_manager_applicants);
        assertEquals(ManagerJobApplicationsActivity.class, applications.getClass());
        Activity details = application(applications, "Alex Doe");
        shown(details, "Cashier");
        // isShown is true only when the view and all its ancestors are visible, so a view that is
        // present but hidden fails here.
        assertTrue(details.findViewById(R.id.availability_widget).isShown());
        // Work history and notes open collapsed; their headers expand them.
        click(waitFor(() -> details.findViewById(R.id.employment_history_widget).findViewById(R.id.touch_area)));
        shown(details, "Bean There");
        click(details.findViewById(R.id.notes_widget).findViewById(R.id.touch_area));
        shown(details, "Strong phone screen");
        assertTrue(details.findViewById(R.id.job_fit_flag_icon).isShown());

        // The notes widget is cast to its own type to reach its header view. Clicking that header
        // brings up the note entry, and the add-note button appearing marks it ready.
        click(((com.calrirel.android.ui.widgets.collapsible.ManagerJobApplicationNotesWidget) details.findViewById(R.id.notes_widget)).getHeaderCustomView());
        waitFor(() -> details.findViewById(R.id.add_person_note_button));
        // The comment field is looked up under the operation area rather than the whole window.
        type(details.findViewById(R.id.operation_area), R.id.comment, "Second interview set");
        // button2 submits the note, and the new text must then show in the notes list.
        menu(details, android.R.id.button2);
        shown(details, "Second interview set");
    }

    /**
     * Opens an application, then makes it disappear from the server before a note is sent, and
     * expects the not-found message instead of the note.
     */
    @Test
    public void noteOnAnApplicationGoneFromTheServerMeanwhileSaysItWasNotFound() throws Exception {
        Activity applications = drawer(home(), R.id.icon_manager_applicants);
        Activity details = application(applications, "Alex Doe");
        shown(details, "Cashier");
        // Meanwhile the application is gone from the server, which answers 404.
        restartServer(data -> data.replace("\"Id\": \"ja-1\"", "\"Id\": \"ja-9\""));
        ((com.calrirel.android.ui.widgets.collapsible.CollapsibleWidget<?>) details.findViewById(R.id.notes_widget)).getHeaderCustomView().performClick();
        // Renaming the id from ja-1 to ja-9 leaves the rest of the data intact, so only requests
        // naming ja-1 miss. The note entry is opened through the CollapsibleWidget base type's
        // header, and idle lets it appear before typing.
        idle();
        type(details.getWindow().getDecorView(), R.id.comment, "Call back Friday");
        // The note send is the request that meets the renamed id.
        menu(details, android.R.id.button2);
        shown(details, "The location or the job application was not found.");
    }

    /**
     * Checks that work history is fetched again when the application reopens after the stored copy
     * has passed the stale threshold.
     */
    @Test
    public void staleWorkHistoryIsLoadedAgainWhenTheApplicationReopens() throws Exception {
        Activity applications = drawer(home(), R.id.icon_manager_applicants);
        // The debug settings' shortest stale threshold.
        com.calrirel.android.logging.PmPreferences.setLongPref(com.calrirel.android.logging.PmPreferences.PrefKey.PREF_STALE_THRESHOLD, 10000);
        Activity details = application(applications, "Alex Doe");
        click(waitFor(() -> details.findViewById(R.id.employment_history_widget).findViewById(R.id.touch_area)));
        shown(details, "Bean There");
        // Closing the details screen and resuming the list makes the second open start a fresh
        // details screen, which loads the history again rather than reusing the first.
        details.onBackPressed();
        waitFor(() -> details.isFinishing());
        comeBackTo(applications);

        // The former employer is renamed on the server, and the stored work history grows stale.
        restartServer(data -> data.replace("\"Bean There\"", "\"Brew House\""));
        // The 10500 ms sleep outlasts the 10000 threshold by 500 ms, taking the threshold in
        // milliseconds. The history stored by the first open is therefore stale when the second
        // open reads it.
        Thread.sleep(10500);
        Activity again = application(applications, "Alex Doe");
        click(waitFor(() -> again.findViewById(R.id.employment_history_widget).findViewById(R.id.touch_area)));
        // The new employer name can only come from a fresh request, since the server data changed
        // after the first load.
        shown(again, "Brew House");
    }

    /**
     * Lists the manager's action items and opens the acknowledged one from the second tab.
     */
    @Test
    public void managerActionItemsListed() throws Exception {
        Activity items = drawer(home(), R.id.drawer_ids_action_items);
        assertEquals(ActionItemsActivity.class, items.getClass());
        // The manager's one item is acknowledged: on the completed tab; Erin's are not the manager's.
        selectTab(items, 1);
        tap(items, "Manager policy update");
        // next returns the details screen that the tap started.
        Activity item = next(items);
        assertEquals(ActionItemDetailsActivity.class, item.getClass());
        shown(item, "Please review the new policy.");
        // This is checked on the list, not the item screen: find returns null when no view there
        // shows the text.
        assertNull(find(items, "Welcome"));
    }

    // ------------------------------------------------------------------ rules the jobs rest on

    @Test
    public void timeOffReplyLongerThanTheNoteLimitIsNotSent() throws Exception {
        // Denies Erin Park's time-off request with a note over 144 characters. It expects the
        // limit message, with the request still undecided.
        Activity list = drawer(home(), R.id.icon_manager_time_off);
        tap(list, "Erin Park");
        Activity details = next(list);
        shown(details, "Wedding");
        details.findViewById(R.id.deny_button).performClick();
        idle();
        StringBuilder note = new StringBuilder();
        // Appends the 20-character phrase until the length passes 144. After seven passes it is
        // 140, still within the limit, so an eighth pass makes 160, which is 16 over.
        while (note.length() <= 144) {
            note.append("Too busy that week. ");
        }
        // The comment view is both the root that is searched and the field that is typed into.
        type(details.findViewById(R.id.comment), R.id.comment, note.toString());
        menu(details, android.R.id.button2);
        shown(details, "The note is too long. Keep it to 144 characters.");
        // Dismisses the limit message before the screen behind it is checked.
        tap(details, "OK");
        // Still pending: the manager can still decide.
        assertTrue(details.findViewById(R.id.manager_edit_note_row).isShown());
        // No part of the refused note shows on the details screen.
        assertNull(find(details, "Too busy that week."));
    }

}
