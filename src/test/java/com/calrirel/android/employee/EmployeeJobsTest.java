/*
 * Exercises employee tasks end to end, each test starting from the home screen that home() opens
 * and driving real activities against the StubServer. The tasks covered are schedule, roster,
 * shift offers, notifications, time off, availability, contacts, privacy, messages, courses and
 * action items. Navigation and waiting go through the base class's helpers (tapOpen, opened,
 * tapMenu, confirm, until, shows), while the private helpers at the end read the shared list
 * through its adapter, so rows need not be on screen. Some tests change server data first, through
 * asUser calls made as another account or by restarting the server with extra action items. Two
 * tests skip the server and hand a login outcome straight to a task.
 */
package com.calrirel.android.employee;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.calrirel.android.R;
import com.calrirel.android.actions.ActionTask;
import com.calrirel.android.actions.TimeOffRequestLoader;
import com.calrirel.android.actions.TimeOffRequestResult;
import com.calrirel.android.actions.TimeOffSubmitTask;
import com.calrirel.android.actions.TimeOffSyncLoader;
import com.calrirel.android.datamodel2.common.IdLoader;
import com.calrirel.android.datamodel2.common.LoadState;
import com.calrirel.android.datamodel2.common.Result;
import com.calrirel.android.datamodel2.common.TimerReceiver;
import com.calrirel.android.debug.DebugPrefs;
import com.calrirel.android.login.LoginFlow;
import com.calrirel.android.network.ResponseStatus;
import com.calrirel.android.ui.activities.EmployeePrivacySettingsActivity;
import com.calrirel.android.ui.activities.EmployeeTimeOffDoRequestActivity;
import com.calrirel.android.ui.activities.VideoWatchActivity;
import com.calrirel.android.ui.activities.details.ActionItemDetailsActivity;
import com.calrirel.android.ui.activities.details.EmployeeAcceptShiftActivity;
import com.calrirel.android.ui.activities.details.EmployeeAvailabilityDetailsActivity;
import com.calrirel.android.ui.activities.details.EmployeeContactDetailsActivity;
import com.calrirel.android.ui.activities.details.EmployeeEditPersonalInformationDetailsActivity;
import com.calrirel.android.ui.activities.details.EmployeeOfferShiftActivity;
import com.calrirel.android.ui.activities.details.EmployeeShiftActionResultActivity;
import com.calrirel.android.ui.activities.details.EmployeeShiftDetailsActivity;
import com.calrirel.android.ui.activities.details.EmployeeTimeOffDetailsActivity;
import com.calrirel.android.ui.activities.toplevel.nontab.EmployeeCoursesActivity;
import com.calrirel.android.ui.activities.toplevel.nontab.EmployeeCoursesCompletedActivity;
import com.calrirel.android.ui.activities.toplevel.nontab.EmployeeHomeActivity;
import com.calrirel.android.ui.activities.toplevel.nontab.EmployeeMessagesActivity;
import com.calrirel.android.ui.activities.toplevel.nontab.EmployeeNotificationsActivity;
import com.calrirel.android.ui.activities.toplevel.nontab.EmployeeSchedulesActivity;
import com.calrirel.android.ui.activities.toplevel.nontab.EmployeeTimeOffsActivity;
import com.calrirel.android.ui.activities.toplevel.tab.ActionItemsActivity;
import com.calrirel.android.ui.adapters.Titled;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The employee's jobs, each from the start, signed in as the stand-in server's employee. */
public class EmployeeJobsTest extends EmployeeTestBase {

