/*
 * Loads applicant results for a job code under the fixed loader id 316 and passes each result to a
 * ListEditListener. load decides how to start or reuse the loader. It picks one of four paths from
 * whether a loader already exists, the needsReload flag it shares with FragmentLoaderController,
 * whether the job code matches the loader's entity id, and the restart argument. onLoadFinished
 * maps result states to listener calls. destroyLoader releases the listener and, when asked, the
 * loader and the fragment.
 */
package com.calrirel.android.ui.loaders;

import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.calrirel.android.recruiter.applicant.ApplicantLoader;
import com.calrirel.android.recruiter.applicant.ApplicantsResult;
import com.calrirel.android.datamodel.comments.AuthorType;
import com.calrirel.android.datamodel2.common.LoadState;
import com.calrirel.android.logging.Log2;
import com.calrirel.android.ui.callbacks.ListEditListener;

public class ListLoaderCallbacks extends FragmentLoaderController implements LoaderManager.LoaderCallbacks<ApplicantsResult> {

    private ApplicantLoader loader;

    private ListEditListener<ApplicantsResult> listener;

    public ListLoaderCallbacks(Fragment fragment, ListEditListener<ApplicantsResult> listener) {
        super(fragment);
        this.listener = listener;
    }

    public boolean hasListener() {
        return listener != null;
    }

    /**
     * The bundle carries jobCode, authorType and loadMore, and every path below passes it to the
     * loader in some form.
     */
    public void load(String jobCode, AuthorType authorType, boolean loadMore, boolean restart) {
        Bundle bundle = ApplicantLoader.createBundle(jobCode, authorType, loadMore);

        if (loader == null) {
            // The first load uses restartLoader so that any loader left under id 316 is replaced
            // with one built from the new bundle. onCreateLoader also assigns the field.
            loader = (ApplicantLoader) fragment.getLoaderManager().restartLoader(316, bundle, this);
        }
        else {
            if (needsReload) {

                // Same entity as the current loader: reattach instead of starting over
                String currentEntityId = loader.getEntityId();
                // The match ignores case, so jobCode "ab12" matches entity id "AB12". In that case
                // initLoader hands back the existing loader and its data, and the new bundle is
                // not applied.
                if ((currentEntityId != null) && (jobCode != null) && (jobCode.compareToIgnoreCase(currentEntityId) == 0)) {
                    loader = (ApplicantLoader) fragment.getLoaderManager().initLoader(316, bundle, this);
                }
                else if (restart) {
                    // initLoader keeps the existing loader and its old arguments. restoreState
                    // then pushes the new bundle into it, and onContentChanged makes it load
                    // again.
                    loader = (ApplicantLoader) fragment.getLoaderManager().initLoader(316, bundle, this);
                    loader.restoreState(bundle);
                    loader.onContentChanged();
                }
                else {
                    loader = (ApplicantLoader) fragment.getLoaderManager().restartLoader(316, bundle, this);
                }
            }
            else {
                // Without needsReload, the held loader is reused directly. It is given the new
                // bundle and told its content changed, so a fresh load runs.
                loader.restoreState(bundle);
                loader.onContentChanged();
            }
        }
        // Cleared after every path, so only the next externally flagged call takes the needsReload
        // branches.
        needsReload = false;
    }

    @Override
    public Loader<ApplicantsResult> onCreateLoader(int id, Bundle args) {
        if (id != 316) {
            return null;
        }

        // Assigned here as well as in load, so the field holds the loader even when it is created
        // inside restartLoader or initLoader.
        return loader = new ApplicantLoader(fragment.getActivity(), args);
    }

    @Override
    public void onLoadFinished(@NonNull Loader<ApplicantsResult> curentLoader, ApplicantsResult result) {

        // Results from loader ids other than 316 are ignored.
        if (curentLoader.getId() != 316) {
            return;
        }

        if (Log2.isLevelEnabled(Log.DEBUG)) {
            StringBuilder sb = new StringBuilder();

            sb.append(ListLoaderCallbacks.class.getSimpleName()).append(" - ");
            sb.append("loader id (316) : ");
            sb.append("loader status (").append(result.getStatus()).append(") : ");
            sb.append("response status(").append(result.getErrorType()).append(") : ");
            sb.append("http(").append(result.getRetryCount()).append(") : ");
            sb.append("appCode(").append(result.getStatusCode()).append(") : ");
            sb.append("reason(").append(result.getSource()).append(")");

            Log2.logTrace(sb.toString());
        }

        switch (result.getStatus()) {
            case IN_PROGRESS:
            case SERVER_LOAD_IN_PROGRESS:
                if (listener != null) listener.removeItem(result);
                break;
            case ERROR:
                if (listener != null) listener.updateItem(result);
                break;
            case COMPLETE:
                if (listener != null) {
                    // Inside the COMPLETE case the status is never ERROR, so every completed
                    // result goes to addItem, whatever its error type.
                    if (result.getStatus() != LoadState.ERROR) listener.addItem(result);
                    else listener.updateItem(result);
                }
                break;

        }
    }

    @Override
    public void onLoaderReset(@NonNull Loader<ApplicantsResult> curentLoader) {

    }

    public void setListener(ListEditListener<ApplicantsResult> listener) {
        this.listener = listener;
    }

    /**
     * The listener is always dropped. The loader, the loader field and the fragment are released
     * only when destroyLaoder is true and a fragment is still held.
     */
    public void destroyLoader(boolean destroyLaoder)
    {
        listener = null;
        if ((fragment != null) && (destroyLaoder)) {
            fragment.getLoaderManager().destroyLoader(316);
            loader = null;
            fragment = null;
        }
    }
}
