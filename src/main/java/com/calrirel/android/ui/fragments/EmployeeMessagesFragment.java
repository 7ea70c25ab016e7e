/*
 * Lists the employee's feed messages through a MessageListFragment presenter added to the
 * FragmentManager without a view under a fixed tag, so a later onStart finds and reuses it instead
 * of adding another. onStart attaches presenterCallback and onStop detaches it, so results are
 * delivered only between those two calls. Each result rebuilds the list adapter and reports the
 * loaded or in-progress state to the host, which onAttach requires to be a FragmentEventListener.
 * Search, item opening and selection arguments are no-ops.
 */
package com.calrirel.android.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.calrirel.android.R;
import com.calrirel.android.datamodel.empfeed.EmpFeedItem;
import com.calrirel.android.datamodel.empfeed.EmpFeedItemListResult;
import com.calrirel.android.datamodel.empfeed.EmpFeedItemRepository;
import com.calrirel.android.datamodel2.common.LoadState;
import com.calrirel.android.ui.adapters.MessagesAdapter;
import com.calrirel.android.ui.callbacks.FragmentEventListener;
import com.calrirel.android.ui.callbacks.ListEditListener;
import com.calrirel.android.loaders.MessageListFragment;

import java.util.Date;
import java.util.List;

public class EmployeeMessagesFragment extends BaseSearchListFragment {

    private static final String EMPLOYEE_MESSAGES_PRESENTER = "employee_messages_presenter";
    private MessageListFragment presenter;
    /**
     * updateItem shows the items as not loaded and passes the result to showError; addItem shows
     * them as loaded and tells the host; removeItem only reports whether a server load is in
     * progress.
     */
    private final ListEditListener<EmpFeedItemListResult> presenterCallback = new ListEditListener<EmpFeedItemListResult>() {
            @Override
        public void updateItem(EmpFeedItemListResult dataResult) {
            showMessages(dataResult.getItems(), false, dataResult.getStatusCode());
            showError(dataResult, listener);
        }

        @Override
        public void addItem(EmpFeedItemListResult dataResult) {
            showMessages(dataResult.getItems(), true, dataResult.getStatusCode());
            if (listener != null) {
                listener.onFragmentDataLoaded(EmployeeMessagesFragment.this, dataResult.getSource());
            }
        }

        @Override
        public void removeItem(final EmpFeedItemListResult dataResult) {
            if (listener != null) {
                listener.onFragmentVisibilityChanged(EmployeeMessagesFragment.this,
                        dataResult.getStatus() == LoadState.SERVER_LOAD_IN_PROGRESS);
            }
        }

        @Override
        public void clear() {

            }
        };
    private MessagesAdapter adapter;

    @Override
    public void onSearchTextChanged(final String searchText) {
    }

    @Override
    public void onListItemOpened(final String id, final Bundle extras) {
    }

    @Override
    public Bundle getSelectionArgs() {
        return null;
    }

    @Override
    public Bundle buildArgsForId(final String id) {
        return null;
    }

    /**
     * Selects the first row when the adapter holds any items; -1 when there is no adapter yet or
     * it is empty.
     */
    @Override
    public int findDefaultIndex() {
        if (adapter != null && adapter.getCount() > 0) {
            return 0;
        }
        return -1;
    }

    @Override
    public void onAttach(final Context context) {
        try {
            // listener is inherited; the cast is checked before super.onAttach, so a host without
            // FragmentEventListener fails at once.
            listener = (FragmentEventListener) context;
        } catch (ClassCastException cce) {
            throw new ClassCastException(context.getClass().getSimpleName() + " must implement " + FragmentEventListener.class.getSimpleName());
        }
        super.onAttach(context);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Texts the base list shows for an empty result and for a failed one.
        this.emptyMessageRes = R.string.messages_no_messages_yet;
        this.errorMessageRes = R.string.messages_no_messages_because_error;
        useDeviceTimeZone = true;
        searchEnabled = false;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.employee_messages_fragment, container, false);

        setupOptionsButton(view);
        setupListView(view);
        return view;
    }

    @Override
    public void onRefreshTick() {
        // Each tick reloads with refreshing set to false.
        setRefreshing(false);
    }

    @Override
    public Date getRefreshDate() {
        // The date comes from the shared repository instance, so it reflects any load that updated
        // it, not only loads made by this fragment.
        return EmpFeedItemRepository.getInstance().getLastUpdate();
    }

    @Override
    public void setRefreshing(final boolean refreshing) {
        if (presenter != null) {
            // The callback is reattached with a false load flag, so loadData below is the only
            // load requested here.
            presenter.setListenerWithLoad(presenterCallback, false);
            presenter.loadData(refreshing, false);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        setupLastRefresh(getView());
        // setupLastRefresh needs getView, so this runs once the view exists; the presenter is
        // looked up by tag on every start.
        FragmentManager fm = getFragmentManager();
        presenter = (MessageListFragment) fm.findFragmentByTag(EMPLOYEE_MESSAGES_PRESENTER);
        if (presenter == null) {
            presenter = new MessageListFragment();
            presenter.setListenerWithLoad(presenterCallback, false);
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(presenter, EMPLOYEE_MESSAGES_PRESENTER);
            ft.commit();
            // Only a newly added presenter triggers a refresh, through the posted runnable.
            getHandler().post(refreshRunnable);
        } else {
            // the presenter was retained, only reattach the callback
            presenter.setListener(presenterCallback);
        }
    }

    @Override
    public void onStop() {
        if (presenter != null) {
            // Clearing the listener keeps results from reaching this fragment while it is stopped.
            presenter.setListener(null);
        }
        super.onStop();
    }

    /**
     * Expects a non-null list. Passes whether there are items, whether loading is unfinished and
     * the status code to showLoadResult, then sets a new adapter holding just these items; for
     * example, 3 items from addItem give showLoadResult(true, false, code) and onItemsLoaded(3).
     */
    private void showMessages(List<EmpFeedItem> items, boolean loaded, int errorCode) {
        showLoadResult(!items.isEmpty(), !loaded, errorCode);
        adapter = new MessagesAdapter(items);
        listView.setAdapter(adapter);
        onItemsLoaded(adapter != null ? adapter.getCount() : 0);
    }
}