    @Test
    public void scheduleShowsMyShiftsAndOffers() throws Exception {
        Activity schedule = tapOpen(home(), R.id.icon_employee_schedule);
        assertEquals(EmployeeSchedulesActivity.class, schedule.getClass());
        // Waits for both shift buttons before checking text, because the schedule fills in after
        // it opens.
        until(() -> shiftButton(schedule, "sh-1") != null && shiftButton(schedule, "sh-2") != null);
        assertTrue(shows(schedule, "Close register, Count drawer")); // Sam's offered shift
        assertTrue(shows(schedule, text(R.string.banner_offered))); // my offered shift
        // This week's header ends on its last day, the Sunday (Downtown's weeks start on Monday).
        LocalDate sunday = LocalDate.now(ZoneId.of("America/Chicago")).with(TemporalAdjusters.nextOrSame(DayOfWeek.SUNDAY));
        // Builds the end of the week header as shown: an en dash, then the Sunday on or after
        // today in Chicago time; on a Wednesday that is four days on, and on a Sunday nextOrSame
        // keeps the same day.
        assertTrue(shows(schedule, " \u2013 " + DateTimeFormatter.ofPattern("EEE, MMM d", Locale.US).format(sunday)));
    }

    @Test
    public void openScheduleArmsTheCurrentShiftTimer() throws Exception {
        Activity schedule = tapOpen(home(), R.id.icon_employee_schedule);
        // The alarm check waits for the schedule's first shift, so the schedule has loaded before
        // its alarms are read.
        until(() -> shiftButton(schedule, "sh-1") != null);
        // My next shift (sh-1) starts tomorrow: its start is when the schedule's current shift changes.
        AlarmManager alarms = (AlarmManager) schedule.getSystemService(Context.ALARM_SERVICE);
        // Scans every scheduled alarm for a PendingIntent whose saved intent carries the
        // current-shift updater action; alarms with other actions are ignored.
        until(() -> shadowOf(alarms).getScheduledAlarms().stream().anyMatch(a -> TimerReceiver.TimerAction.EmployeeCurrentShiftUIUpdater
                .toString().equals(shadowOf(a.operation).getSavedIntent().getAction())));
    }

    @Test
    @Config(qualifiers = "h1000dp") // tall enough to show the whole day's roster
    public void rosterOfALocationByDayAndSearch() throws Exception {
        Activity roster = tapOpen(home(), R.id.icon_employee_roster);
        // Day numbers are compared as text, so the chosen day is two days ahead in UTC, and it
        // must be among the navigator's items or the wait below never ends.
        String dayNumber = String.valueOf(LocalDate.now(ZoneOffset.UTC).plusDays(2).getDayOfMonth());
        ViewGroup days = until(() -> roster.findViewById(R.id.horizontal_scroller_container));
        // Returns the matching day's item once the navigator has drawn it; null while no child
        // shows that number keeps until polling.
        tap(until(() -> {
            for (int i = 0; i < days.getChildCount(); i++) {
                TextView number = days.getChildAt(i).findViewById(R.id.roster_navigator_item_ids_day_number);
                if (number != null && dayNumber.equals(number.getText().toString())) {
                    return days.getChildAt(i);
                }
            }
            return null;
        }));
        until(() -> listShows(roster, "Jamie Fox") && listShows(roster, "Sam Ortiz"));
        // Sam's offered shift carries the "Available" banner; his name keeps its room, the banner sitting under his shift button.
        assertTrue(until(() -> find(roster.findViewById(R.id.shared_ids_list), "Sam Ortiz")).getWidth() > 0);

        // onSearchRequested opens the search box; typing a name filters the list, so the other
        // name must drop out while the typed one stays.
        roster.onSearchRequested();
        type(roster.findViewById(R.id.search_edit_text), "Jamie");
        until(() -> !listShows(roster, "Sam Ortiz"));
        assertTrue(listShows(roster, "Jamie Fox"));
    }

