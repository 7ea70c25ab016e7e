/*
 * Lists one applicant's job applications through a ManagerJobApplicationListLoader that is built
 * with the Applicant author type and the applicant id stored under "id" by newInstance. Archived
 * applications are included unless a reloadData call asks otherwise. createParameters reads the
 * includeArchived field, so reloadData swaps in the caller's value for the length of the base
 * reload and then restores it. onCreate makes the loader id depend on the applicant id, so each
 * applicant gets its own loader id.
 */
package com.calrirel.android.loaders;

import android.os.Bundle;

import com.calrirel.android.datamodel2.common.ListResult;
import com.calrirel.android.datamodel2.managerjobapplications.JobApplication;
import com.calrirel.android.datamodel2.managerjobapplications.ManagerJobApplicationListLoader;
import com.calrirel.android.datamodel.comments.AuthorType;

/** Fragment that shows an applicant's list of job applications */
public class ApplicantJobApplicationsFragment extends
    ResultListFragment<ManagerJobApplicationListLoader, ListResult<JobApplication>, JobApplication> {

    private boolean includeArchived;

    {
        // Default used by every load not started through reloadData, so ordinary loads include
        // archived applications.
        includeArchived = true;
    }

    public ApplicantJobApplicationsFragment() {
        // Base id only; onCreate replaces it with a value that depends on the applicant.
        loaderId = 151;
    }

    /**
     * createParameters and onCreate both read the "id" argument, so the fragment needs arguments
     * set this way before it is created.
     */
    public static ApplicantJobApplicationsFragment newInstance(String applicantId) {
        ApplicantJobApplicationsFragment f = new ApplicantJobApplicationsFragment();
        Bundle b = new Bundle();
        b.putString("id", applicantId);
        f.setArguments(b);
        return f;
    }

    @Override
    protected Bundle createParameters() {
        return ManagerJobApplicationListLoader.createArguments(AuthorType.Applicant,
            getArguments().getString("id"), forceReload, includeArchived);
    }

    @Override
    public void reloadData(boolean forceReload, boolean refreshExisting, boolean includeArchived) {
        // The value is set only while super.reloadData runs, so any createParameters call made
        // during it sees the caller's choice; afterwards the default returns, and later loads do
        // not keep it.
        boolean oldIncludeArchived = this.includeArchived;
        this.includeArchived = includeArchived;
        super.reloadData(forceReload, refreshExisting, includeArchived);
        this.includeArchived = oldIncludeArchived;
    }

    @Override
    protected ManagerJobApplicationListLoader createLoader(Bundle parameters) {
        return new ManagerJobApplicationListLoader(getActivity(), parameters);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        final String id = getArguments().getString("id");
        // Reset to the base first so repeated onCreate calls do not pile up offsets; for example,
        // hash 1000 gives 1151, and int addition wraps on overflow.
        loaderId = 151;
        if (id != null) {
            loaderId += id.hashCode();
        }

        // The id is final before the base onCreate runs.
        super.onCreate(savedInstanceState);
    }
}
