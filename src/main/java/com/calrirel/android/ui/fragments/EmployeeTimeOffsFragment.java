/*
 * Shows the current employee's time-off requests in a list fed by a ComplianceListFragment
 * presenter, which onStart finds in the fragment manager by tag or creates and adds. The presenter
 * reports back through presenterCallback: updateItem is the error path, addItem the success path,
 * and removeItem reports load progress; both result paths rebuild the adapter through
 * onListLoaded. Refreshing re-binds the callback and asks the presenter to load again. Selection
 * and id lookups turn a row's request status into a detail index (approve 0, decline 1, pending 2,
 * anything else -1). onStop detaches the adapter and presenter listeners and onStart attaches them
 * again.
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
import com.calrirel.android.actions.TimeOff;
import com.calrirel.android.actions.TimeOffListResult;
import com.calrirel.android.actions.TimeOffRepository;
import com.calrirel.android.datamodel2.common.LoadState;
import com.calrirel.android.datamodel2.common.RequestStatus;
import com.calrirel.android.ui.adapters.TimeOffListAdapter;
import com.calrirel.android.ui.callbacks.ListEditListener;
import com.calrirel.android.ui.callbacks.ListItemActionListener;
import com.calrirel.android.ui.callbacks.NewRequestListener;
import com.calrirel.android.ui.callbacks.OptionalText;
import com.calrirel.android.loaders.ComplianceListFragment;

import java.util.Date;
import java.util.List;

/**
 * Planned time offs for employees.
 */
public class EmployeeTimeOffsFragment extends BaseSearchListFragment implements ListItemActionListener {
  private boolean keepSelection;
  /**
   * Null until onStart runs, so setRefreshing does nothing before then.
   */
  private ComplianceListFragment listPresenter;
  /**
   * Replaced on every presenter result and null before the first one, which is why every lookup
   * method checks it first.
   */
  private TimeOffListAdapter adapter;
  /**
   * A single instance, so onStart can bind the same callback to a found or a new presenter and
   * onStop can detach it.
   */
  private final ListEditListener<TimeOffListResult> presenterCallback =
      new ListEditListener<TimeOffListResult>() {
    @Override
    public void updateItem(final TimeOffListResult response) {
      // This path passes loaded=false, which onListLoaded treats as a failed load, then shows the
      // error.
      onListLoaded(response.getItems(), false, response.getStatusCode());
      showError(response, listener);
    }

    @Override
    public void addItem(final TimeOffListResult response) {
      // Success path: loaded=true, and the host is told which source the data came from.
      onListLoaded(response.getItems(), true, response.getStatusCode());
      if (listener != null) {
        listener.onFragmentDataLoaded(EmployeeTimeOffsFragment.this, response.getSource());
      }
    }

    @Override
    public void removeItem(final TimeOffListResult response) {
      // Reports true to the host while a server load is in progress and false for any other state.
      if (listener != null) {
        listener.onFragmentVisibilityChanged(EmployeeTimeOffsFragment.this,
            response.getStatus() == LoadState.SERVER_LOAD_IN_PROGRESS);
      }
    }

    @Override
    public void clear() {
    }
  };

  /**
   * Must run after adapter has been replaced so the list view shows the new adapter and the base
   * list setup runs again on the current view.
   */
  private void bindAdapterAndRefresh() {
    useGenericList();
    listView.setAdapter(adapter);
    setupListView(getView());
  }

  /**
   * Shows a list delivered by the list presenter.
   * @param items - List of TimeOffs
   * @param loaded - True when the list was loaded, false after an error.
   * @param statusCode - Status code of the load result.
   */
  private void onListLoaded(final List<TimeOff> items, final boolean loaded, final int statusCode) {
    // Passes whether there are items and whether the load failed. An empty successful list gives
    // (false, false, statusCode). items must be non-null because isEmpty is called on it.
    showLoadResult(!items.isEmpty(), !loaded, statusCode);
    // Creates a new adapter for each result instead of updating the old one. This fragment is the
    // adapter's item listener.
    adapter = new TimeOffListAdapter(items, this);
    onItemsLoaded(adapter.getCount());
    bindAdapterAndRefresh();
  }

  @Override
  protected void onOptionsClicked(final View view) {
    // onAttach stores the context as a NewRequestListener in listener, so this cast matches that
    // assignment.
    if (listener != null) {
      ((NewRequestListener) listener).newRequest(view);
    }
    super.onOptionsClicked(view);
  }

  @Override
  public void onRefreshTick() {
    // Each tick asks for a non-forced reload.
    setRefreshing(false);
  }

  @Override
  public void onListItemOpened(final String id, final Bundle extras) {
    // Do nothing
  }

  @Override
  public void onSearchTextChanged(final String text) {
    // Do nothing
  }

  @Override
  public Date getRefreshDate() {
    return TimeOffRepository.getInstance().getLastUpdate();
  }

