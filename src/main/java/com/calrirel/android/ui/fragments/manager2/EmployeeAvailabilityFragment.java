/*
 * Shows the employee's week of availability days, loaded by a headless AvailabilityListFragment
 * presenter kept in the activity's fragment manager under a fixed tag. onStart attaches the
 * presenter. It reuses one found by tag, or else adds a new one and posts a refresh. onStop
 * unbinds the listener. Presenter results arrive through presenterListener, which flattens the
 * week into the adapter and reports load state. Refresh requests and ticks go through
 * reloadPresenter, and releaseData removes the presenter from the fragment manager. Search is
 * switched off for this screen.
 */
package com.calrirel.android.ui.fragments.manager2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.calrirel.android.R;
import com.calrirel.android.business.MeRepository;
import com.calrirel.android.adapters.lists.AvailabilityAdapter;
import com.calrirel.android.ui.callbacks.ListEditListener;
import com.calrirel.android.ui.callbacks.OptionalText;
import com.calrirel.android.loaders.AvailabilityListFragment;
import com.calrirel.android.datamodel2.availabilitycommon.AvailabilityDayView;
import com.calrirel.android.datamodel2.common.LoadState;
import com.calrirel.android.datamodel2.empavailability.EmpAvailabilityBusinessUnitDayView;
import com.calrirel.android.datamodel2.empavailability.EmpAvailabilityDayList;
import com.calrirel.android.datamodel2.empavailability.EmpAvailabilityWeekResult;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

// The signed-in employee's own availability list.
public class EmployeeAvailabilityFragment extends BaseSelectableListFragment<AvailabilityDayView> {

    private AvailabilityListFragment presenter;

