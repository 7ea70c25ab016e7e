/*
 * Follows the path from a failed background re-login to the sign-in screen. The employee signs in,
 * then the server's data changes underneath. A foreground load must raise the re_login_alert and
 * clear the logged-in flag. Confirming the alert must open LoginActivity with the email already
 * filled in.
 */
package com.calrirel.android;

import android.app.Activity;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.calrirel.android.business.MeRepository;
import com.calrirel.android.logging.PmPreferences;
import com.calrirel.android.ui.activities.LoginActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class FailedSilentReloginAsksToSignInAgainTest extends CoreJobs {
    @Test
    public void failedSilentReloginAsksToSignInAgain() throws Exception {
        AppCompatActivity home = (AppCompatActivity) signIn("employee@example.com", "employee1");
        // The session is gone and the stored password no longer works: the silent re-login fails.
        restartServer(data -> data.replace("\"employee1\"", "\"changed1\""));

        // Requests a load from the server restarted above, so the app meets the changed data while
        // the home screen is still showing.
        MeRepository.getInstance().requestForegroundLoad();
        DialogFragment alert = waitFor(() -> (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("re_login_alert"));
        assertFalse(PmPreferences.isLoggedIn());
        alert.getDialog().findViewById(R.id.dialog_alert_positive).performClick();
        Activity login = next(home);
        assertEquals(LoginActivity.class, login.getClass());
        // The email of the account that was signed in is expected to carry over into the form, so
        // only the password needs retyping.
        assertEquals("employee@example.com", ((EditText) login.findViewById(R.id.edit_text_email)).getText().toString());
    }
}