    @Test
    public void offerMyShiftThenRescindAnOffer() throws Exception {
        Activity schedule = tapOpen(home(), R.id.icon_employee_schedule);
        Activity details = openShift(schedule, "sh-1");
        // The menu button's title must be the offer text before it is tapped; opened then returns
        // the screen this starts.
        tapMenu(details, android.R.id.button2, text(R.string.offer));
        Activity offer = opened(details);
        assertEquals(EmployeeOfferShiftActivity.class, offer.getClass());
        // The comment box is awaited because the offer screen may build its form after opening.
        type(until(() -> offer.findViewById(R.id.comment)), "Family event");
        tapMenu(offer, android.R.id.button2, null);
        until(() -> shows(offer, text(R.string.offer_shift_confirmation_header)));

        // The same schedule activity is reused to open sh-2, the shift already offered, whose menu
        // offers removal.
        Activity offered = openShift(schedule, "sh-2");
        tapMenu(offered, android.R.id.button2, text(R.string.remove));
        confirm(offered);
        // After the confirmed removal the menu button's title goes back to the offer text, which
        // shows the offer is gone.
        until(() -> text(R.string.offer).contentEquals(menu(offered).findItem(android.R.id.button2).getTitle()));
    }

    @Test
    public void notificationLogOpensTheApprovedOfferResult() throws Exception {
        // Meanwhile the employee has taken Sam's offered shift and the manager approved it.
        JSONArray responses = new JSONObject(asUser("employee@example.com", "employee1", "POST",
                "/api/shiftoffer/so-1/response", "{\"status\": 1, \"note\": \"Glad to\"}")).getJSONArray("Responses");
        // Keeps the Id of the last response whose PersonId matches; responseId stays null if none
        // does.
        String responseId = null;
        for (int i = 0; i < responses.length(); i++) {
            if ("3f2c8a1e-5b7d-4c90-9e61-0a4d2b7c1e03".equals(responses.getJSONObject(i).getString("PersonId"))) {
                responseId = responses.getJSONObject(i).getString("Id");
            }
        }
        // This approval, made as the manager, is what the notification tapped below reports.
        asUser("manager@example.com", "manager1", "POST", "/api/mobile/mgr/approveshiftofferresponse",
                "{\"shiftOfferResponseId\": \"" + responseId + "\"}");

        Activity log = tapOpen(home(), R.id.drawer_ids_notifications);
        assertEquals(EmployeeNotificationsActivity.class, log.getClass());
        // Tapping the notification's text opens the result screen, which must show the
        // accepted-candidate header once loaded.
        tap(log, "Your shift offer acceptance was approved.");
        Activity result = opened(log);
        assertEquals(EmployeeShiftActionResultActivity.class, result.getClass());
        until(() -> shows(result, text(R.string.shift_action_result_candidate_accepted_header)));
    }

    @Test
    public void timeOffDetailsThenCancelTheRequest() throws Exception {
        Activity list = tapOpen(home(), R.id.icon_employee_time_off);
        assertEquals(EmployeeTimeOffsActivity.class, list.getClass());
        // to-3 being listed is taken as the list having loaded before to-1 is tapped.
        until(() -> rowPosition(list, "to-3") >= 0);
        tapRow(list, "to-1");
        Activity details = opened(list);
        assertEquals(EmployeeTimeOffDetailsActivity.class, details.getClass());
        // The details must show the request's comment and its requested status before removal is
        // tried.
        until(() -> shows(details, "Wedding") && shows(details, text(R.string.time_off_requested)));

        tapMenu(details, android.R.id.button2, text(R.string.remove));
        confirm(details);
        // The details screen finishes after the confirmed removal; the list is then refreshed by
        // tapping its own icon.
        until(details::isFinishing);
        list.findViewById(R.id.icon_employee_time_off).performClick();
        // to-1 must be gone while to-3 remains, so a list that is empty or not yet loaded, where
        // both positions are -1, cannot pass.
        until(() -> rowPosition(list, "to-1") < 0 && rowPosition(list, "to-3") >= 0);
    }

