/*
 * Signs in as the employee, taps the settings icon in the drawer and opens the intent it starts.
 * The screen must be the privacy settings activity, with its content fragment added under the tag
 * main_fragment.
 */
package com.calrirel.android;

import android.app.Activity;

import androidx.appcompat.app.AppCompatActivity;

import com.calrirel.android.ui.activities.EmployeePrivacySettingsActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

public class EmployeeSettingsOpenPrivacySettingsTest extends CoreJobs {
    @Test
    public void employeeSettingsOpenPrivacySettings() throws Exception {
        Activity settings = open(click(signIn("employee@example.com", "employee1"), R.id.icon_employee_settings));
        assertEquals(EmployeePrivacySettingsActivity.class, settings.getClass());
        assertNotNull(((AppCompatActivity) settings).getSupportFragmentManager().findFragmentByTag("main_fragment"));
    }
}
