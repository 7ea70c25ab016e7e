/*
 * Hosts the shift edit details fragment declared in the layout and fills it from intent extras on
 * first creation. The activity drawer starts off and is switched on by updateShiftEditState only
 * while the fragment is at the ShiftEdit step and can reassign. This check runs after each data
 * load or request result. When the fragment reports a restore, its arguments are handed to the
 * response activity under request code 1004. That activity's result either finishes this screen
 * with a flag for the list or reloads the details in place.
 */
package com.calrirel.android.ui.activities.details;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.calrirel.android.R;
import com.calrirel.android.datamodel2.common.RefreshTrigger;
import com.calrirel.android.ui.activities.DrawerActivity;
import com.calrirel.android.ui.callbacks.FragmentBundleListener;
import com.calrirel.android.ui.callbacks.SectionController;
import com.calrirel.android.ui.fragments.ManagerShiftEditDetailsFragment;
import com.calrirel.android.ui.fragments.ManagerShiftEditResponseFragment;

public class ManagerShiftEditDetailsActivity extends DrawerActivity implements FragmentBundleListener {

    private ManagerShiftEditDetailsFragment detailsFragment;

    /**
     * Requires detailsFragment to be set, which onCreate does before any fragment callback can
     * arrive; the drawer is enabled only when both conditions hold.
     */
    private void updateShiftEditState() {
        boolean enableDrawer = (detailsFragment.getFlowStep() == ManagerShiftEditDetailsFragment.FlowStep.ShiftEdit &&
                detailsFragment.canReassign());

        // Update the drawer and menu if needed
        if (useActivityDrawer != enableDrawer) {
            useActivityDrawer = enableDrawer;
            setupDrawers(false);
        }
        invalidateOptionsMenu();
    }

    /**
     * The fragment's arguments are copied into the intent unchanged; 1004 is the request code that
     * onActivityResult matches.
     */
    @Override
    public void onFragmentRestored(Fragment fragment, Bundle arguments) {
        // Start new activity
        final Intent intent = new Intent(ManagerShiftEditDetailsActivity.this, ManagerShiftEditResponseActivity.class);

        // Reuse existing arguments
        ManagerShiftEditResponseFragment.copyArgumentsToIntent(intent, arguments);

        // Launch the response activity
        startActivityForResult(intent, 1004);
    }

    @Override
    protected void configureActionBar() {
        super.configureActionBar();

        // Clear the title and subtitle
        if (isRightDrawerClosed() && titleBar != null) {
            titleBar.setTitleEnabled(false);
            titleBar.setSubtitleEnabled(false);
        }
    }

    /**
     * The details fragment itself acts as the drawer's section model.
     */
    @Override
    public SectionController createDrawerModel() {
        return detailsFragment;
    }

    @Override
    public void onFragmentDataLoaded(Fragment fragment, RefreshTrigger refreshTrigger) {
        // Enable the drawer if needed
        updateShiftEditState();

        // Hide the progress indicator
        hideProgressIndicator();
    }

    @Override
    public void onFragmentRequestSent(Fragment fragment, int requestType, int resourceId, String text) {
        // Update the drawer state
        updateShiftEditState();

        // Hide progress indicator
        hideProgressIndicator();

        // Show message
        showAlertWithTitle(R.string.shift_reassign, requestType, resourceId, text);
    }

    /**
     * The base class handles the action first; only ok_failure also closes this screen.
     */
    @Override
    protected void handleRefreshAction(int errorAction) {
        super.handleRefreshAction(errorAction);

        if (errorAction == R.string.ok_failure) {
            finish();
        }
    }

    @Override
    public void onFragmentVisibilityChanged(Fragment fragment, boolean becameVisible) {
        // Show the progress indicator
        if (becameVisible) {
            showProgressIndicator();
        }
    }

    /**
     * Only a RESULT_OK reply to request 1004 is consumed here; other codes and cancelled replies
     * fall through to the base class. refreshListNeeded is checked before noActionNeeded, so if
     * both are set the refresh wins. Any other reply reloads the details, for example one carrying
     * refreshElementNeeded.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == 1004) {
            if (resultCode == RESULT_OK) {
                if (data.getBooleanExtra("refreshListNeeded", false)) {
                    // Tell the parent list to refresh and close this activity
                    Intent intent = new Intent();
                    intent.putExtra("refreshListNeeded", true);
                    setResult(RESULT_OK, intent);
                    finish();
                } else if (data.getBooleanExtra("noActionNeeded", false)) {
                    // Return to the list
                    Intent intent = new Intent();
                    intent.putExtra("noActionNeeded", true);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    detailsFragment.reloadDetails();
                }
                return;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Both drawers start disabled; updateShiftEditState can turn the activity drawer on once data
     * arrives.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Don't use the drawers on this screen
        settingsDrawerEnabled = false;
        useActivityDrawer = false;

        setContentView(R.layout.manager_shift_edit_activity);
        // The fragment is declared in the layout, so it can only be looked up by id after
        // setContentView.
        detailsFragment = (ManagerShiftEditDetailsFragment) getSupportFragmentManager().findFragmentById(R.id.manager_shift_edit_details_fragment);

        // Arguments are applied only on first creation, not when the activity is recreated with
        // saved state. The third argument is always null.
        if (savedInstanceState == null) {
            // Load the requested item
            Intent i = getIntent();
            Bundle args = ManagerShiftEditDetailsFragment.createArguments(i.getStringExtra("id"),
                    i.getBooleanExtra("has_avatar", false),
                    null,
                    i.getBooleanExtra("has_avatar_2", false),
                    i.getStringExtra("request_id"), i.getStringExtra("version_id"));
            detailsFragment.applyArguments(args);
        }
    }

    /**
     * The remaining callbacks need no handling on this screen and are left empty.
     */
    @Override
    public void onFragmentActionSelected(Fragment fragment, int requestType, int resourceId, int statusCode, String source) {}

    @Override
    public void onFragmentStarted(Fragment fragment) {}

    @Override
    public void onFragmentViewCreated(View view, Fragment fragment, Bundle arguments, boolean restoring, boolean overridden) {}

    @Override
    public void onFragmentItemSelected(Fragment fragment, String event, int requestType, int resourceId, String description) {}

    @Override
    public void onFragmentStateSaved(Fragment fragment, Bundle results) {}

    @Override
    public void onFragmentDialogShown(Fragment fragment, int requestType, int resourceId, String text) {}

    @Override
    public void onFragmentPromptAnswered(Fragment fragment, int requestType, String title, String text) {}

    @Override
    public void onFragmentSectionChanged(Fragment fragment, SectionController.HomeSection section) {}

    @Override
    public void onFragmentTitleChanged(Fragment fragment, String ignored) {}

    @Override
    public void onFragmentHiddenChanged(Fragment fragment, boolean isChecked) {}

    @Override
    public void onFragmentCreated(Fragment fragment) {}

    @Override
    public void onFragmentResumed(Fragment fragment) {}

    @Override
    public void onFragmentItemUpdated(Fragment fragment, int resourceId, int requestType, String source) {}
}
