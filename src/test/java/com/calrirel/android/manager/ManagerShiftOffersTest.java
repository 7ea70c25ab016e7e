/*
 * Drives the manager's shift-offer and time-off screens under Robolectric. Each UI test signs in
 * through the ManagerTestBase helpers and goes from a navigation-drawer icon into the list,
 * details and response activities. It then checks shown text, view visibility, or the finishing
 * activity's result code. Some tests rewrite the server data mid-test with restartServer, so that
 * a later request from an already loaded screen meets a missing offer or revoked privileges. The
 * last three tests skip the screens: each builds a task whose repository or action overrides
 * depositResult to collect into a list, feeds handleOutcome an APP_UPDATE_REQUIRED outcome, and
 * checks the deposited Result status.
 */
package com.calrirel.android.manager;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.calrirel.android.R;
import com.calrirel.android.datamodel2.common.LoadState;
import com.calrirel.android.datamodel2.common.RequestStatus;
import com.calrirel.android.datamodel2.common.Result;
import com.calrirel.android.g.shiftoffer.MultiShiftOfferResponseAction;
import com.calrirel.android.g.shiftoffer.MultiShiftOfferResponseTask;
import com.calrirel.android.g.shiftoffer.OvertimeOverrideShiftOfferAction;
import com.calrirel.android.g.shiftoffer.OvertimeOverrideShiftOfferTask;
import com.calrirel.android.g.shiftoffer.ShiftOfferAction;
import com.calrirel.android.g.shiftoffer.ShiftOfferTask;
import com.calrirel.android.login.LoginFlow;
import com.calrirel.android.shiftoffer.ShiftOfferActionRepository;
import com.calrirel.android.shiftoffer.SubmitShiftOfferTask;
import com.calrirel.android.ui.activities.details.ManagerShiftOfferDenyAllActivity;
import com.calrirel.android.ui.activities.details.ManagerShiftOfferResponseActivity;
import com.calrirel.android.ui.activities.details.ManagerTimeOffDetailsActivity;
import com.calrirel.android.ui.activities.toplevel.nontab.ManagerTimeOffsActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The manager's shift offers and time-off approvals. */
public class ManagerShiftOffersTest extends ManagerTestBase {

    @Test
    public void shiftOfferApprovalStopsAtTheVolunteersConflictingShift() throws Exception {
        Activity details = offerDetails();
        tap(details, "Jamie Fox");
        // Tapping the volunteer's row starts the response screen, which next() hands back for the
        // class check.
        Activity response = next(details);
        assertEquals(ManagerShiftOfferResponseActivity.class, response.getClass());
        // The positive button starts the approval; it is then submitted through the options-menu
        // item android.R.id.button2, which menu() rebuilds before clicking.
        response.findViewById(R.id.shift_details_positive_button).performClick();
        idle();
        menu(response, android.R.id.button2);
        // Jamie already works the bar that afternoon, so the server refuses the approval.
        shown(response, "This conflicts with another shift on the schedule.");
    }


    @Test
    public void shiftOfferGoneFromTheServerMeanwhileIsNoLongerValid() throws Exception {
        Activity offers = drawer(home(), R.id.icon_manager_shift_offers);
        shown(offers, "Sam Ortiz");
        // Meanwhile the offer is gone from the server, which answers 404 with its app code.
        restartServer(data -> data.replace("\"Id\": \"so-1\"", "\"Id\": \"so-9\""));
        // The list loaded before the rename, so its row is still there to tap, and the refusal is
        // expected on the list screen itself rather than on a new details screen.
        tap(offers, "Sam Ortiz");
        shown(offers, "This shift offer is no longer valid.");
    }


    @Test
    public void shiftOfferShowsItsNoteAndItsTasksInTheirOwnRows() throws Exception {
        Activity details = offerDetails();
        // Sam's offer carries the note "Doctor appointment"; his shift's tasks are "Close register" and "Count drawer".
        waitFor(() -> search(details.findViewById(R.id.shift_details_offerer_note_row), "Doctor appointment"));
        // Each lookup starts from its own row view, so the same text elsewhere on the screen would
        // not satisfy it; only the first task is checked.
        waitFor(() -> search(details.findViewById(R.id.shift_details_offerer_tasks_row), "Close register"));
    }


