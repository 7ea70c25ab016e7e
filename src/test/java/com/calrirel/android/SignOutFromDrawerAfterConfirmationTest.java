/*
 * Signs the employee in and signs out through the helper, then checks that the app is back on
 * LoginActivity with its e-mail field and that the stored login flag clears. It also checks that a
 * fresh launch shows the sign-in button and starts no further activity.
 */
package com.calrirel.android;

import android.app.Activity;

import com.calrirel.android.logging.PmPreferences;
import com.calrirel.android.ui.activities.LoginActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class SignOutFromDrawerAfterConfirmationTest extends CoreJobs {
    @Test
    public void signOutFromDrawerAfterConfirmation() throws Exception {
        Activity login = signOut(signIn("employee@example.com", "employee1"));
        assertEquals(LoginActivity.class, login.getClass());
        // The login flag is polled because it may clear after the activity has already changed.
        waitFor(() -> !PmPreferences.isLoggedIn());
        idle();
        assertNotNull(login.findViewById(R.id.edit_text_email));
        // Started again, the app shows the sign-in form, not the home screen.
        Activity again = launch();
        assertNotNull(again.findViewById(R.id.button_sign_in));
        // A null next-started activity means the relaunched screen stayed on sign-in and did not
        // forward elsewhere.
        assertNull(shadowOf(again).getNextStartedActivity());
    }
}
