/*
 * Shows one open assignment by hosting an AssignmentDetailsFragment under the tag "details" inside
 * a drawer activity. onCreate postpones the enter transition, reads the id from the launch intent,
 * reuses or builds the fragment and makes itself its data listener. The fragment's callbacks
 * toggle the progress indicator and start the postponed transition once data loads or a request
 * result is reported. On phones refreshDrawers fills the right drawer with a fresh options view
 * each time, and finishAfterTransition sets finishRequested so the shared element callback maps
 * nothing on exit.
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
import com.calrirel.android.ui.fragments.details.AssignmentDetailsFragment;
import com.calrirel.android.ui.util.ViewUtils;
import com.calrirel.android.ui.widgets.drawer.ManagerAssignmentDetailsOptionsView;

import java.util.List;
import java.util.Map;

public class ManagerAssignmentDetailsActivity extends DrawerActivity implements SectionController, FragmentCallbacks {

    /**
     * Written only by finishAfterTransition and read by the shared element callback.
     */
    private boolean finishRequested;
    /**
     * Used for both entering and returning; once a finish is requested it empties the name list
     * and view map, so no views are carried back to the caller.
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
     * Assigned in onCreate; createDrawerModel returns it and the SectionController methods forward
     * to it when it is not null.
     */
    private AssignmentDetailsFragment detailsFragment;

    public ManagerAssignmentDetailsActivity() {
    }

    @Override
    protected void configureActionBar() {
        super.configureActionBar();
        // The title is turned off only while the right drawer is closed and a titleBar exists.
        if (isRightDrawerClosed() && titleBar != null) {
            titleBar.setTitleEnabled(false);
            titleBar.setSubtitleEnabled(false);
        }
    }

    @Override
    public SectionController createDrawerModel() {
        return detailsFragment;
    }

    @Override
    public void onFragmentDataLoaded(Fragment fragment, RefreshTrigger trigger) {
        // Starts the transition held since onCreate and hides the indicator that
        // onFragmentVisibilityChanged showed.
        ViewUtils.startPostponedEnterTransition(ManagerAssignmentDetailsActivity.this);
        hideProgressIndicator();
    }

    @Override
    public void onFragmentStarted(Fragment fragment) {

    }

    @Override
    public void refreshDrawers() {
        // Only phones get a rebuilt options view; tablets pass straight to the base refresh.
        if (!isTablet) {
            LinearLayout rightDrawer = new ManagerAssignmentDetailsOptionsView(this, null);
            ViewGroup parent = (ViewGroup) findViewById(R.id.drawer_right);
            // Without this clear, each refresh would add another options view beside the old one.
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
        // Also releases the postponed transition so the alert is not shown over a screen still
        // waiting to enter.
        ViewUtils.startPostponedEnterTransition(ManagerAssignmentDetailsActivity.this);
        showAlertWithTitle(R.string.details, requestType, title, message);
    }

    @Override
    public void onFragmentSectionChanged(Fragment fragment, HomeSection section) {

    }

    @Override
    protected void handleRefreshAction(int action) {
        super.handleRefreshAction(action);
        // A plain finish here skips finishAfterTransition, so neither the result nor
        // finishRequested is set.
        if (action == R.string.ok_failure) {
            finish();
        }
    }

    @Override
    public void finishAfterTransition() {
        // Must precede super so the callback clears the mapping during this return transition.
        finishRequested = true;
        setResult(RESULT_OK, new Intent());
        super.finishAfterTransition();
    }

    @Override
    public void onFragmentVisibilityChanged(Fragment fragment, boolean visible) {
        // Visibility turning on shows progress; turning off changes nothing.
        if (visible) {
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
        // Held until onFragmentDataLoaded or onFragmentRequestSent starts it.
        ViewUtils.postponeEnterTransition(this);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.generic_details_activity);

        setEnterSharedElementCallback(sharedElementCallback);

        String assignmentId;

        settingsDrawerEnabled = false;
        useActivityDrawer = true;

        // Read from the intent even after recreation; the value saved in onSaveInstanceState is
        // not read back here.
        assignmentId = getIntent().getStringExtra("id");

        // Reuses the fragment the FragmentManager restored; otherwise a new one is built below.
        detailsFragment = (AssignmentDetailsFragment) getSupportFragmentManager().findFragmentByTag("details");
        if (detailsFragment == null) {
            // The third argument is the tablet options drawable, or -1 on phones.
            detailsFragment = AssignmentDetailsFragment.newInstance(assignmentId, isTablet, (isTablet ? R.drawable.show_options_menu_tablet : -1));
            detailsFragment.setUseLoader(!isTablet);
        }
        // Runs for restored fragments too, so their callbacks reach this new instance.
        detailsFragment.setDataListener(this);

        FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
        trans.replace(R.id.details_fragment_stub, detailsFragment, "details");
        trans.commit();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the intent's id extra under the key "id".
        outState.putString("id", getIntent().getStringExtra("id"));
    }

    @Override
    public void setDisplayOption(SectionDisplayOption option) {
        if (detailsFragment != null) {
            detailsFragment.setDisplayOption(option);
        }
    }
}
