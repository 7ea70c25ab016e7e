/*
 * Signs in as the manager and opens the settings screen from the drawer's settings icon. It
 * expects the screen's view tree, listed by simple class name through settingsWidgets, to include
 * a NotificationSettingsView.
 */
package com.calrirel.android;

import android.app.Activity;

import com.calrirel.android.ui.activities.SettingsActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ManagerSettingsListManagerWidgetsTest extends CoreJobs {
    @Test
    public void managerSettingsListManagerWidgets() throws Exception {
        Activity settings = open(click(signIn("manager@example.com", "manager1"), R.id.icon_manager_settings));
        assertEquals(SettingsActivity.class, settings.getClass());
        assertTrue(settingsWidgets(settings).contains("NotificationSettingsView"));
    }
}
