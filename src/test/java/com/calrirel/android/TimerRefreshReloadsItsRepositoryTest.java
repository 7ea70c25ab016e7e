package com.calrirel.android;

import android.content.Intent;

import com.calrirel.android.datamodel2.common.TimerReceiver;
import com.calrirel.android.model.employeecontact.EmployeeContactRepository;

import org.junit.Test;

import java.util.Date;

public class TimerRefreshReloadsItsRepositoryTest extends CoreJobs {
    @Test
    public void timerRefreshReloadsItsRepository() throws Exception {
        signIn("employee@example.com", "employee1");
        Date before = EmployeeContactRepository.getInstance().getLastUpdate();
        Intent alarm = new Intent(TimerReceiver.TimerAction.EmployeeContactListRefresh.toString(), null, app(), TimerReceiver.class);
        new TimerReceiver().onReceive(app(), alarm);
        waitFor(() -> {
            Date after = EmployeeContactRepository.getInstance().getLastUpdate();
            return after != null && (before == null || after.after(before));
        });
    }
}
