/*
 * Hosts the shift edit response fragment declared in the layout and loads it from intent extras.
 * Fragment events are turned into confirmation or result alerts. The activity always ends through
 * finishWithResult, which turns a result name into the reply the details screen reads.
 * handleRefreshAction maps alert buttons to those names. onOkAction starts the reassignment when
 * the user chooses to override warnings.
 */
package com.calrirel.android.ui.activities.details;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.calrirel.android.R;
import com.calrirel.android.datamodel2.common.RefreshTrigger;
import com.calrirel.android.ui.activities.BaseActivity;
import com.calrirel.android.ui.callbacks.FragmentCallbacks;
import com.calrirel.android.ui.callbacks.FragmentLifecycleListener;
import com.calrirel.android.ui.callbacks.SectionController;
import com.calrirel.android.ui.fragments.ManagerShiftEditResponseFragment;

public class ManagerShiftEditResponseActivity extends BaseActivity implements FragmentCallbacks, FragmentLifecycleListener {

    private ManagerShiftEditResponseFragment responseFragment;

    /**
     * Names are matched ignoring case, but the extra key is the string exactly as passed. For
     * example, "noActionNeeded" gives RESULT_OK with noActionNeeded=true. Any unrecognised name
     * gives RESULT_CANCELED with an empty intent. The activity finishes in both cases.
     */
    private void finishWithResult(String result) {
        // Return a result to the list
        Intent intent = new Intent();

        if (result.compareToIgnoreCase("refresh_list_needed") == 0 ||
                result.compareToIgnoreCase("refreshElementNeeded") == 0 ||
                result.compareToIgnoreCase("noActionNeeded") == 0) {
            intent.putExtra(result, true);
            setResult(RESULT_OK, intent);
        } else {
            setResult(RESULT_CANCELED, intent);
        }
        finish();
    }

    /**
     * The action is not performed directly; a confirmation alert carrying the request details is
     * shown first.
     */
    @Override
    public void onFragmentActionSelected(Fragment fragment, int requestType, int resourceId, int statusCode, String source) {
        // Build a confirmation first
        showStandardAlert(R.string.are_you_sure, requestType, resourceId, statusCode, source);
    }

    @Override
    protected void configureActionBar() {
        super.configureActionBar();

        // Clear the title and subtitle
        if (titleBar != null) {
            titleBar.setTitleEnabled(false);
            titleBar.setSubtitleEnabled(false);
        }
    }

    @Override
    public void onFragmentItemSelected(Fragment fragment, String event, int requestType, int resourceId, String description) {
        // Show the standard confirmation message
        showMessageAlertDefault(R.string.are_you_sure, event, requestType, resourceId, description);
    }

    @Override
    public void onFragmentDialogShown(Fragment fragment, int requestType, int resourceId, String text) {
        // Hide the progress indicator and refresh the UI if needed
        hideProgressIndicator();
        unlockOrientation();

        // Show alert
        showOkAlert(requestType, resourceId, text);
    }

    @Override
    public void onFragmentPromptAnswered(Fragment fragment, int requestType, String title, String text) {
        // Hide the progress indicator and refresh the UI if needed
        hideProgressIndicator();
        unlockOrientation();

        // Show alert
        showTitledAlert(requestType, title, text);
    }

    @Override
    public void onFragmentRequestSent(Fragment fragment, int requestType, int resourceId, String text) {
        // Show response alert
        showAlertWithTitle(R.string.shift_reassign, requestType, resourceId, text);
    }

    /**
     * Maps the alert button to a result name: request_outdated_button gives refresh_list_needed,
     * ok_failure gives noActionNeeded, and ok_failure_back_one_step gives refreshElementNeeded.
     * Any other action leaves the activity open.
     */
    @Override
    protected void handleRefreshAction(int errorAction) {
        super.handleRefreshAction(errorAction);

        if (errorAction == R.string.request_outdated_button) {
            finishWithResult("refresh_list_needed");
        } else if (errorAction == R.string.ok_failure) {
            finishWithResult("noActionNeeded");
        } else if (errorAction == R.string.ok_failure_back_one_step) {
            finishWithResult("refreshElementNeeded");
        }
    }

