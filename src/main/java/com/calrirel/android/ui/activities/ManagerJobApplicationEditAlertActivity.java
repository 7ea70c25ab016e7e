/*
 * Lets a manager create a new job-application alert or edit an existing one by choosing a business
 * unit and then the jobs to watch. When the intent carries no "alert" extra, the units the user
 * may view applications for are offered, minus those listed in "business_unit_ids"; an existing
 * alert skips straight to job selection. Picking a unit fills `alert` and starts loadFilterData,
 * which adds a headless BusinessUnitDataFragment; its data reaches dataListener, which shows the
 * jobs step and removes the presenter. The jobs step writes its selection into `alert` and saves
 * or updates it through AlertListenerForwarder, which finishes with RESULT_OK and the returned
 * alert inside "args_bundle". `alert` survives recreation through the saved state, and resumeFlow
 * reconnects listeners to any step fragment that is already present.
 */
package com.calrirel.android.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.calrirel.android.R;
import com.calrirel.android.business.Business2;
import com.calrirel.android.business.EmployeePermission;
import com.calrirel.android.datamodel2.businessunitdata.BusinessUnitData;
import com.calrirel.android.datamodel2.businessunitdata.BusinessUnitDataResult;
import com.calrirel.android.datamodel2.businessunitdata.BusinessUnitJob;
import com.calrirel.android.datamodel2.common.LoadState;
import com.calrirel.android.datamodel2.managerjobapplicationalerts.AlertListenerForwarder;
import com.calrirel.android.datamodel2.managerjobapplicationalerts.ManagerJobApplicationAlert;
import com.calrirel.android.ui.callbacks.BundleRestoreListener;
import com.calrirel.android.ui.callbacks.ListEditListener;
import com.calrirel.android.loaders.BusinessUnitDataFragment;
import com.calrirel.android.session.UserContextManager;
import com.calrirel.android.ui.adapters.models.ManagerJobApplicationAlertView;
import com.calrirel.android.ui.adapters.models.SelectableBusinessUnit;
import com.calrirel.android.ui.fragments.SelectJobsFragment;
import com.calrirel.android.ui.fragments.SelectLocationFragment;
import com.calrirel.android.ui.util.ViewUtils;

import java.util.ArrayList;

public class ManagerJobApplicationEditAlertActivity extends BaseActivity
{

    /**
     * The alert being built. It comes from saved state, from the intent's view, from the only
     * remaining unit, or from a location pick, and jobsListener fills in its job selection.
     */
    private ManagerJobApplicationAlert alert;
    private BusinessUnitData businessUnitData;
    private ArrayList<SelectableBusinessUnit> selectableBusinessUnits;
    /**
     * Count of matching units taken before existing ones are removed. It stays 0 when editing,
     * which keeps needsLocationStep false.
     */
    private int businessUnitCount;
    private BusinessUnitDataFragment presenter;
    /**
     * Set when a pause cuts off a load that is still running, so that onResume can start it again.
     */
    private boolean reloadOnResume;
    private View                emptyView;
    private View                progressView;