    @Test
    public void requestAllDayTimeOffWithAComment() throws Exception {
        Activity list = tapOpen(home(), R.id.icon_employee_time_off);
        until(() -> rowPosition(list, "to-1") >= 0);
        // Counts only rows tagged Titled, the same measure used after the request is sent.
        int before = rowCount(list);
        Activity request = timeOffForm(list);
        assertEquals(EmployeeTimeOffDoRequestActivity.class, request.getClass());

        viewOf(request, R.id.start_date_button).performClick();
        // Five days ahead in UTC; the form starts as all day, which is asserted before it is
        // unchecked to pick 9:00 to 13:30.
        pickDate(LocalDate.now(ZoneOffset.UTC).plusDays(5));
        assertTrue(((CheckBox) request.findViewById(R.id.allDay)).isChecked());
        request.findViewById(R.id.allDay).performClick();
        request.findViewById(R.id.start_time_button).performClick();
        pickTime(9, 0);
        request.findViewById(R.id.end_time_button).performClick();
        pickTime(13, 30);
        type(request.findViewById(R.id.comment), "Moving day");
        // Sends the form through the menu button; the confirmation heading appears on the same
        // activity.
        tapMenu(request, android.R.id.button2, null);
        until(() -> shows(request, text(R.string.time_off_confirmation_heading)));

        list.findViewById(R.id.icon_employee_time_off).performClick();
        // One more titled row than before shows the request was stored and listed.
        until(() -> rowCount(list) == before + 1);
    }

    @Test
    public void requestSeveralWholeDaysOffShowsHowManyDays() throws Exception {
        // Days five to seven inclusive are three whole days, the badge's expected 3.
        Activity request = timeOffFormFromDay5To(7);
        assertTrue(((CheckBox) request.findViewById(R.id.allDay)).isChecked());
        // All day stays checked from opening, so the request goes out as whole days.
        tapMenu(request, android.R.id.button2, null);
        until(() -> shows(request, text(R.string.time_off_confirmation_heading)));
        // Three whole days: the confirmation counts them.
        assertTrue(request.findViewById(R.id.days_number_area).isShown());
        assertEquals("3", ((TextView) request.findViewById(R.id.badge_area)).getText().toString());
    }

    @Test
    public void wholeDaysOffAfterPickingTimesCountsEveryDay() throws Exception {
        Activity request = timeOffFormFromDay5To(8);
        // Days five to eight inclusive are four days. All day is switched off to set 17:00 and
        // 9:00, then switched on again, so the count must come from whole dates, not from the
        // hidden times.
        request.findViewById(R.id.allDay).performClick();
        request.findViewById(R.id.start_time_button).performClick();
        pickTime(17, 0);
        request.findViewById(R.id.end_time_button).performClick();
        pickTime(9, 0);
        request.findViewById(R.id.allDay).performClick();
        tapMenu(request, android.R.id.button2, null);
        until(() -> shows(request, text(R.string.time_off_confirmation_heading)));
        // All day again: four whole days were sent, though the hidden times span less than three.
        assertEquals("4", ((TextView) request.findViewById(R.id.badge_area)).getText().toString());
    }

    @Test
    public void timeOffRequestRefusedForAnAppUpdateIsNotReportedAsSent() throws Exception {
        // The server's update-required reply (HTTP 406) reaches the task as APP_UPDATE_REQUIRED; the stand-in has no such rule.
        List<TimeOffRequestResult> results = new ArrayList<>();
        Date start = new Date();
        // Start and end are the same instant and no comment is given; only the outcome passed
        // below matters.
        TimeOffRequestLoader loader = new TimeOffRequestLoader(RuntimeEnvironment.getApplication(),
                TimeOffRequestLoader.makeArguments("bu-1", start, start, null)) {
            // Overriding depositResult collects what the task reports so the test can read it.
            @Override
            public void depositResult(TimeOffRequestResult result) {
                results.add(result);
            }
        };
        // handleOutcome receives APP_UPDATE_REQUIRED directly; the first deposited result must be
        // an error, so the request is not shown as sent.
        new TimeOffSubmitTask("bu-1", start, start, null, loader).handleOutcome(LoginFlow.LoginOutcome.APP_UPDATE_REQUIRED);
        assertEquals(LoadState.ERROR, results.get(0).getStatus());
    }

