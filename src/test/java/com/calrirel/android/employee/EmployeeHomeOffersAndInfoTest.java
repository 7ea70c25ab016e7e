package com.calrirel.android.employee;

import android.app.Activity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.calrirel.android.R;
import com.calrirel.android.ui.activities.details.EmployeeAcceptShiftActivity;
import com.calrirel.android.ui.activities.details.EmployeeEditEmergencyContactDetailsActivity;
import com.calrirel.android.ui.activities.details.EmployeeEditPersonalInformationDetailsActivity;
import com.calrirel.android.ui.activities.details.EmployeeShiftDetailsActivity;
import com.calrirel.android.ui.widgets.ValidatingEditBox;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

/** The employee takes an offered shift, and edits my info. */
public class EmployeeHomeOffersAndInfoTest extends EmployeeTestBase {

    @Test
    public void acceptAnOfferedShiftThenRetractTheAcceptance() throws Exception {
        Activity schedule = tapOpen(home(), R.id.icon_employee_schedule);
        Activity details = openShift(schedule, "sh-3");
        assertEquals(EmployeeShiftDetailsActivity.class, details.getClass());

        tapMenu(details, android.R.id.button2, text(R.string.shift_accept_ill_do_it));
        Activity accept = opened(details);
        assertEquals(EmployeeAcceptShiftActivity.class, accept.getClass());
        tapMenu(accept, android.R.id.button2, null);
        until(() -> shows(accept, text(R.string.shift_accept_confirmation_header)));

        schedule.findViewById(R.id.icon_employee_schedule).performClick(); // the schedule again, refreshed
        Activity again = openShift(schedule, "sh-3");
        tapMenu(again, android.R.id.button2, text(R.string.remove));
        confirm(again);
        until(() -> text(R.string.shift_accept_ill_do_it).contentEquals(menu(again).findItem(android.R.id.button2).getTitle()));
    }

    @Test
    public void myInfoEditPersonalInformationAndEmergencyContact() throws Exception {
        Activity home = home();
        Activity info = tapOpen(home, R.id.icon_employee_edit_info);
        tap(info, text(R.string.personal_information_title));
        Activity personal = opened(info);
        assertEquals(EmployeeEditPersonalInformationDetailsActivity.class, personal.getClass());
        until(() -> shows(personal, "12 Oak Ave"));
        View address = personal.findViewById(R.id.address_container);
        type(address.findViewById(R.id.address_one), "40 Birch Rd");
        type(address.findViewById(R.id.city), "Peoria");
        type(personal.findViewById(R.id.mobile), "(217) 555-0199");
        type(personal.findViewById(R.id.home), "(217) 555-0198");

        type(personal.findViewById(R.id.email), "erin.park@");
        assertFalse("an invalid e-mail cannot be saved", saveEnabled(personal));

        type(personal.findViewById(R.id.email), "erin.park@example.com");
        tapMenu(personal, android.R.id.button2, null);
        confirm(personal); // the warning that new phone numbers change the phone sign-in
        until(() -> shows(personal, text(R.string.edit_info_update_success)));
        // The message goes, as a user sees it go, before the next screen: a message queued behind it is held weakly and a GC drops it.
        until(() -> !shows(personal, text(R.string.edit_info_update_success)));

        info = tapOpen(home, R.id.icon_employee_edit_info);
        tap(info, text(R.string.personal_information_title));
        Activity reread = opened(info);
        until(() -> shows(reread, "erin.park@example.com") && shows(reread, "40 Birch Rd") && shows(reread, "Peoria"));

        tap(info, text(R.string.emergency_contact_title));
        Activity emergency = opened(info);
        until(() -> shows(emergency, "Dana"));
        ValidatingEditBox first = emergency.findViewById(R.id.first_name);
        type(first, "Robin".repeat(7)); // 35 letters, cut to 30: counter and error judge the cut text
        assertEquals(30, first.getText().length());
        assertEquals("0", ((TextView) first.findViewById(R.id.counter)).getText().toString());
        assertEquals(View.GONE, first.findViewById(R.id.error).getVisibility());
        type(first, "Robin");
        type(emergency.findViewById(R.id.mobile), "(217) 555-0177");
        tapMenu(emergency, android.R.id.button2, null);
        until(() -> shows(emergency, text(R.string.edit_info_update_success)));
        info = tapOpen(home, R.id.icon_employee_edit_info);
        tap(info, text(R.string.emergency_contact_title));
        Activity rereadContact = opened(info);
        until(() -> shows(rereadContact, "Robin"));
    }

