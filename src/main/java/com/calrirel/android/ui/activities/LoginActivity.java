/*
 * Chooses one of three paths on first create. With the "logout" extra, it shows progress and asks
 * the request queue to end the session, then posts a LOGOUT event when that finishes. If the user
 * is already signed in, it calls PmApplication.onSignIn and replaces itself with the landing
 * screen. In the other cases it adds the sign-in fragment and prefills a username. The fragment
 * reports through RequisitionCallback: onLoadComplete shows progress, and onRequisitionSelected
 * turns the result code into the landing screen or an alert.
 */
package com.calrirel.android.ui.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.calrirel.android.PmApplication;
import com.calrirel.android.R;
import com.calrirel.android.logging.Log2;
import com.calrirel.android.logging.PmPreferences;
import com.calrirel.android.messaging.SignalHandler;
import com.calrirel.android.session.UserContextManager;
import com.calrirel.android.status.ResponseCallback.ResultCode;
import com.calrirel.android.ui.callbacks.RequisitionCallback;
import com.calrirel.android.ui.controllers.ActivityStackManager;
import com.calrirel.android.ui.fragments.SignInInputElementsFragment;

/**
 * The program's start: the sign-in screen. Signed in already, it goes straight to the landing
 * screen. Started with "logout", it signs out first (see BaseActivity.onButtonClicked and
 * navigateToLogin) and shows the form once ActivityStackManager reports onLogoutComplete.
 */
public class LoginActivity extends BaseActivity implements RequisitionCallback {

    private static final String SIGN_IN_FRAGMENT_TAG = "sign_in_input_elements";

    private SignInInputElementsFragment signInFragment;

    /**
     * Taken from the launch extra; when present it is used instead of the last signed-in user as
     * the name prefilled in the form.
     */
    private String preFilledUsername;

    /**
     * The username waiting for onResume; it is set only on first create and cleared once it has
     * been filled in.
     */
    private String pendingUsername;

    /**
     * Taken from the "upgrade" extra; when set, the store listing opens after the logout
     * completes, and the flag is then cleared so it opens only once.
     */
    private boolean upgrade;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        boolean logout = intent.getBooleanExtra("logout", false);
        boolean remoteLogout = intent.getBooleanExtra("remoteLogout", false);
        upgrade = intent.getBooleanExtra("upgrade", false);
        preFilledUsername = intent.getStringExtra("preFilledUsername");

        // Looks up a fragment kept across recreation, so a new one is added only when none exists.
        signInFragment = (SignInInputElementsFragment) getSupportFragmentManager().findFragmentByTag(SIGN_IN_FRAGMENT_TAG);

        if (savedInstanceState == null && logout) {
            // Signing out runs on the request queue; the stack manager finishes the other screens
            // and calls onLogoutComplete once this is the only one left. A remote logout has no
            // session left to unregister the push token with.
            showProgressIndicator();
            getRequestQueue().requestSession(remoteLogout, new SignalHandler() {
                @Override
                public void onMessage() {
                    ActivityStackManager.getInstance().postEvent(ActivityStackManager.AppEventType.LOGOUT);
                }
            });
        } else if (savedInstanceState == null && PmPreferences.isLoggedIn()) {
            // Runs the same sign-in step that a successful form sign-in runs before leaving; a
            // recreated screen skips this check and shows the form.
            PmApplication.onSignIn();
            openLanding();
            // Returns before the form is added, because this screen finishes.
            return;
        }

        if (signInFragment == null) {
            signInFragment = new SignInInputElementsFragment();
            // commitNow adds the fragment synchronously instead of at a later point.
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, signInFragment, SIGN_IN_FRAGMENT_TAG)
                    .commitNow();
        }
        if (savedInstanceState == null) {
            // Filled in onResume: the form's fields exist only once its view is created.
            pendingUsername = preFilledUsername != null ? preFilledUsername : PmPreferences.getLastLoggedInUser();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (signInFragment != null) {
            if (pendingUsername != null) {
                signInFragment.setEmail(pendingUsername);
                signInFragment.focusPassword();
                pendingUsername = null;
            }
            // The fragment holds the activity as its listener only while the activity is resumed,
            // because onPause removes it.
            signInFragment.setListener(this);
        }
    }

    @Override
    protected void onPause() {
        if (signInFragment != null) {
            signInFragment.setListener(null);
        }
        super.onPause();
    }

    /**
     * Called by ActivityStackManager once a logout has finished every other screen.
     */
    public void onLogoutComplete() {
        if (Log2.isLevelEnabled(Log.DEBUG)) {
            Log2.logTrace(getClass().getSimpleName() + "::onLogoutComplete");
        }
        hideProgressIndicator();
        if (upgrade) {
            upgrade = false;
            openStoreListing();
        }
    }

    private void openStoreListing() {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
        } catch (ActivityNotFoundException e) {
            showUpgradeRequiredAlert();
        }
    }

    private void openLanding() {
        startActivity(UserContextManager.getInstance().buildLandingIntent(this, UserContextManager.LandingReason.AppStartup));
        // Finished so that pressing back on the landing screen does not return to sign-in.
        finish();
    }

    // RequisitionCallback: the sign-in form's progress and result.

    @Override
    public void onLoadComplete() {
        // The form reports a sign-in in progress; the indicator stays until onRequisitionSelected
        // brings a result.
        showProgressIndicator();
    }

    @Override
    public void onRequisitionSelected(ResultCode result) {
        // NOT_SET_YET is not a result yet, so the progress indicator stays and no alert is shown.
        if (result == ResultCode.NOT_SET_YET) {
            return;
        }
        hideProgressIndicator();

        switch (result) {
            case OK:
                PmApplication.onSignIn();
                openLanding();
                break;
            case AUTHENTICATION_FAILURE:
                showOkAlert(R.string.sign_in, R.string.sign_in_authentication_failure, "sign_in_failed");
                // The password field is cleared and focused again for a retry, while the username
                // stays.
                signInFragment.setPassword(null);
                signInFragment.focusPassword();
                break;
            case ACTIVATION_REQUIRED:
                showOkAlert(R.string.sign_in, R.string.sign_in_activation_required, "sign_in_failed");
                break;
            case WRONG_SERVER:
                showOkAlert(R.string.sign_in, R.string.sign_in_wrong_server, "sign_in_failed");
                break;
            case APP_UPDATE_REQUIRED:
                showUpgradeRequiredAlert();
                break;
            case MISSING_PARAM:
                showOkAlert(R.string.sign_in, R.string.sign_in_missing_param, "sign_in_failed");
                break;
            case NOT_CONNECTED:
                showOkAlert(R.string.oops, R.string.error_not_connected, "generic_not_connected");
                break;
            // Server messages and unknown results get the same generic alert as any code not
            // listed.
            case SEE_SERVER_ERROR_MESSAGE:
            case UNKNOWN:
            default:
                showOkAlert(R.string.oops, R.string.generic_processing_request_message, "sign_in_failed");
                break;
        }
    }
}