    @Test
    public void timeOffRemovalRefusedForAnAppUpdateIsNotReportedAsRemoved() throws Exception {
        // As above: the stand-in cannot answer 406, so the outcome is handed to the task directly.
        List<Result> results = new ArrayList<>();
        TimeOffSyncLoader loader = new TimeOffSyncLoader(RuntimeEnvironment.getApplication(), IdLoader.createArgs("to-1")) {
            @Override
            public void depositResult(Result result) {
                results.add(result);
            }
        };
        // The removal task must likewise report an error state, with HTTP_ERROR as its error type.
        new ActionTask("to-1", loader).handleOutcome(LoginFlow.LoginOutcome.APP_UPDATE_REQUIRED);
        assertEquals(LoadState.ERROR, results.get(0).getStatus());
        assertEquals(ResponseStatus.HTTP_ERROR, results.get(0).getErrorType());
    }

    @Test
    public void availabilityEditOneDayAndSave() throws Exception {
        Activity home = home();
        Activity availability = tapOpen(home, R.id.icon_employee_availability);
        // Waits for an existing availability entry before picking Tuesday, so the list has loaded.
        until(() -> shows(availability, "Family day"));
        tap(availability, "Tuesday");
        Activity day = opened(availability);
        assertEquals(EmployeeAvailabilityDetailsActivity.class, day.getClass());
        // The day screen must name Tuesday before it is edited.
        until(() -> ((TextView) day.findViewById(R.id.day_name)).getText().toString().contains("Tuesday"));

        // Clicks the choices in turn: unavailable must end up checked, then custom is picked and a
        // range is added.
        day.findViewById(R.id.available_all_day).performClick();
        day.findViewById(R.id.unavailable).performClick();
        assertTrue(((RadioButton) day.findViewById(R.id.unavailable)).isChecked());
        day.findViewById(R.id.custom_availability).performClick();
        day.findViewById(R.id.add_custom_range).performClick();
        RecyclerView ranges = day.findViewById(R.id.ranges);
        ((ViewGroup) until(() -> ranges.getChildAt(0))).getChildAt(0).performClick();
        pickTime(9, 0);
        ((ViewGroup) until(() -> ranges.getChildAt(0))).getChildAt(1).performClick();
        pickTime(13, 0);
        tapMenu(day, android.R.id.button2, null);
        // Saving finishes the day screen; availability is then reopened from home to read the
        // stored range.
        until(day::isFinishing);

        Activity again = tapOpen(home, R.id.icon_employee_availability);
        // The saved range shows in 12-hour form, 9:00 AM to 1:00 PM.
        until(() -> shows(again, "9:00 AM") && shows(again, "1:00 PM"));
    }

