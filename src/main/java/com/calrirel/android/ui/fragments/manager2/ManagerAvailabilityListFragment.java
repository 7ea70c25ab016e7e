/*
 * Shows one employee's availability days in a selectable list, fed by a separate headless loader
 * fragment that is found or added under a fixed tag in the activity's fragment manager. onStart
 * binds the views and then attaches that loader with the listener below, whose callbacks rebuild
 * the adapter, report load results and forward status changes to callback. Refreshes and ticks go
 * through fetchData, which either reloads the loader with the employee id from the arguments or,
 * when reattach is set, removes it and adds a new one. onStop clears the listener, and releaseData
 * removes the loader altogether.
 */
package com.calrirel.android.ui.fragments.manager2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.calrirel.android.adapters.lists.AvailabilityAdapter;
import com.calrirel.android.ui.callbacks.ListEditListener;
import com.calrirel.android.ui.callbacks.OptionalText;
import com.calrirel.android.loaders.MgrAvailabilityFragment;
import com.calrirel.android.business.MeRepository;
import com.calrirel.android.datamodel2.availabilitycommon.AvailabilityDayView;
import com.calrirel.android.datamodel2.common.LoadState;
import com.calrirel.android.datamodel2.mgravailability.AvailabilityDayViewListResult;
import com.calrirel.android.session.UserContextManager;

import java.util.ArrayList;
import java.util.Date;

public class ManagerAvailabilityListFragment extends BaseSelectableListFragment<AvailabilityDayView> {

    /**
     * Loader fragment held between attachPresenter and detachPresenter. It is null before the
     * first onStart and after releaseData, and in both cases fetchData does nothing.
     */
    private MgrAvailabilityFragment availabilityPresenter;

    /**
     * Presenter callback. updateItem and addItem both rebuild the list. They differ in the second
     * empty-state flag and in how loading is reported to callback.
     */
    private final ListEditListener<AvailabilityDayViewListResult> listener = new ListEditListener<AvailabilityDayViewListResult>() {

        @Override
        public void updateItem(AvailabilityDayViewListResult output) {
            updateAdapter(output.dayViews);
            // The first flag is false only when the result has zero days, so an empty list of size
            // 0 is reported as no data.
            onDataLoaded(!output.dayViews.isEmpty(), true, output.getStatusCode());
            showError(output, callback);
        }

        @Override
        public void addItem(AvailabilityDayViewListResult output) {
            updateAdapter(output.dayViews);
            onDataLoaded(!output.dayViews.isEmpty(), false, output.getStatusCode());
            if (callback != null) {
                // Only addItem forwards the result's source to the host; updateItem passes the
                // result to showError instead.
                callback.onFragmentDataLoaded(ManagerAvailabilityListFragment.this, output.getSource());
            }
        }

        // Clearing does nothing here, so the current rows stay on screen until the next updateItem
        // or addItem replaces them.
        @Override
        public void clear() {

        }

        // Only tells callback whether a server load is still running. No rows are touched.
        @Override
        public void removeItem(AvailabilityDayViewListResult output) {
            if (callback != null) {
                callback.onFragmentVisibilityChanged(ManagerAvailabilityListFragment.this, output.getStatus() == LoadState.SERVER_LOAD_IN_PROGRESS);
            }
        }
    };

