/*
 * Drives the employee screens with the base class's user-level helpers to check the rules the app
 * and server enforce: refused time-off dates, when an availability day may be saved, phone and
 * state checks in personal information, and shift-offer conflicts. The offer tests open a screen,
 * change the server through asUser as another session, and only then submit, so the app meets
 * state it has not loaded. The last three tests skip the UI: a loader collects whatever its task
 * deposits, the task gets an APP_UPDATE_REQUIRED login outcome, and the first result must be an
 * ERROR.
 */
package com.calrirel.android.employee;

import android.app.Activity;
import android.widget.TextView;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.calrirel.android.R;
import com.calrirel.android.data.shiftoffer.ShiftResponseLoader;
import com.calrirel.android.data.shiftoffer.ShiftResponseTask;
import com.calrirel.android.data.shiftoffer.StatusUpdateLoader;
import com.calrirel.android.data.shiftoffer.StatusUpdateTask;
import com.calrirel.android.data.shiftoffer.TimeOffActionLoader;
import com.calrirel.android.data.shiftoffer.TimeOffActionTask;
import com.calrirel.android.datamodel2.common.IdLoader;
import com.calrirel.android.datamodel2.common.LoadState;
import com.calrirel.android.datamodel2.common.Result;
import com.calrirel.android.login.LoginFlow;
import com.calrirel.android.model.status.ShiftOfferResponseStatus;
import com.calrirel.android.ui.widgets.ValidatingEditBox;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** The rules the employee's jobs rest on: what a time-off request, an availability day and personal information must hold. */
public class EmployeeRulesTest extends EmployeeTestBase {

    @Test
    public void timeOffRequestsTheAppOrTheServerRefuse() throws Exception {
        // timeOffForm picks the Downtown location before returning, so the form is ready for dates
        // when refusal runs.
        Activity request = timeOffForm(tapOpen(home(), R.id.icon_employee_time_off));
        LocalDate today = LocalDate.now(ZoneOffset.UTC);

        // Days are picked in the location's zone, 08:00 to 12:00 each (the form's default times).
        assertEquals(text(R.string.time_off_error_dates_in_the_past), refusal(request, today.minusDays(2)));
        // The same request screen is reused: refusal confirms each alert before returning, so the
        // next call can pick new dates on it.
        assertEquals(text(R.string.time_off_error_overlapping_time_offs), refusal(request, today.plusDays(10)));
        // One day ahead is expected to be refused because the employee is already scheduled then,
        // while ten days ahead meets an existing time off.
        assertEquals(text(R.string.time_off_error_already_on_schedule), refusal(request, today.plusDays(1)));
    }

    @Test
    public void availabilityDaySavesOnlyAChangeAndCustomHoursNeedARange() throws Exception {
        Activity availability = tapOpen(home(), R.id.icon_employee_availability);
        tap(availability, "Tuesday");
        Activity day = opened(availability);
        // The day's data loads after the screen opens, so the test waits for its name before
        // judging the save action.
        until(() -> ((TextView) day.findViewById(R.id.day_name)).getText().toString().contains("Tuesday"));
        // saveEnabled rebuilds the menu on each call, so it reflects the screen's state at that
        // moment.
        assertFalse("an unchanged day has nothing to save", saveEnabled(day));

        day.findViewById(R.id.custom_availability).performClick();
        assertFalse("custom hours without a range", saveEnabled(day));
        day.findViewById(R.id.add_custom_range).performClick();
        RecyclerView ranges = day.findViewById(R.id.ranges);
        ((ViewGroup) until(() -> ranges.getChildAt(0))).getChildAt(0).performClick();
        pickTime(10, 0);
        ((ViewGroup) until(() -> ranges.getChildAt(0))).getChildAt(1).performClick();
        pickTime(14, 0);
        // until rather than a plain assertion, since the save item may only turn on after the
        // looper runs.
        until(() -> saveEnabled(day));
    }

    @Test
    public void personalInformationNeedsAWholePhone() throws Exception {
        Activity personal = myInfo(R.string.personal_information_title);
        until(() -> shows(personal, "Erin"));

        // Both home and mobile are cleared, so no phone number is left at all.
        type(personal.findViewById(R.id.home), "");
        type(personal.findViewById(R.id.mobile), "");
        assertFalse("no phone at all", saveEnabled(personal));
        // "(217) 555" holds six digits, short of the ten in "(217) 555-0199".
        type(personal.findViewById(R.id.mobile), "(217) 555");
        assertFalse("a partial phone", saveEnabled(personal));
        type(personal.findViewById(R.id.mobile), "(217) 555-0199");
        until(() -> saveEnabled(personal));
    }

    @Test
    public void personalInformationTakesAStateTypedInLowerCaseUnderATurkishLocale() throws Exception {
        Activity personal = myInfo(R.string.personal_information_title);
        // Waiting for the loaded address keeps it from overwriting the typed state.
        until(() -> shows(personal, "12 Oak Ave"));

        ValidatingEditBox state = personal.findViewById(R.id.address_container).findViewById(R.id.state);
        Locale locale = Locale.getDefault();
        // Under Turkish rules a default-locale upper-casing turns "i" into a dotted capital I, so
        // getting "IN" shows the field upper-cases independently of the default locale.
        Locale.setDefault(new Locale("tr", "TR"));
        try {
            type(state, "in");
        } finally {
            Locale.setDefault(locale);
        }
        assertEquals("IN", state.getText());
    }

