/*
 * Submits the sign-in form with a wrong password and checks the failure alert's message. It also
 * checks that the password box is emptied and that nobody is logged in.
 */
package com.calrirel.android;

import android.widget.EditText;

import com.calrirel.android.logging.PmPreferences;
import com.calrirel.android.ui.activities.LoginActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class WrongPasswordShowsItsAlertTest extends CoreJobs {
    @Test
    public void wrongPasswordShowsItsAlert() throws Exception {
        LoginActivity login = fillSignIn("employee@example.com", "wrong");
        assertEquals(app().getString(R.string.sign_in_authentication_failure), alertMessage(login, "sign_in_failed"));
        assertEquals("", ((EditText) login.findViewById(R.id.edit_text_password)).getText().toString());
        assertFalse(PmPreferences.isLoggedIn());
    }
}
