/*
 * Robolectric tests that sign in as the recruiter in StubServer's data and drive the recruiter
 * screens as a user would: home counts, the requisitions list, requisition details, status edits,
 * added expenses, sources and notes, applicants and file downloads. The helpers chain home() →
 * list() → details() → applicant(), and each step waits with waitFor because the screens load from
 * the server asynchronously. Every activity opened through open() is kept in the shared opened
 * list, so a test can recreate the newest one and closeAndSignOut can destroy them all after each
 * test. Some tests restart the server on edited data text to produce conflicts, missing people or
 * extra open requisitions. Two tests call the submit tasks' handleOutcome directly.
 */
package com.calrirel.android.recruiter;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.calrirel.android.AppTestBase;
import com.calrirel.android.PmApplication;
import com.calrirel.android.R;
import com.calrirel.android.datamodel2.common.LoadState;
import com.calrirel.android.debug.DebugPrefs;
import com.calrirel.android.gcm.FCMPushListener;
import com.calrirel.android.logging.DateHelper;
import com.calrirel.android.login.LoginFlow;
import com.calrirel.android.notifications.ChangeType;
import com.calrirel.android.recruiter.requisitions.RequisitionActionResult;
import com.calrirel.android.recruiter.requisitions.RequisitionExpenseAction;
import com.calrirel.android.recruiter.requisitions.RequisitionExpenseTask;
import com.calrirel.android.recruiter.requisitions.RequisitionStatusAction;
import com.calrirel.android.recruiter.requisitions.RequisitionStatusResult;
import com.calrirel.android.recruiter.requisitions.RequisitionSubmitTask;
import com.calrirel.android.requisition.EmpAnswer;
import com.calrirel.android.requisition.RequisitionStatus;
import com.calrirel.android.ui.activities.details.RecruiterRequisitionDetailsActivity;
import com.calrirel.android.ui.activities.toplevel.nontab.RecruiterHomeActivity;
import com.calrirel.android.ui.activities.toplevel.tab.RecruiterRequisitionsActivity;
import com.calrirel.android.ui.util.DateTimeFormats;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The recruiter's jobs, signed in as the stand-in server's recruiter: home counts,
 * requisitions list, details, status, expenses/sources/notes, applicants and downloads.
 */
public class RecruiterScreensTest extends AppTestBase {

    @Test
    public void homeShowsMyAndAllCountsAndATapOpensThatList() throws Exception {
        // Counts arrive after sign-in, so each one is read through itemText. That helper polls
        // until the row's progress view is hidden and its text is non-empty.
        Activity home = home();
        // rq-1 is open and mine (opened 10 days ago: neither recent nor aging), rq-2 is pending with no recruiter.
        assertEquals("0 " + plural(R.plurals.pending, 0), itemText(home, R.id.home_my_reqs_pending));
        // The "my" rows count only rq-1, because rq-2 has no recruiter. The "all" rows count both
        // requisitions.
        assertEquals("1 " + plural(R.plurals.open, 1), itemText(home, R.id.home_my_reqs_open));
        assertEquals("1 " + plural(R.plurals.pending, 1), itemText(home, R.id.home_all_reqs_pending));
        assertEquals("1 " + plural(R.plurals.open, 1), itemText(home, R.id.home_all_reqs_open));
        // No requisition is aging, so this row is removed from the layout rather than shown with a
        // zero.
        assertEquals(View.GONE, home.findViewById(R.id.home_my_reqs_aging).getVisibility());

        home.findViewById(R.id.home_all_reqs_pending).performClick();
        Activity list = next(home);
        assertTrue(list instanceof RecruiterRequisitionsActivity);
        // Page 2 is "all pending" in the tab order checked by the next test: my pending 0, my open
        // 1, all pending 2, all open 3.
        assertEquals(2, pager(list).getCurrentItem());
        // 1002 is rq-2's number, so the pending requisition shows up on the page that was opened.
        assertNotNull(waitFor(() -> find(list, "1002")));
    }