    /**
     * Receives presenter callbacks. addItem carries loaded data, removeItem with
     * SERVER_LOAD_IN_PROGRESS only shows the spinner, and any updateItem is treated as a load
     * failure.
     */
    private final ListEditListener<BusinessUnitDataResult> dataListener = new ListEditListener<BusinessUnitDataResult>()
    {

        @Override
        public void addItem(BusinessUnitDataResult item)
        {
            // Stored before onDataLoaded runs because showJobsFragment reads businessUnitData to
            // build the job list.
            businessUnitData = item.businessUnitData;
            onDataLoaded();
        }

        @Override
        public void clear() {}

        @Override
        public void removeItem(BusinessUnitDataResult item)
        {
            if (item.getStatus() == LoadState.SERVER_LOAD_IN_PROGRESS) {
                if (progressView != null) {
                    progressView.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public void updateItem(BusinessUnitDataResult item)
        {
            showError();
        }

    };

    /**
     * Runs when a unit is picked. It replaces `alert` with a fresh one for that unit, so any
     * earlier job selection is dropped before the unit's data is loaded.
     */
    private final BundleRestoreListener locationListener = new BundleRestoreListener()
    {

        @Override
        public void restoreState(Bundle state)
        {
            final String businessUnitId = state.getString("business_unit_id");
            alert = new ManagerJobApplicationAlert(businessUnitId);

            final SelectLocationFragment fragment = (SelectLocationFragment)getSupportFragmentManager()
                    .findFragmentByTag("select_location_fragment");
            if (fragment != null) {
                fragment.releaseData();
            }
            loadFilterData();
        }

    };

    /**
     * Final step. It applies the job selection and saves a new alert, or updates an existing one,
     * and the progress view stays up until the callback finishes the activity.
     */
    private final BundleRestoreListener jobsListener = new BundleRestoreListener()
    {

        @Override
        public void restoreState(Bundle state)
        {
            if (progressView != null) {
                progressView.setVisibility(View.VISIBLE);
            }
            // A missing key counts as all jobs selected, so only an explicit false reads
            // "selected_list".
            final boolean all = state.getBoolean("all_selected_sist", true);
            if (all) {
                alert.setAnyJobs(true);
            } else {
                final ArrayList<String> jobIds = state.getStringArrayList("selected_list");
                alert.setJobIds(jobIds);
            }
            // The same "alert" extra that onCreate checks decides between saveAsync (new alert,
            // onAdded) and updateAsync (existing alert, onUpdated). Each overridden callback must
            // match its call, or the activity never finishes.
            final ManagerJobApplicationAlertView view = getIntent().getParcelableExtra("alert");
            if (view == null) {
                AlertListenerForwarder forwarder = new AlertListenerForwarder(new AlertListenerForwarder.NoOpAlertListener()
                {
                    @Override
                    public void onAdded(int requestId, ManagerJobApplicationAlertView target)
                    {
                        Intent data = new Intent();
                        Bundle args = new Bundle();
                        args.putParcelable("alert", target);
                        data.putExtra("args_bundle", args);
                        setResult(Activity.RESULT_OK, data);
                        finish();
                    }
                });
                forwarder.saveAsync(alert);
            } else {
                AlertListenerForwarder forwarder = new AlertListenerForwarder(new AlertListenerForwarder.NoOpAlertListener()
                {
                    @Override
                    public void onUpdated(int requestId, ManagerJobApplicationAlertView target)
                    {
                        Intent data = new Intent();
                        Bundle args = new Bundle();
                        args.putParcelable("alert", target);
                        data.putExtra("args_bundle", args);
                        setResult(Activity.RESULT_OK, data);
                        finish();
                    }
                });
                forwarder.updateAsync(alert);
            }

        }

    };

    @Override
    protected void configureActionBar()
    {
        super.configureActionBar();

        if (titleBar != null) {
            titleBar.setSubtitleEnabled(false);
            titleBar.setTitleEnabled(false);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.manager_job_applications_edit_alert_activity);

        progressView = findViewById(R.id.progress_layout);

        emptyView = findViewById(R.id.no_activity_content);
        TextView emptyViewText = (TextView)emptyView.findViewById(R.id.no_items_text_view);
        emptyViewText.setText(R.string.failed_load_alerts_jobs);

        // Reset here and only set for a new alert, so an edit never asks for a location.
        businessUnitCount = 0;
        final ManagerJobApplicationAlertView view = getIntent().getParcelableExtra("alert");
        if (view == null) {
            selectableBusinessUnits = SelectableBusinessUnit.getMatchingUnits(EmployeePermission.ViewJobApplications);
            businessUnitCount = selectableBusinessUnits.size();
            // For a new alert the caller is expected to pass this list, because the loop walks it
            // directly.
            final ArrayList<String> existingBusinessUnits = getIntent().getStringArrayListExtra(
                    "business_unit_ids");
            // Each existing id removes at most one matching unit. Example: 3 matching units and 1
            // existing id leave 2 units, while businessUnitCount stays 3.
            for (String businessUnitId : existingBusinessUnits) {
                for (int i = 0; i < selectableBusinessUnits.size(); i++) {
                    if (selectableBusinessUnits.get(i).entityId.equals(businessUnitId)) {
                        selectableBusinessUnits.remove(i);
                        break;
                    }
                }
            }

            // When every unit already has an alert there is nothing to pick, so the activity
            // closes without setting a result.
            if (selectableBusinessUnits.isEmpty()) {
                finish();
                return;
            }

            // One unit left is preselected. If businessUnitCount was also 1, needsLocationStep is
            // false and data loads at once; if it was 3, the location step still shows its single
            // choice.
            if (selectableBusinessUnits.size() == 1) {
                alert = new ManagerJobApplicationAlert(selectableBusinessUnits.get(0).entityId);
            }
        }

        // A saved alert replaces anything chosen above, because it holds the user's pick from
        // before recreation.
        if (savedInstanceState != null) {
            alert = savedInstanceState.getParcelable("alert");
            resumeFlow();
        } else {
            if (view != null) {
                alert = view.alert;
            }
            resumeFlow();
        }

    }

    @Override
    protected void onDestroy()
    {
        // The presenter is detached on both pause and destroy. A load cut short by a pause starts
        // again on resume; otherwise loading starts only through resumeFlow from onCreate, or
        // through a location pick.
        detachPresenter();
        super.onDestroy();
    }

    @Override
    protected void onPause()
    {
        // A non-null presenter means no data has arrived yet, since onDataLoaded and showError
        // both clear it.
        if (presenter != null) {
            reloadOnResume = true;
        }
        detachPresenter();
        super.onPause();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        if (reloadOnResume) {
            reloadOnResume = false;
            loadFilterData();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        // `alert` stays null until a unit is chosen, so nothing is saved before then.
        if (alert != null) {
            outState.putParcelable("alert", alert);
        }
    }

    private void showJobsFragment()
    {
        // A copy of the current job ids is passed, so the fragment gets its own list.
        ArrayList<String> selectedJobs = null;
        if (alert != null) {
            selectedJobs = new ArrayList<String>(alert.jobIds.size());
            for (String jobId : alert.jobIds) {
                selectedJobs.add(jobId);
            }
        }

        // An empty list stands in when no data or no openings arrived.
        ArrayList<BusinessUnitJob> jobs = null;
        if (businessUnitData != null && businessUnitData.jobOpenings != null) {
            jobs = new ArrayList<BusinessUnitJob>(businessUnitData.jobOpenings.size());
            jobs.addAll(businessUnitData.jobOpenings);
        } else {
            jobs = new ArrayList<BusinessUnitJob>();
        }

        boolean hasAllJobs = alert != null ? alert.getAnyJobs() : false;
        // The unit's name from the manager context goes into the title. If the unit is not found,
        // no jobs step is shown.
        Business2 business2 = UserContextManager.getManagerContext().findBusinessUnit(alert.businessUnitId);
        if (business2 != null) {
            final SelectJobsFragment jobsFragment = SelectJobsFragment.newInstance(selectedJobs, jobs, hasAllJobs,
                    getString(R.string.select_alert_jobs, business2.getName()), getString(R.string.save));
            jobsFragment.setCallback(jobsListener);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.fragment_container, jobsFragment, "select_jobs_fragment");
            transaction.commit();
            // Runs the replace at once, so later findFragmentByTag calls see the new step.
            getSupportFragmentManager().executePendingTransactions();
        }

    }

    private void showLocationFragment()
    {
        // Offers only the units left after the existing ones were removed.
        final SelectLocationFragment fragment = SelectLocationFragment.newInstance(selectableBusinessUnits);
        fragment.setListener(locationListener);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment_container, fragment, "select_location_fragment");
        transaction.commit();
        getSupportFragmentManager().executePendingTransactions();
    }

    private void showError()
    {
        // The presenter is removed on failure, so a later location pick or resume builds a new
        // one.
        detachPresenter();
        final View contentView = findViewById(R.id.fragment_container);
        ViewUtils.animateVisibilityDefault(contentView, emptyView, true);
        if (progressView != null) {
            progressView.setVisibility(View.GONE);
        }
    }

    private void onDataLoaded()
    {
        // Posted to the handler so that the fragment swap and the presenter removal run after the
        // listener callback returns, not inside it.
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                if (progressView != null) {
                    progressView.setVisibility(View.GONE);
                }
                showJobsFragment();
                // Removed once data is delivered, which leaves reloadOnResume false on the next
                // pause.
                detachPresenter();
            }
        });
    }

    private boolean needsLocationStep()
    {
        // True only for a new alert whose user had more than one matching unit and still has one
        // or more to pick. Example: 2 matching units, 0 existing, gives true; 1 matching unit
        // gives false.
        return getIntent().getParcelableExtra("alert") == null && businessUnitCount > 1
                && !selectableBusinessUnits.isEmpty();
    }

    /**
     * Shows the content, hides the progress view, then checks in order for a location fragment, a
     * jobs fragment, and finally whether to ask for a location or load data. Any restored step
     * fragment gets this instance's listener again.
     */
    private void resumeFlow()
    {
        final View contentView = findViewById(R.id.fragment_container);
        ViewUtils.showViews(contentView, emptyView);
        if (progressView != null) {
            progressView.setVisibility(View.GONE);
        }
        final SelectLocationFragment selectLocationFragment = (SelectLocationFragment)getSupportFragmentManager()
                .findFragmentByTag("select_location_fragment");
        if (selectLocationFragment == null) {
            final SelectJobsFragment selectJobsFragment = (SelectJobsFragment)getSupportFragmentManager()
                    .findFragmentByTag("select_jobs_fragment");
            if (selectJobsFragment == null) {
                if (needsLocationStep()) {
                    showLocationFragment();
                } else {
                    loadFilterData();
                }
            } else {
                selectJobsFragment.setCallback(jobsListener);
            }
        } else {
            selectLocationFragment.setListener(locationListener);
        }
    }

    /**
     * Needs a non-null `alert`, because a new presenter is keyed by alert.businessUnitId. A
     * presenter already registered under the tag is reused and just relistened.
     */
    private void loadFilterData()
    {
        FragmentManager fragmentManager = getSupportFragmentManager();
        presenter = (BusinessUnitDataFragment)fragmentManager
                .findFragmentByTag("filter_data_presenter_tag");
        if (presenter == null) {
            presenter = BusinessUnitDataFragment.newInstance(alert.businessUnitId);
            presenter.setListenerWithLoad(dataListener, false);
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(presenter, "filter_data_presenter_tag");
            transaction.commit();
            // loadData is posted because commit() is asynchronous, so the load starts after the
            // add has been applied.
            handler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    presenter.loadData(false, false);
                }
            });
        } else {
            presenter.setListener(dataListener);
        }
    }

    /**
     * Uses commitAllowingStateLoss because this runs from onPause and onDestroy, possibly after
     * state is saved. The immediate execute and the null reset stop later lookups from finding the
     * removed presenter.
     */
    private void detachPresenter()
    {
        if (presenter != null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.remove(presenter);
            transaction.commitAllowingStateLoss();
            fragmentManager.executePendingTransactions();
            presenter = null;
        }
    }

}
