/*
 * Shows one filter's list page on top of LoaderListFragment. newInstance packs the filter's id,
 * name and rank into the fragment arguments, and onCreate turns the rank into a loader id.
 * createParameters builds the JobApplicationFilterLoader arguments from the stored id and name,
 * and createLoader builds that loader with the activity as context.
 */
package com.calrirel.android.ui.loaders.single.manager;

import android.os.Bundle;

import com.calrirel.android.datamodel.comments.AuthorType;
import com.calrirel.android.loaders.LoaderListFragment;
import com.calrirel.android.manager.loaders.JobApplicationFilterLoader;
import com.calrirel.android.manager.loaders.JobApplicationFilterResult;

public class FilterFragment extends LoaderListFragment<JobApplicationFilterLoader, JobApplicationFilterResult> {

    /**
     * The three values are read back later under these same keys, so the keys here and in the
     * methods below must match.
     */
    public static FilterFragment newInstance(String id, String name,int rank){
        FilterFragment fragment = new FilterFragment();
        Bundle args = new Bundle();
        args.putString("filter_id",id);
        args.putString("filter_name",name);
        args.putInt("filter_rank",rank);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected Bundle createParameters() {
        // Adds AuthorType.Applicant and the flags false and true to the stored id and name.
        // getArguments() is null unless the fragment was made through newInstance or given
        // arguments some other way.
        return JobApplicationFilterLoader.buildArguments(AuthorType.Applicant,getArguments().getString("filter_id"), getArguments().getString("filter_name"),false,true);
    }

    @Override
    protected JobApplicationFilterLoader createLoader(Bundle args) {
        return new JobApplicationFilterLoader(getActivity(), args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // each filter rank gets its own loader id
        loaderId = getArguments().getInt("filter_rank") + 157 + 1;
        // loaderId is assigned before super.onCreate, so any use of it in the superclass's
        // onCreate sees the rank-based value; for example, rank 0 gives 158 and rank 3 gives 161.
        super.onCreate(savedInstanceState);
    }
}
