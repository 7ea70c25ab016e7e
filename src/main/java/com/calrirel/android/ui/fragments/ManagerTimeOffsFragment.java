/*
 * Shows a searchable list of time-off entries loaded by a separate presenter fragment. In onStart
 * the presenter is found by the tag "manager_time_off_list_presenter" or created and added under
 * that tag, and its results arrive through listCallback. Each callback path passes results to
 * showTimeOffs, which creates or refills the adapter, reattaches it to the list view and reports
 * the item count. Search text goes to the adapter's filter, and the selection methods turn adapter
 * items into details arguments. The callback is detached in onStop and set again in onStart, so
 * results only arrive between those calls.
 */
package com.calrirel.android.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.calrirel.android.R;
import com.calrirel.android.shiftoffer.TimeOffListResult;
import com.calrirel.android.shiftoffer.TimeOffRequestRepository;
import com.calrirel.android.datamodel2.common.LoadState;
import com.calrirel.android.ui.adapters.ManagerTimeOffLogAdapter;
import com.calrirel.android.ui.callbacks.ListEditListener;
import com.calrirel.android.ui.callbacks.ListItemActionListener;
import com.calrirel.android.ui.callbacks.OptionalText;
import com.calrirel.android.ui.callbacks.SectionController;
import com.calrirel.android.loaders.TimeOffsFragment;
import com.calrirel.android.options.TimeOffOptions;

import java.util.Date;

public class ManagerTimeOffsFragment extends BaseSearchListFragment implements ListItemActionListener {
    //region Private Members
    private ManagerTimeOffLogAdapter adapter;
    /**
     * Null until onStart finds or creates it, so requestData does nothing before then.
     */
    private TimeOffsFragment presenter;
    private final ListEditListener<TimeOffListResult> listCallback = new ListEditListener<TimeOffListResult>() {
        @Override
        public void clear() {

        }

        @Override
        public void updateItem(TimeOffListResult result) {
            // The update path passes true as the second showLoadResult argument and reports
            // errors, while addItem passes false and reports a finished load instead.
            showLoadResult(!result.getItems().isEmpty(), true, result.getStatusCode());
            showTimeOffs(result);
            showError(result, listener);
        }

        @Override
        public void addItem(TimeOffListResult result) {
            showLoadResult(!result.getItems().isEmpty(), false, result.getStatusCode());
            showTimeOffs(result);
            if (listener != null) {
                listener.onFragmentDataLoaded(ManagerTimeOffsFragment.this, result.getSource());
            }
        }

        @Override
        public void removeItem(TimeOffListResult result) {
            // A null result is tolerated here: the list is left as it is and the host is told the
            // fragment is not loading.
            if (result != null) {
                showTimeOffs(result);
            }
            if (listener != null) {
                // The flag is true only while the result's status is SERVER_LOAD_IN_PROGRESS.
                listener.onFragmentVisibilityChanged(
                        ManagerTimeOffsFragment.this,
                        result != null && result.getStatus() == LoadState.SERVER_LOAD_IN_PROGRESS);
            }
        }
    };
    //endregion

    //region Private Methods
    private void updateListView() {
        // The adapter is set before setupListView runs on the current view, so setup sees the
        // filled list.
        useGenericList();
        if (adapter != null) {
            listView.setAdapter(adapter);
        }
        setupListView(getView());
    }

    private void requestData(boolean isRefresh, boolean presenterOnly) {
        if (presenter != null) {
            // The callback is bound again before every load, so results reach listCallback
            // whichever path started the request.
            presenter.setListenerWithLoad(listCallback, false);
            // setRefreshing passes its flag as isRefresh, while reset and setDisplayOption call
            // with (false, true).
            presenter.loadData(isRefresh, presenterOnly);
        }
    }

    private void showTimeOffs(TimeOffListResult result) {
        if (result != null) {
            if (adapter != null) {
                // The first non-null result creates the adapter with this fragment as item action
                // listener; later results only replace its items.
                adapter.setTimeOffs(result.getItems());
            } else {
                adapter = new ManagerTimeOffLogAdapter(result.getItems(), this);
            }

            updateListView();

            // Once any non-null result arrives, the list layout is made visible through the
            // attached activity.
            View view = getActivity().findViewById(R.id.list_layout);
            view.setVisibility(View.VISIBLE);
        }
        // A null result still reports the current count, which is 0 if no adapter exists yet.
        onItemsLoaded(adapter != null ? adapter.getCount() : 0);
    }
    //endregion

    //region Overridden Options Methods
    @Override
    protected void onOptionsClicked(View button) {
        // The options menu is built and shown only the first time; the base class is called on
        // every click.
        if (optionsMenu == null) {
            optionsMenu = new TimeOffOptions(getActivity(), this);
            optionsMenu.setAnchorAndShow(button, getActivity().getWindow());
        }
        super.onOptionsClicked(button);
    }
    //endregion

    //region Overridden Refresh Methods
    @Override
    public Date getRefreshDate() {
        return TimeOffRequestRepository.getInstance().getLastUpdate();
    }

