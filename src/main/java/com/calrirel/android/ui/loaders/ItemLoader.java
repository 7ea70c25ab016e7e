/*
 * Loads the document list for one document id under loader id 150 and forwards each result to a
 * ListEditListener. load builds args from the manager context's job id and the document id, and
 * starts the loader only when none is held. onCreateLoader builds the DocumentListLoader and keeps
 * it in the loader field. onLoadFinished routes results by load status, and onLoaderReset clears
 * the listener.
 */
package com.calrirel.android.ui.loaders;

import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.calrirel.android.employeedocuments.DocumentListLoader;
import com.calrirel.android.employeedocuments.DocumentListResult;
import com.calrirel.android.datamodel2.common.LoadState;
import com.calrirel.android.logging.Log2;
import com.calrirel.android.session.UserContextManager;
import com.calrirel.android.ui.callbacks.ListEditListener;

public class ItemLoader extends FragmentLoaderController implements
        LoaderManager.LoaderCallbacks<DocumentListResult> {

    private ListEditListener<DocumentListResult> listener;
    private DocumentListLoader loader;

    public ItemLoader(Fragment fragment, ListEditListener<DocumentListResult> listener) {
        super(fragment);
        this.listener = listener;
    }

    public boolean hasListener() {
        return (listener != null);
    }

    /**
     * The loader is started only while none is held; once onCreateLoader has stored one, later
     * calls build args but start nothing, and forceRefresh is not read. fragment is used without a
     * check, so this needs a live fragment.
     */
    public void load(String documentId, boolean forceRefresh) {
        Bundle b = DocumentListLoader.createArgs(
                UserContextManager.getManagerContext().getJobId(), documentId);
        if (loader == null) {
            // initLoader reuses a loader already registered under 150 and ignores b; otherwise it
            // calls onCreateLoader with b, which sets the loader field.
            fragment.getLoaderManager().initLoader(150, b, this);
        }

        needsReload = false;
    }

    @Override
    public void onLoadFinished(Loader<DocumentListResult> loader, DocumentListResult data) {
        if (loader.getId() != 150) {
            return;
        }

        if (Log2.isLevelEnabled(Log.DEBUG)) {
            Log2.logTrace(ItemLoader.class.getSimpleName() +
                            " - loader status (" +
                            data.getStatus() + ") : response status(" +
                            data.getErrorType() + ") : http(" + data.getRetryCount() +
                            ") : appCode(" + data.getStatusCode() + ") : reason(" + data.getSource() + ")");
        }

        // Loading statuses remove the item, COMPLETE adds it and ERROR updates it; other statuses
        // make no call.
        switch (data.getStatus()) {
            case IN_PROGRESS:
            case SERVER_LOAD_IN_PROGRESS:
                if (listener != null) {
                    listener.removeItem(data);
                }
                break;

            case COMPLETE:
                if (listener != null) {
                    LoadState status = data.getStatus();
                    if (status == LoadState.ERROR) {
                        listener.updateItem(data);
                    } else {
                        listener.addItem(data);
                    }
                }
                break;

            case ERROR:
                if (listener != null) {
                    listener.updateItem(data);
                }
                break;
        }
    }

    public void setListener(ListEditListener<DocumentListResult> listener) {
        this.listener = listener;
    }

    /**
     * Without removeLoader only the listener is dropped and the loader stays registered under 150.
     * With it, the loader is destroyed and the instance lets go of its fragment.
     */
    public void release(boolean removeLoader)
    {
        this.listener = null;

        // only destroy if explicitly asked to.
        if (this.fragment != null && removeLoader) {
            fragment.getLoaderManager().destroyLoader(150);
            loader = null;
            fragment = null;
        }
    }

    @Override
    public Loader<DocumentListResult> onCreateLoader(int i, Bundle b) {
        // With no fragment the 150 case falls through to default and returns null.
        switch (i) {
            case 150:
                if (fragment != null) {
                    loader = new DocumentListLoader(fragment.getActivity(), b);
                    return loader;
                }
            default:
                return null;
        }
    }

    @Override
    public void onLoaderReset(Loader<DocumentListResult> loader) {
        if (loader.getId() != 150) {
            return;
        }

        if (Log2.isLevelEnabled(Log.DEBUG)) {
            Log2.logTrace(ItemLoader.class.getSimpleName() + "::onLoaderReset");
        }

        // A reset clears the listener's items, since the loader's data is no longer available.
        if (listener != null) {
            listener.clear();
        }
    }
}
