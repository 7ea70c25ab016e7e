/*
 * Hosts the main privacy settings fragment and turns its reports into progress, alerts and
 * finishing. Each resume cancels the privacy opt-in notification and, in onPostResume, puts the
 * fragment (reused by tag if present) into the container with this activity as listener.
 * onFragmentCreated fixes rotation and shows progress. Item-updated, dialog and prompt reports
 * hide progress, unlock rotation and show an alert. A state-saved report finishes the activity.
 */
package com.calrirel.android.ui.activities;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.calrirel.android.R;
import com.calrirel.android.notifications.ChangeType;
import com.calrirel.android.ui.callbacks.FragmentLifecycleListener;
import com.calrirel.android.ui.fragments.EmployeePrivacySettingsMain;

/**
 * Host activity for employee privacy settings fragments.
 */
public class EmployeePrivacySettingsActivity extends BaseActivity
    implements FragmentLifecycleListener {

    @Override protected void configureActionBar() {
        super.configureActionBar();

        if (titleBar != null) {
            titleBar.setSubtitleEnabled(false);
            titleBar.setTitle(getString(R.string.settings));
        }
    }

    @Override protected void onResume() {
        super.onResume();

        // The opt-in notification is cleared on every resume, not just the first.
        onExtraSetup();
    }

    @Override protected void onPostResume() {
        super.onPostResume();

        // The replace runs on every resume; when a fragment with the tag already exists, that same
        // instance goes back into the container.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        EmployeePrivacySettingsMain fragment =
            (EmployeePrivacySettingsMain) getSupportFragmentManager().findFragmentByTag("main_fragment");

        if (fragment == null) {
            fragment = new EmployeePrivacySettingsMain();
        }

        // The listener is set on each pass, for new and reused fragments alike.
        fragment.setListener(this);

        transaction.replace(R.id.content_container, fragment, "main_fragment");

        // Commit the transaction
        transaction.commit();
    }

    @Override
    protected void onExtraSetup() {
        NotificationManager notificationManager =
            (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // clear the privacy settings notification
        notificationManager.cancel("PMEmp-PrivacySettingsOptIn", ChangeType.EMPLOYEE_PRIVACY_SETTINGS_OPT_IN.ordinal());

        super.onExtraSetup();
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must contain content_container, the target of the replace in onPostResume.
        setContentView(R.layout.activity_template_layout);
    }

    @Override
    public void onFragmentActionSelected(Fragment fragment, int actionMessage, int status, int alertMessage, String alertTitle) {

    }

    @Override
    public void onFragmentDialogShown(Fragment fragment, int alertTitle, int alertIcon,
                                      String message) {
        hideProgressIndicator();
        unlockOrientation();

        // Alerts are shown only for the main settings fragment, with a title of -1 replaced by the
        // privacy error title.
        if (fragment.getClass().equals(EmployeePrivacySettingsMain.class)) {
            if (alertTitle == -1) {
                alertTitle = R.string.employee_privacy_settings_error_title;
            }

            showOkAlert(alertTitle, alertIcon, message);
        }
    }

    @Override
    public void onFragmentPromptAnswered(Fragment fragment, int alertTitle, String message,
                                         String okTitle) {
        hideProgressIndicator();
        unlockOrientation();

        if (fragment.getClass().equals(EmployeePrivacySettingsMain.class)) {
            if (alertTitle == -1) {
                alertTitle = R.string.employee_privacy_settings_error_title;
            }

            showTitledAlert(alertTitle, message, okTitle);
        }
    }

    @Override
    public void onFragmentItemSelected(Fragment fragment, String refreshMessage, int validationReason, int validationDataType, String data) {
    }

    @Override
    public void onFragmentCreated(Fragment fragment) {
        // Paired with hideProgressIndicator and unlockOrientation in the item-updated, dialog,
        // prompt and state-saved callbacks.
        applyRotationOrientation();
        showProgressIndicator();
    }

    @Override
    public void onFragmentItemUpdated(Fragment fragment, int alertTitle, int actionMessage, String message) {
        hideProgressIndicator();
        unlockOrientation();

        if (fragment.getClass().equals(EmployeePrivacySettingsMain.class)) {
            // The title is always the privacy error title, and the fragment's alertTitle goes in
            // as the second argument.
            showAlertWithTitle(R.string.employee_privacy_settings_error_title, alertTitle, actionMessage, message);
        }
    }

    @Override
    public void onFragmentStateSaved(Fragment fragment, Bundle stateDetails) {
        hideProgressIndicator();
        unlockOrientation();

        // A save report from the main fragment ends the settings screen.
        if (fragment.getClass().equals(EmployeePrivacySettingsMain.class)) {
            finish();
        }
    }

    @Override
    public void onFragmentResumed(Fragment fragment) {
    }
}
