/*
 * Shows a completed course by hosting a ManagerCourseCompletedDetailsFragment under the tag
 * "details" inside a drawer activity. onCreate postpones the enter transition, reads the id from
 * the intent, reuses or builds the fragment and listens to it. Data loads and request results hide
 * progress and start the transition; the fragment turning visible shows progress. On phones
 * refreshDrawers rebuilds the right drawer with a course options view, and finishAfterTransition
 * sets finishRequested with RESULT_OK so no shared views are mapped on exit. reset and
 * setDisplayOption do nothing here.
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
import com.calrirel.android.ui.fragments.details.ManagerCourseCompletedDetailsFragment;
import com.calrirel.android.ui.util.ViewUtils;
import com.calrirel.android.ui.widgets.drawer.ManagerCourseCompletedDetailsOptionsView;

import java.util.List;
import java.util.Map;

public class ManagerCourseCompletedDetailsActivity extends DrawerActivity implements SectionController, FragmentCallbacks {

    /**
     * Flag the callback checks; set only in finishAfterTransition.
     */
    private boolean finishRequested;
    /**
     * Also applies while the return transition maps elements, where emptying both collections
     * stops views from animating back.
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
     * Assigned in onCreate and returned from createDrawerModel, so that call gives null before
     * onCreate.
     */
    private ManagerCourseCompletedDetailsFragment detailsFragment;

    public ManagerCourseCompletedDetailsActivity() {
    }

    @Override
    protected void configureActionBar() {
        super.configureActionBar();
        // Hides the title only while the right drawer is closed and a titleBar exists.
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
        // Releases the transition postponed in onCreate and hides the indicator shown on
        // visibility.
        ViewUtils.startPostponedEnterTransition(ManagerCourseCompletedDetailsActivity.this);
        hideProgressIndicator();
    }

    @Override
    public void onFragmentStarted(Fragment fragment) {

    }

    @Override
    public void refreshDrawers() {
        // Phones get a fresh options view on each refresh; tablets skip straight to the base
        // refresh.
        if (!isTablet) {
            LinearLayout rightDrawer = new ManagerCourseCompletedDetailsOptionsView(this, null);
            ViewGroup parent = (ViewGroup) findViewById(R.id.drawer_right);

            // Clearing avoids piling several option views into the drawer across refreshes.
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
        // A request result releases the transition as well, so the screen enters before the alert.
        ViewUtils.startPostponedEnterTransition(ManagerCourseCompletedDetailsActivity.this);
        showAlertWithTitle(R.string.details, requestType, title, message);
    }

    @Override
    public void onFragmentSectionChanged(Fragment fragment, HomeSection section) {

    }

    @Override
    protected void handleRefreshAction(int action) {
        super.handleRefreshAction(action);
        // finish is used here, so RESULT_OK and finishRequested are not set.
        if (action == R.string.ok_failure) {
            finish();
        }
    }

    @Override
    public void finishAfterTransition() {
        // Set before super so the callback sees it during this return transition.
        finishRequested = true;
        setResult(RESULT_OK, new Intent());
        super.finishAfterTransition();
    }

    @Override
    public void onFragmentVisibilityChanged(Fragment fragment, boolean visible) {
        // Only the visible case shows progress; onFragmentDataLoaded and onFragmentRequestSent
        // hide it.
        if (visible) {
            showProgressIndicator();
        }
    }

    @Override
    public void reset() {

    }

    @Override
    public void setSection(HomeSection drawerType)  {
        
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Held until a data or request callback starts it.
        ViewUtils.postponeEnterTransition(this);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.generic_details_activity);

        setEnterSharedElementCallback(sharedElementCallback);

        String id;

        settingsDrawerEnabled = false;
        useActivityDrawer = true;

        // Taken from the intent even after recreation; the saved "id" is not read back here.
        id = getIntent().getStringExtra("id");

        // Reuses a fragment the FragmentManager restored; a new one is built only when the tag
        // finds nothing.
        detailsFragment = (ManagerCourseCompletedDetailsFragment) getSupportFragmentManager().findFragmentByTag("details");
        if (detailsFragment == null) {
            // Tablets pass the options menu drawable and skip the loader; phones pass -1 and use
            // it.
            detailsFragment = ManagerCourseCompletedDetailsFragment.newInstance(id, isTablet, (isTablet ? R.drawable.show_options_menu_tablet : -1));
            detailsFragment.setUseLoader(!isTablet);
        }
        // Set on found and new fragments so callbacks reach this activity instance.
        detailsFragment.setDataListener(this);

        FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
        trans.replace(R.id.details_fragment_stub, detailsFragment, "details");
        trans.commit();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the intent's id extra under "id".
        outState.putString("id", getIntent().getStringExtra("id"));
    }

    @Override
    public void setDisplayOption(SectionDisplayOption option) {

    }
}
