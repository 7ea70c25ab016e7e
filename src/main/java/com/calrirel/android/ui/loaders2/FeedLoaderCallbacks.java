/*
 * Loader controller for one requisition's detail, keyed by its entity id. BaseLoaderController
 * receives the Bundle from createArgs, and createLoader builds a RequisitionDetailLoader from it.
 * getCacheKey and restoreState cast getLoader() to RequisitionDetailLoader, so they depend on the
 * loader having been created by createLoader.
 */
package com.calrirel.android.ui.loaders2;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.calrirel.android.datamodel2.common.SingleEntityLoader;
import com.calrirel.android.recruiter.requisitions.RequisitionDetailLoader;
import com.calrirel.android.recruiter.requisitions.RequisitionDetailResult;
import com.calrirel.android.ui.callbacks.ListEditListener;

public class FeedLoaderCallbacks extends BaseLoaderController<RequisitionDetailResult>
        implements LoaderManager.LoaderCallbacks<RequisitionDetailResult> {

    public FeedLoaderCallbacks(Fragment fragment,
                               int loaderId,
                               ListEditListener<RequisitionDetailResult> editListener) {
        super(fragment, loaderId, editListener);
    }

    @Override
    protected Loader<RequisitionDetailResult> createLoader(Bundle args) {
        return new RequisitionDetailLoader(fragment.getActivity(), args);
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
        return ((RequisitionDetailLoader)getLoader()).getEntityId();
    }

    /**
     * The saved args go back into the loader through restoreArgs, so it resumes with the same
     * entity.
     */
    @Override
    protected void restoreState(Bundle args) {
        ((RequisitionDetailLoader)getLoader()).restoreArgs(args);
    }
}
