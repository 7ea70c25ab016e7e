/*
 * Loader controller for one applicant, keyed by entity id. BaseLoaderController receives the
 * Bundle from createArgs, and createLoader builds an ApplicantLoader2 from it. getCacheKey and
 * restoreState cast getLoader() to ApplicantLoader2, so they depend on the loader having been
 * created by createLoader.
 */
package com.calrirel.android.ui.loaders2;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.calrirel.android.datamodel2.common.SingleEntityLoader;
import com.calrirel.android.recruiter.applicant.ApplicantLoader2;
import com.calrirel.android.recruiter.applicant.ApplicantModel;
import com.calrirel.android.ui.callbacks.ListEditListener;

public class ListLoaderCallbacks extends BaseLoaderController<ApplicantModel>
        implements LoaderManager.LoaderCallbacks<ApplicantModel> {

    public ListLoaderCallbacks(Fragment fragment,
                               int loaderId,
                               ListEditListener<ApplicantModel> editListener) {
        super(fragment, loaderId, editListener);
    }

    @Override
    protected Loader<ApplicantModel> createLoader(Bundle args) {
        return new ApplicantLoader2(fragment.getActivity(), args);
    }

    /**
     * The id is passed through as the entity id, and forceRefresh is not used.
     */
    @Override
    protected Bundle createArgs(String id, boolean forceRefresh) {
        return SingleEntityLoader.createArgs(id);
    }

    @Override
    protected String getCacheKey() {
        // The cache key is the loader's entity id, the same id that createArgs placed into the
        // args.
        return ((ApplicantLoader2)getLoader()).getEntityId();
    }

    /**
     * The saved args go back into the loader through restoreArgs, so it resumes with the same
     * applicant.
     */
    @Override
    protected void restoreState(Bundle args) {
        ((ApplicantLoader2)getLoader()).restoreArgs(args);
    }
}
