/*
 * Signs in with the manager account and expects the app to land on the tabbed ManagerHomeActivity.
 */
package com.calrirel.android;

import com.calrirel.android.ui.activities.toplevel.tab.ManagerHomeActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class ManagerLandsOnManagerHomeTest extends CoreJobs {
    @Test
    public void managerLandsOnManagerHome() throws Exception {
        assertEquals(ManagerHomeActivity.class, signIn("manager@example.com", "manager1").getClass());
    }
}
