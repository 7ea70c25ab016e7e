package com.calrirel.android.ui.activities.details;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.calrirel.android.R;
import com.calrirel.android.ui.activities.BaseActivity;
import com.calrirel.android.ui.callbacks.FragmentLifecycleListener;
import com.calrirel.android.ui.fragments.ManagerMessageDetailsFragment;

/**
 * Details screen for a manager message. The fragment is declared in the layout rather than added
 * by a transaction.
 */
public class ManagerMessageDetailsActivity extends BaseActivity implements FragmentLifecycleListener {

    private ManagerMessageDetailsFragment messageDetailsFragment;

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
    public void onFragmentDialogShown(Fragment fragment, int requestType, int resourceId, String text) {
        // Hide the progress indicator and refresh the UI if needed
        hideProgressIndicator();
        unlockOrientation();

        // Show alert
        showOkAlert(requestType == -1 ? R.string.create_new_message : requestType, resourceId, text);
    }

    @Override
    public void onFragmentPromptAnswered(Fragment fragment, int requestType, String title, String text) {
        // Hide the progress indicator and refresh the UI if needed
        hideProgressIndicator();
        unlockOrientation();

        // Show alert
        showTitledAlert(requestType == -1 ? R.string.create_new_message : requestType, title, text);
    }

    @Override
    protected void handleRefreshAction(int errorAction) {
        super.handleRefreshAction(errorAction);

        // The base handling runs first. An ok_failure action then closes the screen.
        if (errorAction == R.string.ok_failure) {
            finish();
        }
    }

    @Override
    public void onFragmentCreated(Fragment fragment) {
        // Prepare the UI for progress
        applyRotationOrientation();

        // Show the indeterminate progress indicator
        showProgressIndicator();
    }

    @Override
    public void onFragmentItemUpdated(Fragment fragment, int resourceId, int requestType, String source) {
        // Hide the progress indicator and refresh the UI if needed
        hideProgressIndicator();
        unlockOrientation();

        // A resourceId of -1 means there is nothing to report.
        if (resourceId != -1) {
            // Show the update result message
            showAlertWithTitle(R.string.create_new_message, resourceId, requestType, source);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.manager_message_details_activity);

        // On a new instance the field is always null, so the layout's fragment is looked up on
        // every creation.
        if (messageDetailsFragment == null) {
            messageDetailsFragment = (ManagerMessageDetailsFragment) getSupportFragmentManager().findFragmentById(R.id.manager_message_details_fragment);
        }
    }

    /**
     * Any saved state, with or without results, ends this activity.
     */
    @Override
    public void onFragmentStateSaved(Fragment fragment, Bundle results) {
        // Hide progress indicator
        hideProgressIndicator();

        // Restore progress bar if needed
        unlockOrientation();

        // Cancel out of the details activity
        finish();
    }

    @Override
    public void onFragmentActionSelected(Fragment fragment, int requestType, int resourceId, int statusCode, String source) {}

    @Override
    public void onFragmentResumed(Fragment fragment) {}

    @Override
    public void onFragmentItemSelected(Fragment fragment, String event, int requestType, int resourceId, String description) {}
}
