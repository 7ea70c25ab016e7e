package com.calrirel.android.ui.activities.details;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.core.app.SharedElementCallback;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.calrirel.android.R;
import com.calrirel.android.datamodel2.common.RefreshTrigger;
import com.calrirel.android.ui.activities.BaseActivity;
import com.calrirel.android.ui.callbacks.FragmentCallbacks;
import com.calrirel.android.ui.callbacks.SectionController;
import com.calrirel.android.ui.fragments.details.ManagerMilestonesCalendarDetailsFragment;
import com.calrirel.android.ui.util.ViewUtils;

import java.util.List;
import java.util.Map;

/**
 * Details screen for manager milestones, using the calendar details fragment.
 */
public class ManagerMilestonesDetailsActivity extends BaseActivity implements FragmentCallbacks {

    // Shared transition
    // ------------------------------------------------------------

    private final SharedElementCallback sharedElementCallback = new SharedElementCallback() {
        @Override
        public void onMapSharedElements(List<String> names, Map<String, View> sharedElements) {
            if (transitionFinishing) {
                names.clear();
                sharedElements.clear();
            }
        }
    };

    // Attributes
    // ------------------------------------------------------------

    private ManagerMilestonesCalendarDetailsFragment detailsFragment;
    private boolean transitionFinishing;

    // Helpers
    // ------------------------------------------------------------

    /**
     * Returns true if the details fragment is active.
     */
    private boolean isDetailsFragmentActive() {
        // While this holds, back and home/up are consumed instead of leaving the screen.
        return detailsFragment != null && detailsFragment.isReloadable();
    }

    // Base Activity overrides
    // ------------------------------------------------------------

    @Override
    protected void configureActionBar() {
        super.configureActionBar();

        // Clear the title and subtitle
        if (titleBar != null) {
            titleBar.setTitleEnabled(false);
            titleBar.setSubtitleEnabled(false);
        }
    }

    // Fragment Callbacks
    // ------------------------------------------------------------

    @Override
    public void onFragmentDataLoaded(Fragment fragment, RefreshTrigger refreshTrigger) {
        // Hide the progress indicator
        hideProgressIndicator();

        // Run postponed enter transition
        ViewUtils.startPostponedEnterTransition(this);
    }

    @Override
    public void onFragmentRequestSent(Fragment fragment, int requestType, int resourceId, String text) {
        // Hide the progress indicator
        hideProgressIndicator();

        // Run the postponed enter transition
        ViewUtils.startPostponedEnterTransition(this);

        // Show response alert
        showAlertWithTitle(R.string.manager_milestones, requestType, resourceId, text);
    }

    /**
     * The flag must be set before the base call so the callback sees it during the return
     * transition.
     */
    @Override
    public void finishAfterTransition() {
        // Flag transition as finishing, so that shared element mapping will be cleared
        transitionFinishing = true;

        // Return a result to the list
        setResult(Activity.RESULT_OK, new Intent());
        super.finishAfterTransition();
    }

    @Override
    public void onFragmentVisibilityChanged(Fragment fragment, boolean becameVisible) {
        if (becameVisible) {
            // Show the progress indicator
            showProgressIndicator();
        }
    }

    @Override
    public void onFragmentStarted(Fragment fragment) {}

    @Override
    public void onFragmentSectionChanged(Fragment fragment, SectionController.HomeSection newSection) {}

    // Activity overrides
    // ------------------------------------------------------------

    @Override
    public void onBackPressed() {
        // Check our active fragment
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

        super.onCreate(savedInstanceState);
        setContentView(R.layout.generic_details_activity);

        // Add the shared element callback for the transition
        setEnterSharedElementCallback(sharedElementCallback);

        // Create the fragment if needed
        if (detailsFragment == null) {
            detailsFragment = ManagerMilestonesCalendarDetailsFragment.newInstance(getIntent().getStringExtra("id"));
            detailsFragment.setUseLoader(!isTablet);
        }
        detailsFragment.setDataListener(this);

        // Insert the detail fragment in the stub
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.details_fragment_stub, detailsFragment, "details");
        ft.commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home/up button is ignored while the fragment is active, matching the back behaviour.
        if (item.getItemId() == android.R.id.home && isDetailsFragmentActive()) {
            return true; // Ignore the event
        }
        return super.onOptionsItemSelected(item);
    }

}