    @Test
    public void shiftOfferResponseDenied() throws Exception {
        Activity details = offerDetails();
        tap(details, "Jamie Fox");
        Activity response = next(details);
        response.findViewById(R.id.shift_details_negative_button).performClick();
        idle();
        // type() searches the response activity's whole window for the comment box.
        type(response.getWindow().getDecorView(), R.id.comment, "Already covered");
        menu(response, android.R.id.button2);
        // waitFor polls until the screen closes itself after the denial is sent; only then is its
        // result code set to RESULT_OK.
        waitFor(() -> response.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(response).getResultCode());
    }


    @Test
    public void shiftOfferResponsesAllDenied() throws Exception {
        Activity details = offerDetails();
        // The act-on-all button opens the deny-all screen rather than acting at once.
        details.findViewById(R.id.shift_candidates_action_all_button).performClick();
        idle();
        Activity denyAll = next(details);
        assertEquals(ManagerShiftOfferDenyAllActivity.class, denyAll.getClass());
        // Waiting for the offerer's name makes sure the screen has loaded before the comment is
        // typed.
        shown(denyAll, "Sam Ortiz");
        type(denyAll.getWindow().getDecorView(), R.id.comment, "Shift cancelled");
        denyAll.findViewById(R.id.manager_shift_offer_deny_all_button).performClick();
        idle();
        waitFor(() -> denyAll.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(denyAll).getResultCode());
    }


    @Test
    public void shiftOfferResponsesDeniedAfterLosingThePrivilegesSaySo() throws Exception {
        Activity details = offerDetails();
        details.findViewById(R.id.shift_candidates_action_all_button).performClick();
        idle();
        Activity denyAll = next(details);
        shown(denyAll, "Sam Ortiz");
        // Meanwhile the manager loses the privileges at Downtown: the server refuses with 403.
        restartServer(data -> data.replace("\"ManagerPrivileges\": [\"ViewContacts\", \"EditContacts\",", "\"ManagerPrivileges\": [], \"Revoked\": [\"ViewContacts\", \"EditContacts\","));
        // The deny-all screen loaded with the old privileges, so its button is still offered, and
        // only the submit meets the 403.
        type(denyAll.getWindow().getDecorView(), R.id.comment, "Shift cancelled");
        denyAll.findViewById(R.id.manager_shift_offer_deny_all_button).performClick();
        idle();
        shown(denyAll, "You do not have permission to do this.");
    }


    @Test
    public void timeOffApprovedWithAReplyNote() throws Exception {
        Activity list = drawer(home(), R.id.icon_manager_time_off);
        assertEquals(ManagerTimeOffsActivity.class, list.getClass());
        tap(list, "Erin Park");
        Activity details = next(list);
        assertEquals(ManagerTimeOffDetailsActivity.class, details.getClass());
        shown(details, "Wedding");
        details.findViewById(R.id.approve_button).performClick();
        idle();
        // type() is given the comment view itself; findViewById on a view also matches the view's
        // own id, so the same id finds it.
        type(details.findViewById(R.id.comment), R.id.comment, "Congratulations");
        menu(details, android.R.id.button2);
        // Opened again from the list: the reply note is the manager's comment now, and the request can't be decided again.
        // (The open screen redraws only if the saved record reaches it after the reply's own result; the order varies.)
        tap(list, "Erin Park");
        Activity again = next(list);
        shown(again, "Congratulations");
        // waitFor keeps polling until the buttons row stops being shown, because the reloaded
        // record can reach the new screen after its first draw.
        waitFor(() -> !again.findViewById(R.id.buttons_row).isShown());
    }


    @Test
    public void timeOffSearchForANameWithAMiddleInitialFindsThePerson() throws Exception {
        Activity list = drawer(home(), R.id.icon_manager_time_off);
        shown(list, "Erin Park");
        // The search box appears only after the list loads, so the lambda returns null until the
        // box exists and is shown, and waitFor keeps polling.
        View search = waitFor(() -> {
            View box = list.findViewById(R.id.search_area_widget);
            return box != null && box.isShown() ? box : null;
        });
        // Two words must start the first and the last name; with a third word only the first counts.
        type(search, R.id.search_edit_text, "erin m");
        gone(list, "Erin Park");
        // With three words only "erin" is checked, against the first name, so the row returns.
        type(search, R.id.search_edit_text, "erin m park");
        shown(list, "Erin Park");
    }


