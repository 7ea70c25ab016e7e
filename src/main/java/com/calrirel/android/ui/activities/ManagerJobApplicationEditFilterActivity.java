/*
 * Lets a manager create or edit a job-application filter in up to three fragment steps: jobs, then
 * extra options (assessment score, tax credits, availability), then name and color. A headless
 * BusinessUnitDataFragment is attached in onPostResume and removed in onPause, so the data for the
 * manager context's current job id reloads on every resume. When data arrives,
 * loadFilterSupportingData either looks up the filter named by the "id" extra or goes to the jobs
 * step. Each step's listener writes into the shared `filter` and shows the next step; the options
 * step appears only when the data offers any option, and the name step saves through
 * FilterListenerProxy and returns the result under "filter" with RESULT_OK. Back navigation moves
 * one step back, and `filter` survives recreation through saved state.
 */
package com.calrirel.android.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.calrirel.android.R;
import com.calrirel.android.datamodel2.businessunitdata.BusinessAvailability;
import com.calrirel.android.datamodel2.businessunitdata.BusinessUnitData;
import com.calrirel.android.datamodel2.businessunitdata.BusinessUnitDataResult;
import com.calrirel.android.datamodel2.businessunitdata.BusinessUnitJob;
import com.calrirel.android.datamodel2.common.LoadState;
import com.calrirel.android.datamodel2.managerjobapplicationfilters.FilterListenerProxy;
import com.calrirel.android.datamodel2.managerjobapplicationfilters.ManagerJobApplicationFilter;
import com.calrirel.android.datamodel2.managerjobapplicationfilters.ManagerJobApplicationFilterAvailability;
import com.calrirel.android.datamodel2.managerjobapplications.FilterColors;
import com.calrirel.android.datamodel2.managerjobapplications.ScoreCategory;
import com.calrirel.android.logging.Log2;
import com.calrirel.android.ui.callbacks.BundleRestoreListener;
import com.calrirel.android.ui.callbacks.ListEditListener;
import com.calrirel.android.loaders.BusinessUnitDataFragment;
import com.calrirel.android.session.UserContextManager;
import com.calrirel.android.ui.fragments.EditFilterNameFragment;
import com.calrirel.android.ui.fragments.JobApplicationFilterFragment;
import com.calrirel.android.ui.fragments.SelectJobsFragment;
import com.calrirel.android.ui.util.ViewUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ManagerJobApplicationEditFilterActivity extends BaseActivity
{

    private View                   emptyView;
    private View                   progressView;
    /**
     * Shared by every step. It is restored in onCreate, copied from the found filter when editing,
     * or created by jobsListener for a new one; most steps assume it is non-null.
     */
    private ManagerJobApplicationFilter filter;
    private BusinessUnitData       businessUnitData;
    private BusinessUnitDataFragment presenter;

    /**
     * Passes presenter callbacks through. addItem stores the data and moves on, removeItem with
     * SERVER_LOAD_IN_PROGRESS shows the spinner, and updateItem is treated as failure.
     */
    private final ListEditListener<BusinessUnitDataResult> presenterListener = new ListEditListener<BusinessUnitDataResult>()
    {

        @Override
        public void addItem(BusinessUnitDataResult item)
        {
            businessUnitData = item.businessUnitData;
            // Runs after the data is stored, because the option checks and the jobs step read
            // businessUnitData.
            loadFilterSupportingData();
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
     * First step. It creates `filter` when none exists yet, applies the job choice, then goes to
     * the options step or straight to naming.
     */
    private final BundleRestoreListener jobsListener = new BundleRestoreListener()
    {

        @Override
        public void restoreState(Bundle state)
        {
            if (filter == null) {
                String description = null;
                // When the max_filter_count resource is 1, a new filter gets the "filtered" string
                // as its description; otherwise it starts with a null one.
                final int filterLimit = getResources().getInteger(R.integer.max_filter_count);
                if (filterLimit == 1) {
                    description = getString(R.string.filtered);
                }
                // The "index" and "count" extras default to -1 when the caller omits them.
                filter = new ManagerJobApplicationFilter(UserContextManager.getManagerContext().getJobId(), description, getIntent()
                        .getIntExtra("index", -1), getIntent().getIntExtra("count", -1));
            }

            // A missing key means all jobs, so "selected_list" is read only on an explicit false.
            final boolean all = state.getBoolean("all_selected_sist", true);
            if (all) {
                filter.setAnyJobs(true);
            } else {
                final ArrayList<String> jobIds = state.getStringArrayList("selected_list");
                filter.setJobIds(jobIds);
            }
            // With no options on offer, every option field is reset to its neutral value (UNKNOWN
            // scores, mask 0, availability type 0), so the filter carries no option criteria.
            if (hasAssessmentOptions() || hasTaxCreditOptions() || hasAvailabilityOptions()) {
                showAdditionalOptions();
            } else {
                filter.attitudeScore.setLevel(ScoreCategory.UNKNOWN);
                filter.jobFitScore.setLevel(ScoreCategory.UNKNOWN);
                filter.taxCreditStatusMask = 0;
                filter.setAvailabilityType(0);
                showNameFragment();
            }
        }

    };

    /**
     * Second step. It copies the options step's selections into `filter` and then shows the name
     * step.
     */
    private final BundleRestoreListener optionsListener = new BundleRestoreListener()
    {

        @Override
        public void restoreState(Bundle state)
        {
            // The score category arrives as an ordinal and maps back through values(). Example: a
            // missing key gives UNKNOWN.ordinal(), which maps back to UNKNOWN.
            final int selectedAssessmentValue = state.getInt("selected_assessment_value",
                    ScoreCategory.UNKNOWN.ordinal());
            filter.setScoreLevels(ScoreCategory.values()[selectedAssessmentValue]);
            final int taxCreditMask = state.getInt("selected_tax_credits_value", 0);
            filter.taxCreditStatusMask = taxCreditMask;
            final int availabilityType = state.getInt("selected_availability_type_value", 0);
            filter.setAvailabilityType(availabilityType);
            // Per-availability values are read only for type 2. The list is cleared first and
            // rebuilt from the serialized map, one addAvailability call per key.
            if (availabilityType == 2) {
                filter.availabilities.clear();
                final HashMap<String, Integer> bundleAvailabilities = (HashMap<String, Integer>)state
                        .getSerializable("selected_availability_values");
                if (bundleAvailabilities != null) {
                    for (Map.Entry<String, Integer> entry : bundleAvailabilities.entrySet()) {
                        filter.addAvailability(entry.getKey(), entry.getValue());
                    }
                }
            }
            showNameFragment();
        }

    };

    /**
     * Last step. It stores the name and the normalized color code in sortOrder, then persists the
     * filter.
     */
    private final BundleRestoreListener nameListener = new BundleRestoreListener()
    {

        @Override
        public void restoreState(Bundle state)
        {
            filter.description = state.getString("name");
            filter.sortOrder = FilterColors.normalizeLevel(state.getInt("color_code"));
            // The "id" extra picks which callback is overridden here, and the same test below
            // picks saveFilter or updateFilter. The two must stay paired so the call that runs
            // reaches the overridden callback and finishes the activity.
            final FilterListenerProxy forwarder = getIntent().getStringExtra("id") != null ? new FilterListenerProxy(
                new FilterListenerProxy.NoOpFilterListener()
                {
                    @Override
                    public void onFilterSaved(int requestId, ManagerJobApplicationFilter target)
                    {
                        Intent data = new Intent();
                        data.putExtra("filter", target);
                        setResult(Activity.RESULT_OK, data);
                        finish();
                    }
                }) : new FilterListenerProxy(new FilterListenerProxy.NoOpFilterListener()
            {
                @Override
                public void onFilterUpdated(ManagerJobApplicationFilter target)
                {
                    Intent data = new Intent();
                    data.putExtra("filter", target);
                    setResult(Activity.RESULT_OK, data);
                    finish();
                }
            });
            if (getIntent().getStringExtra("id") != null) {
                forwarder.saveFilter(filter);
            } else {
                forwarder.updateFilter(filter);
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

    /**
     * Steps back one screen: options goes to jobs, name goes to options when needsOptionsStep is
     * true and to jobs otherwise, and any other screen leaves the activity. Each step is rebuilt
     * from `filter`, so earlier choices reappear.
     */
    @Override
    public void onBackPressed()
    {
        JobApplicationFilterFragment filterOptionsFragment = (JobApplicationFilterFragment)getSupportFragmentManager()
                .findFragmentByTag("additional_filter_options_fragment");
        if (filterOptionsFragment != null) {
            showJobsFragment();
        } else {
            EditFilterNameFragment nameFragment = (EditFilterNameFragment)getSupportFragmentManager()
                    .findFragmentByTag("name_filter_fragment");
            if (nameFragment != null) {
                if (needsOptionsStep()) {
                    showAdditionalOptions();
                } else {
                    showJobsFragment();
                }
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.manager_job_applications_edit_filter_activity);

        progressView = findViewById(R.id.progress_layout);

        emptyView = findViewById(R.id.no_activity_content);
        TextView emptyViewText = (TextView)emptyView.findViewById(R.id.no_items_text_view);
        emptyViewText.setText(R.string.failed_load_filter_data);

        // Only the filter is restored here. Step fragments are reconnected later, after the
        // presenter's data arrives.
        if (savedInstanceState != null) {
            filter = savedInstanceState.getParcelable("filter");
        }
    }

    @Override
    protected void onDestroy()
    {
        detachPresenter();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId()) {
            // The action bar's up button uses the same step-back logic as the back key.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onPause()
    {
        // The presenter only lives while the activity is resumed; onPostResume adds it again and
        // so reloads the data.
        detachPresenter();
        super.onPause();
    }

    @Override
    protected void onPostResume()
    {
        super.onPostResume();
        // Runs after the resume steps have finished, so the presenter is added to a fully resumed
        // activity.
        attachPresenter();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        if (filter != null) {
            outState.putParcelable("filter", filter);
        }
    }

    private boolean hasAssessmentOptions()
    {
        // Each of these checks is false until data has arrived.
        return businessUnitData != null && businessUnitData.hasAssessments;
    }

    private boolean hasAvailabilityOptions()
    {
        return businessUnitData != null && businessUnitData.availabilities != null && !businessUnitData.availabilities.isEmpty();
    }

    private boolean hasTaxCreditOptions()
    {
        return businessUnitData != null && businessUnitData.hasTaxCredits;
    }

    private boolean needsOptionsStep()
    {
        // Same test as the jobs step uses, so going back from the name step matches the route
        // taken forward.
        return hasAssessmentOptions() || hasAvailabilityOptions() || hasTaxCreditOptions();
    }

    /**
     * Shows the content, hides the progress view, and reconnects the listener to whichever step
     * fragment exists: jobs, then options, then name. With none present, it starts at the jobs
     * step.
     */
    private void restoreFragment()
    {
        final View contentView = findViewById(R.id.fragment_container);
        ViewUtils.showViews(contentView, emptyView);
        if (progressView != null) {
            progressView.setVisibility(View.GONE);
        }
        final SelectJobsFragment selectJobsFragment = (SelectJobsFragment)getSupportFragmentManager()
                .findFragmentByTag("select_jobs_fragment");
        if (selectJobsFragment == null) {
            final JobApplicationFilterFragment optionsFragment = (JobApplicationFilterFragment)getSupportFragmentManager()
                    .findFragmentByTag("additional_filter_options_fragment");
            if (optionsFragment == null) {
                final EditFilterNameFragment nameFragment = (EditFilterNameFragment)getSupportFragmentManager()
                        .findFragmentByTag("name_filter_fragment");
                if (nameFragment != null) {
                    nameFragment.setCallback(nameListener);
                } else {
                    showJobsFragment();
                }
            } else {
                optionsFragment.setListener(optionsListener);
            }
        } else {
            selectJobsFragment.setCallback(jobsListener);
        }
    }

    /**
     * Posted by attachPresenter so that the load starts after the asynchronous add commit has been
     * applied.
     */
    private final Runnable refreshTask = new Runnable()
    {

        @Override
        public void run()
        {
            refreshData(false, false, false);
        }
    };

    /**
     * With recreate and a live presenter, the presenter is replaced; otherwise a live presenter
     * reloads in place. Nothing happens when the presenter is null, and refreshTask passes false
     * for every flag.
     */
    private void refreshData(final boolean showFeedback, final boolean recreate, final boolean isRefresh)
    {
        if (recreate && presenter != null) {
            detachPresenter();
            attachPresenter();
        } else {
            if (presenter != null) {
                presenter.setListenerWithLoad(presenterListener, false);
                presenter.reloadData(showFeedback, false, isRefresh);
            }
        }
    }

    /**
     * With an "id" the stored filter is looked up first. An existing `filter` from saved state is
     * kept over the found copy, so edits made before recreation survive. A missing filter shows
     * the error view.
     */
    private void loadFilterSupportingData()
    {
        String id = getIntent().getStringExtra("id");
        if (id != null) {
            final FilterListenerProxy forwarder = new FilterListenerProxy(new FilterListenerProxy.NoOpFilterListener()
            {
                @Override
                public void onFilterFound(int requestId, ManagerJobApplicationFilter target)
                {
                    if (target != null) {
                        if (filter == null) {
                            filter = new ManagerJobApplicationFilter(target);
                        }
                        restoreFragment();
                    } else {
                        if (Log2.isLevelEnabled(Log.ERROR)) {
                            Log2.logVerbose(getClass().getSimpleName() + "::handleFilterSupportingDataLoaded - filter not found");
                        }
                        showError();
                    }
                }

            });
            forwarder.findFilter(id);
        } else {
            FragmentManager fragmentManager = getSupportFragmentManager();
            SelectJobsFragment selectJobsFragment = (SelectJobsFragment)fragmentManager.findFragmentByTag("select_jobs_fragment");
            // With no jobs fragment, restoreFragment is posted so the step fragments are set up
            // after this callback returns. If a jobs fragment exists, only its listener is
            // reconnected.
            if (selectJobsFragment == null) {
                handler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        restoreFragment();
                    }
                });
            } else {
                selectJobsFragment.setCallback(jobsListener);
            }
        }
    }

    private void showError()
    {
        // Swaps the step container for the empty view. Unlike the alert activity, the presenter
        // stays attached here.
        final View contentView = findViewById(R.id.fragment_container);
        ViewUtils.animateVisibilityDefault(contentView, emptyView, true);
        if (progressView != null) {
            progressView.setVisibility(View.GONE);
        }
    }

    private void showAdditionalOptions()
    {
        // Does nothing until both the filter and the unit data exist. availabilities stays null
        // when the unit reports none.
        if (filter != null && businessUnitData != null) {
            ArrayList<BusinessAvailability> availabilities = null;
            if (businessUnitData.availabilities != null) {
                availabilities = new ArrayList<BusinessAvailability>(businessUnitData.availabilities.size());
                availabilities.addAll(businessUnitData.availabilities);
            }
            ArrayList<ManagerJobApplicationFilterAvailability> selectedAvailabilities = null;
            if (filter.availabilities != null) {
                // The current selections are copied, so the fragment gets its own list.
                selectedAvailabilities = new ArrayList<ManagerJobApplicationFilterAvailability>(filter.availabilities.size());
                for (ManagerJobApplicationFilterAvailability availability : filter.availabilities) {
                    selectedAvailabilities.add(availability);
                }
            }
            final JobApplicationFilterFragment optionsFragment = JobApplicationFilterFragment.newInstance(hasAssessmentOptions(),
                    filter.getJobFitState(), hasTaxCreditOptions(), filter.taxCreditStatusMask, hasAvailabilityOptions(),
                    filter.getAvailabilityType(), availabilities, selectedAvailabilities, getString(R.string.next));
            optionsFragment.setListener(optionsListener);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.fragment_container, optionsFragment, "additional_filter_options_fragment");
            transaction.commit();
            getSupportFragmentManager().executePendingTransactions();
        }
    }

    private void showNameFragment()
    {
        // Needs a non-null `filter`; the fields shown are prefilled from it.
        final EditFilterNameFragment nameFragment = EditFilterNameFragment.newInstance(filter.entityId, filter.description, filter.sortOrder,
                getString(R.string.save));
        nameFragment.setCallback(nameListener);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment_container, nameFragment, "name_filter_fragment");
        transaction.commit();
        getSupportFragmentManager().executePendingTransactions();
    }

    private void showJobsFragment()
    {
        ArrayList<String> selectedJobs = null;
        if (filter != null) {
            selectedJobs = new ArrayList<String>(filter.jobIds.size());
            for (String jobId : filter.jobIds) {
                selectedJobs.add(jobId);
            }
        }

        ArrayList<BusinessUnitJob> jobs = null;
        // `jobs` stays null when no data or no openings are present, and that null is passed to
        // the fragment.
        if (businessUnitData != null && businessUnitData.jobOpenings != null) {
            jobs = new ArrayList<BusinessUnitJob>(businessUnitData.jobOpenings.size());
            jobs.addAll(businessUnitData.jobOpenings);
        }

        // The "all jobs" flag defaults to false when no filter exists yet.
        final SelectJobsFragment jobsFragment = SelectJobsFragment.newInstance(selectedJobs, jobs, filter != null
                ? filter.isAnyJobs() : false, getString(R.string.select_filter_jobs), getString(R.string.next));
        jobsFragment.setCallback(jobsListener);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment_container, jobsFragment, "select_jobs_fragment");
        transaction.commit();
        getSupportFragmentManager().executePendingTransactions();
    }

    /**
     * Reuses a presenter already registered under the tag and just relistens. Otherwise it adds
     * one for the manager context's current job id and posts refreshTask to load.
     */
    private void attachPresenter()
    {
        FragmentManager fragmentManager = getSupportFragmentManager();
        presenter = (BusinessUnitDataFragment)fragmentManager
                .findFragmentByTag("filter_data_presenter_tag");
        if (presenter == null) {
            presenter = BusinessUnitDataFragment.newInstance(UserContextManager.getManagerContext().getJobId());
            presenter.setListenerWithLoad(presenterListener, false);
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(presenter, "filter_data_presenter_tag");
            transaction.commit();
            handler.post(refreshTask);
        } else {
            presenter.setListener(presenterListener);
        }
    }

    /**
     * commitAllowingStateLoss allows this to run from onPause and onDestroy, and the immediate
     * execute plus the null reset keep a later attachPresenter from finding the removed fragment.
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