    /**
     * The id is kept in the arguments bundle under "employee_id", and fetchData reads it back on
     * every reload rather than caching it in a field.
     */
    public static ManagerAvailabilityListFragment newInstance(String employeeId) {
        ManagerAvailabilityListFragment fragment = new ManagerAvailabilityListFragment();
        Bundle args = new Bundle();
        args.putString("employee_id", employeeId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Creates the adapter on the first delivery and reuses it afterwards. A null list is turned
     * into an empty one, so the adapter always gets a list and search visibility gets a count of
     * 0.
     */
    private void updateAdapter(ArrayList<AvailabilityDayView> items) {
        if (items == null) {
            items = new ArrayList<>();
        }

        if (adapter == null) {
            adapter = new AvailabilityAdapter(getActivity(), items, this, getSearchText(), null);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.replaceItems(items);
            // The same adapter instance is swapped back in with false, so RecyclerView does not
            // remove and recycle the existing item views.
            recyclerView.swapAdapter(adapter, false);
        }
        // Search visibility follows the size of the list passed in, not the adapter's item count.
        updateSearchVisibility(items.size());
    }

    /**
     * The tag lookup comes first, so a loader still held by the fragment manager is reused and
     * only rewired to this listener, which keeps its data instead of starting over.
     */
    private void attachPresenter(FragmentManager fm) {
        availabilityPresenter = (MgrAvailabilityFragment) fm.findFragmentByTag("manager_availability_list_presenter");
        if (availabilityPresenter == null) {
            availabilityPresenter = new MgrAvailabilityFragment();
            availabilityPresenter.setListenerWithLoad(listener, false);
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(availabilityPresenter, "manager_availability_list_presenter");
            ft.commit();
            // A new loader gets its first load from the posted refreshRunnable, which runs later
            // on the handler, after this commit has been queued.
            getHandler().post(refreshRunnable);
        } else {
            availabilityPresenter.setListener(listener);
        }
    }

    /**
     * Pending transactions run at once so that the removal takes effect now. Otherwise an
     * attachPresenter straight afterwards, as in fetchData, would find the old loader by its tag
     * and reuse it.
     */
    private void detachPresenter(FragmentManager fm) {
        if (availabilityPresenter != null) {
            FragmentTransaction ft = fm.beginTransaction();
            ft.remove(availabilityPresenter);
            ft.commit();
            fm.executePendingTransactions();
            availabilityPresenter = null;
        }
    }

    /**
     * A user refresh forces a reload, as setRefreshing(true) becomes fetchData(true, false,
     * false).
     */
    @Override
    public void onRefreshRequested() {
        setRefreshing(true);
    }

    /**
     * Periodic ticks reload without forcing and never replace the loader.
     */
    @Override
    public void onRefreshTick() {
        fetchData(false, false, false);
    }

    @Override
    public Date getRefreshDate() {
        // The last-update time comes from the shared MeRepository singleton, not from the results
        // this fragment received.
        return MeRepository.getInstance().getLastUpdate();
    }

    @Override
    public void setRefreshing(boolean forceReload) {
        fetchData(forceReload, false, false);
    }

    /**
     * With reattach set, the presenter is replaced rather than reloaded. Nothing happens while no
     * presenter is attached.
     */
    public void fetchData(final boolean forceReload, final boolean reattach, final boolean showEmptyState) {
        // Example: setRefreshing(true) calls fetchData(true, false, false), which skips this
        // branch and reloads the current loader with forceReload true. The showEmptyState argument
        // is not used on either path.
        if (reattach && availabilityPresenter != null) {
            // Drop the current presenter and attach a fresh one
            if (getActivity() != null) {
                FragmentManager fm = getActivity().getSupportFragmentManager();
                detachPresenter(fm);
                attachPresenter(fm);
            }
        } else if (availabilityPresenter != null) {
            // The listener is set again before each reload because onStop clears it.
            availabilityPresenter.setListenerWithLoad(listener, false);
            availabilityPresenter.setEmployeeIdAndReload(getArguments().getString("employee_id"), forceReload);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSearchEnabled(true);
        emptyTextResId = 0;
        // Search ends up disabled, because the second call passes false.
        setSearchEnabled(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // Drops the adapter's reference to this fragment so that item events no longer reach it
        // once it is destroyed.
        if (adapter != null) {
            adapter.setListener(null);
        }
        super.onDestroy();
    }

    /**
     * The view is bound before the presenter is attached, because listener callback write to
     * recyclerView.
     */
    @Override
    public void onStart() {
        super.onStart();
        FragmentManager fm = getActivity().getSupportFragmentManager();
        bindViews(getView());
        attachPresenter(fm);
    }

    /**
     * Stops presenter callback while the fragment is stopped. onStart sets the listener again.
     */
    @Override
    public void onStop() {
        if (availabilityPresenter != null) {
            availabilityPresenter.setListener(null);
        }
        super.onStop();
    }

    @Override
    public void releaseData() {
        // Unlike onStop, this removes the loader from the fragment manager, so the next onStart
        // creates a new one and posts a fresh load.
        if (getActivity() != null) {
            FragmentManager fm = getActivity().getSupportFragmentManager();
            detachPresenter(fm);
        }
    }

    @Override
    protected Bundle createItemBundle(OptionalText object) {
        String id = object.getTitle();
        Bundle bundle = new Bundle();
        bundle.putString("id", id);

        if (object instanceof AvailabilityAdapter.AvailabilityItemHolder) {
            bundle.putInt("index", ((AvailabilityAdapter.AvailabilityItemHolder) object).dayView.dayOfWeek);
            bundle.putString("name", UserContextManager.getManagerContext().getJobCode());
            bundle.putString("business_unit_id", UserContextManager.getManagerContext().getJobId());
        }
        return bundle;
    }

    @Override
    public void onListItemOpened(String requestKey, Bundle result) {

    }
}
