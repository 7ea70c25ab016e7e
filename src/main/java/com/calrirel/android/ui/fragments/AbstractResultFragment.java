/*
 * Runs one request per fragment and exposes one action, placed as an options menu item or as a
 * layout view depending on the R.bool.isTablet flag read in onAttach. Subclasses start work in
 * loadData from onStart, and resultCallback receives the outcome: its onItemSaved and
 * onItemDeleted paths clear loading, call onSuccess or onFailure plus onRequestFinished, and
 * recompute whether the action is enabled. That state comes from isReady, which in this base is
 * just the inverse of loading. On phones it is applied by invalidating the options menu so
 * onPrepareOptionsMenu re-reads it, and on tablets by enabling the view with id getActionViewId.
 */
package com.calrirel.android.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;

import com.calrirel.android.R;
import com.calrirel.android.ui.callbacks.DataCallback;
import com.calrirel.android.ui.callbacks.FragmentLifecycleListener;
import com.calrirel.android.datamodel2.common.Result;
import com.calrirel.android.logging.Log2;

/**
 * Abstract base class for fragments that load or save a result and offer a single action.
 * On phones the action is an options menu item; on tablets it is a view in the fragment's layout.
 *
 * A given listener of type FragmentLifecycleListener is told when a request is in progress
 * and when it has succeeded. While loading, the action is disabled.
 */
public abstract class AbstractResultFragment<RESULT extends Result> extends Fragment {

    /**
     * Notified of progress and success by resultCallback; null is allowed and every use is
     * guarded.
     */
    protected FragmentLifecycleListener listener;

    private Handler handler;

    private boolean isTablet;

    /**
     * Last enabled state applied to the action; refreshActionState compares against it so the menu
     * or view is only touched on a change.
     */
    private boolean actionEnabled = false;

    /**
     * Cleared on both the success and failure paths; while true, isReady reports false and the
     * action is disabled.
     */
    protected boolean loading = false;

    protected String entityId;

    /**
     * Stores the id under "entity_id", the same key readEntityId reads in onCreate.
     */
    protected static Bundle createArgs(String entityId) {
        Bundle args = new Bundle();
        args.putString("entity_id", entityId);
        return args;
    }

    /**
     * Shared result sink: onItemLoaded only reports progress, while onItemSaved and onItemDeleted
     * are the success and failure ends of a request.
     */
    final DataCallback<RESULT> resultCallback = new DataCallback<RESULT>() {
        @Override
        public void onItemLoaded(RESULT callbackResult) {
            if (Log2.isLevelEnabled(Log.DEBUG)) {
                Log2.logTrace(AbstractResultFragment.this.getClass().getSimpleName() + " - IN PROGRESS");
            }
            // In progress notification
            if (listener != null) {
                listener.onFragmentCreated(AbstractResultFragment.this);
            }
        }

        @Override
        public void onItemSaved(RESULT callbackResult) {
            if (Log2.isLevelEnabled(Log.DEBUG)) {
                Log2.logTrace(AbstractResultFragment.this.getClass().getSimpleName() + " - SUCCESS");
            }
            // On success onRequestFinished runs before loading is cleared and before onSuccess;
            // the failure path below runs it after onFailure, so subclasses see loading in a
            // different state in each.
            onRequestFinished();


            loading = false;

            onSuccess(callbackResult);
            // Passing false only updates the UI when clearing loading actually flipped the enabled
            // state.
            refreshActionState(false);

            if (listener != null) {
                // The listener hears of success only after the action state is refreshed; the
                // failure path does not call it.
                listener.onFragmentStateSaved(AbstractResultFragment.this, null);
            }
        }

        @Override
        public void onItemDeleted(RESULT callbackResult) {
            if (Log2.isLevelEnabled(Log.DEBUG)) {
                Log2.logTrace(AbstractResultFragment.this.getClass().getSimpleName() + " - FAILED");
            }

            loading = false;

            onFailure(callbackResult);
            onRequestFinished();
            refreshActionState(false);
        }

        @Override
        public void clear() {}
    };

    protected boolean isTabletLayout() {
        return this.isTablet;
    }

    protected boolean isPhoneLayout() {
        return !this.isTablet;
    }

