package com.calrirel.android;

import android.app.Activity;
import android.view.View;
import android.widget.PopupWindow;

import com.calrirel.android.manager.ManagerTestBase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.robolectric.Shadows.shadowOf;

/**
 * The title bar's location (its subtitle) switches Roster and Contacts to the other location the
 * user works at: Downtown (Sam Ortiz) or Terminal (Casey Nguyen), for the employee and the manager;
 * on a phone tall enough to show the whole day's roster.
 */
@Config(qualifiers = "h1000dp")
public class LocationSwitchTest extends ManagerTestBase {

    /** Taps the title bar's location and picks the named one in the list it pops up. */
    private static void switchTo(Activity activity, String location) throws InterruptedException {
        click(waitFor(() -> activity.findViewById(R.id.action_bar_custom_view_subtitle)));
        View list = waitFor(() -> {
            PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            return popup != null && popup.isShowing() ? popup.getContentView() : null;
        });
        click(waitFor(() -> search(list, location, true)));
    }

    private void rosterAndContactsSwitch(Activity roster, int contactsIcon) throws Exception {
        showDay(roster, 2);
        shown(roster, "Sam Ortiz");
        switchTo(roster, "Terminal");
        shown(roster, "Casey Nguyen");
        gone(roster, "Sam Ortiz");

        Activity contacts = drawer(roster, contactsIcon);
        shown(contacts, "Casey Nguyen");
        switchTo(contacts, "Downtown");
        shown(contacts, "Sam Ortiz");
        gone(contacts, "Casey Nguyen");
    }

    @Test
    public void employeeSwitchesRosterAndContacts() throws Exception {
        Activity home = signIn("employee@example.com", "employee1");
        rosterAndContactsSwitch(drawer(home, R.id.icon_employee_roster), R.id.icon_employee_contacts);
    }

    @Test
    public void managerSwitchesRosterAndContacts() throws Exception {
        rosterAndContactsSwitch(drawer(home(), R.id.icon_manager_roster), R.id.icon_manager_contacts);
    }
}