    public static EmployeeAvailabilityFragment newInstance() {
        EmployeeAvailabilityFragment fragment = new EmployeeAvailabilityFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    /**
     * updateItem is handled as a failed load, with error set to true and the error shown. addItem
     * is handled as a success and reports the data source to the callback. removeItem reports
     * whether a server load is still running, and clear does nothing.
     */
    private final ListEditListener<EmpAvailabilityWeekResult> presenterListener = new ListEditListener<EmpAvailabilityWeekResult>() {
        @Override
        public void updateItem(EmpAvailabilityWeekResult item) {
            showAvailability(item.days);
            onDataLoaded(item.days.length != 0, true, item.getStatusCode());
            showError(item, callback);
        }

        @Override
        public void addItem(EmpAvailabilityWeekResult item) {
            showAvailability(item.days);
            onDataLoaded(item.days.length != 0, false, item.getStatusCode());

            if (callback != null) {
                callback.onFragmentDataLoaded(EmployeeAvailabilityFragment.this, item.getSource());
            }
        }

        @Override
        public void removeItem(EmpAvailabilityWeekResult item) {
            if (callback != null) {
                callback.onFragmentVisibilityChanged(EmployeeAvailabilityFragment.this, item.getStatus() == LoadState.SERVER_LOAD_IN_PROGRESS);
            }
        }

        @Override
        public void clear() {

        }
    };

    private void attachPresenter(FragmentManager fm) {
        // A presenter kept under the tag across a configuration change is reused, and only the
        // listener is rebound.
        presenter = (AvailabilityListFragment)fm.findFragmentByTag("employee_my_availability_list_presenter");

        if (presenter == null) {
            presenter = new AvailabilityListFragment();
            presenter.setListenerWithLoad(presenterListener, false);

            FragmentTransaction transaction = fm.beginTransaction();
            transaction.add(presenter, "employee_my_availability_list_presenter");
            transaction.commit();

            // Posted so loading begins after the add transaction is committed.
            getHandler().post(refreshRunnable);
        }
        else {
            presenter.setListener(presenterListener);
        }
    }

    private void detachPresenter(FragmentManager fm) {
        if (presenter != null) {
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.remove(presenter);
            transaction.commit();
            // Running the removal now keeps a following attachPresenter from finding the old
            // presenter by tag, so the reattach in reloadPresenter really creates a new one.
            fm.executePendingTransactions();
            presenter = null;
        }
    }

    @Override
    public void onRefreshRequested() {
        // A user request forces a refresh, while onRefreshTick reloads without forcing.
        setRefreshing(true);
    }

    @Override
    public void onRefreshTick() {
        reloadPresenter(false, false, false);
    }

    @Override
    public Date getRefreshDate() {
        return MeRepository.getInstance().getLastUpdate();
    }

    @Override
    public void setRefreshing(boolean forceRefresh) {
        reloadPresenter(forceRefresh, false, false);
    }

    /**
     * With needReattach and an existing presenter, it removes the presenter and adds a new one,
     * which posts its own refresh. Otherwise it rebinds the listener and reloads. Nothing happens
     * while no presenter is attached.
     */
    public void reloadPresenter(boolean needRefresh, boolean needReattach, boolean onlyOnFirstTime) {
        if (needReattach && presenter != null) {
            if (getActivity() != null) {
                FragmentManager fm = getActivity().getSupportFragmentManager();

                detachPresenter(fm);
                attachPresenter(fm);
            }
        }
        else {
            if (presenter != null) {
                presenter.setListenerWithLoad(presenterListener, false);
                presenter.reloadData(needRefresh, false, onlyOnFirstTime);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        useDeviceTimeZone = true;
        // 0 makes updateEmptyState show the empty string.
        emptyTextResId = 0;
        // Called before the view exists, so only the flag changes, and the search widget is never
        // looked up.
        setSearchEnabled(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view =  super.onCreateView(inflater, container, savedInstanceState);

        if (view != null) {
            View customHeaderView = view.findViewById(R.id.custom_header_view);
            if (customHeaderView instanceof ViewGroup) {
                // The read-only banner is inflated into the custom header and kept hidden until
                // showAvailability decides.
                inflater.inflate(R.layout.page_not_editable_info, (ViewGroup) customHeaderView, true);
                customHeaderView.setVisibility(View.GONE);
            }
        }

        return view;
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

        setupLastRefresh(getView());

        // Needs an attached activity.
        attachPresenter(getActivity().getSupportFragmentManager());
    }

    @Override
    public void onStop() {

        if (presenter != null) {
            // Results arriving while stopped do not touch views. The presenter stays in the
            // fragment manager.
            presenter.setListener(null);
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

    @Override
    protected Bundle createItemBundle(OptionalText item) {
        String id = item.getTitle();
        Bundle args = new Bundle();

        args.putString("id", id);

        if (item instanceof AvailabilityAdapter.AvailabilityItemHolder) {
            args.putInt("index", ((AvailabilityAdapter.AvailabilityItemHolder)item).dayView.dayOfWeek);

            AvailabilityDayView dayView = ((AvailabilityAdapter.AvailabilityItemHolder)item).dayView;

            if (dayView instanceof EmpAvailabilityBusinessUnitDayView) {
                args.putString("name", ((EmpAvailabilityBusinessUnitDayView) dayView).businessUnitName);
                args.putString("business_unit_id", ((EmpAvailabilityBusinessUnitDayView) ((AvailabilityAdapter.AvailabilityItemHolder)item).dayView).businessUnitId);
            }
        }

        return args;
    }

    // Shows the week's days and, when the user may not edit, the read-only banner.
    private void showAvailability(EmpAvailabilityDayList[] week) {
        // A null week is handled as empty.
        EmpAvailabilityDayList[] days = week != null ? week : new EmpAvailabilityDayList[0];

        if (getView() != null) {
            TextView whyNotEditableTextView = getView().findViewById(R.id.why_not_editable);

            boolean shouldEdit = MeRepository.getInstance().getCurrent().canEditAvailabilities();

            // The plural quantity is the size of the first day's list, or 0 with no days. The
            // banner and the header are shown only when the current user cannot edit.
            whyNotEditableTextView.setText(getResources().getQuantityString(R.plurals.why_cant_edit_info, days.length > 0 ? days[0].size() : 0));
            whyNotEditableTextView.setVisibility(shouldEdit ? View.GONE : View.VISIBLE);

            View customHeaderView = getView().findViewById(R.id.custom_header_view);

            if (customHeaderView != null) {
                customHeaderView.setVisibility(shouldEdit ? View.GONE : View.VISIBLE);
            }
        }

        // Flattens the days in order: two days with 3 and 1 entries give 4 rows.
        List<AvailabilityDayView> dayViews = new ArrayList<>();

        for(int i = 0; i < days.length; i++) {
            EmpAvailabilityDayList items = days[i];

            for(int j = 0; j < items.size(); j++) {
                dayViews.add(items.get(j));
            }
        }

        // The first load creates the adapter with this fragment as listener. Later loads replace
        // the items in the same adapter.
        if (adapter == null) {
            AvailabilityAdapter availabilityAdapter = new AvailabilityAdapter(getActivity(), dayViews, this, getSearchText(), null);

            adapter = availabilityAdapter;
            recyclerView.setAdapter(adapter);
        } else {
            adapter.replaceItems(dayViews);
            recyclerView.swapAdapter(adapter, false);
        }

        // With search disabled, searchArea is null, so this call changes nothing.
        updateSearchVisibility(dayViews.size());
    }
}
