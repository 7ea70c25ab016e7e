/*
 * Signs in with the employee account and expects to land on EmployeeHomeActivity, with the
 * preferences recording the user as logged in.
 */
package com.calrirel.android;

import com.calrirel.android.logging.PmPreferences;
import com.calrirel.android.ui.activities.toplevel.nontab.EmployeeHomeActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class EmployeeLandsOnEmployeeHomeTest extends CoreJobs {
    @Test
    public void employeeLandsOnEmployeeHome() throws Exception {
        assertEquals(EmployeeHomeActivity.class, signIn("employee@example.com", "employee1").getClass());
        assertTrue(PmPreferences.isLoggedIn());
    }
}
