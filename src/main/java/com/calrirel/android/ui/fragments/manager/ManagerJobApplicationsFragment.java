/*
 * Pairs a job application list with an application details pane through ListDetailFragment, and
 * each instance is bound to one filter tab. The arguments carry the tab mode as an enum ordinal,
 * the filter id and its colour code. getTabType and getFilterId read these back, and
 * createListFragment forwards them to the manager2 list fragment of the same simple name. When the
 * unfiltered tab is prepared, the new-applicant notifications for the current manager job are
 * cancelled before the base preparation runs.
 */
package com.calrirel.android.ui.fragments.manager;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.calrirel.android.R;
import com.calrirel.android.datamodel2.managerjobapplications.FilterColors;
import com.calrirel.android.datamodel2.managerjobapplications.JobApplication;
import com.calrirel.android.datamodel2.managerjobapplications.ManagerJobApplicationDetailResult;
import com.calrirel.android.notifications.ChangeType;
import com.calrirel.android.session.UserContextManager;
import com.calrirel.android.ui.activities.BaseActivity;
import com.calrirel.android.ui.activities.details.ManagerJobApplicationDetailsActivity;
import com.calrirel.android.ui.fragments.details.DataLoadFragment;
import com.calrirel.android.ui.fragments.details.ManagerJobApplicationDetailsFragment;
import com.calrirel.android.ui.fragments.manager2.BaseSelectableListFragment;
import com.calrirel.android.pager.JobApplicationFilterPagerAdapter;

public class ManagerJobApplicationsFragment extends ListDetailFragment<JobApplication, ManagerJobApplicationDetailResult, JobApplication> {

    /**
     * Without arguments the code is 0. Otherwise the stored value, or 0 if the key is absent, goes
     * through FilterColors.normalizeLevel.
     */
    private int getFilterColorCode() {
        return getArguments() != null ? FilterColors.normalizeLevel(getArguments().getInt("filter_color_code")) : 0;
    }

    public static ManagerJobApplicationsFragment newInstance(JobApplicationFilterPagerAdapter.FilterMode tabCode, String filterId, int colorCode) {
        ManagerJobApplicationsFragment fragment = new ManagerJobApplicationsFragment();
        Bundle args = new Bundle();
        // The mode is stored by ordinal, so reordering the FilterMode constants changes what
        // getTabType reads back from saved arguments.
        args.putInt("tab_type", tabCode.ordinal());
        args.putString("filter_id", filterId);
        args.putInt("filter_color_code", colorCode);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void onPrepare() {
        // Only the unfiltered tab clears notifications. With a job id of "42" the tag is
        // "PMMgr-NewApplicant42", and the notification ids are the two ChangeType ordinals, so
        // each cancel matches only a notification posted with that tag and ordinal. A null job id
        // skips the cancelling.
        if (this.getTabType() == JobApplicationFilterPagerAdapter.FilterMode.UNFILTERED) {
            String locationId = UserContextManager.getManagerContext().getJobId();
            if (locationId != null) {
                String tag = String.format("PMMgr-NewApplicant%s", locationId);
                ((NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE))
                        .cancel(tag, ChangeType.MANAGER_NEW_APPLICANT_SOME_JOBS_AT_LOCATION.ordinal());
                ((NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE))
                        .cancel(tag, ChangeType.MANAGER_NEW_APPLICANT_ALL_JOBS_AT_LOCATION.ordinal());
            }
        }
        super.onPrepare();
    }

    @Override
    protected Intent createDetailsIntent(Intent intent, String id, Bundle extras) {
        // Only the application id is added; no list_to_details flag is set and extras are ignored.
        intent.putExtra("id", id);
        return intent;
    }

    @Override
    public DataLoadFragment<ManagerJobApplicationDetailResult, JobApplication> findDetailsFragment(Fragment fragment) {
        if (fragment instanceof ManagerJobApplicationDetailsFragment) {
            return (ManagerJobApplicationDetailsFragment)fragment;
        }
        return null;
    }

    @Override
    public BaseSelectableListFragment<JobApplication> findListFragment(Fragment fragment) {
        // Fully qualified because the list fragment class shares this class's simple name.
        if (fragment instanceof com.calrirel.android.ui.fragments.manager2.ManagerJobApplicationsFragment) {
            return (com.calrirel.android.ui.fragments.manager2.ManagerJobApplicationsFragment)fragment;
        }
        return null;
    }

    @Override
    protected DataLoadFragment<ManagerJobApplicationDetailResult, JobApplication> createDetailsFragment(Bundle extras) {
        // Needs an existing list fragment to read the selection from; loaders are used on phones
        // only.
        ManagerJobApplicationDetailsFragment fragment = ManagerJobApplicationDetailsFragment.newInstance(getListFragment().getSelectedSubId(false));
        fragment.setUseLoader(!isTablet());
        return fragment;
    }

    @Override
    protected BaseSelectableListFragment<JobApplication> createListFragment() {
        String filterId = getFilterId();
        // The colour code is forwarded only when a filter id is set; otherwise 0 is sent.
        return com.calrirel.android.ui.fragments.manager2.ManagerJobApplicationsFragment.newInstance(
                getTabType(),
                filterId,
                (filterId != null ? getFilterColorCode() : 0));
    }

    @Override
    protected Class<? extends BaseActivity> getDetailsActivityClass(Bundle itemArgs) {
        return ManagerJobApplicationDetailsActivity.class;
    }

    @Override
    protected View getItemClickView(View v) {
        // Uses the applicant name view when the row has one, otherwise the whole row.
        View jobApplicationNameView = v.findViewById(R.id.applicant_name);
        if (jobApplicationNameView != null) {
            v = jobApplicationNameView;
        } else {
            super.getItemClickView(v);
        }
        return v;
    }

    public String getFilterId() {
        return getArguments() != null ? getArguments().getString("filter_id") : null;
    }

    public JobApplicationFilterPagerAdapter.FilterMode getTabType() {
        if (getArguments() != null) {
            // A missing key defaults to UNFILTERED's ordinal, and a stored ordinal outside
            // FilterMode.values() throws ArrayIndexOutOfBoundsException.
            int tabTypeIndex = getArguments().getInt("tab_type", JobApplicationFilterPagerAdapter.FilterMode.UNFILTERED.ordinal());
            return JobApplicationFilterPagerAdapter.FilterMode.values()[tabTypeIndex];
        }
        return JobApplicationFilterPagerAdapter.FilterMode.UNFILTERED;
    }
}
