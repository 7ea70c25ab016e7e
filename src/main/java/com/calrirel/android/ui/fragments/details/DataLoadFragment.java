/*
 * Base class for detail fragments that load one result through a BaseLoaderController and keep the
 * entity extracted from it. Loading starts in onStart, which takes the content id from the
 * arguments when none was saved, and runs through load and loadIfNeeded, which create the loader
 * on first use through the subclass's createLoader. The loader reports back through addItem on
 * success, updateItem on error and removeItem on status changes; each stores or forwards the
 * result, calls the subclass's updateViews and tells the data listener. The content id and error
 * flag survive recreation through the saved-state bundle.
 */
package com.calrirel.android.ui.fragments.details;

import android.os.Bundle;
import android.util.Log;

import com.calrirel.android.ui.callbacks.FragmentCallbacks;
import com.calrirel.android.ui.callbacks.FragmentLifecycleListener;
import com.calrirel.android.ui.callbacks.ListEditListener;
import com.calrirel.android.ui.loaders2.BaseLoaderController;
import com.calrirel.android.datamodel2.common.Entity;
import com.calrirel.android.datamodel2.common.LoadState;
import com.calrirel.android.datamodel2.common.Result;
import com.calrirel.android.logging.Log2;
import com.calrirel.android.ui.fragments.BaseLoaderFragment;

abstract public class DataLoadFragment<RES extends Result,E extends Entity> extends BaseLoaderFragment implements ListEditListener<RES> {
    protected FragmentLifecycleListener getHostCallbacks() {
        return hostCallbacks;
    }

    private FragmentLifecycleListener hostCallbacks;

    public abstract void onStatusMessage(String statusText);

    public abstract boolean isReloadable();

    protected abstract void updateViews(boolean isVisible);

    private FragmentCallbacks dataListener;

    protected FragmentCallbacks getDataListener() {
        return dataListener;
    }

    private BaseLoaderController<RES> loader;
    private String contentId;

    protected String getContentId() {
        return contentId;
    }

    protected boolean hasLoadError() {
        return hasLoadError;
    }

    private boolean hasLoadError;

    private E loadedData;

    /**
     * Error path: the result's entity is still stored and shown, the error flag is set and
     * showError reports the result to the data listener. When the loader is not in use its
     * listener is detached, so it delivers no more results here.
     */
    @Override
    public void updateItem(RES result) {
        loadedData = extractData(result);
        if(getView() != null) {
            updateViews(false);
        } else if(Log2.isLevelEnabled(Log.WARN)) {
            Log2.logFatal(getClass().getSimpleName() + "::dataLoadError - getView() is null!!!");
        }
        hasLoadError = true;
        if(!isUseLoader()) {
            loader.setListener(null);
        }
        showError(result, dataListener);
    }

    protected E getData() {
        return loadedData;
    }

    protected abstract E extractData(RES data);

    /**
     * Success path: like updateItem, but the error flag is cleared and the data listener is told
     * where the data came from through result.getSource().
     */
    @Override
    public void addItem(RES result) {
        loadedData = extractData(result);
        if(getView() != null) {
            updateViews(false);
        } else if(Log2.isLevelEnabled(Log.WARN)) {
            Log2.logFatal(getClass().getSimpleName() + "::dataLoaded - getView() is null!!!");
        }
        hasLoadError = false;
        if(!isUseLoader()) {
            loader.setListener(null);
        }
        if(dataListener != null) {
            dataListener.onFragmentDataLoaded(this,result.getSource());
        }
    }

    @Override
    public void clear() {
    }



    @Override
    public void removeItem(RES result) {
        // The listener is told whether the status is SERVER_LOAD_IN_PROGRESS; every other status
        // reports false.
        if(dataListener != null) {
            dataListener.onFragmentVisibilityChanged(this,result.getStatus() == LoadState.SERVER_LOAD_IN_PROGRESS);
        }
    }

    public String getArgumentId() {
        return getArguments() != null ? getArguments().getString("id") : null;
    }

    public void load(boolean isTablet) {
        pendingLoad = true;
        loadIfNeeded();
    }

    /**
     * Runs only with an activity and when the loader is in use or a load is pending. A new loader
     * comes from createLoader; an existing one whose listener was detached, as addItem and
     * updateItem can do, gets this fragment back as listener before loading. pendingLoad is
     * cleared only when this branch runs, so a request made with no activity stays pending for the
     * next call.
     */
    private void loadIfNeeded() {
        if(getActivity() != null && (isUseLoader() || pendingLoad)) {
            if(loader == null) {
                loader = createLoader();
            } else if(!loader.hasListener()) {
                loader.setListener(this);
            }

            if(loader != null) {
                loader.load(getContentId(), !isTablet);
            }
            pendingLoad = false;
        }
    }

    abstract protected BaseLoaderController<RES> createLoader();

    public void setHostCallbacks(FragmentLifecycleListener hostCallbacks) {
        this.hostCallbacks = hostCallbacks;
    }

    public void setDataListener(FragmentCallbacks dataListener) {
        this.dataListener = dataListener;
    }

    protected void setContentId(String updateContentId) {
        contentId = updateContentId;
    }

    /**
     * Cancels the async load, drops the loader and clears the data and content id.
     */
    public void releaseResources() {
        cancelLoader(true, true);
    }

    public void onViewReleased() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(savedInstanceState != null) {
            this.contentId = savedInstanceState.getString("id");
            this.hasLoadError = savedInstanceState.getBoolean("hasLoadError");
        }
    }

    @Override
    public void onDestroy() {
        // On destroy the load is cancelled and the loader dropped, but the loaded data is kept.
        cancelLoader(true, false);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        if(loader != null) {
            // The loader is only invalidated here and stays in place for the next loadIfNeeded.
            loader.invalidate();
        }
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("id",contentId);
        outState.putBoolean("hasLoadError",hasLoadError);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        // Reloads on every start unless isTablet is set; a start with no content id takes the id
        // from the arguments and always loads.
        boolean shouldReload = !isTablet;
        if(this.contentId == null) {
            String contentId = getArguments().getString("id");
            if(contentId != null) {
                this.contentId = contentId;
            }
            shouldReload = true;
        }
        if(shouldReload) {
            load(false);
        }
        super.onStart();
    }

    public void cancelLoader(boolean cancelAsyncLoad, boolean clearData) {
        if(this.loader != null) {
            this.loader.release(cancelAsyncLoad);
            // The loader is only dropped when its async load is cancelled; otherwise loadIfNeeded
            // reuses the same instance.
            if(cancelAsyncLoad) loader = null;
        }
        if(clearData) {
            clearData();
        }
    }

    private void clearData() {
        this.loadedData = null;
        this.contentId = null;
    }
}