    @Test
    public void contactDetailsDialTextAndMail() throws Exception {
        Activity contacts = tapOpen(home(), R.id.icon_employee_contacts);
        tap(contacts, "Morgan");
        Activity contact = opened(contacts);
        assertEquals(EmployeeContactDetailsActivity.class, contact.getClass());
        // Waits for the contact's e-mail, so the phone and mail buttons below have their data.
        until(() -> shows(contact, "manager@example.com"));

        View cell = contact.findViewById(R.id.cellphone_layout);
        cell.findViewById(R.id.call_button).performClick();
        // Each button goes through the system chooser; chosen unwraps the intent inside it.
        Intent dial = chosen(contact);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The data string is passed as the failure message so a failing run shows the actual URI.
        assertTrue(dial.getDataString(), dial.getDataString().startsWith("tel:") && dial.getDataString().contains("0120"));
        cell.findViewById(R.id.send_sms_button).performClick();
        Intent sms = chosen(contact);
        assertTrue(sms.getDataString(), sms.getDataString().startsWith("sms:") && sms.getDataString().contains("0120"));
        contact.findViewById(R.id.email_button).performClick();
        Intent mail = chosen(contact);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        // The mail's recipients are a string array; the first must be the contact's address.
        assertEquals("manager@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }

    @Test
    public void privacySettingsShareEverythingWithTheBusiness() throws Exception {
        Activity home = home();
        Activity settings = tapOpen(home, R.id.icon_employee_settings);
        assertEquals(EmployeePrivacySettingsActivity.class, settings.getClass());
        RadioButton yes = until(() -> settings.findViewById(R.id.employee_privacy_yes));
        // Erin shares her e-mail and cell phone with Calrirel Coffee, not her home phone.
        until(() -> ((RadioButton) settings.findViewById(R.id.employee_privacy_no)).isChecked());
        assertTrue(shows(settings, "Calrirel Coffee"));
        yes.performClick();
        tapMenu(settings, android.R.id.button2, null);
        // Saving through the menu button finishes the screen.
        until(settings::isFinishing);

        Activity again = tapOpen(home, R.id.icon_employee_settings);
        // Reopened from the same home, yes must be checked, so the choice was kept.
        until(() -> ((RadioButton) again.findViewById(R.id.employee_privacy_yes)).isChecked());
    }

    @Test
    public void messagesListTheFeed() throws Exception {
        Activity messages = tapOpen(home(), R.id.icon_employee_messages);
        assertEquals(EmployeeMessagesActivity.class, messages.getClass());
        // Both messages must appear in the feed.
        until(() -> shows(messages, "New seasonal menu starts Monday.") && shows(messages, "Team meeting Friday at 8am."));
    }

    @Test
    public void coursesAndCompletedCourses() throws Exception {
        Activity home = home();
        Activity courses = tapOpen(home, R.id.icon_employee_courses);
        assertEquals(EmployeeCoursesActivity.class, courses.getClass());
        until(() -> shows(courses, "Food Safety Basics"));
        // Each list shows only its own course: the open list lacks the completed one, and the
        // completed list below lacks the open one.
        assertFalse(shows(courses, "Customer Service"));

        Activity completed = tapOpen(home, R.id.icon_employee_completed_courses);
        assertEquals(EmployeeCoursesCompletedActivity.class, completed.getClass());
        until(() -> shows(completed, "Customer Service"));
        assertFalse(shows(completed, "Food Safety Basics"));
    }

    @Test
    public void actionItemDocumentDownloadThenComplete() throws Exception {
        // Storage permission is granted before the screens open, so a permission check on the
        // download path passes.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity home = home();
        Activity items = tapOpen(home, R.id.drawer_ids_action_items);
        assertEquals(ActionItemsActivity.class, items.getClass());
        until(() -> shows(items, "Welcome"));
        // The expired item must be left out of the list.
        assertFalse(shows(items, "Expired notice"));
        tap(items, "Employee handbook");
        Activity details = opened(items);
        assertEquals(ActionItemDetailsActivity.class, details.getClass());

        // Taps the download text only once the screen has attached its click listener.
        tap(until(() -> details.findViewById(R.id.download_file_text).hasOnClickListeners() ? details.findViewById(R.id.download_file_text) : null));
        DownloadManager downloads = (DownloadManager) details.getSystemService(Context.DOWNLOAD_SERVICE);
        // firstDownloadId is polled until a request is enqueued; that request's URI must end with
        // the item's document path.
        DownloadManager.Request request = shadowOf(downloads).getRequest(until(() -> firstDownloadId(downloads)));
        assertTrue(shadowOf(request).getUri().toString().endsWith("/api/mobile/employee/actionitems/ai-2/document"));

        ((CheckBox) details.findViewById(R.id.ack)).setChecked(true);
        tapMenu(details, android.R.id.button2, null);
        // Checking the acknowledgement and saving must finish the details screen.
        until(details::isFinishing);

        Activity again = tapOpen(home, R.id.drawer_ids_action_items);
        ViewPager pager = again.findViewById(R.id.view_pager);
        // Moves to the second page, then gets both pages' fragments through the adapter so their
        // views can be searched.
        pager.setCurrentItem(1);
        View complete = ((Fragment) pager.getAdapter().instantiateItem(pager, 1)).getView();
        View incomplete = ((Fragment) pager.getAdapter().instantiateItem(pager, 0)).getView();
        until(() -> find(complete, "handbook") != null && find(incomplete, "Welcome") != null);
        // The finished item must be absent from the first page as well as present on the second.
        assertEquals(null, find(incomplete, "handbook"));
    }

    @Test
    public void completingAnItemAlreadyDoneOnTheWebClosesAsDone() throws Exception {
        Activity items = tapOpen(home(), R.id.drawer_ids_action_items);
        tap(items, "Welcome");
        Activity details = opened(items);
        CheckBox ack = until(() -> details.findViewById(R.id.ack));
        // Meanwhile the employee completes the same item on the web (the server then answers 409).
        asUser("employee@example.com", "employee1", "POST", "/api/mobile/employee/actionitems/ai-1/acknowledgement", null);
        // The same acknowledgement was already posted as the employee through asUser, so the app's
        // save meets an item already done, and the screen must still finish.
        ack.setChecked(true);
        tapMenu(details, android.R.id.button2, null);
        until(details::isFinishing);
    }

    @Test
    public void actionItemVideoAndLink() throws Exception {
        // Restarts the server with two extra action items for the employee, one with a relative
        // video link and one with an absolute web link.
        serveExtraActionItems(
                "{\"Id\": \"ai-5\", \"PersonId\": \"3f2c8a1e-5b7d-4c90-9e61-0a4d2b7c1e03\", \"Type\": 2, \"BlockingStatus\": 0, \"CreationDateTime\": \"@-1T12:00\","
                        + " \"Title\": \"Safety video\", \"Link\": \"/videos/safety.mp4\"}",
                "{\"Id\": \"ai-6\", \"PersonId\": \"3f2c8a1e-5b7d-4c90-9e61-0a4d2b7c1e03\", \"Type\": 3, \"BlockingStatus\": 0, \"CreationDateTime\": \"@-1T12:00\","
                        + " \"Title\": \"Benefits site\", \"Link\": \"https://benefits.example.com/\"}");
        Activity items = tapOpen(home(), R.id.drawer_ids_action_items);
        tap(items, "Safety video");
        Activity video = opened(items);
        tap(until(() -> video.findViewById(R.id.watch)));
        // Watching starts VideoWatchActivity with the video path in video_url; that intent is then
        // opened to check that the activity builds its video view.
        Intent watch = started(video);
        assertEquals(VideoWatchActivity.class.getName(), watch.getComponent().getClassName());
        assertTrue(watch.getStringExtra("video_url").endsWith("/videos/safety.mp4"));
        assertTrue(open(watch).findViewById(R.id.video_view) != null);

        // The link item is tapped on the same action items list as the video item.
        tap(items, "Benefits site");
        Activity link = opened(items);
        TextView target = until(() -> link.findViewById(R.id.link));
        // Waits until the link text is a Spanned with exactly one URLSpan, since the text may be
        // linked after loading.
        until(() -> target.getText() instanceof Spanned
                && ((Spanned) target.getText()).getSpans(0, target.length(), URLSpan.class).length == 1);
        URLSpan span = ((Spanned) target.getText()).getSpans(0, target.length(), URLSpan.class)[0];
        assertEquals("https://benefits.example.com/", span.getURL());
        // Clicking the span itself must start a VIEW intent for its URL.
        span.onClick(target);
        Intent browse = started(link);
        assertEquals(Intent.ACTION_VIEW, browse.getAction());
        assertEquals("https://benefits.example.com/", browse.getDataString());
    }






    // ------------------------------------------------------------------ helpers of these jobs

    /** The time-off form opened from home, with its dates picked from five days ahead to the given day ahead. */
    private Activity timeOffFormFromDay5To(int lastDay) throws Exception {
        // Dates are counted from today in UTC, the same base the time-off tests use.
        Activity request = timeOffForm(tapOpen(home(), R.id.icon_employee_time_off));
        LocalDate today = LocalDate.now(ZoneOffset.UTC);
        viewOf(request, R.id.start_date_button).performClick();
        // The end date is picked after the start date, each through its own button.
        pickDate(today.plusDays(5));
        request.findViewById(R.id.end_date_button).performClick();
        pickDate(today.plusDays(lastDay));
        return request;
    }

    /** Whether a row of the list, scrolled to or not, shows the text. */
    private static boolean listShows(Activity activity, String text) {
        AdapterView<?> list = activity.findViewById(R.id.shared_ids_list);
        // getView with a null convertView builds a fresh row for each position, so rows off screen
        // are checked too; a null adapter counts as nothing shown.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            if (find(list.getAdapter().getView(i, null, list), text) != null) {
                return true;
            }
        }
        return false;
    }

