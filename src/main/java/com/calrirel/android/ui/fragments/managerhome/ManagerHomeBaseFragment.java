/*
 * Base class for Manager Home sections, holding the FragmentCallbacks presenter that subclasses
 * report load results to, plus hooks with no-op or fixed defaults that subclasses may override.
 */
package com.calrirel.android.ui.fragments.managerhome;

import com.calrirel.android.ui.callbacks.FragmentCallbacks;
import com.calrirel.android.ui.callbacks.ValueListener;
import com.calrirel.android.ui.fragments.RefreshableShiftFragment;

/**
 * Base Fragment for the components of Manager Home.
 *
 */
public abstract class ManagerHomeBaseFragment extends RefreshableShiftFragment {

    /**
     * Null until setPresenter is called; subclasses check it before every use.
     */
    protected FragmentCallbacks presenter;

    /**
     * Set the orchestrator for callbacks.
     * @param presenter
     */
    public void setPresenter(FragmentCallbacks presenter) {
        this.presenter = presenter;
    }

    public void onTeardown() {

    }

    public boolean isPullToRefreshEnabled() {
        return true;
    }

    public boolean isBlocking() {
        return false;
    }

    public void handleAction(ValueListener listener) {

    }

    public void onResetState() {

    }

    public boolean isLoadingMore() {
        return false;
    }
}
