/*
 * Shows a time off request through a fragment from the layout and handles its removal. On first
 * creation it passes the intent's result arguments to the fragment. Selecting the remove action
 * shows a confirmation alert, and confirming it calls rescindRequest. A later state-saved callback
 * ends the busy state and closes the screen. Callbacks from EmployeeTimeOffDetailsFragment get
 * titles chosen by whether the label is the remove time off string.
 */
package com.calrirel.android.ui.activities.details;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.calrirel.android.R;
import com.calrirel.android.datamodel2.common.RefreshTrigger;
import com.calrirel.android.ui.callbacks.FragmentEventListener;
import com.calrirel.android.ui.callbacks.SectionController;
import com.calrirel.android.logging.Log2;
import com.calrirel.android.ui.activities.BaseActivity;
import com.calrirel.android.ui.fragments.EmployeeTimeOffDetailsFragment;

public class EmployeeTimeOffDetailsActivity extends BaseActivity implements FragmentEventListener {

    private EmployeeTimeOffDetailsFragment timeOffFragment;

    /**
     * The remove time off button gets its own title; any other label uses R.string.time_off. The
     * button label is passed on so onOkAction receives it when the alert is confirmed.
     */
    @Override
    public void onFragmentActionSelected(Fragment fragment, int messageDialogTitle, int messageDialogButtonLabel,
                                         int snackbarMessage, String messageDialogButtonActionLabel) {
        if (fragment.getClass().equals(EmployeeTimeOffDetailsFragment.class)) {
            int title = messageDialogButtonLabel == R.string.time_off_remove_time_off
                    ? R.string.time_off_remove_time_off_title : R.string.time_off;
            showStandardAlert(title, messageDialogTitle, messageDialogButtonLabel, snackbarMessage,
                    messageDialogButtonActionLabel);
        }
    }

    @Override
    protected void configureActionBar() {
        super.configureActionBar();
        if (titleBar != null) {
            titleBar.setTitleEnabled(false);
            titleBar.setSubtitleEnabled(false);
        }
    }

    /**
     * Uses the same title choice as onFragmentActionSelected, but keyed on titleKey. The key is
     * also passed through as the dialog's button.
     */
    @Override
    public void onFragmentItemSelected(Fragment fragment, String action, int titleKey, int messageKey, String
            reasonCode) {
        if (fragment.getClass().equals(EmployeeTimeOffDetailsFragment.class)) {
            int title = titleKey == R.string.time_off_remove_time_off
                    ? R.string.time_off_remove_time_off_title : R.string.time_off;
            showMessageAlertDefault(title, action, titleKey, messageKey, reasonCode);
        }
    }

    /**
     * The level check keeps the trace string from being built when debug logging is off. Unlike
     * the other hosts, no rotation orientation is applied here.
     */
    @Override
    public void onFragmentCreated(Fragment fragment) {
        if (Log2.isLevelEnabled(Log.DEBUG)) {
            Log2.logTrace(EmployeeTimeOffDetailsActivity.class.getSimpleName() + " - time off cancel request in progress");
        }
        showProgressIndicator();
    }

    @Override
    public void onFragmentStarted(Fragment fragment) {

    }

    @Override
    public void onFragmentResumed(Fragment fragment) {

    }

    /**
     * Hides progress without unlocking orientation.
     */
    @Override
    public void onFragmentDataLoaded(Fragment fragment, RefreshTrigger refreshReason) {
        hideProgressIndicator();
    }

    @Override
    public void onFragmentSectionChanged(Fragment fragment, SectionController.HomeSection section) {
    }

    @Override
    public void onFragmentVisibilityChanged(Fragment fragment, boolean visible) {
    }

    /**
     * A saved state means the cancellation succeeded, so the busy state ends and the screen
     * closes.
     */
    @Override
    public void onFragmentStateSaved(Fragment fragment, Bundle savedState) {
        hideProgressIndicator();
        unlockOrientation();

        if (Log2.isLevelEnabled(Log.DEBUG)) {
            Log2.logTrace(EmployeeTimeOffDetailsActivity.class.getSimpleName() + " - time off request cancellation succeeded");
        }
        finish();
    }

    /**
     * Every update ends the busy state and shows a time off alert with the fragment's message and
     * button.
     */
    @Override
    public void onFragmentItemUpdated(Fragment fragment, int snackbarMessage, int updatedButtonLabel,
                                      String updatedButtonAction) {
        hideProgressIndicator();
        unlockOrientation();
        showAlertWithTitle(R.string.time_off, snackbarMessage, updatedButtonLabel, updatedButtonAction);
    }

    /**
     * Shows the error alert without changing progress or orientation.
     */
    @Override
    public void onFragmentRequestSent(Fragment fragment, int errorMessage, int buttonLabel, String action) {
        showAlertWithTitle(R.string.time_off, errorMessage, buttonLabel, action);
    }

    @Override
    public void onFragmentDialogShown(Fragment fragment, int titleKey, int message, String selectedDate) {
    }

    @Override
    public void onFragmentPromptAnswered(Fragment fragment, int dialogKey, String edittedText, String reasonCode) {
    }

    @Override
    public void onFragmentTitleChanged(Fragment fragment, String title) {
    }

    /**
     * After the base handling, only R.string.ok_failure closes the screen.
     */
    @Override
    protected void handleRefreshAction(int buttonLabel) {
        super.handleRefreshAction(buttonLabel);
        if (buttonLabel == R.string.ok_failure) {
            finish();
        }
    }

    /**
     * Does not check which button was confirmed, so any OK action asks the fragment to rescind the
     * request.
     */
    @Override
    protected void onOkAction(int button) {
        super.onOkAction(button);
        // Progress is shown only when rescindRequest returns true. When it returns false, the layout
        // is left as it is.
        if (timeOffFragment.rescindRequest()) {
            applyRotationOrientation();
            showProgressIndicator();
        }
    }

    @Override
    public void onFragmentHiddenChanged(Fragment fragment, boolean hidden) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.employee_time_off_details_activity);

        // The field is always null in a new activity, so the fragment is looked up from the layout
        // after setContentView.
        if (timeOffFragment == null) {
            timeOffFragment =
                    (EmployeeTimeOffDetailsFragment) getSupportFragmentManager().findFragmentById(R.id.employee_action_result_fragment);
        }

        // The intent's arguments are applied only on first creation, not when the activity is
        // recreated from saved state.
        if (savedInstanceState == null) {
            Bundle args = EmployeeTimeOffDetailsFragment.readResultArgs(getIntent());
            timeOffFragment.restoreState(args);
        }
    }

    @Override
    public void onFragmentViewCreated(View view, Fragment fragment, Bundle savedInstanceState, boolean restored, boolean
            offsetEnabled) {

    }
}
