/*
 * Base for retained fragments that run one loader, identified by loaderId, and report its results
 * to at most one DataCallback. The LoaderManager callbacks filter on loaderId, and onCreateLoader
 * asks the subclass for the loader. Each finished result is cached as lastResponse before
 * handleResponse maps its status onto the listener's onItemLoaded, onItemSaved or onItemDeleted.
 * setListener replays the cached result to a newly attached listener, release detaches the
 * listener and can destroy the loader, and a loader reset makes the listener clear itself.
 * Subclasses must assign loaderId before a loader is started.
 */
package com.calrirel.android.loaders;

import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.calrirel.android.datamodel2.common.Result;
import com.calrirel.android.datamodel2.common.ResultLoader;
import com.calrirel.android.logging.Log2;
import com.calrirel.android.network.ResponseStatus;
import com.calrirel.android.ui.callbacks.DataCallback;

/**********************************************************************************************
 *
 * Supports at most one listener
 *
 *********************************************************************************************/
public abstract class SingleLoaderFragment<L extends ResultLoader<R>, R extends Result> extends Fragment
    implements LoaderManager.LoaderCallbacks<R>
{
    /**
     * Compared against every callback's id, so results from any other loader are ignored; it stays
     * 0 until a subclass sets it.
     */
    protected int loaderId;

    private DataCallback<R> listener;
    private L loader;

    /**
     * The most recent response from the loader; release does not clear it, so a later setListener
     * still replays it.
     */
    private R lastResponse;

    /*********************************************************************************************************
     * Creates the loader for the given arguments.
     ********************************************************************************************************/
    protected abstract L createLoader(Bundle args);

    /*****************************************************************************************************************
     *
     * Private API
     *
     *****************************************************************************************************************/
    private void handleResponse(R response, boolean cached)
    {
        // The message is only built when debug logging is enabled, so the string concatenation is
        // skipped otherwise.
        if (Log2.isLevelEnabled(Log.DEBUG))
            Log2.logTrace(getClass().getSimpleName() +
                          ((cached) ? "[CACHE]" : "") +
                          '[' + ((listener == null) ? "NO" : "WITH")  + "LISTENERS] - loader status (" +
                          response.getStatus() +
                          ") : response status(" +
                          response.getErrorType() +
                          ") : http(" +
                          response.getRetryCount() +
                          ") : appCode(" +
                          response.getStatusCode() +
                          ") : reason(" +
                          response.getSource() +
                          ')');

        // if this hadn't already been cached, store a reference for later listeners
        if (!cached) lastResponse = response;

        // Example: COMPLETE with error type OK calls onItemSaved, while COMPLETE with any other
        // error type, or ERROR, calls onItemDeleted. Both in-progress states call onItemLoaded.
        // Any other status is cached but not forwarded.
        switch(response.getStatus()) {
            case IN_PROGRESS:
            case SERVER_LOAD_IN_PROGRESS:
                // transitive state
                if (listener != null) listener.onItemLoaded(response);
                break;

            case ERROR:
                // failure to load
                if (listener != null) listener.onItemDeleted(response);
                break;


            case COMPLETE: // internal completion
                // only an OK response status counts as success
                if (listener != null)
                {
                    if (response.getErrorType() == ResponseStatus.OK)
                    {
                        listener.onItemSaved(response);
                    }
                    else
                    {
                        listener.onItemDeleted(response);
                    }
                }
                break;

            default:
                break;
        }
    }

    /******************************************************************************************************************
     *
     * UiFragmentInterfaces
     *
     ******************************************************************************************************************/

    /**********************************************************************************************
     * @param listener initial listener or null
     *********************************************************************************************/
    protected SingleLoaderFragment(DataCallback<R> listener)
    {
        super();
        this.listener = listener;
    }

    /**********************************************************************************************
     * Sets the listener and re-issues the last known response to it, if there is one.
     *********************************************************************************************/
    public void setListener(DataCallback<R> listener)
    {
        this.listener = listener;

        // Replayed with cached set to true so the replay does not overwrite lastResponse; with a
        // null listener the replay is still logged, but no callback runs.
        if (lastResponse != null) handleResponse(lastResponse, true);
    }

    /**********************************************************************************************
     * Drops the listener; with cleanup the loader is destroyed as well.
     *********************************************************************************************/
    public void release(final boolean cleanup)
    {
        listener = null;

        if (cleanup)
        {
            // Uses the current loaderId, so it has to match the id the loader was started with.
            getLoaderManager().destroyLoader(loaderId);
            loader = null; // prevents using the defunct loader
        }
    }

    /******************************************************************************************************************
     *
     * LoaderManager.LoaderCallbacks
     *
     ******************************************************************************************************************/

    @Override
    public Loader<R> onCreateLoader(int id, Bundle args)
    {
        // Only this fragment's own id gets a loader, and the created loader is kept in the loader
        // field.
        if (id != loaderId) return null;
        loader = createLoader(args);
        return loader;
    }

    @Override
    public void        onCreate(Bundle savedInstanceState)
    {
        // Retaining the instance keeps listener, loaderId and lastResponse across configuration
        // changes.
        setRetainInstance(true);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void        onLoadFinished(Loader<R> loader, R loaderResponse)
    {
        if (loader.getId() != loaderId) return;
        handleResponse(loaderResponse, false);
    }

    @Override
    public void onLoaderReset(Loader<R> loader)
    {
        if (loader.getId() != loaderId) return;

        if (Log2.isLevelEnabled(Log.DEBUG))
            Log2.logTrace(getClass().getSimpleName() + "::onLoaderReset");

        // Nothing is cleared on the fragment itself, so lastResponse stays set after a reset.
        if (listener != null) listener.clear();
    }


}// SingleLoaderFragment