    /**
     * Choosing to override warnings triggers the reassignment before the base class handles the
     * button.
     */
    @Override
    protected void onOkAction(int okAction) {
        if (okAction == R.string.override_warnings_button) {
            responseFragment.reassignShift();
        }
        super.onOkAction(okAction);
    }

    @Override
    public void onFragmentCreated(Fragment fragment) {
        // Prepare the UI for progress
        applyRotationOrientation();

        // Show the indeterminate progress indicator
        showProgressIndicator();
    }

    /**
     * The four conflict and eligibility strings take the person's name as a format argument, so
     * they are built here and shown as a ready message. Any other resource id goes to
     * showAlertWithTitle unformatted, and the null message picks that branch.
     */
    @Override
    public void onFragmentItemUpdated(Fragment fragment, int resourceId, int requestType, String source) {
        // Hide the progress indicator and refresh the UI if needed
        hideProgressIndicator();
        unlockOrientation();

        // Format the message for conflict and eligibility errors
        String message;
        if (resourceId == R.string.shift_edit_error_person_has_conflicting_shift_offers ||
                resourceId == R.string.shift_edit_error_person_has_conflicting_time_offs ||
                resourceId == R.string.shift_edit_error_person_has_conflicting_availability ||
                resourceId == R.string.shift_edit_error_person_not_eligible) {
            message = getString(resourceId, responseFragment.getPersonName());
        } else {
            message = null;
        }

        if (message != null) {
            // Show the formatted message
            showAlertWithMessage(R.string.shift_reassign, message, requestType, source);
        } else {
            // Show the update result message
            showAlertWithTitle(R.string.shift_reassign, resourceId, requestType, source);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.manager_shift_edit_response_activity);

        // The fragment comes from the layout, so it must be looked up after setContentView.
        responseFragment = (ManagerShiftEditResponseFragment) getSupportFragmentManager().findFragmentById(R.id.manager_shift_edit_response_fragment);

        // The fragment's state is set on first creation, and on phones it is set again after every
        // recreation. Missing extras fall back to defaults: -1 scheduled minutes,
        // Integer.MAX_VALUE for both limits, and unavailable set to true.
        if ((savedInstanceState == null) || !isTablet) {
            // Load the requested item
            Intent i = getIntent();
            Bundle args = ManagerShiftEditResponseFragment.createArguments(i.getStringExtra("id"), i.getBooleanExtra("has_avatar", false),
                    i.getStringExtra("owner_level"), i.getStringExtra("id_2"),
                    i.getBooleanExtra("has_avatar_2", false), i.getStringExtra("first_name"),
                    i.getStringExtra("last_name"), i.getStringExtra("candidate_level"),
                    i.getStringExtra("request_id"), i.getStringExtra("version_id"),
                    i.getIntExtra("minutes_scheduled", -1), i.getIntExtra("acaLimit_minutes", Integer.MAX_VALUE),
                    i.getIntExtra("overtime_limit_minutes", Integer.MAX_VALUE), i.getBooleanExtra("is_unavailable", true),
                    i.getBooleanExtra("has_conflicting_time_off", false));
            responseFragment.setShiftState(args, null);
        }
    }

    /**
     * A saved fragment state ends the screen with noActionNeeded, which the details activity
     * passes back to its list before finishing.
     */
    @Override
    public void onFragmentStateSaved(Fragment fragment, Bundle results) {
        // Hide progress indicator
        hideProgressIndicator();

        // Restore progress bar if needed
        unlockOrientation();

        finishWithResult("noActionNeeded");
    }

    /**
     * The remaining callbacks need no handling on this screen and are left empty.
     */
    @Override
    public void onFragmentStarted(Fragment fragment) {}

    @Override
    public void onFragmentDataLoaded(Fragment fragment, RefreshTrigger refreshTrigger) {}

    @Override
    public void onFragmentSectionChanged(Fragment fragment, SectionController.HomeSection newSection) {}

    @Override
    public void onFragmentResumed(Fragment fragment) {}

    @Override
    public void onFragmentVisibilityChanged(Fragment fragment, boolean becameVisible) {}
}