    @Test
    public void timeOffListShowsItsTitleAndItsDetailsGoUp() throws Exception {
        Activity list = drawer(home(), R.id.icon_manager_time_off);
        // The title is read from the custom action-bar view, not from the activity title.
        assertEquals(list.getString(R.string.time_off), ((TextView) list.findViewById(R.id.action_bar_custom_view_title)).getText().toString());
        tap(list, "Erin Park");
        Activity details = next(list);
        Toolbar bar = details.findViewById(R.id.action_bar_toolbar);
        ArrayList<View> up = new ArrayList<>();
        // The up arrow has no id of its own, so it is found through the toolbar's navigation
        // content description; up.get(0) throws if nothing matched.
        bar.findViewsWithText(up, bar.getNavigationContentDescription(), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        up.get(0).performClick();
        idle();
        // Pressing up must finish the details screen.
        assertTrue(details.isFinishing());
    }


    @Test
    public void timeOffReplyRefusedForAnAppUpdateIsNotReportedAsSaved() throws Exception {
        // The server's update-required reply (HTTP 406) reaches the task as APP_UPDATE_REQUIRED; the stand-in has no such rule.
        List<Result> results = new ArrayList<>();
        // The anonymous subclass captures what the task reports in results instead of delivering
        // it to a screen.
        ShiftOfferActionRepository loader = new ShiftOfferActionRepository(RuntimeEnvironment.getApplication(),
                ShiftOfferActionRepository.createArgs("to-1", RequestStatus.ManagerApprove, "Congratulations")) {
            @Override
            public void depositResult(Result result) {
                results.add(result);
            }
        };
        // handleOutcome is called directly, so no request is sent, and the task's single report
        // lands in results.
        new SubmitShiftOfferTask("to-1", RequestStatus.ManagerApprove, "Congratulations", loader)
                .handleOutcome(LoginFlow.LoginOutcome.APP_UPDATE_REQUIRED);
        // results.get(0) throws when nothing was deposited, so a task that reports nothing also
        // fails the test.
        assertEquals(LoadState.ERROR, results.get(0).getStatus());
    }

    @Test
    public void shiftOfferApprovalOrDenialRefusedForAnAppUpdateIsNotReportedAsSaved() throws Exception {
        // As above: the server's HTTP 406 reaches each task as APP_UPDATE_REQUIRED; the stand-in has no such rule.
        List<Result> results = new ArrayList<>();
        // One argument bundle is shared by both actions below.
        Bundle args = OvertimeOverrideShiftOfferAction.buildOvertimeOverrideArguments("so-1", "sor-1", "Already covered", false, false);
        // Per the assertion labels, this task is the deny path; the override task below is the
        // approve path.
        new ShiftOfferTask("sor-1", "Already covered", new ShiftOfferAction(RuntimeEnvironment.getApplication(), args) {
            @Override
            public void depositResult(Result result) {
                results.add(result);
            }
        }).handleOutcome(LoginFlow.LoginOutcome.APP_UPDATE_REQUIRED);
        new OvertimeOverrideShiftOfferTask("sor-1", "Already covered", false, new OvertimeOverrideShiftOfferAction(RuntimeEnvironment.getApplication(), args) {
            @Override
            public void depositResult(Result result) {
                results.add(result);
            }
        }).handleOutcome(LoginFlow.LoginOutcome.APP_UPDATE_REQUIRED);
        // Results arrive in call order: index 0 from ShiftOfferTask, index 1 from
        // OvertimeOverrideShiftOfferTask.
        assertEquals("deny", LoadState.ERROR, results.get(0).getStatus());
        assertEquals("approve", LoadState.ERROR, results.get(1).getStatus());
    }

    @Test
    public void denyAllRefusedForAnAppUpdateIsNotReportedAsOutdated() throws Exception {
        // As above; an OK result with no app code took the outdated branch, whose alert has no message (-1) and crashed.
        List<Result> results = new ArrayList<>();
        // The arguments take a mutable ArrayList of response ids, while the task takes a plain
        // list holding the same single id.
        Bundle args = MultiShiftOfferResponseAction.buildArguments("so-1", new ArrayList<>(Arrays.asList("sor-1")), "Already covered");
        new MultiShiftOfferResponseTask("so-1", Arrays.asList("sor-1"), "Already covered", new MultiShiftOfferResponseAction(RuntimeEnvironment.getApplication(), args) {
            @Override
            public void depositResult(Result result) {
                results.add(result);
            }
        }).handleOutcome(LoginFlow.LoginOutcome.APP_UPDATE_REQUIRED);
        // Only the first deposited result is checked, and its status must be ERROR.
        assertEquals(LoadState.ERROR, results.get(0).getStatus());
    }
}
