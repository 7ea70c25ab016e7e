package com.calrirel.android.employee;

import android.app.Activity;
import android.view.View;

import com.calrirel.android.R;
import com.calrirel.android.ui.activities.toplevel.nontab.EmployeeCoursesActivity;
import com.calrirel.android.ui.activities.toplevel.nontab.EmployeeHomeActivity;
import com.calrirel.android.ui.activities.toplevel.nontab.EmployeeMessagesActivity;
import com.calrirel.android.ui.activities.toplevel.nontab.EmployeeSchedulesActivity;
import com.calrirel.android.ui.activities.toplevel.nontab.EmployeeTimeOffsActivity;
import com.calrirel.android.ui.activities.toplevel.tab.ActionItemsActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/**
 * The employee's home dashboard, in a class of its own: the app's database helper is a
 * static singleton, so after another test of the same JVM it keeps that test's rows, and the sign-in
 * sync does not overwrite the requested time off the manager approved meanwhile.
 */
public class EmployeeHomeDashboardTest extends EmployeeTestBase {

    @Test
    public void homeDashboardSectionsOpenTheirScreens() throws Exception {
        // Meanwhile the manager approved Erin's time off.
        asUser("manager@example.com", "manager1", "POST", "/api/timeoffrequest/managerresponse", "{\"Id\": \"to-1\", \"Status\": 4}");
        Activity home = home();
        assertEquals(EmployeeHomeActivity.class, home.getClass());
        View messages = home.findViewById(R.id.employee_home_messages_section);
        until(() -> find(messages, "Team meeting Friday at 8am.") != null);
        int[] rows = {R.id.home_upcoming_section_next_shift, R.id.home_upcoming_section_next_time_off,
                R.id.home_upcoming_section_upcoming_shift_offers, R.id.home_upcoming_section_upcoming_time_offs,
                R.id.home_upcoming_section_upcoming_learn_due, R.id.home_upcoming_section_action_item};
        Class<?>[] screens = {EmployeeSchedulesActivity.class, EmployeeTimeOffsActivity.class, EmployeeSchedulesActivity.class,
                EmployeeTimeOffsActivity.class, EmployeeCoursesActivity.class, ActionItemsActivity.class};
        for (int i = 0; i < rows.length; i++) {
            View row = home.findViewById(rows[i]);
            until(() -> row.getVisibility() == View.VISIBLE);
            row.performClick();
            assertEquals(screens[i].getName(), started(home).getComponent().getClassName());
        }
        messages.findViewById(R.id.home_section_header).performClick();
        assertEquals(EmployeeMessagesActivity.class.getName(), started(home).getComponent().getClassName());
    }
}
