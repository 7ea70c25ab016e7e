package com.calrirel.android;

import android.app.Activity;

import com.calrirel.android.ui.activities.SettingsActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class RecruiterSettingsListRecruiterWidgetsTest extends CoreJobs {
    @Test
    public void recruiterSettingsListRecruiterWidgets() throws Exception {
        Activity settings = open(click(signIn("recruiter@example.com", "recruiter1"), R.id.icon_recruiter_settings));
        assertEquals(SettingsActivity.class, settings.getClass());
        assertTrue(settingsWidgets(settings).contains("RecruiterNotificationSettingsView"));
    }
}