    @Test
    public void offeringAShiftTheManagerGaveSomeoneElseIsRefusedAsNotMine() throws Exception {
        Activity details = openShift(tapOpen(home(), R.id.icon_employee_schedule), "sh-1");
        // The title picks the offer action out of the items that share android.R.id.button2.
        tapMenu(details, android.R.id.button2, text(R.string.offer));
        Activity offer = opened(details);
        // Meanwhile the manager gives the shift to Sam Ortiz.
        asUser("manager@example.com", "manager1", "POST", "/api/mobile/mgr/schedule/reassignshift",
                "{\"shiftId\": \"sh-1\", \"personId\": \"3f2c8a1e-5b7d-4c90-9e61-0a4d2b7c1e01\", \"ignoreAvailability\": true,"
                        + " \"ignoreTimeOffs\": true, \"ignoreOvertimeLimit\": true, \"ignoreACALimit\": true}");
        // A null title accepts whatever title the send action carries on the offer screen.
        tapMenu(offer, android.R.id.button2, null);
        assertEquals(text(R.string.shift_offer_error_shift_does_not_belong_to_user), alertMessage(offer));
    }

    @Test
    public void rescindingAnOfferAlreadyRescindedElsewhereSaysItIsNotFound() throws Exception {
        Activity offered = openShift(tapOpen(home(), R.id.icon_employee_schedule), "sh-2");
        // Meanwhile the employee withdraws the offer from another device.
        asUser("employee@example.com", "employee1", "DELETE", "/api/shiftoffer/so-2", null);
        tapMenu(offered, android.R.id.button2, text(R.string.remove));
        // Answers the app's confirmation alert, which is what sends the removal.
        confirm(offered);
        assertEquals(text(R.string.shift_offer_error_shift_or_shift_offer_not_found), alertMessage(offered));
    }

    /** Picks the day as both start and end of the request, sends it, and returns the refusal shown. */
    private static String refusal(Activity request, LocalDate day) throws InterruptedException {
        // viewOf waits for the start button because the form's views may be added late; by then
        // the end button exists too.
        viewOf(request, R.id.start_date_button).performClick();
        pickDate(day);
        request.findViewById(R.id.end_date_button).performClick();
        pickDate(day);
        tapMenu(request, android.R.id.button2, null);
        // The message is read before confirm dismisses the alert.
        String message = alertMessage(request);
        confirm(request);
        return message;
    }

    // The server's update-required reply (HTTP 406) reaches each task below as APP_UPDATE_REQUIRED; the stand-in has no such rule.

    @Test
    public void offeringAShiftRefusedForAnAppUpdateIsNotReportedAsOffered() throws Exception {
        List<Result> results = new ArrayList<>();
        // The anonymous subclass overrides depositResult so the test can inspect each result the
        // task hands back.
        ShiftResponseLoader loader = new ShiftResponseLoader(RuntimeEnvironment.getApplication(),
                ShiftResponseLoader.createArgs("sh-1", "")) {
            @Override
            public void depositResult(Result result) {
                results.add(result);
            }
        };
        // handleOutcome is called directly with the outcome, so no request is made.
        new ShiftResponseTask("sh-1", "", loader).handleOutcome(LoginFlow.LoginOutcome.APP_UPDATE_REQUIRED);
        // If nothing was deposited, get(0) throws and the test fails.
        assertEquals(LoadState.ERROR, results.get(0).getStatus());
    }

    @Test
    public void rescindingAnOfferRefusedForAnAppUpdateIsNotReportedAsRescinded() throws Exception {
        List<Result> results = new ArrayList<>();
        TimeOffActionLoader loader = new TimeOffActionLoader(RuntimeEnvironment.getApplication(), IdLoader.createArgs("so-2")) {
            @Override
            public void depositResult(Result result) {
                results.add(result);
            }
        };
        new TimeOffActionTask("so-2", loader).handleOutcome(LoginFlow.LoginOutcome.APP_UPDATE_REQUIRED);
        assertEquals(LoadState.ERROR, results.get(0).getStatus());
    }

    @Test
    public void acceptingAnOfferRefusedForAnAppUpdateIsNotReportedAsAccepted() throws Exception {
        ShiftOfferResponseStatus accepted = ShiftOfferResponseStatus.RECIPIENT_ACCEPTED_PENDING_APPROVAL;
        List<Result> results = new ArrayList<>();
        StatusUpdateLoader loader = new StatusUpdateLoader(RuntimeEnvironment.getApplication(),
                StatusUpdateLoader.createArgs("so-1", accepted, "")) {
            @Override
            public void depositResult(Result result) {
                results.add(result);
            }
        };
        new StatusUpdateTask("so-1", accepted, "", loader).handleOutcome(LoginFlow.LoginOutcome.APP_UPDATE_REQUIRED);
        assertEquals(LoadState.ERROR, results.get(0).getStatus());
    }
}