    /** Position of the list row whose tag is titled with the id, or -1. */
    private static int rowPosition(Activity activity, String id) {
        AdapterView<?> list = activity.findViewById(R.id.shared_ids_list);
        // A missing list or adapter gives -1, like a missing row, so until can poll before the
        // screen loads.
        if (list == null || list.getAdapter() == null) {
            return -1;
        }
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object tag = list.getAdapter().getView(i, null, list).getTag();
            // Ids are matched against the Titled tag's title without regard to case; the first
            // match wins.
            if (tag instanceof Titled && id.equalsIgnoreCase(((Titled) tag).getTitle())) {
                return i;
            }
        }
        return -1;
    }

    private static int rowCount(Activity activity) {
        AdapterView<?> list = activity.findViewById(R.id.shared_ids_list);
        int count = 0;
        // Rows whose tag is not Titled add nothing to the count; a null adapter gives 0.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            count += list.getAdapter().getView(i, null, list).getTag() instanceof Titled ? 1 : 0;
        }
        return count;
    }

    private static void tapRow(Activity activity, String id) throws InterruptedException {
        // until returns the position once the row exists; null keeps it waiting.
        int position = until(() -> rowPosition(activity, id) >= 0 ? rowPosition(activity, id) : null);
        AdapterView<?> list = activity.findViewById(R.id.shared_ids_list);
        // performItemClick gets a freshly built row view and its position, so the list's item
        // click handling runs as it would for a tap.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
    }

    /** The intent the screen offered through the system's app chooser. */
    private static Intent chosen(Activity activity) throws InterruptedException {
        Intent chooser = started(activity);
        // The started intent must be a chooser; its EXTRA_INTENT is what the screen offered.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    private static Long firstDownloadId(DownloadManager downloads) {
        // Requests are probed by id from 0 to 99 and the first id found wins; null when none is
        // found keeps until polling.
        for (long id = 0; id < 100; id++) {
            if (shadowOf(downloads).getRequest(id) != null) {
                return id;
            }
        }
        return null;
    }

    /** Restarts the stand-in server with the given action items added for the employee. */
    private void serveExtraActionItems(String... items) throws Exception {
        // Inserts the items at the start of the first ActionItems array by text replacement, each
        // followed by a comma, so the array must already hold an entry for the result to stay
        // valid JSON.
        String data = new String(Files.readAllBytes(new File("stubs/server/data.json").toPath()), StandardCharsets.UTF_8)
                .replaceFirst("\"ActionItems\": \\[", "\"ActionItems\": [" + String.join(", ", items) + ", ");
        File file = File.createTempFile("stub-data", ".json");
        // The temporary copy is deleted when the JVM exits.
        file.deleteOnExit();
        Files.write(file.toPath(), data.getBytes(StandardCharsets.UTF_8));
        // The running server is stopped before a new one starts on a free port (0) with the
        // changed data.
        server.stop();
        server = StubServer.start(0, file);
        // The app is pointed at the new server's domain, since the port has changed.
        DebugPrefs.setServerOverride("https://" + server.getDomain(), false);
    }
}
