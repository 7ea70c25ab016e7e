/*
 * Lists the manager's milestones for a day or a window of days. The data comes from a headless
 * ApprovalDetailFragment presenter found in the activity's FragmentManager by a fixed tag. onStart
 * binds the views and finds or creates the presenter, whose results come back through
 * presenterCallback to rebind the adapter and set a date-range header. Tapping a date row leaves
 * this screen for the milestones calendar at that date. Adapter avatars are unbound before each
 * rebind and on destroy or release, and onStop removes the presenter's listener until the next
 * onStart.
 */
package com.calrirel.android.ui.fragments.manager2;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.calrirel.android.R;
import com.calrirel.android.datamodel2.common.LoadState;
import com.calrirel.android.calendar.MilestoneListItem;
import com.calrirel.android.calendar.MilestoneWindowResult;
import com.calrirel.android.employee.EmployeeRepository;
import com.calrirel.android.adapters.lists.MilestonesTodayAdapter;
import com.calrirel.android.ui.callbacks.ListEditListener;
import com.calrirel.android.ui.callbacks.OptionalText;
import com.calrirel.android.loaders.ApprovalDetailFragment;
import com.calrirel.android.ui.activities.BaseActivity;
import com.calrirel.android.ui.activities.toplevel.tab.ManagerMilestonesCalendarActivity;
import com.calrirel.android.ui.util.DateTimeFormats;
import com.calrirel.android.ui.util.ViewUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ManagerMilestonesTodayFragment extends BaseSelectableListFragment<MilestoneListItem> {

    /**
     * Set by attachPresenter and cleared by detachPresenter; both refresh paths do nothing while
     * it is null.
     */
    private ApprovalDetailFragment todayPresenter;

    /**
     * Registered with the presenter on every attach and before each load.
     */
    private final ListEditListener<MilestoneWindowResult> presenterCallback = new ListEditListener<MilestoneWindowResult>() {

        @Override
        public void updateItem(MilestoneWindowResult refreshedItem) {
            bindAdapter(refreshedItem);
            // With error=true the items are still bound, and then the result's error is shown.
            onDataLoaded(!refreshedItem.getItems().isEmpty(), true, refreshedItem.getStatusCode());
            ManagerMilestonesTodayFragment.this.showError(refreshedItem, callback);
        }

        @Override
        public void addItem(MilestoneWindowResult freshItem) {
            bindAdapter(freshItem);
            // A successful load also tells the host the result's source.
            onDataLoaded(!freshItem.getItems().isEmpty(), false, freshItem.getStatusCode());
            if (callback!=null) {
                callback.onFragmentDataLoaded(ManagerMilestonesTodayFragment.this, freshItem.getSource());
            }
        }

        @Override
        public void removeItem(MilestoneWindowResult item) {
            if (callback!=null) {
                // True only while the result's status is SERVER_LOAD_IN_PROGRESS.
                callback.onFragmentVisibilityChanged(ManagerMilestonesTodayFragment.this, item.getStatus() == LoadState.SERVER_LOAD_IN_PROGRESS);
            }
        }

        @Override
        public void clear() {
        }
    };

    @Override
    public void onRefreshRequested() {
        setRefreshing(true);
    }

    @Override
    public void onRefreshTick() {
        // The periodic tick passes compareAge=false, while a user refresh through
        // onRefreshRequested passes true.
        refreshData(false, false);
    }

    @Override
    public Date getRefreshDate() {
        EmployeeRepository employeeRepository
                = EmployeeRepository.getInstance();
        // Refresh time is read from the shared EmployeeRepository, not from the presenter.
        return employeeRepository.getLastUpdate();
    }

    @Override
    public void setRefreshing(boolean compareAge) {
        refreshData(compareAge, false);
    }

    public static ManagerMilestonesTodayFragment newInstance() {
        ManagerMilestonesTodayFragment fragment = new ManagerMilestonesTodayFragment();
        // An empty bundle is set so getArguments returns a bundle even though no arguments are
        // stored.
        fragment.setArguments(new Bundle());
        return fragment;
    }

    /*  Data loading implementation */

    /**
     * Either re-attaches the presenter or asks the current one to load its data.
     */
    private void refreshData(boolean compareAge, boolean reattach) {
        // The re-attach branch ignores compareAge, because the new presenter's first load comes
        // from the refreshRunnable that attachPresenter posts.
        if (reattach && todayPresenter !=null) {
            // re-attach the presenter
            if (getActivity()!=null) {
                FragmentManager fm = getActivity().getSupportFragmentManager();
                // Executing the removal first makes the lookup in attachPresenter miss, so a new
                // presenter is built.
                detachPresenter(fm);
                attachPresenter(fm);
            }
        } else if (todayPresenter !=null) {
            // normal path
            todayPresenter.setListenerWithLoad(presenterCallback, false);
            // The listener is registered again first, since onStop clears it, and then loadData is
            // called.
            todayPresenter.loadData(compareAge, false);
        }
    }

    private void bindAdapter(MilestoneWindowResult drillDowns) {

        // A window of several days is shown as a date range subtitle
        if (drillDowns.windowDays>1) {
            // Uses a default-zone Calendar. With windowDays 3, the end label is the start plus 2
            // days, so both ends of the three-day range are included.
            Calendar windowStart = Calendar.getInstance();
            windowStart.setTime(drillDowns.windowStart);
            String startStr = DateTimeFormats.formatCalendarDate(windowStart, "yyyy", "MMM", "d");
            // This moves the same Calendar forward, so startStr must be formatted before the add.
            windowStart.add(Calendar.DAY_OF_MONTH, drillDowns.windowDays-1);
            String endStr = DateTimeFormats.formatCalendarDate(windowStart, "yyyy", "MMM", "d");
            // The resource string takes the start label and then the end label.
            String subtitle = String.format(getResources()
                    .getString(R.string.manager_milestone_viewing_date_range), startStr, endStr);
            setHeaderText(subtitle);
        } else {
            // A window of one day or fewer clears the header.
            setHeaderText(null);
        }
        // Avatars held by the current adapter are unbound before its items are replaced.
        unbindAdapterAvatars();

        List<MilestoneListItem> items = drillDowns.getItems();
        if (adapter==null) {
            // The adapter is created on the first result; later results replace its items and swap
            // the same adapter back in, keeping existing views.
            adapter = new MilestonesTodayAdapter(getActivity(), items, this, getSearchText(), null, true, false);
            recyclerView.setAdapter((MilestonesTodayAdapter) adapter);
        } else {
            adapter.replaceItems(items);
            recyclerView.swapAdapter(adapter, false);
        }
        updateSearchVisibility(adapter.getItemCount());
    }

    @Override
    public void onListItemOpened(String tag, Bundle args) {

    }

    @Override
    protected Bundle createItemBundle(OptionalText item) {
        // The row's title goes under "id" and its display text under "id_2".
        Bundle bundle = new Bundle();
        bundle.putString("id", item.getTitle());
        bundle.putString("id_2", item.getDisplayText());
        return bundle;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Overrides for superclass fields
        emptyTextResId = R.string.manager_milestones_no_milestones;

        setSearchEnabled(false);
    }

    @Override
    public void onDestroy() {
        if (adapter!=null) {
            // Clears the adapter's reference to this fragment and then unbinds avatars before the
            // base teardown.
            adapter.setListener(null);
        }
        unbindAdapterAvatars();
        super.onDestroy();
    }

    /**
     * A click on a date opens the milestones calendar for that date instead of
     * the default handling.
     */
    @Override
    public void onListItemContentClicked(View view) {
        // Only taps whose tag is a MilestonesTodayAdapter.DateItem are handled here; any other
        // tap, or any tap with no activity attached, falls through to the default handler.
        boolean handled = false;
        FragmentActivity a = getActivity();
        if (a!=null) {
            Object tag = view.getTag();
            if (tag instanceof MilestonesTodayAdapter.DateItem) {
                MilestonesTodayAdapter.DateItem monthItem = (MilestonesTodayAdapter.DateItem) tag;
                Intent i = new Intent(getActivity(), ManagerMilestonesCalendarActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                // The date is zero-padded as four digits, then two and two, using the year, month
                // and day fields exactly as the DateItem holds them.
                String dateStr = String.format(Locale.getDefault(),"%04d-%02d-%02d",
                        monthItem.year, monthItem.month, monthItem.day);
                // Passed to the calendar activity as an extra named SELECTED_DATE.
                i.putExtra("SELECTED_DATE", dateStr);
                ViewUtils.startActivityWithTransition(((BaseActivity)getActivity()), i, null, null);
                // This screen finishes after starting the calendar, so it is not left on the back
                // stack.
                getActivity().finish();
                handled = true;
            }
        }
        if (!handled) {
            super.onListItemContentClicked(view);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Views are bound first, since presenter results go to bindAdapter, which uses
        // recyclerView.
        bindViews(getView());

        FragmentActivity a = getActivity();
        FragmentManager fm = a.getSupportFragmentManager();

        attachPresenter(fm);
    }

    @Override
    public void onStop() {
        if (todayPresenter !=null) {
            // Dropping the listener keeps results away until onStart registers it again.
            todayPresenter.setListener(null);
        }
        super.onStop();
    }

    private void attachPresenter(FragmentManager fm) {

        // Headless presenter fragment, found again by its tag.
        String presenterTag = "manager_milestones_today_list_presenter";
        // A presenter already added under this tag is reused with only its listener swapped;
        // otherwise a new one gets the listener, is added, and its first load is posted through
        // refreshRunnable.
        Fragment p = fm.findFragmentByTag(presenterTag);
        if (p == null) {
            todayPresenter = new ApprovalDetailFragment();
            todayPresenter.setListenerWithLoad(presenterCallback, false);
            FragmentTransaction t = fm.beginTransaction();
            t.add(todayPresenter, presenterTag);
            t.commit();
            getHandler().post(refreshRunnable);
        } else {
            todayPresenter = (ApprovalDetailFragment) p;
            todayPresenter.setListener(presenterCallback);
        }
    }

    private void unbindAdapterAvatars() {
        // Only a MilestonesTodayAdapter has avatars to unbind, so with no adapter yet this does
        // nothing.
        if (adapter instanceof MilestonesTodayAdapter) {
            MilestonesTodayAdapter milestonesTodayAdapter =
                    ((MilestonesTodayAdapter) adapter);
            milestonesTodayAdapter.unbindAvatars();
        }
    }

    private void detachPresenter(FragmentManager fm) {
        if (todayPresenter !=null) {
            FragmentTransaction t = fm.beginTransaction();
            t.remove(todayPresenter);
            t.commit();
            // The removal runs at once, so a following tag lookup cannot find the removed
            // presenter.
            fm.executePendingTransactions();
            todayPresenter =null;
        }
    }

    @Override
    public void releaseData() {
        FragmentActivity a = getActivity();
        if (a!=null) {
            FragmentManager fm = a.getSupportFragmentManager();
            // Removes the presenter when an activity is attached; avatars are unbound in either
            // case.
            detachPresenter(fm);
        }
        unbindAdapterAvatars();
    }
}
