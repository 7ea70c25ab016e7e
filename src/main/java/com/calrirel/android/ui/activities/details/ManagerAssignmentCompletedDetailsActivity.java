/*
 * Shows one completed assignment by hosting a CompletedAssignmentDetailsFragment under the tag
 * "details" inside a drawer activity, holding back the enter transition until the fragment
 * reports. onCreate postpones the transition, takes the id from saved state or the launch intent,
 * reuses or builds the fragment and registers itself as its data listener. The fragment's
 * callbacks then drive the progress indicator and start the postponed transition, whether a load
 * ends in data or in a request result. finishAfterTransition sets finishRequested, which makes the
 * shared element callback map no views on the way out, and drawer section calls are forwarded to
 * the fragment.
 */
package com.calrirel.android.ui.activities.details;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.core.app.SharedElementCallback;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.calrirel.android.R;
import com.calrirel.android.datamodel2.common.RefreshTrigger;
import com.calrirel.android.ui.callbacks.FragmentCallbacks;
import com.calrirel.android.ui.callbacks.SectionController;
import com.calrirel.android.ui.activities.DrawerActivity;
import com.calrirel.android.ui.fragments.details.CompletedAssignmentDetailsFragment;
import com.calrirel.android.ui.util.ViewUtils;
import com.calrirel.android.ui.widgets.drawer.ManagerAssignmentCompletedDetailsOptionsView;

import java.util.List;
import java.util.Map;

public class ManagerAssignmentCompletedDetailsActivity extends DrawerActivity implements SectionController, FragmentCallbacks {

    /**
     * Set only in finishAfterTransition; the shared element callback reads it to drop the mapping
     * when leaving.
     */
    private boolean finishRequested;
    /**
     * Registered as the enter callback in onCreate; androidx also consults it while mapping the
     * return transition, where clearing both collections leaves no shared views to animate back.
     */
    private final SharedElementCallback sharedElementCallback = new SharedElementCallback() {

        @Override
        public void onMapSharedElements(List<String> names, Map<String, View> sharedElements) {
            if (finishRequested) {
                names.clear();
                sharedElements.clear();
            }
        }
    };
    /**
     * Null until onCreate assigns it, which is why reset and setDisplayOption check it first.
     */
    private CompletedAssignmentDetailsFragment detailsFragment;

    public ManagerAssignmentCompletedDetailsActivity() {
    }

    @Override
    protected void configureActionBar() {
        super.configureActionBar();
        // Title and subtitle are hidden only while the right drawer is closed; the null check
        // covers a missing titleBar.
        if (isRightDrawerClosed() && titleBar != null) {
            titleBar.setTitleEnabled(false);
            titleBar.setSubtitleEnabled(false);
        }
    }

    @Override
    public SectionController createDrawerModel() {
        // The fragment doubles as the drawer's SectionController; this returns null if called
        // before onCreate has run.
        return detailsFragment;
    }

    @Override
    public void onFragmentDataLoaded(Fragment fragment, RefreshTrigger trigger) {
        // Data arrival releases the transition postponed in onCreate and hides the indicator shown
        // in onFragmentVisibilityChanged.
        ViewUtils.startPostponedEnterTransition(ManagerAssignmentCompletedDetailsActivity.this);
        hideProgressIndicator();
    }

    @Override
    public void onFragmentStarted(Fragment fragment) {

    }

    @Override
    public void refreshDrawers() {
        // Tablets keep their right drawer content as it is; on phones it is rebuilt on every
        // refresh.
        if (!isTablet) {
            LinearLayout rightDrawer = new ManagerAssignmentCompletedDetailsOptionsView(this, null);
            ViewGroup parent = (ViewGroup) findViewById(R.id.drawer_right);

            // Clearing first keeps repeated refreshes from stacking several option views in the
            // drawer.
            parent.removeAllViews();
            rightDrawer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            rightDrawer.setId(R.id.activity_settings_drawer);
            parent.addView(rightDrawer);
        }
        super.refreshDrawers();
    }

    @Override
    public void onFragmentRequestSent(Fragment fragment, int requestType, int title, String message) {
        hideProgressIndicator();
        // A request result also releases the postponed transition, so the screen appears before
        // the alert even when no data arrives.
        ViewUtils.startPostponedEnterTransition(ManagerAssignmentCompletedDetailsActivity.this);
        showAlertWithTitle(R.string.details, requestType, title, message);
    }

    @Override
    public void onFragmentSectionChanged(Fragment fragment, HomeSection section) {

    }

    @Override
    protected void handleRefreshAction(int action) {
        super.handleRefreshAction(action);
        // Uses finish rather than finishAfterTransition, so no RESULT_OK is set and
        // finishRequested stays false on this path.
        if (action == R.string.ok_failure) {
            finish();
        }
    }

    @Override
    public void finishAfterTransition() {
        // Set before super so the shared element callback already sees it when the return
        // transition maps elements.
        finishRequested = true;
        setResult(RESULT_OK, new Intent());
        super.finishAfterTransition();
    }

    @Override
    public void onFragmentVisibilityChanged(Fragment fragment, boolean visible) {
        if (visible) {
            // Only the visible case acts; the indicator is hidden again by onFragmentDataLoaded or
            // onFragmentRequestSent.
            showProgressIndicator();
        }
    }

    @Override
    public void reset() {
        if (detailsFragment != null) {
            detailsFragment.reset();
        }
    }

    @Override
    public void setSection(HomeSection drawerType)  {
        
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Postponed before super.onCreate so the enter transition waits for a fragment callback to
        // start it.
        ViewUtils.postponeEnterTransition(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.generic_details_activity);

        setEnterSharedElementCallback(sharedElementCallback);

        String assignmentId;

        settingsDrawerEnabled = false;
        useActivityDrawer = true;

        // After recreation the id comes from what onSaveInstanceState stored, otherwise from the
        // launch intent; a missing extra gives null either way.
        if (savedInstanceState != null) {
            assignmentId = savedInstanceState.getString("id");
        } else {
            assignmentId = getIntent().getStringExtra("id");
        }

        // A fragment the FragmentManager restored is reused; a new one is built only when none
        // carries the tag.
        detailsFragment = (CompletedAssignmentDetailsFragment) getSupportFragmentManager().findFragmentByTag("details");
        if (detailsFragment == null) {
            // Tablets pass the options menu drawable and turn the loader off; phones pass -1 and
            // use the loader.
            detailsFragment = CompletedAssignmentDetailsFragment.newInstance(assignmentId, isTablet, (isTablet ? R.drawable.show_options_menu_tablet : -1));
            detailsFragment.setUseLoader(!isTablet);
        }
        // Called for found and new fragments alike, so callbacks reach this activity instance.
        detailsFragment.setDataListener(this);

        FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
        // Adding under the tag "details" is what lets findFragmentByTag find the fragment after
        // recreation.
        trans.replace(R.id.details_fragment_stub, detailsFragment, "details");
        trans.commit();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the intent's id extra, which onCreate reads back in preference to the intent.
        outState.putString("id", getIntent().getStringExtra("id"));
    }

    @Override
    public void setDisplayOption(SectionDisplayOption option) {
        if(detailsFragment != null) {
            detailsFragment.setDisplayOption(option);
        }
    }
}
