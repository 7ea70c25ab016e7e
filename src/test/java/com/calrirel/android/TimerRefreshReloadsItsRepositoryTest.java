/*
 * Checks TimerReceiver after an employee sign-in. Delivering its contact-list refresh action by
 * hand must advance EmployeeContactRepository's last update, and sign-in must leave a positive
 * last_refresh value in the refresh_timer row for MeDataRefresh.
 */
package com.calrirel.android;

import android.content.Intent;

import com.calrirel.android.appstate.DatabaseHelper;
import com.calrirel.android.datamodel2.common.TimerReceiver;
import com.calrirel.android.model.employeecontact.EmployeeContactRepository;

import org.junit.Test;

import java.util.Date;

public class TimerRefreshReloadsItsRepositoryTest extends CoreJobs {
    @Test
    public void timerRefreshReloadsItsRepository() throws Exception {
        signIn("employee@example.com", "employee1");
        Date before = EmployeeContactRepository.getInstance().getLastUpdate();
        // The intent's action is the enum constant's string, which onReceive is handed directly
        // instead of through a fired alarm.
        Intent alarm = new Intent(TimerReceiver.TimerAction.EmployeeContactListRefresh.toString(), null, app(), TimerReceiver.class);
        new TimerReceiver().onReceive(app(), alarm);
        waitFor(() -> {
            Date after = EmployeeContactRepository.getInstance().getLastUpdate();
            // A null start time accepts any update, so the wait passes whether or not sign-in had
            // already loaded the contacts.
            return after != null && (before == null || after.after(before));
        });
    }

    @Test
    public void signInSavesTheLastRunOfItsRefreshTimer() throws Exception {
        // The query is polled with the timer action's name as its id argument; a missing row or a
        // zero value keeps it waiting.
        signIn("employee@example.com", "employee1");
        // The profile's refresh restarts its timer, which stores when it last ran.
        waitFor(() -> DatabaseHelper.rawQuery("SELECT last_refresh FROM refresh_timer WHERE id=?",
                c -> c.moveToFirst() && c.getLong(0) > 0, TimerReceiver.TimerAction.MeDataRefresh.toString()));
    }
}
