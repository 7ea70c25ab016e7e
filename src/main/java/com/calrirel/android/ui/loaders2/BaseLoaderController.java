package com.calrirel.android.ui.loaders2;

import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.Fragment;

import com.calrirel.android.datamodel2.common.LoadState;
import com.calrirel.android.datamodel2.common.Result;
import com.calrirel.android.logging.Log2;
import com.calrirel.android.ui.callbacks.ListEditListener;
import com.calrirel.android.ui.loaders.FragmentLoaderController;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

/**
 * Provides the data result to the view.
 */
public abstract class BaseLoaderController<RES extends Result> extends FragmentLoaderController
        implements LoaderManager.LoaderCallbacks<RES>
{
    /**
     * One loader id per controller. Callbacks carrying any other id are ignored.
     */
    private final int loaderId;
    private ListEditListener<RES> listener;
    /**
     * Null until onCreateLoader or a restart assigns it. load() treats null as first use and calls
     * initLoader.
     */
    private Loader<RES> loader;

    protected BaseLoaderController(Fragment fragment, int loaderId, ListEditListener<RES> listener)
    {
        super(fragment);
        this.loaderId = loaderId;
        this.listener = listener;
    }

    private int getLoaderId()
    {
        return loaderId;
    }

    private void setLoader(final Loader<RES> loader)
    {
        this.loader = loader;
    }

    public ListEditListener<RES> getListener()
    {
        return listener;
    }

    protected Loader<RES> getLoader()
    {
        return loader;
    }

    public boolean hasListener()
    {
        return (listener != null);
    }

    /**
     * Three paths. With no loader yet, initLoader runs. If needsReload is set, the loader is
     * restarted with the new arguments. Otherwise the new arguments are pushed into the existing
     * loader, and forceLoad is called.
     */
    public void load(String entityOrLookupId, boolean forceDataReload)
    {
        // the following method is implemented by the subclass.  the force hint parameter is unused
        Bundle bundle = createArgs(entityOrLookupId, false);

        if (getLoader() == null)
        {
            // the loader doesn't exist for the active context so
            // create a new one and load it
            fragment.getLoaderManager().initLoader(getLoaderId(), bundle, this);
        }
        else if (needsReload)
        {
            // if there's old data we might need to tell the loader to reset itself
            String entityId = getCacheKey();
            // The match ignores case, so "AB12" and "ab12" count as the same id. A null on either
            // side falls through to the force or restart branches.
            if ((entityId != null) && (entityOrLookupId != null) && (entityOrLookupId.compareToIgnoreCase(entityId) == 0))
            {
                restartLoader(bundle);
            }
            else if (forceDataReload)
            {
                // restart the loader then force it to load
                setLoader(fragment.getLoaderManager().restartLoader(getLoaderId(), bundle, this));
                // New arguments must reach the loader before forceLoad, or it would load the
                // previous id.
                restoreState(bundle);
                getLoader().forceLoad();
            }
            else
            {
                // restartLoader replaces the existing loader for this id so the new bundle is
                // applied.
                setLoader(fragment.getLoaderManager().restartLoader(getLoaderId(), bundle, this));
            }
        }
        else
        {
            // reuse the preexisting loader with the new arguments
            restoreState(bundle);
            getLoader().forceLoad();
        }

        // Cleared after every call, so the next load() reuses the loader unless needsReload is set
        // again.
        needsReload = false;
    }

    private void restartLoader(Bundle bundle)
    {
        fragment.getLoaderManager().restartLoader(getLoaderId(), bundle, this);
    }

    @Override
    public void onLoadFinished(Loader<RES> loader, final RES result)
    {
        // Loaders sharing this fragment's manager deliver here too; only this controller's id is
        // handled.
        if (loader.getId() != getLoaderId())
        {
            // ignore callbacks for other loaders
            return;
        }
        // The trace string is built only when level 3 is enabled.
        if (Log2.isLevelEnabled(Log.DEBUG))
        {
            Log2.logTrace(getClass().getSimpleName() + " - loader id (" + getLoaderId() + ") : loader status (" + result.getStatus() + ") : response status(" + result.getErrorType() + ") : http(" + result.getRetryCount() + ") : appCode(" + result.getStatusCode() + ") : reason(" + result.getSource() + ")");
        }
        switch (result.getStatus())
        {
            // An in-progress result removes its item from the listener instead of adding it.
            case SERVER_LOAD_IN_PROGRESS:
                // the loader is working on the request
                if (getListener() != null)
                {
                    getListener().removeItem(result);
                }
                break;

            case COMPLETE:
                if ((getListener() != null))
                {
                    // an error result is reported as an update instead of a new item
                    if (result.getStatus() != LoadState.ERROR)
                    {
                        getListener().addItem(result);
                    }
                    else
                    {
                        getListener().updateItem(result);
                    }
                }
                break;

            case ERROR:
                if (getListener() != null)
                {
                    // tell the list the loader failed to retrieve data
                    getListener().updateItem(result);
                }
                break;

            default:
                break;
        }
        return;
    }

    @Override
    public Loader<RES> onCreateLoader(int id, Bundle args)
    {
        // Returns null once release() has cleared the fragment, so no loader is created for it.
        if ((id == getLoaderId()) && fragment != null)
        {
            loader = createLoader(args);
            return loader;
        }
        return null;
    }

    public void setListener(final ListEditListener<RES> listener)
    {
        this.listener = listener;
    }

    /**
     * The listener is always cleared. The loader is destroyed, and the fragment dropped, only when
     * removeLoader is true. With false, the loader stays in the loader manager.
     */
    public void release(boolean removeLoader)
    {
        listener = null;

        // destroy the loader and drop the fragment reference
        if ((fragment != null) && removeLoader)
        {
            fragment.getLoaderManager().destroyLoader(loaderId);
            loader = null;
            fragment = null;
        }
    }

    @Override
    public void onLoaderReset(Loader<RES> loader)
    {
        // On this loader's reset, the listener's items are cleared. Resets of other loaders are
        // ignored.
        if (loader.getId() == loaderId)
        {
            if (Log2.isLevelEnabled(Log.DEBUG))
            {
                Log2.logTrace(getClass().getSimpleName() + "::onLoaderReset");
            }
            if (listener != null)
            {
                listener.clear();
            }
        }
    }

    /**
     * The returned loader must be the type that getCacheKey and restoreState cast to.
     */
    protected abstract Loader<RES> createLoader(Bundle args);

    protected abstract Bundle createArgs(String lookupString, boolean forceRefresh);

    // the id the current loader was created for; compared with the requested id on reload
    protected abstract String getCacheKey();

    /**
     * Must apply args to the existing loader; load() calls forceLoad right after it.
     */
    protected abstract void restoreState(Bundle args);
}