    /**
     * Example: loading goes from true to false, so isReady gives true, which differs from the
     * stored false, and the phone menu is invalidated; with forceRefresh true the UI is updated
     * even when nothing changed, as onStart needs for a freshly shown view.
     */
    protected void refreshActionState(boolean forceRefresh) {
        boolean lastEnabled = actionEnabled;
        actionEnabled = isReady(false);
        if (actionEnabled != lastEnabled || forceRefresh) {
            if (isPhoneLayout()) {
                // On phone the action is a menu item, so the options menu is refreshed.
                if (getActivity() != null) {
                    getActivity().supportInvalidateOptionsMenu();
                }
            } else if (isTabletLayout() && getView() != null) {
                // The findViewById result is used without a null check, so getActionViewId must
                // name a view in this fragment's layout.
                getView().findViewById(getActionViewId()).setEnabled(actionEnabled);
            }
        }
    }
    /**
     * Returns this fragment's Handler object, creating it on first use.
     *
     * @return This fragment's Handler object.
     */
    protected Handler getHandler() {
        // Created lazily on the thread of first use; onDestroyView clears its queue but keeps the
        // instance, so later posts reuse it.
        if (this.handler == null) {
            this.handler = new Handler();
        }
        return this.handler;
    }

    protected abstract void loadData();
    protected abstract void onSuccess(RESULT result);
    protected abstract void onFailure(RESULT result);
    protected abstract void onRequestFinished();
    protected abstract void onActionClicked();
    protected abstract int getActionViewId();
    protected abstract int getActionTitleRes();

    protected void readEntityId() {
        Bundle args = getArguments();
        if (args != null) {
            this.entityId = args.getString("entity_id");
        }
    }

    public void setListener(FragmentLifecycleListener listener) {
        this.listener = listener;
    }

    protected void setVisible(boolean visible) {
        if (getView() != null) {
            getView().setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
    /**
     * The base ignores checkData; refreshActionState passes false and the menu path passes true,
     * so an override can apply stricter checks to the menu item only.
     */
    protected boolean isReady(boolean checkData) {
        return !loading;
    }
    protected abstract void onViewDestroyed();

    private void addActionMenuItem(Menu menu) {
        // android.R.id.button2 is the id that onPrepareOptionsMenu and onOptionsItemSelected look
        // up, so the action must keep it.
        MenuItem item = menu.add(Menu.NONE, android.R.id.button2, Menu.NONE, null);
        // The new item is passed in so updateActionItem skips the menu lookup.
        updateActionItem(item, menu);
        MenuItemCompat.setShowAsAction(item, MenuItem.SHOW_AS_ACTION_ALWAYS);
        item.setTitle(getActionTitleRes());
    }

    private void updateActionItem(MenuItem item, Menu menu) {
        if (item == null && menu != null) {
            item = menu.findItem(android.R.id.button2);
        }
        if (item != null) {
            item.setEnabled(isReady(true));
        }
    }

    /**
     * Override onAttach method to determine layout size.
     *
     * @param context The associated context.
     */
    @Override
    public void onAttach(Context context) {
        // Every later isPhoneLayout and isTabletLayout call, starting with onCreate, depends on
        // this value being set here.
        this.isTablet =  getContext().getResources().getBoolean(R.bool.isTablet);
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Only phones get an options menu, so the menu callbacks below only run in phone layout.
        setHasOptionsMenu(isPhoneLayout());
        super.onCreate(savedInstanceState);
        readEntityId();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        addActionMenuItem(menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onDestroyView() {
        onViewDestroyed();

        if (this.handler != null) {
            // A null token removes every pending callback and message, so nothing posted through
            // getHandler runs after the view is gone.
            this.handler.removeCallbacksAndMessages(null);
        }

        super.onDestroyView();
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.button2) {
            onActionClicked();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        MenuItem action = menu.findItem(android.R.id.button2);
        if (action == null) {
            // The menu may lack the item; add it here.
            addActionMenuItem(menu);
        } else {
            updateActionItem(action, menu);
        }
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onStart() {
        // Loading starts before the tablet action is wired, and each onStart calls loadData again.
        loadData();

        if (getView() != null && isTabletLayout()) {
            // Forced so the view's enabled state matches isReady even when actionEnabled already
            // held that value from an earlier view.
            refreshActionState(true);
            View action = getView().findViewById(getActionViewId());
            action.setVisibility(View.VISIBLE);
            action.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onActionClicked();
                }
            });
        }

        super.onStart();
    }
}
