/*
 * Shows an employee's action items, either completed or incomplete as chosen by the "completed"
 * argument, in a selectable list. Loading is handed to a viewless CompletedFragment presenter kept
 * in the activity's fragment manager under one tag per mode, so it outlives this fragment's stop
 * and start. onStart binds the views and then finds or creates the presenter, onStop unhooks its
 * listener, and releaseData removes it. Results come back through presenterCallback, which fills
 * the adapter, reports the load state to the base class and forwards source and visibility events
 * to the host callback. Manual and timed refreshes reuse the presenter and ask it to reload.
 */
package com.calrirel.android.ui.fragments.manager2;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.calrirel.android.R;
import com.calrirel.android.adapters.lists.ActionItemAdapter;
import com.calrirel.android.ui.callbacks.ListEditListener;
import com.calrirel.android.ui.callbacks.OptionalText;
import com.calrirel.android.loaders.CompletedFragment;
import com.calrirel.android.datamodel2.common.ListResult;
import com.calrirel.android.datamodel2.common.LoadState;
import com.calrirel.android.actionitems.ActionItem;
import com.calrirel.android.actionitems.ActionItemRepository;

import java.util.Date;
import java.util.List;

public class ActionItemsListFragment extends BaseSelectableListFragment<ActionItem> {

    /**
     * Set by attachPresenter and cleared by detachPresenter; while it is null, refresh does
     * nothing.
     */
    private CompletedFragment actionItemsPresenter;

    /**
     * updateItem and addItem both redraw the list and report whether it is non-empty, differing in
     * the flag given to onDataLoaded; only updateItem shows errors, and only addItem tells the
     * host where the data came from. removeItem only tells the host whether a server load is in
     * progress.
     */
    private final ListEditListener<ListResult<ActionItem>> presenterCallback = new ListEditListener<ListResult<ActionItem>>() {
        @Override
        public void updateItem(ListResult<ActionItem> data) {
            showItems(data.getItems());
            onDataLoaded(!data.getItems().isEmpty(), true, data.getStatusCode());
            showError(data, callback);
        }


        @Override
        public void addItem(ListResult<ActionItem> data) {
            showItems(data.getItems());
            onDataLoaded(!data.getItems().isEmpty(), false, data.getStatusCode());
            if (callback != null) {
                callback.onFragmentDataLoaded(ActionItemsListFragment.this, data.getSource());
            }
        }

        @Override
        public void removeItem(ListResult<ActionItem> data) {
            if (callback != null) {
                callback.onFragmentVisibilityChanged(ActionItemsListFragment.this, data.getStatus() == LoadState.SERVER_LOAD_IN_PROGRESS);
            }
        }

        @Override
        public void clear() {}
    };