    /**
     * The business turns off employees' edits of personal information and of the emergency contact
     * while the forms are open: each save is refused (403) and says so, with the button that reloads
     * the profile.
     */
    @Test
    public void saveRefusedByTheBusinessSaysNoPermissions() throws Exception {
        Activity info = tapOpen(home(), R.id.icon_employee_edit_info);
        tap(info, text(R.string.personal_information_title));
        Activity personal = opened(info);
        until(() -> shows(personal, "12 Oak Ave"));
        type(personal.findViewById(R.id.address_container).findViewById(R.id.city), "Peoria");
        type(personal.findViewById(R.id.mobile), "(217) 555-0199");
        type(personal.findViewById(R.id.home), "(217) 555-0198");
        tap(info, text(R.string.emergency_contact_title));
        Activity emergency = opened(info);
        until(() -> shows(emergency, "Dana"));
        type(emergency.findViewById(R.id.first_name), "Robin");
        type(emergency.findViewById(R.id.mobile), "(217) 555-0177");
        restartServer(data -> data.replace("\"EmployeeCanEditPersonalInfo\": true, \"EmployeeCanEditEmergencyContact\": true",
                "\"EmployeeCanEditPersonalInfo\": false, \"EmployeeCanEditEmergencyContact\": false"));

        tapMenu(personal, android.R.id.button2, null);
        confirm(personal); // the warning that new phone numbers change the phone sign-in
        assertEquals(text(R.string.no_permissions), alertMessage(personal));
        tapMenu(emergency, android.R.id.button2, null);
        assertEquals(text(R.string.no_permissions), alertMessage(emergency));
    }

    /**
     * Personal information left (back) while its save runs, and the phone turned while the emergency
     * contact's save runs: neither crashes, and the turned form still reports its save (the requests
     * run one after another, so both have ended then).
     */
    @Test
    public void formsLeftOrTurnedWhileSaving() throws Exception {
        Activity info = tapOpen(home(), R.id.icon_employee_edit_info);
        tap(info, text(R.string.personal_information_title));
        ActivityController<EmployeeEditPersonalInformationDetailsActivity> personal =
                Robolectric.buildActivity(EmployeeEditPersonalInformationDetailsActivity.class, started(info)).setup();
        until(() -> shows(personal.get(), "12 Oak Ave"));
        type(personal.get().findViewById(R.id.mobile), "(217) 555-0144");
        type(personal.get().findViewById(R.id.home), "(217) 555-0145");
        tapMenu(personal.get(), android.R.id.button2, null);
        alert(personal.get()).findViewById(R.id.dialog_alert_positive).performClick(); // the phone sign-in warning: save
        personal.get().onBackPressed();
        personal.pause().stop().destroy();

        tap(info, text(R.string.emergency_contact_title));
        ActivityController<EmployeeEditEmergencyContactDetailsActivity> emergency =
                Robolectric.buildActivity(EmployeeEditEmergencyContactDetailsActivity.class, started(info)).setup();
        until(() -> shows(emergency.get(), "Dana"));
        type(emergency.get().findViewById(R.id.mobile), "(217) 555-0166");
        until(() -> saveEnabled(emergency.get()));
        // Tapped with no turn of the main looper after it, so the reply is not in when the phone turns.
        emergency.get().onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu(emergency.get()).findItem(android.R.id.button2));
        emergency.recreate();
        until(() -> shows(emergency.get(), text(R.string.edit_info_update_success)));
        // The message goes before the screen does, as in myInfoEditPersonalInformationAndEmergencyContact: one left showing
        // stays current for the next test's message, which waits behind it held weakly, and a GC drops that one.
        until(() -> !shows(emergency.get(), text(R.string.edit_info_update_success)));
        emergency.pause().stop().destroy();
    }

    /** Back on the new-phone-numbers warning leaves it up, so its Save still saves. */
    @Test
    public void backOnThePhoneWarningLeavesItToSave() throws Exception {
        Activity personal = myInfo(R.string.personal_information_title);
        until(() -> shows(personal, "Erin")); // the profile, as loaded or as an earlier test in the class saved it
        type(personal.findViewById(R.id.mobile), "(217) 555-0122");
        type(personal.findViewById(R.id.home), "(217) 555-0123");
        tapMenu(personal, android.R.id.button2, null);
        alert(personal).onBackPressed();
        idle();
        confirm(personal);
        until(() -> shows(personal, text(R.string.edit_info_update_success)));
        until(() -> !shows(personal, text(R.string.edit_info_update_success)));
    }

    /** Typing into a form's box leaves the box its frame. */
    @Test
    public void typedBoxKeepsItsFrame() throws Exception {
        Activity emergency = myInfo(R.string.emergency_contact_title);
        until(() -> shows(emergency, "Dana"));
        View first = emergency.findViewById(R.id.first_name);
        type(first, "Robin");
        assertNotNull(first.findViewById(R.id.edit_box).getBackground());
    }
}