  @Override
  public void setRefreshing(final boolean refreshing) {
    // Despite its name, this does not toggle an indicator. It re-binds the callback without
    // loading and then asks the presenter to load, passing refreshing as the first flag.
    if (listPresenter != null) {
      listPresenter.setListenerWithLoad(presenterCallback, false);
      listPresenter.loadData(refreshing, false);
    }
  }

  @Override
  public Bundle getSelectionArgs() {
    final Bundle bundle = new Bundle();
    OptionalText item;
    // Only the adapter's first item is considered. If it is not a TimeOffRow, the empty bundle
    // below is returned.
    if (adapter != null && ((item = adapter.findFirstItem()) instanceof TimeOffListAdapter.TimeOffRow)) {
      final TimeOffListAdapter.TimeOffRow row = (TimeOffListAdapter.TimeOffRow) item;
      // Status to index: ManagerApprove gives 0, ManagerDecline gives 1, Pending gives 2, and any
      // other status keeps -1.
      int statusId = -1;
      final RequestStatus status = row.request.getStatus();
      if (status == RequestStatus.Pending) {
        statusId = 2;
      } else if (status == RequestStatus.ManagerApprove) {
        statusId = 0;
      } else if (status == RequestStatus.ManagerDecline) {
        statusId = 1;
      }
      return EmployeeTimeOffDetailsFragment.createResultArgs(statusId, row.request.getSelectorId());
    }

    return bundle;
  }

  @Override
  public Bundle buildArgsForId(final String id) {
    final Bundle bundle = new Bundle();
    if (adapter != null) {
      final int count = adapter.getCount();
      // Linear scan in which the first row whose selector id matches id, ignoring case, wins. With
      // no match, the empty bundle is returned.
      for (int index = 0; index < count; index++) {
        final Object item = adapter.getItem(index);
        if (item instanceof TimeOffListAdapter.TimeOffRow) {
          final TimeOffListAdapter.TimeOffRow row = (TimeOffListAdapter.TimeOffRow) item;
          if (row.request.getSelectorId().compareToIgnoreCase(id) == 0) {
            int position = -1;
            final RequestStatus status = row.request.getStatus();
            if (status == RequestStatus.Pending) {
              position = 2;
            } else if (status == RequestStatus.ManagerApprove) {
              position = 0;
            } else if (status == RequestStatus.ManagerDecline) {
              position = 1;
            }
            // The caller's id is passed, not the row's own, so its casing comes from the caller.
            return EmployeeTimeOffDetailsFragment.createResultArgs(position, id);
          }
        }
      }
    }
    return bundle;
  }

  @Override
  public int findDefaultIndex() {
    int result = -1;
    if (adapter != null) {
      // Stays -1 when no list has been loaded yet.
      result = adapter.findFirstItemIndex();
    }
    return result;
  }

  @Override
  public void onAttach(final Context context) {
    try {
      // The host must implement NewRequestListener. Otherwise the exception is rethrown with a
      // message naming the host class. listener is set before super.onAttach runs.
      listener = (NewRequestListener) context;
    } catch (ClassCastException e) {
      throw new ClassCastException(
          context.getClass().getSimpleName() + " must implement " + NewRequestListener.class.getSimpleName());
    }
    super.onAttach(context);
  }

  @Override
  public void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // These values configure the base list: the messages for the empty and error states, and
    // search switched off.
    keepSelection = true;
    emptyMessageRes = R.string.time_off_no_time_offs_yet;
    errorMessageRes = R.string.time_off_no_time_offs_because_error;
    searchEnabled = false;
  }

  @Override
  public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
    final View view = inflater.inflate(R.layout.employee_time_offs_fragment, container, false);
    setupOptionsButton(view);
    setupListView(view);
    return view;
  }

  @Override
  public void onStart() {
    super.onStart();
    setupLastRefresh(getView());
    if (adapter != null) {
      // Restores the item listener that onStop cleared.
      adapter.setListener(this);
    }
    // Try to recover list presenter
    final FragmentManager manager = getFragmentManager();
    // Reuses a presenter already in the fragment manager under this tag, so only one is ever
    // added.
    listPresenter = (ComplianceListFragment) manager.findFragmentByTag("employee_time_off_list_presenter");
    if (listPresenter == null) {
      // Create new
      listPresenter = new ComplianceListFragment();
      // A new presenter gets the callback without loading. The first load comes from
      // refreshRunnable, posted to the handler so it runs after this method returns.
      listPresenter.setListenerWithLoad(presenterCallback, false);
      final FragmentTransaction transaction = manager.beginTransaction();
      transaction.add(listPresenter, "employee_time_off_list_presenter");
      transaction.commit();
      getHandler().post(refreshRunnable);
    } else {
      // An existing presenter only gets the callback back, and no new load is started here.
      listPresenter.setListener(presenterCallback);
    }
  }

  @Override
  public void onStop() {
    if (adapter != null) {
      // Clears both listeners so nothing calls back into this fragment while it is stopped.
      adapter.setListener(null);
    }
    if (listPresenter != null) {
      listPresenter.setListener(null);
    }
    super.onStop();
  }
}
