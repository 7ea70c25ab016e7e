package com.calrirel.android.ui.activities.details;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.core.app.SharedElementCallback;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.calrirel.android.R;
import com.calrirel.android.datamodel2.common.RefreshTrigger;
import com.calrirel.android.ui.activities.DrawerActivity;
import com.calrirel.android.ui.callbacks.FragmentCallbacks;
import com.calrirel.android.ui.callbacks.SectionController;
import com.calrirel.android.ui.fragments.details.ManagerCourseDetailsFragment;
import com.calrirel.android.ui.util.ViewUtils;
import com.calrirel.android.ui.widgets.drawer.ManagerCourseDetailsOptionsView;

import java.util.List;
import java.util.Map;

/**
 * Details screen for a manager course, hosted in a drawer activity. The details fragment also
 * serves as the drawer model.
 */
public class ManagerCourseDetailsActivity extends DrawerActivity implements SectionController, FragmentCallbacks {

    /**
     * Once finishAfterTransition has set the flag, both the names and the views are emptied, so
     * the return transition maps no shared elements.
     */
    private final SharedElementCallback sharedElementCallback = new SharedElementCallback() {
        @Override
        public void onMapSharedElements(List<String> names, Map<String, View> sharedElements) {
            if (transitionFinishing) {
                names.clear();
                sharedElements.clear();
            }
        }
    };

    private ManagerCourseDetailsFragment detailsFragment;

    private boolean transitionFinishing;

    @Override
    protected void configureActionBar() {
        super.configureActionBar();

        // Clear the title and subtitle
        if (isRightDrawerClosed() && titleBar != null) {
            titleBar.setTitleEnabled(false);
            titleBar.setSubtitleEnabled(false);
        }
    }

    @Override
    public SectionController createDrawerModel() {
        // This is null until onCreate assigns the fragment, so the drawer model is only usable
        // after creation.
        return detailsFragment;
    }

    @Override
    public void onFragmentDataLoaded(Fragment fragment, RefreshTrigger refreshTrigger) {
        // Run postponed enter transition
        ViewUtils.startPostponedEnterTransition(this);

        // Hide the progress indicator
        hideProgressIndicator();
    }

    @Override
    public void refreshDrawers() {
        // Replace the right drawer's content with the options view, but not on tablet
        if (!isTablet) {
            // On phones the right drawer's children are removed and rebuilt on every refresh, so
            // repeated refreshes never stack more than one options view. This runs before the base
            // refresh so that the base refresh sees the new view.
            LinearLayout optionsView = new ManagerCourseDetailsOptionsView(this, null);
            ViewGroup options = (ViewGroup) findViewById(R.id.drawer_right);
            options.removeAllViews();
            optionsView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            optionsView.setId(R.id.activity_settings_drawer);
            options.addView(optionsView);
        }
        super.refreshDrawers();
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
    protected void handleRefreshAction(int errorAction) {
        super.handleRefreshAction(errorAction);

        // The base handling runs first. An ok_failure action then closes the screen.
        if (errorAction == R.string.ok_failure) {
            finish();
        }
    }

    /**
     * The flag is set before the base call so that the shared element callback sees it during the
     * return transition.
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

    /**
     * The enter transition stays postponed until onFragmentDataLoaded or onFragmentRequestSent
     * starts it again.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Delay the enter transition until the details fragment is loaded
        ViewUtils.postponeEnterTransition(this);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.generic_details_activity);

        // Add the shared element callback for the transition
        setEnterSharedElementCallback(sharedElementCallback);

        // Disable the settings drawer and use the activity drawer
        settingsDrawerEnabled = false;
        useActivityDrawer = true;

        // This is null when the launching intent has no "id" extra. It is passed on to newInstance
        // unchecked.
        String id = getIntent().getStringExtra("id");

        // Get the fragment
        detailsFragment = (ManagerCourseDetailsFragment) getSupportFragmentManager().findFragmentByTag("details");

        // If we don't already have one, create a new one
        if (detailsFragment == null) {
            // Only tablets get the options menu drawable. Phones pass -1 and use the fragment's
            // own options menu instead.
            detailsFragment = ManagerCourseDetailsFragment.newInstance(id, isTablet, isTablet ? R.drawable.show_options_menu_tablet : -1);
            detailsFragment.setUseLoader(!isTablet);
        }
        // Callbacks are set again on every creation, including for a restored fragment, which
        // would otherwise still point at the previous activity instance.
        detailsFragment.setDataListener(this);

        // Insert the detail fragment in the stub
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.details_fragment_stub, detailsFragment, "details");
        ft.commit();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Keep the current id in the saved state
        outState.putString("id", getIntent().getStringExtra("id"));
    }

    @Override
    public void setSection(SectionController.HomeSection section) {}

    @Override
    public void onFragmentStarted(Fragment fragment) {}

    @Override
    public void onFragmentSectionChanged(Fragment fragment, SectionController.HomeSection section) {}

    @Override
    public void setDisplayOption(SectionController.SectionDisplayOption displayOption) {}

    @Override
    public void reset() {}
}