    @Override
    protected void onRefreshTick() {
        // A refresh tick starts a normal load: setRefreshing(false) becomes requestData(false,
        // false).
        setRefreshing(false);
    }

    @Override
    public void setRefreshing(boolean state) {
        requestData(state, false);
    }
    //endregion

    //region Overridden Search Methods
    @Override
    public Bundle getSelectionArgs() {
        Bundle args = new Bundle();
        // Details arguments come only from a list with more than one entry; with 0 or 1 entries,
        // and when the first item is not a TimeOffItem, an empty Bundle is returned.
        if (adapter != null && adapter.getCount() > 1) {
            OptionalText option = adapter.getFirstItem();
            if (option instanceof ManagerTimeOffLogAdapter.TimeOffItem) {
                ManagerTimeOffLogAdapter.TimeOffItem item = (ManagerTimeOffLogAdapter.TimeOffItem)option;
                args = ManagerTimeOffDetailsFragment.createArguments(
                        item.timeOff.getPersonId(), item.timeOff.getSelectorId(), item.timeOff.hasPhoto, ManagerTimeOffDetailsFragment.FlowStep.ShowDetails);
            }
        }
        return args;
    }

    @Override
    public Bundle buildArgsForId(String id) {
        Bundle args = new Bundle();
        if (adapter != null) {
            // Linear scan that stops at the first entry whose selector id matches ignoring case,
            // so "ab12" matches "AB12"; with no match the result is an empty Bundle.
            for (int i = 0, n = adapter.getCount(); i < n; ++i) {
                Object item = adapter.getItem(i);
                if (item instanceof ManagerTimeOffLogAdapter.TimeOffItem) {
                    ManagerTimeOffLogAdapter.TimeOffItem timeOffItem = (ManagerTimeOffLogAdapter.TimeOffItem)item;
                    if (timeOffItem.timeOff.getSelectorId().compareToIgnoreCase(id) == 0) {
                        args = ManagerTimeOffDetailsFragment.createArguments(
                                timeOffItem.timeOff.getPersonId(), timeOffItem.timeOff.getSelectorId(), timeOffItem.timeOff.hasPhoto, ManagerTimeOffDetailsFragment.FlowStep.ShowDetails);
                        break;
                    }
                }
            }
        }
        return args;
    }

    @Override
    public int findDefaultIndex() {
        // -1 signals that no default entry exists because nothing has loaded yet.
        return adapter != null ? adapter.getFirstItemIndex() : -1;
    }

    @Override
    public void onSearchTextChanged(String text) {
        if (adapter == null) {
            return;
        }

        Filter filter = adapter.getFilter();
        // Android's Filter runs filtering off the UI thread and publishes results afterwards, so
        // the list changes after this returns.
        filter.filter(text);
    }
    //endregion

    //region Overridden BaseSearchListFragment Methods
    @Override
    public void reset() {
        super.reset();
        // After the base reset, a presenter-only load refills the list.
        requestData(false, true);
    }

    //endregion

    //region Overridden List Item Methods
    @Override
    public void onListItemOpened(String name, Bundle extras) {
    }
    //endregion

    //region Overridden Fragment Methods
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set in onCreate so both messages are in place before the view is built.
        emptyMessageRes = R.string.manager_time_off_no_time_offs;
        errorMessageRes = R.string.manager_time_off_no_time_offs_because_error;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.manager_requests_fragment, container, false);
        setupOptionsButton(view);
        setupListView(view);
        return view;
    }

    @Override
    public void onDestroy() {
        if (adapter != null) {
            // Clears the adapter's reference back to this fragment before it is destroyed.
            adapter.setCallback(null);
        }
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        setupLastRefresh(getView());
        FragmentManager fm = getFragmentManager();
        // Reusing a presenter already held by the FragmentManager keeps its data when this
        // fragment is recreated.
        presenter = (TimeOffsFragment)fm.findFragmentByTag("manager_time_off_list_presenter");
        if (presenter == null) {
            presenter = new TimeOffsFragment();
            presenter.setListenerWithLoad(listCallback, false);
            FragmentTransaction trans = fm.beginTransaction();
            trans.add(presenter, "manager_time_off_list_presenter");
            trans.commit();
            // Only a newly created presenter gets the posted refreshRunnable; a reused one is only
            // given the callback again.
            getHandler().post(refreshRunnable);
        } else {
            presenter.setListener(listCallback);
        }
    }

    @Override
    public void onStop() {
        if (presenter != null) {
            // Stops result delivery while the fragment is stopped.
            presenter.setListener(null);
        }
        super.onStop();
    }

    @Override
    public void setDisplayOption(SectionController.SectionDisplayOption option) {
        super.setDisplayOption(option);
        // A change of display option reloads through the presenter and then reports the fragment
        // as started.
        requestData(false, true);
        if (listener != null) {
            listener.onFragmentStarted(this);
        }
    }
    //endregion
}
