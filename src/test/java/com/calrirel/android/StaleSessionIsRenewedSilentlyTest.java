/*
 * Checks that once the server restarts and forgets the session, a foreground load of MeRepository
 * still completes. The repository's last-update time must change, the app must stay logged in, and
 * no re-login alert fragment may appear on the home activity.
 */
package com.calrirel.android;

import android.app.Activity;

import androidx.appcompat.app.AppCompatActivity;

import com.calrirel.android.business.MeRepository;
import com.calrirel.android.logging.PmPreferences;

import org.junit.Test;

import java.util.Date;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class StaleSessionIsRenewedSilentlyTest extends CoreJobs {
    @Test
    public void staleSessionIsRenewedSilently() throws Exception {
        Activity home = signIn("employee@example.com", "employee1");
        Date before = MeRepository.getInstance().getLastUpdate();
        restartServer(data -> data); // a restarted server knows no session: the next call answers 401

        MeRepository.getInstance().requestForegroundLoad();
        // The time is compared with the one read before the restart; the null check keeps equals
        // from running on a date not yet set.
        waitFor(() -> MeRepository.getInstance().getLastUpdate() != null && !MeRepository.getInstance().getLastUpdate().equals(before));
        assertTrue(PmPreferences.isLoggedIn());
        // A null result for this tag in the home activity's fragment manager means no sign-in
        // prompt was raised.
        assertNull(((AppCompatActivity) home).getSupportFragmentManager().findFragmentByTag("re_login_alert"));
    }
}