    /**
     * The "completed" argument is required: onCreate and attachPresenter read getArguments()
     * without a null check, so the fragment should be built through this factory.
     */
    public static ActionItemsListFragment newInstance(boolean completed) {
        ActionItemsListFragment fragment = new ActionItemsListFragment();

        Bundle args = new Bundle();
        args.putBoolean("completed", completed);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * The first delivery creates the adapter and later ones reuse it with replaced items; search
     * visibility follows the new item count.
     */
    private void showItems(List<ActionItem> items) {
        if (adapter == null) {
            adapter = new ActionItemAdapter(getActivity(), items, this, getSearchText(), null);
            recyclerView.setAdapter((ActionItemAdapter) adapter);
        } else {
            adapter.replaceItems(items);
            recyclerView.swapAdapter(adapter, false);
        }
        updateSearchVisibility(items.size());
    }

    /**
     * Gives each mode its own tag, e.g. true yields
     * "employee_action_items_list_presenter_completed", so completed and incomplete lists never
     * pick up each other's presenter.
     */
    private static String buildPresenterTag(boolean completed) {
        return "employee_action_items_list_presenter" + (completed ? "_completed" : "_incomplete");
    }

    private void attachPresenter(FragmentManager fragmentManager) {
        boolean completed = getArguments().getBoolean("completed");
        String presenterTag = buildPresenterTag(completed);

        // A presenter left by an earlier start is reused and only gets the listener back, without
        // a new load.
        actionItemsPresenter = (CompletedFragment) fragmentManager.findFragmentByTag(presenterTag);

        if (actionItemsPresenter == null) {
            actionItemsPresenter = CompletedFragment.newInstance(completed);
            // The new presenter gets the listener without loading; the first load is posted as
            // refreshRunnable on the handler, so it runs after this call returns.
            actionItemsPresenter.setListenerWithLoad(presenterCallback, false);

            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(actionItemsPresenter, presenterTag);
            transaction.commit();
            // we attached the presenter and we are about to start loading.
            getHandler().post(refreshRunnable);
        } else {
            actionItemsPresenter.setListener(presenterCallback);
        }
    }

    private void detachPresenter(FragmentManager fragmentManager) {
        if (actionItemsPresenter != null) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.remove(actionItemsPresenter);
            transaction.commit();
            // Runs the removal now so that an attachPresenter right after it cannot find the old
            // presenter by tag and creates a new one.
            fragmentManager.executePendingTransactions();
            actionItemsPresenter = null;
        }
    }

    @Override
    public void onRefreshRequested() {
        setRefreshing(true);
    }

    @Override
    public void onRefreshTick() {
        refresh(false, false, false);
    }

    @Override
    public Date getRefreshDate() {
        return ActionItemRepository.getInstance().getLastUpdate();
    }

    @Override
    public void setRefreshing(boolean force) {
        refresh(force, false, false);
    }

    /**
     * With attach set and a presenter present, swaps in a fresh presenter, whose first load
     * attachPresenter then posts; otherwise re-registers the callback and has the current
     * presenter reload, passing force and changeVisibility through. With no presenter, nothing
     * happens.
     */
    public void refresh(boolean force, boolean attach, boolean changeVisibility) {
        if (attach && actionItemsPresenter != null) {
            if (getActivity() != null) {
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                detachPresenter(fragmentManager);
                attachPresenter(fragmentManager);
            }
        } else if (actionItemsPresenter != null) {
            // if presenter is available use it to load.
            actionItemsPresenter.setListenerWithLoad(presenterCallback, false);
            actionItemsPresenter.reloadData(force, false, changeVisibility);
        }
    }

    @Override
    protected Bundle createItemBundle(OptionalText data) {
        String id = data.getTitle();
        Bundle args = new Bundle();
        args.putString("id", id);
        return args;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        useDeviceTimeZone = true;

        emptyTextResId = getArguments().getBoolean("completed") ?
                R.string.no_completed_action_items : R.string.no_incomplete_action_items;


        setSearchEnabled(false);

        // we have a header indicating the time range for the completed query
        if (getArguments().getBoolean("completed", false)) {
            setHeaderText(getString(R.string.last_30_days));
        } else {
            // otherwise just remove any possible text on the header view.
            setHeaderText("");
        }
    }

    @Override
    public void onDestroy() {
        if (adapter != null) {
            adapter.setListener(null);
        }

        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Views are bound before the presenter is attached, because the callback writes into
        // recyclerView.
        bindViews(getView());

        attachPresenter(getActivity().getSupportFragmentManager());
    }

    @Override
    public void onStop() {
        if (actionItemsPresenter != null) {
            // The presenter outlives the stop, so its listener is cleared to stop it calling into
            // this fragment until onStart sets it again.
            actionItemsPresenter.setListener(null);
        }

        super.onStop();
    }

    @Override
    public void releaseData() {
        if (getActivity() != null) {
            detachPresenter(getActivity().getSupportFragmentManager());
        }
    }

    @Override
    public void onListItemOpened(String requestKey, Bundle result) {
    }
}