    /** A recruiter whose business has learning turned off still gets the applicant pushes the settings offer. */
    @Test
    public void applicantPushReachesARecruiterWhoseBusinessHasNoLearning() throws Exception {
        // The flag is edited before home() signs in, so the session begins with learning already
        // off for the business.
        restartServer(data -> data.replace("\"LearnEnabled\": true", "\"LearnEnabled\": false"));
        home();
        Bundle data = new Bundle();
        data.putString("Token", "push-token");
        // The change type is passed as text, the way the push listener receives it in data
        // messages.
        data.putString("ChangeType", "703");
        data.putString("UnitId", "b-1");
        data.putString("Message", "A new applicant applied");
        // The listener service is created directly and handed the message, so no Firebase delivery
        // takes part.
        Robolectric.buildService(FCMPushListener.class).create().get().onMessageReceived(new RemoteMessage(data));
        // Runs the work posted by the listener, so the notification exists before it is looked up.
        idle();
        NotificationManager manager = (NotificationManager) PmApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        // The tag is "PMRcr-Applicant" followed by the UnitId b-1, and the id is the change type's
        // ordinal. A null here fails the test, so the push must still be shown when learning is
        // off.
        assertNotNull(shadowOf(manager).getNotification("PMRcr-Applicantb-1", ChangeType.RECRUITER_APPLICANT_APPLIED_TO_ANY_REQUISITION.ordinal()));
    }

    @Test
    public void requisitionsListHasFourTabsAndTheDrawerDisplayOptions() throws Exception {
        // The list is entered through the my-open row, which is why page 1 is expected below.
        Activity list = list(R.id.home_my_reqs_open);
        ViewPager pager = pager(list);
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(string(R.string.rcr_requisitions_my_pending), pager.getAdapter().getPageTitle(0));
        assertEquals(string(R.string.rcr_requisitions_my_open), pager.getAdapter().getPageTitle(1));
        assertEquals(string(R.string.rcr_requisitions_all_pending), pager.getAdapter().getPageTitle(2));
        assertEquals(string(R.string.rcr_requisitions_all_open), pager.getAdapter().getPageTitle(3));
        assertEquals(1, pager.getCurrentItem());
        assertNotNull(waitFor(() -> find(list, "1001")));
        // Cashier is rq-1's job title, shown on the same row as its number.
        assertNotNull(find(list, "Cashier"));

        // The drawer's display option hides the requisition number (its sort is checked below, with two rows).
        list.findViewById(R.id.drawer_requisitions_display_layout_show_requisition_number).performClick();
        // The wait ends when the number's view has left the tree or is no longer shown. find()
        // ignores visibility, so both cases have to be tested.
        waitFor(() -> find(list, "1001") == null || !find(list, "1001").isShown());
        // The title is still shown, so the option hid only the number field.
        assertTrue(find(list, "Cashier").isShown());
    }

