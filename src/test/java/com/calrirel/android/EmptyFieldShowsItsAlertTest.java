/*
 * Submits the sign-in form with an empty password and expects the alert tagged sign_in_failed to
 * show the missing-parameter string.
 */
package com.calrirel.android;

import com.calrirel.android.ui.activities.LoginActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class EmptyFieldShowsItsAlertTest extends CoreJobs {
    @Test
    public void emptyFieldShowsItsAlert() throws Exception {
        LoginActivity login = fillSignIn("employee@example.com", "");
        assertEquals(app().getString(R.string.sign_in_missing_param), alertMessage(login, "sign_in_failed"));
    }
}
