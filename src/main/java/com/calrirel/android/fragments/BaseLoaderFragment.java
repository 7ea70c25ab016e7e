package com.calrirel.android.fragments;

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
 * Retained fragment that drives a single loader and reports its status updates
 * to a single listener.
 ***********************************************************************************************/
public abstract class BaseLoaderFragment<L extends ResultLoader<R>, R extends Result>
        extends Fragment implements LoaderManager.LoaderCallbacks<R>
{   
	/**
	 * Must equal the id the loader is started with; callbacks for any other id are ignored. Stays
	 * 0 until a subclass assigns it.
	 */
	protected int		            loaderId;

	private DataCallback<R>	        listener;
    private L                       loader;

	/**
	 * Holds the last response the loader delivered, so a listener attached later still gets the
	 * current state. The instance is retained, so this survives configuration changes.
	 */
	private R				        lastResponse;

	/**************************************************************************************
	 * Builds the loader arguments; called on every reload.
	 *************************************************************************************/
    protected abstract Bundle   createArguments();
    protected abstract L        createLoader(Bundle args);

	/**********************************************************************************************
	 * Logs the response, caches it unless it already is cached and forwards it to the listener
	 * according to the loader status.
	 **********************************************************************************************/
    private void handleResponse(R response, boolean cached)
    {
        // The message is built only at debug level, because building it calls five getters on
        // every response.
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

		// response must not be null. Statuses not handled below are still cached but are not
		// forwarded.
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
                    // A COMPLETE load with any other error type goes to onItemDeleted, the same
                    // callback ERROR uses.
                    if (response.getErrorType() == ResponseStatus.OK)
                    {
                        // lastResponse is the same object as response here. A fresh response was
                        // just stored, and a cached call passes lastResponse itself.
                        listener.onItemSaved(lastResponse);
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

    /**
     * Sets the listener and, when asked to and a loader exists, re-issues the last known response.
     */
    private void attachListener(DataCallback<R> listener, boolean now)
    {
        this.listener = listener;

        // Without a loader nothing is replayed, even when a response is held. A null listener may
        // be set; the replay then only logs.
        if (now && this.loader != null && this.lastResponse != null)
        {
            handleResponse(lastResponse, true);
        }
    }

    /******************************************************************************************************************
     *
     * UiFragmentInterfaces
     *
     ******************************************************************************************************************/

	/**********************************************************************************************
	 * Subclasses must assign loaderId before sending operations to the loader.
	 *********************************************************************************************/
	public BaseLoaderFragment()
	{
		super();
	}

	/**********************************************************************************************
	 * Restarts the load only while the fragment is added.
	 **********************************************************************************************/
	public void reload()
	{
		// Calls made before the fragment is added are dropped, not queued. The caller must reload
		// again once attached.
		if (!isAdded()) return;

		Bundle args = createArguments();
		getLoaderManager().restartLoader(loaderId, args, this);
	}

    /**********************************************************************************************
     * Set the listener for all loader lifecycle operations and re-issue the last known
     * response to it.
     *
     * @param listener
     *********************************************************************************************/
    public void setListener(DataCallback<R> listener)
    {
        attachListener(listener, true);
    }

    /******************************************************************************************************************
     *
     * LoaderCallbacks
     *
     ******************************************************************************************************************/
	@Override
	public Loader<R>	onCreateLoader(int id, Bundle args)
	{
		// Returning null for foreign ids keeps these callbacks from creating loaders they do not
		// own.
		if (id != loaderId){
			return null;
		}

        // Kept so attachListener can tell whether a load was ever set up.
        loader = createLoader(args);
		return loader;
	}

	@Override
	public void		    onCreate(Bundle savedInstanceState)
	{
		// Retaining the instance keeps listener, loader and lastResponse across configuration
		// changes, and onCreate then runs only once per instance.
		setRetainInstance(true);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void 	    onLoadFinished(Loader<R> loader, R loaderResponse)
	{
		// Results for other ids that share these callbacks are skipped.
		if (loader.getId() != loaderId){
			return;
		}

        handleResponse(loaderResponse, false);
	}

	@Override
	public void onLoaderReset(Loader<R> loader)
	{
		if (loader.getId() != loaderId){
			return;
		}

        if (Log2.isLevelEnabled(Log.DEBUG))
            Log2.logTrace(getClass().getSimpleName() + "::onLoaderReset");

        // lastResponse is kept, so a later setListener can still replay it.
        if (listener != null) listener.clear();
	}


}