    @Test
    public void requisitionDetailsShowDatesStatusCountsPeopleAndSections() throws Exception {
        Activity details = details(R.id.home_my_reqs_open, "1001");
        assertNotNull(find(details, String.format(string(R.string.requisition_with_number), "1001")));
        assertNotNull(find(details, String.format(string(R.string.status_with_value), string(R.string.requisition_status_open))));
        // The expected date is the start of the UTC day ten days back, formatted by the same
        // DateTimeFormats call. The check therefore follows the device's date format.
        String opened = DateTimeFormats.formatDateWithPattern(DateHelper.utcDayStart(-10), DateHelper.UTC, false, false, true, false);
        assertNotNull(find(details, String.format(string(R.string.date_opened_with_value), opened)));
        assertNotNull(find(details, String.format(string(R.string.applicants_with_value), 1)));
        assertNotNull(find(details, String.format(string(R.string.candidates_with_value), 1)));
        // None of rq-1's two positions is filled yet.
        assertNotNull(find(details, String.format(string(R.string.filled_positions_with_value), "0 of 2")));
        assertNotNull(find(details, String.format(string(R.string.requestor_with_value), "Morgan Lee")));
        assertNotNull(find(details, String.format(string(R.string.recruiter_with_value), "Riley Chen")));
        assertNotNull(find(details, "Job board posting"));
        // 49.99 is rq-1's current expense total. The expense added in a later test raises it to
        // 62.49.
        assertNotNull(find(details, "49.99"));
        assertNotNull(find(details, "Opened for summer"));
        // The search is limited to the sources widget, because the text "Job board" also appears
        // inside "Job board posting".
        assertNotNull(find(details.findViewById(R.id.sources_widget), "Job board"));

        details.findViewById(R.id.requester_container).findViewById(R.id.call).performClick();
        // chosen() consumes the next started intent, so the call tap and the email tap below are
        // each checked against their own intent.
        Intent dial = chosen(details);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:555-0120", dial.getDataString());
        details.findViewById(R.id.recruiter_container).findViewById(R.id.email).performClick();
        Intent mail = chosen(details);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        // EXTRA_EMAIL holds an array, and its first entry is the recruiter's address.
        assertEquals("recruiter@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }

    @Test
    public void approvingAPendingRequisitionWithANoteAndAnAnswerOpensIt() throws Exception {
        Activity details = details(R.id.home_all_reqs_pending, "1002");
        // The status form opens inside the details screen, and idle lets it inflate before its
        // radios are looked up.
        details.findViewById(R.id.status).performClick();
        idle();
        View statusOpen = details.findViewById(R.id.requisition_status_radio_2);
        // The label is checked before the tap, so a change in the radios' order fails here rather
        // than saving the wrong status.
        assertEquals(string(R.string.requisition_status_open), ((TextView) statusOpen).getText().toString());
        statusOpen.performClick();
        // The start-accepting question must be answered before save is enabled, as
        // statusEditIsReadyOnlyForANewStatusWithItsAnswers shows.
        details.findViewById(R.id.start_yes).performClick();
        comment(details, "Approved by the owner");
        save(details);
        waitFor(details::isFinishing);
        // The result code is read from the shadow, because no caller in this test receives the
        // finished screen's result.
        assertEquals(100, shadowOf(details).getResultCode());

        // Reopening with the same intent reloads the data from the server. This proves the note
        // and status were stored there and not only shown locally.
        Activity again = open(details.getIntent());
        waitFor(() -> find(again, "Approved by the owner"));
        assertNotNull(find(again, String.format(string(R.string.status_with_value), string(R.string.requisition_status_open))));
        again.findViewById(R.id.status).performClick();
        idle();
        // Answered now: shown as text rather than radios; the stop answer (No) came from the server.
        assertEquals(string(R.string.yes), ((TextView) again.findViewById(R.id.start_accepting_text_result)).getText().toString());
        assertEquals(string(R.string.no), ((TextView) again.findViewById(R.id.stop_accepting_text_result)).getText().toString());
    }

    @Test
    public void addsAnExpenseASourceAndANote() throws Exception {
        Activity details = details(R.id.home_my_reqs_open, "1001");
        // openAdd taps the expenses widget's header, which shows the add-expense form.
        openAdd(details, R.id.expenses_widget);
        ((EditText) details.findViewById(R.id.add_expense_details_edit_text)).setText("Flyers");
        ((EditText) details.findViewById(R.id.add_expense_cost_edit_text)).setText("12.50");
        save(details);
        waitFor(() -> find(details.findViewById(R.id.expenses_widget), "Flyers"));
        // 49.99 + 12.50 = 62.49, so the total shown counts the new expense.
        assertNotNull(find(details, "62.49"));

        addSource(details, "Referral");
        // The wait is limited to the sources widget, so text elsewhere on the screen cannot
        // satisfy it.
        waitFor(() -> find(details.findViewById(R.id.sources_widget), "Referral"));

        openAdd(details, R.id.notes_widget);
        comment(details, "Second round next week");
        save(details);
        waitFor(() -> find(details.findViewById(R.id.notes_widget), "Second round next week"));
    }

    @Test
    public void aNoteOnARequisitionChangedMeanwhileShowsTheConflict() throws Exception {
        Activity details = details(R.id.home_my_reqs_open, "1001");
        // Meanwhile the requisition changes on the server, which refuses the note with 409.
        restartServer(data -> data.replace("\"ChangedDateTime\": \"@-10T14:00\"", "\"ChangedDateTime\": \"@-1T14:00\""));
        openAdd(details, R.id.notes_widget);
        comment(details, "Second round next week");
        save(details);
        // This conflict is reported by a dialog fragment, found by its tag, rather than by a plain
        // alert.
        waitFor(() -> dialogFragment(details, "recruiter_requisition_details_add_note_conflict"));
    }

    @Test
    public void aNoteSavedWhileThePhoneTurnsClosesTheTurnedForm() throws Exception {
        Activity details = details(R.id.home_my_reqs_open, "1001");
        openAdd(details, R.id.notes_widget);
        comment(details, "Second round next week");
        save(details);
        // The phone turns while the note is sending; the turned form gets the result and closes.
        Activity turned = opened.get(opened.size() - 1).recreate().get();
        // The form has closed once its comment box is gone from the recreated screen.
        waitFor(() -> turned.findViewById(R.id.english_comment_box) == null);
    }

    @Test
    public void aSourceSavedWhileThePhoneTurnsClosesTheTurnedForm() throws Exception {
        Activity details = details(R.id.home_my_reqs_open, "1001");
        addSource(details, "Referral");
        Activity turned = opened.get(opened.size() - 1).recreate().get();
        // The add-source form has closed once its edit box is gone after recreation.
        waitFor(() -> turned.findViewById(R.id.add_source_edit_text) == null);
    }

    @Test
    public void anApplicantNoteSavedWhileThePhoneTurnsClosesTheTurnedForm() throws Exception {
        Activity details = applicant("Alex Doe");
        addApplicantNote(details, R.id.public_visibility, "Great with customers");
        Activity turned = opened.get(opened.size() - 1).recreate().get();
        waitFor(() -> turned.findViewById(R.id.english_comment_box) == null);
    }

    @Test
    public void anExpenseOnARequisitionChangedMeanwhileShowsTheConflict() throws Exception {
        Activity details = details(R.id.home_my_reqs_open, "1001");
        // Meanwhile the requisition changes on the server, which refuses the expense with 409.
        restartServer(data -> data.replace("\"ChangedDateTime\": \"@-10T14:00\"", "\"ChangedDateTime\": \"@-1T14:00\""));
        openAdd(details, R.id.expenses_widget);
        ((EditText) details.findViewById(R.id.add_expense_details_edit_text)).setText("Flyers");
        ((EditText) details.findViewById(R.id.add_expense_cost_edit_text)).setText("12.50");
        save(details);
        waitFor(() -> dialogFragment(details, "recruiter_requisition_details_add_expense_conflict"));
    }

    @Test
    public void anExpenseRefusedForAnAppUpdateIsNotReportedAsAdded() throws Exception {
        // The server's update-required reply (HTTP 406) reaches the task as APP_UPDATE_REQUIRED; the stand-in has no such rule.
        List<RequisitionActionResult> results = new ArrayList<>();
        Date changed = new Date();
        // The anonymous subclass records whatever the action deposits, so the outcome can be
        // checked without any screen.
        RequisitionExpenseAction action = new RequisitionExpenseAction(RuntimeEnvironment.getApplication(),
                RequisitionExpenseAction.createArgs("rq-1", "Flyers", 12.5, changed, null)) {
            @Override
            public void depositResult(RequisitionActionResult result) {
                results.add(result);
            }
        };
        // handleOutcome is called directly with the outcome of an update-required reply. The task
        // is never run against the server.
        new RequisitionExpenseTask("rq-1", "Flyers", 12.5, null, action, changed).handleOutcome(LoginFlow.LoginOutcome.APP_UPDATE_REQUIRED);
        // Only the first deposited result is read, and it must be an ERROR state rather than a
        // success.
        assertEquals(LoadState.ERROR, results.get(0).getStatus());
    }

    @Test
    public void aSourceOnARequisitionChangedMeanwhileSaysSomeoneElseChangedIt() throws Exception {
        Activity details = details(R.id.home_my_reqs_open, "1001");
        // Meanwhile the requisition changes on the server, which refuses the source with 409.
        restartServer(data -> data.replace("\"ChangedDateTime\": \"@-10T14:00\"", "\"ChangedDateTime\": \"@-1T14:00\""));
        addSource(details, "Referral");
        // Unlike notes and expenses, a refused source is reported by an alert dialog showing the
        // same-status conflict text.
        waitFor(() -> alert(string(R.string.requisition_conflict_but_same_status)));
    }

    @Test
    public void aNoteOnAnApplicantGoneFromTheServerMeanwhileSaysThePersonWasNotFound() throws Exception {
        Activity details = applicant("Alex Doe");
        // Meanwhile the applicant is gone from the server, which refuses the note with 404.
        restartServer(data -> data.replace("\"Id\": \"ap-1\"", "\"Id\": \"ap-9\""));
        addApplicantNote(details, R.id.public_visibility, "Great with customers");
        waitFor(() -> alert(string(R.string.requisition_applicant_note_business_or_person_not_found)));
    }

    @Test
    public void applicantsShowTheirDetailsAndNotesAndTakePublicAndPrivateNotes() throws Exception {
        Activity details = applicant("Alex Doe");
        // The search starts at the root view of the name's hierarchy, so the phone number counts
        // wherever the applicant panel places it.
        assertNotNull(find(details.findViewById(R.id.applicant_name).getRootView(), "555-0160"));
        // Existing notes load after the panel opens, so this needs a wait.
        assertNotNull(waitFor(() -> find(details, "Call back Monday")));

        // Visibility is chosen by the radio id passed in: public here, limited for the second
        // note.
        addApplicantNote(details, R.id.public_visibility, "Great with customers");
        waitFor(() -> find(details, "Great with customers"));
        addApplicantNote(details, R.id.limited_visibility, "Asked for weekends off");
        waitFor(() -> find(details, "Asked for weekends off"));

        // Candidates are listed apart: Pat Kim is rq-1's candidate.
        Activity again = open(details.getIntent());
        // The candidates tab is tapped only after the reloaded screen shows it.
        waitFor(() -> again.findViewById(R.id.candidates).isShown());
        again.findViewById(R.id.candidates).performClick();
        assertNotNull(waitFor(() -> find(again, "Pat Kim")));
        // Alex Doe is an applicant but not a candidate, so a null here shows that the list
        // switched.
        assertNull(find(again, "Alex Doe"));
    }

    @Test
    public void resumeAndJobApplicationDownloadsCarryTheSignInCookie() throws Exception {
        // Storage permission is granted up front, so the download taps run without a permission
        // request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity details = applicant("Alex Doe");
        ShadowDownloadManager downloads = shadowOf((DownloadManager) details.getSystemService(Context.DOWNLOAD_SERVICE));

        details.findViewById(R.id.download_job_application_widget).findViewById(R.id.download_file_text).performClick();
        // Each request is found by the end of its URL. ja-1 is the applicant's job application in
        // the data.
        DownloadManager.Request pdf = waitFor(() -> request(downloads, "/api/mobile/recruiter/jobapplication/ja-1/as-pdf"));
        // The download manager sends its own request, so the sign-in cookie has to be copied into
        // its headers.
        assertTrue(cookie(pdf).contains("FedAuth="));

        details.findViewById(R.id.download_resume_widget).findViewById(R.id.download_file_text).performClick();
        DownloadManager.Request resume = waitFor(() -> request(downloads, "/api/mobile/recruiter/jobapplication/ja-1/resume"));
        assertTrue(cookie(resume).contains("FedAuth="));
    }

    // ---------------------------------------------------------------- rules the jobs rest on

    @Test
    public void anExpenseWithoutAmountOrASourceWithoutNameIsRefused() throws Exception {
        Activity details = details(R.id.home_my_reqs_open, "1001");
        openAdd(details, R.id.expenses_widget);
        ((EditText) details.findViewById(R.id.add_expense_details_edit_text)).setText("Radio spot");
        // With a description but no cost, save stays disabled.
        assertFalse(saveEnabled(details));
        // Tapped anyway, so the form reports the empty cost with a dialog tagged for that case.
        save(details);
        waitFor(() -> dialogFragment(details, "recruiter_requisition_details_add_expense_cost_empty"));

        // Back closes the expense form before the sources form is opened.
        details.onBackPressed();
        idle();
        openAdd(details, R.id.sources_widget);
        assertFalse(saveEnabled(details));
        save(details);
        waitFor(() -> dialogFragment(details, "recruiter_requisition_details_add_source_name_empty"));

        Activity again = open(details.getIntent());
        waitFor(() -> find(again, "Job board posting"));
        // After a reload, "Radio spot" is absent, so the refused expense never reached the server.
        assertNull(find(again, "Radio spot"));
    }

    @Test
    public void statusEditIsReadyOnlyForANewStatusWithItsAnswers() throws Exception {
        // rq-2: pending, start accepting unanswered, stop accepting No.
        Activity details = details(R.id.home_all_reqs_pending, "1002");
        details.findViewById(R.id.status).performClick();
        idle();
        assertFalse(saveEnabled(details));
        // Picking Open alone is not enough, because the start-accepting question is still
        // unanswered.
        details.findViewById(R.id.requisition_status_radio_2).performClick();
        assertFalse(saveEnabled(details));
        assertTrue(details.findViewById(R.id.start_radios).isShown());
        // Stop accepting already has No from the server, so its radios stay hidden.
        assertFalse(details.findViewById(R.id.stop_radios).isShown());
        details.findViewById(R.id.start_no).performClick();
        // A new status plus the answer it needs is what enables save. The answer may be No.
        assertTrue(saveEnabled(details));
        details.findViewById(R.id.requisition_status_radio_1).performClick();
        // Switching to radio_1 disables save again and hides the additional area.
        assertFalse(saveEnabled(details));
        assertFalse(details.findViewById(R.id.additional_area).isShown());
    }

    @Test
    public void agingOpensMyOpenListOldestFirstAndTheDrawerSortReordersIt() throws Exception {
        // rq-3 (Barista, opened 90 days ago) left open beside rq-1 (Cashier, opened 10 days ago).
        serveData("\"Status\": \"Closed\"", "\"Status\": \"Open\"");
        Activity home = home();
        // rq-3, opened 90 days ago, is the one aging requisition, and it adds a second open one.
        assertEquals("1 " + plural(R.plurals.aging, 1), itemText(home, R.id.home_my_reqs_aging));
        assertEquals("2 " + plural(R.plurals.open, 2), itemText(home, R.id.home_my_reqs_open));
        home.findViewById(R.id.home_my_reqs_aging).performClick();
        Activity list = next(home);
        // The aging list puts 0990 (rq-3, the older one) above 1001.
        waitFor(() -> above(list, "0990", "1001"));
        list.findViewById(R.id.drawer_requisitions_sort_layout_by_date).performClick();
        // Sorting by date puts 1001 above 0990.
        waitFor(() -> above(list, "1001", "0990"));
        list.findViewById(R.id.drawer_requisitions_sort_layout_by_job_title).performClick();
        // Sorting by job title puts Barista before Cashier, so 0990 is above 1001 again.
        waitFor(() -> above(list, "0990", "1001"));
    }

    /**
     * Controllers in opening order, so the last entry is the newest screen. Tests recreate that
     * entry, and teardown walks the list backwards.
     */
    private final List<ActivityController<? extends Activity>> opened = new ArrayList<>();

    /** Opens the activity as the base does, keeping its controller so the test can close it. */
    @Override
    protected Activity open(Intent intent) throws Exception {
        // The intent must name an explicit component, because its class is loaded by name from
        // getComponent().
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() takes the activity through create, start and resume, as when it is launched.
        opened.add(Robolectric.buildActivity(type, intent).setup());
        // Runs the loads posted while the activity started, before the test reads its views.
        idle();
        return opened.get(opened.size() - 1).get();
    }

    /**
     * Closes the test's screens (their loaders with them) and signs out as the app does, so the
     * next test of this JVM starts from empty tables.
     */
    @After
    public void closeAndSignOut() {
        // Newest screen first, the order in which a back stack unwinds.
        for (int i = opened.size() - 1; i >= 0; i--) {
            opened.get(i).pause().stop().destroy();
        }
        idle();
        PmApplication.onSignOut();
    }

    // ---------------------------------------------------------------- navigation helpers

    protected Activity home() throws Exception {
        // The recruiter's sign-in in the server data. Every navigation helper starts here.
        Activity home = signIn("recruiter@example.com", "recruiter1");
        // The class name is the failure message, so a wrong landing screen is named in the report.
        assertTrue(home.getClass().getName(), home instanceof RecruiterHomeActivity);
        return home;
    }

    /** Taps a home count row and opens the requisitions list it leads to. */
    protected Activity list(int homeItem) throws Exception {
        Activity home = home();
        // The row is tapped only once it shows, because home fills its sections after loading.
        waitFor(() -> home.findViewById(homeItem).isShown());
        home.findViewById(homeItem).performClick();
        return next(home);
    }

    /** Opens the list through the home row, then taps the requisition with that number. */
    protected Activity details(int homeItem, String number) throws Exception {
        Activity list = list(homeItem);
        TextView row = waitFor(() -> find(list, number));
        // The click goes to the list item (the RecyclerView's child) and not the inner label,
        // because the item holds the click listener.
        row(row).performClick();
        Activity details = next(list);
        assertTrue(details instanceof RecruiterRequisitionDetailsActivity);
        // Waits until the details screen shows the number, that is, until it has loaded.
        waitFor(() -> find(details, number));
        return details;
    }

    /** rq-1's applicants list, then the named applicant's details. */
    protected Activity applicant(String name) throws Exception {
        Activity details = details(R.id.home_my_reqs_open, "1001");
        // Applicants open inside the same details activity, so that activity is what the helper
        // returns.
        details.findViewById(R.id.applicants).performClick();
        TextView row = waitFor(() -> find(details, name));
        row(row).performClick();
        // The name view may not exist until the panel inflates, hence the null check before its
        // text is compared.
        waitFor(() -> details.findViewById(R.id.applicant_name) != null
                && name.equals(((TextView) details.findViewById(R.id.applicant_name)).getText().toString()));
        return details;
    }

    protected void addApplicantNote(Activity details, int visibility, String text) {
        // Searches inside the applicant container, because the requisition's own notes widget has
        // the same id.
        View notes = details.findViewById(R.id.applicant_details_container).findViewById(R.id.notes_widget);
        ((com.calrirel.android.ui.widgets.collapsible.CollapsibleWidget<?>) notes).getHeaderCustomView().performClick();
        idle();
        details.findViewById(visibility).performClick();
        comment(details, text);
        save(details);
    }

    /** Taps the form's save action, on phones an item of the action bar. */
    protected static void save(Activity activity) {
        // The save action is the menu item with id android.R.id.button2, clicked through the
        // shadow.
        shadowOf(activity).clickMenuItem(android.R.id.button2);
    }

    protected static boolean saveEnabled(Activity activity) {
        // Idles first, so pending menu updates are applied before the enabled flag is read.
        idle();
        return shadowOf(activity).getOptionsMenu().findItem(android.R.id.button2).isEnabled();
    }

    protected void openAdd(Activity details, int widget) {
        ((com.calrirel.android.ui.widgets.collapsible.CollapsibleWidget<?>) details.findViewById(widget)).getHeaderCustomView().performClick();
        idle();
    }

    /** Opens the add-source form, types the source and saves it. */
    protected void addSource(Activity details, String source) {
        openAdd(details, R.id.sources_widget);
        ((EditText) details.findViewById(R.id.add_source_edit_text)).setText(source);
        save(details);
    }

    /** Types into the comment box of the form shown in the operation area. */
    protected static void comment(Activity details, String text) {
        ((EditText) details.findViewById(R.id.operation_area).findViewById(R.id.english_comment_box)).setText(text);
    }

    /** Restarts the stand-in server on its data with one text replaced. */
    protected void serveData(String from, String to) throws Exception {
        // The old server is stopped first. The new one starts on port 0, which lets the system
        // pick a free port.
        server.stop();
        File data = File.createTempFile("data", ".json");
        data.deleteOnExit();
        // The source data is read relative to the working directory. The edited copy is written to
        // a temporary file deleted on exit.
        String json = new String(Files.readAllBytes(Paths.get("stubs/server/data.json")), StandardCharsets.UTF_8);
        // Every occurrence of from is replaced. If from is absent, the server simply restarts on
        // unchanged data.
        Files.write(data.toPath(), json.replace(from, to).getBytes(StandardCharsets.UTF_8));
        server = StubServer.start(0, data);
        // The app is pointed at the new server's domain, since the port may differ after the
        // restart.
        DebugPrefs.setServerOverride("https://" + server.getDomain(), false);
    }

    /** True when both requisitions are listed in the same list, first above second. */
    protected static Boolean above(Activity list, String first, String second) {
        TextView a = find(list, first);
        TextView b = find(list, second);
        // Gives false while either row is missing or the two sit in different lists, such as on
        // different pager pages.
        if (a == null || b == null || row(a).getParent() != row(b).getParent()) {
            return false;
        }
        RecyclerView recycler = (RecyclerView) row(a).getParent();
        // Compares adapter positions, not screen coordinates. For example, 0990 at position 0 and
        // 1001 at position 1 gives true.
        return recycler.getChildAdapterPosition(row(a)) < recycler.getChildAdapterPosition(row(b));
    }

    /** The list row (a RecyclerView's child) holding the view. */
    protected static View row(View view) {
        // Climbs the parents until the one below a RecyclerView. The view must lie inside a
        // RecyclerView, otherwise the climb reaches a parent that is not a View and the cast
        // fails.
        return view.getParent() instanceof RecyclerView ? view : row((View) view.getParent());
    }

    protected static ViewPager pager(Activity activity) {
        return (ViewPager) activity.findViewById(R.id.view_pager);
    }

    protected String itemText(Activity home, int item) throws InterruptedException {
        return waitFor(() -> {
            View row = home.findViewById(item);
            // Each home row has its own progress view and text view, both read from within that
            // row.
            View progress = row.findViewById(R.id.item_layout_progress);
            String text = ((TextView) row.findViewById(R.id.home_section_item_layout_text)).getText().toString();
            // Gives null while the row is still loading or empty, so the wait does not take a
            // half-loaded count.
            return progress.getVisibility() == View.VISIBLE || text.isEmpty() ? null : text;
        });
    }

    /** The intent a chooser started by the activity wraps. */
    protected static Intent chosen(Activity activity) {
        // The chooser intent is taken off the shadow's queue, and the wrapped intent is read from
        // EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /** The label holding the text in the alert shown last, or null. */
    protected static TextView alert(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dismissed latest dialog counts as none, so an old alert cannot satisfy a later wait.
        return dialog == null || !dialog.isShowing() ? null : find(dialog.getWindow().getDecorView(), text);
    }

    protected static Boolean dialogFragment(Activity activity, String tag) {
        // True once a fragment with the tag is attached to the activity's support fragment
        // manager.
        return ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag(tag) != null;
    }

    /** The enqueued download of the URL ending with path, or null. */
    protected static DownloadManager.Request request(ShadowDownloadManager downloads, String path) {
        // Scans ids from 0 upward and gives the first enqueued request whose URL ends with path.
        for (long id = 0; id <= downloads.getRequestCount() + 1; id++) {
            DownloadManager.Request request = downloads.getRequest(id);
            if (request != null && shadowOf(request).getUri().toString().endsWith(path)) {
                return request;
            }
        }
        return null;
    }

    protected static String cookie(DownloadManager.Request request) {
        // Headers are kept as name/value pairs, and the first one named "Cookie" is returned.
        List<Pair<String, String>> headers = shadowOf(request).getRequestHeaders();
        for (Pair<String, String> header : headers) {
            if ("Cookie".equals(header.first)) {
                return header.second;
            }
        }
        // An empty string when there is no Cookie header, so contains() fails the assertion
        // instead of throwing.
        return "";
    }

    /** The first text view (not an edit box) under the activity's window, or the view, whose text contains part. */
    protected static TextView find(Object where, String part) {
        // An activity is searched from its window's decor view, and any other argument must be a
        // View.
        View root = where instanceof Activity ? ((Activity) where).getWindow().getDecorView() : (View) where;
        // Matches by containment, so "1001" also finds a label such as "Requisition 1001". Edit
        // boxes are skipped, so typed text never matches.
        if (root instanceof TextView && !(root instanceof EditText) && ((TextView) root).getText().toString().contains(part)) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            // Depth-first, in child order, so the first match in layout order is returned.
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = find(((ViewGroup) root).getChildAt(i), part);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    protected static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    protected static String plural(int id, int count) {
        // Picks the quantity form for the count, for example the singular for 1 and the plural for
        // 2.
        return RuntimeEnvironment.getApplication().getResources().getQuantityString(id, count);
    }

    /** Switched from my to all open requisitions, left for my ones and come back to: the drawer's recruiter toggle still flips. */
    @Test
    public void theRecruiterToggleWorksBackOnAllRequisitionsAfterMyRequisitions() throws Exception {
        Activity home = home();
        waitFor(() -> home.findViewById(R.id.home_my_reqs_open).isShown());
        home.findViewById(R.id.home_my_reqs_open).performClick();
        Activity list = next(home);
        // Right after next() the newest controller belongs to this list, and it is kept for the
        // manual lifecycle below.
        ActivityController<? extends Activity> listScreen = opened.get(opened.size() - 1);
        // Page 3 is "all open".
        pager(list).setCurrentItem(3);
        waitFor(() -> find(list, "1001"));
        // Pausing and stopping the list stands in for it being covered by the second list.
        listScreen.pause().stop();
        // My open requisitions again save the only-mine scope; back from them, the all-requisitions page resumes.
        home.findViewById(R.id.home_my_reqs_open).performClick();
        next(home).onBackPressed();
        // Restart, start and resume bring the first list back as when the second list closes.
        listScreen.restart().start().resume();
        idle();
        View recruiter = list.findViewById(R.id.drawer_requisitions_display_layout_show_recruiter);
        // The recruiter display option is shown on the all-requisitions page.
        assertEquals(View.VISIBLE, recruiter.getVisibility());
        TextView status = recruiter.findViewById(R.id.drawer_item_ids_status);
        String before = status.getText().toString();
        recruiter.performClick();
        // A tap changes the option's status text, so the toggle still responds after the return.
        assertFalse(before.equals(status.getText().toString()));
    }

    @Test
    public void aStatusChangeRefusedForAnAppUpdateIsNotReportedAsSaved() throws Exception {
        // The server's update-required reply (HTTP 406) reaches the task as APP_UPDATE_REQUIRED; the stand-in has no such rule.
        List<RequisitionStatusResult> results = new ArrayList<>();
        Date changed = new Date();
        RequisitionStatusAction action = new RequisitionStatusAction(RuntimeEnvironment.getApplication(),
                RequisitionStatusAction.createArgs("rq-1", RequisitionStatus.OnHold, changed, null, EmpAnswer.Yes, null, "Budget review")) {
            @Override
            public void depositResult(RequisitionStatusResult result) {
                results.add(result);
            }
        };
        new RequisitionSubmitTask("rq-1", RequisitionStatus.OnHold, changed, null, EmpAnswer.Yes, null, "Budget review", action)
                .handleOutcome(LoginFlow.LoginOutcome.APP_UPDATE_REQUIRED);
        // An update-required outcome must deposit an ERROR result, not a saved status.
        assertEquals(LoadState.ERROR, results.get(0).getStatus());
    }
}
