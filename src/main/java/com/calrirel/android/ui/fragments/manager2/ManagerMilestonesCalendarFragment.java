/*
 * Shows a scrollable list of month calendars with milestone marks. A headless ApprovalListFragment
 * presenter feeds the list, and it lives in the activity's FragmentManager under a fixed tag.
 * onStart binds the views and then finds or creates that presenter, whose results flow back
 * through presenterCallback into bindAdapter and onDataLoaded. onStop drops the listener so
 * results stop arriving while the fragment is stopped. A selected date comes from the "id"
 * argument or from saved state into selectedDate; the adapter receives it when first built, and
 * month clicks update it. releaseData removes the presenter when an activity is attached, and the
 * refresh hooks reload through the presenter or re-create it.
 */
package com.calrirel.android.ui.fragments.manager2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.calrirel.android.R;
import com.calrirel.android.appstate.DateUtils;
import com.calrirel.android.datamodel2.common.LoadState;
import com.calrirel.android.logging.DateHelper;
import com.calrirel.android.calendar.MilestoneList;
import com.calrirel.android.calendar.MonthMarks;
import com.calrirel.android.employee.EmployeeRepository;
import com.calrirel.android.adapters.lists.CalendarAdapter;
import com.calrirel.android.ui.callbacks.ListEditListener;
import com.calrirel.android.ui.callbacks.OptionalText;
import com.calrirel.android.loaders.ApprovalListFragment;
import com.calrirel.android.ui.widgets.MonthCalendarView;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ManagerMilestonesCalendarFragment extends BaseSelectableListFragment<MonthMarks> {

    /**
     * UTC calendar of the chosen date, or null when none was given; it is handed to the
     * CalendarAdapter only when that adapter is first created.
     */
    private Calendar selectedDate;
    /**
     * Set by attachPresenter and cleared by detachPresenter; both refresh paths in refreshData do
     * nothing while it is null.
     */
    private ApprovalListFragment calendarPresenter;

    /**
     * The same listener object is registered again on every attach and before each reload.
     */
    private final ListEditListener<MilestoneList> presenterCallback = new ListEditListener<MilestoneList>() {

        @Override
        public void updateItem(MilestoneList refreshedItem) {
            bindAdapter(refreshedItem.getItems());
            // Passes error=true, so this path binds whatever items came back and then reports the
            // result's error through showError.
            onDataLoaded(!refreshedItem.getItems().isEmpty(), true, refreshedItem.getStatusCode());
            ManagerMilestonesCalendarFragment.this.showError(refreshedItem, callback);
        }

        @Override
        public void addItem(MilestoneList freshItem) {
            bindAdapter(freshItem.getItems());
            // A successful load rebinds, marks no error and tells the host which source the data
            // came from.
            onDataLoaded(!freshItem.getItems().isEmpty(), false, freshItem.getStatusCode());
            if (callback != null) {
                callback.onFragmentDataLoaded(ManagerMilestonesCalendarFragment.this, freshItem.getSource());
            }
        }

        @Override
        public void removeItem(MilestoneList item) {
            if (callback != null) {
                // The flag is true only while the result's status is SERVER_LOAD_IN_PROGRESS.
                callback.onFragmentVisibilityChanged(ManagerMilestonesCalendarFragment.this, item.getStatus()==LoadState.SERVER_LOAD_IN_PROGRESS);
            }
        }

        @Override
        public void clear() {
        }
    };

    @Override
    public void onRefreshRequested() {
        // A user refresh passes compareAge=true, while the periodic tick in onRefreshTick passes
        // false.
        setRefreshing(true);
    }

    @Override
    public void onRefreshTick() {
        refreshData(false, false, false);
    }

    @Override
    public Date getRefreshDate() {
        // The refresh time is read from the shared EmployeeRepository singleton, not from the
        // presenter.
        EmployeeRepository employeeRepository
                = EmployeeRepository.getInstance();
        return employeeRepository.getLastUpdate();
    }

    @Override
    public void setRefreshing(boolean compareAge) {
        refreshData(compareAge, false, false);
    }

    /**
     * The date string is stored under "id" and parsed in onCreate with DateUtils.parseDate; a null
     * string leaves no date selected.
     */
    public static ManagerMilestonesCalendarFragment newInstance(String dateStr) {
        ManagerMilestonesCalendarFragment fragment = new ManagerMilestonesCalendarFragment();
        Bundle args = new Bundle();
        args.putString("id", dateStr);
        fragment.setArguments(args);
        return fragment;
    }

    /*  Data loading implementation */

    /**
     * Either re-attaches the presenter or asks the current one to reload its data.
     */
    private void refreshData(boolean compareAge, boolean reattach, boolean forceLoad) {
        // The re-attach branch ignores compareAge and forceLoad, because the new presenter's first
        // load comes from the refreshRunnable that attachPresenter posts; it is skipped when no
        // activity is attached.
        if (reattach && calendarPresenter!=null) {
            // re-attach the presenter
            if (getActivity()!=null) {
                FragmentManager fm = getActivity().getSupportFragmentManager();
                // Detach runs first and executes its transaction, so the tag lookup in
                // attachPresenter misses and builds a new presenter.
                detachPresenter(fm);
                attachPresenter(fm);
            }
        } else if (calendarPresenter!=null) {
            // The listener is registered again before reloading, since onStop clears it.
            calendarPresenter.setListenerWithLoad(presenterCallback, false);
            calendarPresenter.reloadData(compareAge, false, forceLoad);
        }
    }

    private void bindAdapter(List<MonthMarks> drillDowns) {
        if (adapter==null) {
            // The first result creates the adapter with selectedDate as it is at that moment;
            // later results only replace the items, so a later date change does not reach an
            // existing adapter through this method.
            adapter = new CalendarAdapter(getActivity(), drillDowns, this, getSearchText(), null, selectedDate);
            recyclerView.setAdapter((CalendarAdapter) adapter);
        } else {
            adapter.replaceItems(drillDowns);
            // Swapping in the same adapter with false keeps the existing item views.
            recyclerView.swapAdapter(adapter, false);
        }
        updateSearchVisibility(adapter.getItemCount());
    }

    @Override
    public void onListItemOpened(String tag, Bundle args) {

    }

    @Override
    protected Bundle createItemBundle(OptionalText item) {
        // The item's title becomes "id", and has_details records whether the item has text.
        Bundle bundle = new Bundle();
        bundle.putString("id", item.getTitle());
        bundle.putBoolean("has_details", item.hasText());
        return bundle;
    }

    @Override
    protected void onDataLoaded(boolean populated, boolean error, int statusCode) {
        super.onDataLoaded(populated, error, statusCode);
        // Results can arrive after the view is gone, so the legend is only touched while a view
        // exists.
        if (getView() == null) return;

        View legendView = getView().findViewById(R.id.legend);
        // The legend shows only when the list has at least one item.
        legendView.setVisibility(populated? View.VISIBLE : View.GONE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On first creation the "id" argument is turned into a bundle shaped like saved state, so
        // the single path below reads SELECTED_DATE either way.
        if (savedInstanceState==null) {
            String dateStr = getArguments().getString("id");
            if (dateStr!=null) {
                Date date = DateUtils.parseDate(dateStr);
                savedInstanceState = new Bundle();
                savedInstanceState.putLong("SELECTED_DATE", date.getTime());
            }
        }

        if (savedInstanceState!=null) {
            long dateMillis = savedInstanceState.getLong("SELECTED_DATE", -1);
            // -1 is the sentinel for no stored date, and selectedDate then stays null.
            if (dateMillis != -1) {
                // Held in UTC, the same zone setSelectedDate uses.
                selectedDate = Calendar.getInstance(DateHelper.UTC);
                selectedDate.setTimeInMillis(dateMillis);
            }
        }

        // Overrides for superclass fields
        emptyTextResId = R.string.manager_milestones_no_milestones;

        setSearchEnabled(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View superView = super.onCreateView(inflater, container, savedInstanceState);

        if (superView!=null) {
            // The legend layout is inflated into the base layout's custom header only when that
            // view is a ViewGroup; otherwise the header is left as it was.
            View header = superView.findViewById(R.id.custom_header_view);
            if (header instanceof ViewGroup) {
                inflater.inflate(R.layout.manager_milestones_calendar_fragment_legend, (ViewGroup) header, true);
                header.setVisibility(View.VISIBLE);
            }
        }

        return superView;
    }

    @Override
    public void onDestroy() {
        if (adapter!=null) {
            // Clears the adapter's reference back to this fragment before teardown.
            adapter.setListener(null);
        }
        super.onDestroy();
    }

    /**
     * A click on a month remembers the selected date before the default handling.
     */
    @Override
    public void onListItemContentClicked(View view) {
        FragmentActivity a = getActivity();
        // Only a MonthCalendarView whose tag is a CalendarAdapter.MonthItem changes selectedDate,
        // and every click still reaches the default handler afterwards.
        if (a!=null && view instanceof MonthCalendarView) {
            Object tag = view.getTag();
            if (tag instanceof CalendarAdapter.MonthItem) {
                CalendarAdapter.MonthItem monthItem = (CalendarAdapter.MonthItem) tag;
                setSelectedDate(monthItem.getTitle());
            }
        }
        super.onListItemContentClicked(view);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (selectedDate != null) {
            // Saved under the key onCreate reads, so a recreated fragment restores the selection.
            outState.putLong("SELECTED_DATE", selectedDate.getTimeInMillis());
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Views are bound before the presenter attaches, since presenter results go to
        // bindAdapter, which uses recyclerView.
        bindViews(getView());

        FragmentActivity a = getActivity();
        FragmentManager fm = a.getSupportFragmentManager();

        attachPresenter(fm);
    }

    @Override
    public void onStop() {
        if (calendarPresenter!=null) {
            // Dropping the listener keeps results away until the next onStart registers it again.
            calendarPresenter.setListener(null);
        }
        super.onStop();
    }

    private void setSelectedDate(String dateStr) {
        if (dateStr != null) {
            // One UTC Calendar instance is reused, and a null string clears the selection instead.
            if (selectedDate == null) {
                selectedDate = Calendar.getInstance(DateHelper.UTC);
            }
            // The month item's title is parsed as a date-only SQL-style string.
            Date viewDate = DateHelper.parseSqlDateOnly(dateStr);
            selectedDate.setTime(viewDate);
        } else {
            selectedDate = null;
        }
    }

    private void attachPresenter(FragmentManager fm) {

        // Headless presenter fragment, found again by its tag.
        String presenterTag = "manager_milestones_calendar_presenter";
        // A presenter already added under this tag is reused with only its listener swapped;
        // otherwise a new one gets the listener, is added, and its first load is posted.
        Fragment p = fm.findFragmentByTag(presenterTag);
        if (p == null) {
            calendarPresenter = new ApprovalListFragment();
            calendarPresenter.setListenerWithLoad(presenterCallback, false);
            FragmentTransaction t = fm.beginTransaction();
            t.add(calendarPresenter, presenterTag);
            t.commit();
            // Posted rather than run here, so the refresh happens after this method returns.
            getHandler().post(refreshRunnable);
        } else {
            calendarPresenter = (ApprovalListFragment) p;
            calendarPresenter.setListener(presenterCallback);
        }
    }

    private void detachPresenter(FragmentManager fm) {
        if (calendarPresenter!=null) {
            FragmentTransaction t = fm.beginTransaction();
            t.remove(calendarPresenter);
            t.commit();
            // The removal runs at once, so the next tag lookup cannot return the removed
            // presenter.
            fm.executePendingTransactions();
            calendarPresenter =null;
        }
    }

    @Override
    public void releaseData() {
        // Only the presenter is released; without an activity nothing is removed and the field
        // keeps its reference.
        FragmentActivity a = getActivity();
        if (a!=null) {
            FragmentManager fm = a.getSupportFragmentManager();
            detachPresenter(fm);
        }
    }
}
