package com.calrirel.android.ui.activities.details;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.core.app.SharedElementCallback;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.calrirel.android.R;
import com.calrirel.android.datamodel2.common.RefreshTrigger;
import com.calrirel.android.ui.activities.BaseActivity;
import com.calrirel.android.ui.callbacks.FragmentCallbacks;
import com.calrirel.android.ui.callbacks.FragmentLifecycleListener;
import com.calrirel.android.ui.callbacks.SectionController;
import com.calrirel.android.ui.fragments.details.ManagerJobApplicationDetailsFragment;
import com.calrirel.android.ui.util.PageMatcher;
import com.calrirel.android.ui.util.ViewUtils;

import java.util.List;
import java.util.Map;

/**
 * Details screen for a job application. It handles the storage permission requests that the
 * fragment raises for resume and attachment downloads.
 */
public class ManagerJobApplicationDetailsActivity extends BaseActivity implements FragmentCallbacks, FragmentLifecycleListener {

    private final SharedElementCallback sharedElementCallback = new SharedElementCallback() {
        @Override
        public void onMapSharedElements(List<String> names, Map<String, View> sharedElements) {
            if (transitionFinishing) {
                names.clear();
                sharedElements.clear();
            }
        }
    };

    private ManagerJobApplicationDetailsFragment detailsFragment;
    private boolean transitionFinishing;

    /**
     * source must be non-null. Request codes 103 and 105 must match the ones checked in
     * onRequestPermissionsResult. Any other source is ignored.
     */
    @Override
    public void onFragmentActionSelected(Fragment fragment, int requestType, int resourceId, int statusCode, String source) {
        // Check for permissions on external storage
        if (source.equals("mgr_applicant_details_resume_request_permission_write_to_storage")) {
            // Request permission for external storage
            ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    103);
        }
        else if (source.equals("mgr_applicant_details_job_application_request_permission_write_to_storage")) {
            // Request permission for external storage
            ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    105);
        }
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
    public void onFragmentDataLoaded(Fragment fragment, RefreshTrigger refreshTrigger) {
        // Hide the progress indicator
        hideProgressIndicator();

        // Run postponed enter transition
        ViewUtils.startPostponedEnterTransition(this);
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
        // Hide the progress indicator
        hideProgressIndicator();

        // Run the postponed enter transition
        ViewUtils.startPostponedEnterTransition(this);

        // Show response alert
        showAlertWithTitle(R.string.details, requestType, resourceId, text);
    }

    @Override
    public void finishAfterTransition() {
        // Flag transition as finishing, so that shared element mapping will be cleared
        transitionFinishing = true;

        // Return a result to the list
        setResult(Activity.RESULT_OK, new Intent());
        super.finishAfterTransition();
    }

    @Override
    public void onFragmentCreated(Fragment fragment) {
        // Prepare the UI for progress
        applyRotationOrientation();

        // Show the indeterminate progress indicator
        showProgressIndicator();
    }

    @Override
    public void onFragmentVisibilityChanged(Fragment fragment, boolean becameVisible) {
        if (becameVisible) {
            // Show the progress indicator
            showProgressIndicator();
        }
    }

    @Override
    public void onFragmentItemUpdated(Fragment fragment, int resourceId, int requestType, String source) {
        // Hide the progress indicator and refresh the UI if needed
        hideProgressIndicator();
        unlockOrientation();

        // A resourceId of -1 means there is no message to show. The title is add_note only when
        // the source is the add-person-note page.
        if (resourceId != -1) {
            // Show the update result message
            showAlertWithTitle(PageMatcher.isManagerJobApplicationAddPersonNote(source) ? R.string.add_note : R.string.details, resourceId, requestType, source);
        }
    }

    @Override
    public void onBackPressed() {
        // While the fragment reports itself reloadable, back does not leave the screen; it only
        // resets the action bar.
        if (isDetailsFragmentActive()) {
            // Clear the action bar
            configureActionBar();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Delay the enter transition until the details fragment is loaded
        ViewUtils.postponeEnterTransition(this);

        // The enter transition is postponed before super.onCreate. It is started again when data
        // loads or a request is sent.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.generic_details_activity);

        // Add the shared element callback for the transition
        setEnterSharedElementCallback(sharedElementCallback);

        // Get the fragment
        detailsFragment = (ManagerJobApplicationDetailsFragment) getSupportFragmentManager().findFragmentByTag("details");

        // If we don't already have one, create a new one
        if (detailsFragment == null) {
            detailsFragment = ManagerJobApplicationDetailsFragment.newInstance(getIntent().getStringExtra("id"));
            detailsFragment.setUseLoader(!isTablet);
        }
        // Both listeners are attached on every creation, so a restored fragment reports to this
        // instance.
        detailsFragment.setHostCallbacks(this);
        detailsFragment.setDataListener(this);

        // Insert the detail fragment in the stub
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.details_fragment_stub, detailsFragment, "details");
        ft.commit();
    }

    private boolean isDetailsFragmentActive() {
        // Active means the fragment exists and reports itself reloadable. While that holds, back
        // and home are swallowed.
        return detailsFragment != null && detailsFragment.isReloadable();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home/up button follows the same rule as back: it is consumed while the fragment is
        // active.
        if(item.getItemId() == android.R.id.home && isDetailsFragmentActive()) {
            return true; // Ignore the event
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Sanity check
        if (grantResults.length > 0) {
            // Check for file permission
            if (requestCode == 103) {
                if(grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Inform detail fragment to download resume
                    if (detailsFragment != null) {
                        detailsFragment.onStatusMessage("mgr_applicant_details_resume_request_permission_write_to_storage");
                    }
                }
            }
            else if (requestCode == 105) {
                if(grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Inform detail fragment to download the attachment
                    if (detailsFragment != null) {
                        detailsFragment.onStatusMessage("mgr_applicant_details_job_application_request_permission_write_to_storage");
                    }
                }
            }
        }
        // The base handler runs for every request code, including ones not handled here.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onFragmentStateSaved(Fragment fragment, Bundle results) {
        // If results has a type and it matches add note...
        if (results != null && results.getInt("type") == ManagerJobApplicationDetailsFragment.FragmentRequestType.AddPersonNote.ordinal()) {
            // Show a snackbar
            ViewUtils.makeSnackbar(findViewById(R.id.coordinator), getString(R.string.note_added)).show();
        }

        // Hide progress indicator
        hideProgressIndicator();

        // Restore progress bar if needed
        unlockOrientation();
    }

    @Override
    public void onFragmentResumed(Fragment fragment) {}

    @Override
    public void onFragmentStarted(Fragment fragment) {}

    @Override
    public void onFragmentItemSelected(Fragment fragment, String event, int requestType, int resourceId, String description) {}

    @Override
    public void onFragmentSectionChanged(Fragment fragment, SectionController.HomeSection newSection) {}
}
