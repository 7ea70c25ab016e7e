/*
 * Shows a manager's roster list in one of two modes, picked from preferences: a calendar mode that
 * loads shifts for the day chosen in the week navigator, and a working-now mode. Only one loader
 * is kept at a time. loadRoster creates it, setRefreshing reloads whichever one exists, and every
 * load result comes back through loadCallback, which rebuilds the adapter. The selected day is
 * kept in application extras between pause and resume. setSection must run before setRefreshing
 * can do anything, because it is the path that creates the first loader.
 */
package com.calrirel.android.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calrirel.android.PmApplication;
import com.calrirel.android.R;
import com.calrirel.android.datamodel2.common.LoadState;
import com.calrirel.android.logging.Log2;
import com.calrirel.android.logging.PmPreferences;
import com.calrirel.android.roster.ManagerRosterRepository;
import com.calrirel.android.roster.RosterShiftList;
import com.calrirel.android.roster.RosterShiftRow;
import com.calrirel.android.roster2.RosterItem;
import com.calrirel.android.roster2.RosterList;
import com.calrirel.android.ui.adapters.RosterListAdapter;
import com.calrirel.android.ui.adapters.ShiftListAdapter;
import com.calrirel.android.ui.callbacks.DetachableListener;
import com.calrirel.android.ui.callbacks.ListEditListener;
import com.calrirel.android.ui.callbacks.ListItemActionListener;
import com.calrirel.android.ui.callbacks.OptionalText;
import com.calrirel.android.ui.callbacks.SectionController;
import com.calrirel.android.ui.loaders.RosterLoader;
import com.calrirel.android.ui.loaders.WorkingNowLoader;
import com.calrirel.android.options.RosterOptions;
import com.calrirel.android.session.UserContextManager;
import com.calrirel.android.ui.widgets.RosterNavigator;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ManagerRosterFragment extends BaseSearchListFragment implements ListItemActionListener, RosterNavigator.OnDateSelectedListener {
    private static final String TAG = ManagerRosterFragment.class.getSimpleName();
    /**
     * Read when the fragment is constructed and read again in reset; each rebuilt adapter is given
     * this order.
     */
    private RosterList.SortOrder      rosterFilter         = PmPreferences.getRosterSortOrder(true);
    /**
     * Read at construction and read again in setSection, so a mode change takes effect on the next
     * section switch, not immediately.
     */
    private boolean                   calendarMode         = PmPreferences.getRosterMode() == PmPreferences.RosterMode.CALENDAR_MODE;
    private RosterNavigator           navigator;
    private RosterListAdapter adapter;
    private RosterLoader calendarLoader;
    private WorkingNowLoader scheduleLoader;

    /**
     * Receives every load result from both loaders, and each of its methods replaces the adapter
     * with the result's rows. updateItem passes true to showLoadResult and reports errors. addItem
     * passes false and tells the listener which source the data came from. removeItem only
     * refreshes rows and reports whether a server load is still running.
     */
    private final ListEditListener<RosterShiftList> loadCallback = new ListEditListener<RosterShiftList>() {
        @Override
        public void updateItem(RosterShiftList item) {
            emptyMessageRes = getEmptyMessage(item.includeAllShifts);
            showLoadResult(!item.getItems().isEmpty(), true, item.getStatusCode());
            setWorkers(item.getItems());
            showError(item, listener);
        }

        @Override
        public void addItem(RosterShiftList item) {
            emptyMessageRes = getEmptyMessage(item.includeAllShifts);
            showLoadResult(!item.getItems().isEmpty(), false, item.getStatusCode());
            setWorkers(item.getItems());
            if (listener != null) listener.onFragmentDataLoaded(ManagerRosterFragment.this, item.getSource());
        }

        @Override
        public void removeItem(RosterShiftList item) {
            setWorkers(item.getItems());
            if (listener != null) listener.onFragmentVisibilityChanged(ManagerRosterFragment.this, item.getStatus() == LoadState.SERVER_LOAD_IN_PROGRESS);
        }

        @Override
        public void clear() {}
    };

    private int getEmptyMessage(boolean includeAllShifts) {
        // A result built with all shifts gets the no-schedule message, whatever the mode;
        // otherwise the message depends on the mode.
        return includeAllShifts ? R.string.roster_no_workers_because_no_schedule : (calendarMode ? R.string.roster_no_workers_because_today_empty : R.string.manager_roster_no_workers_because_now_empty);
    }

    /**
     * Before creating a new loader, it releases the other mode's loader and sets it to null, and
     * releases any previous loader of the same mode. This leaves one non-null loader, which is
     * what setRefreshing's if/else relies on. Calendar mode reads navigator, so onCreateView must
     * already have run.
     */
    private void loadRoster(boolean fromCache) {
        if (calendarMode) {
            if (scheduleLoader != null) {
                scheduleLoader.release();
                scheduleLoader = null;
            }
            if (calendarLoader != null) calendarLoader.release();
            calendarLoader = new RosterLoader(this, loadCallback);
            calendarLoader.load(fromCache, navigator.getSelectedDate());
        } else {
            if (calendarLoader != null) {
                calendarLoader.release();
                calendarLoader = null;
            }
            if (scheduleLoader != null) scheduleLoader.release();
            scheduleLoader = new WorkingNowLoader(this, loadCallback);
            scheduleLoader.load(fromCache);
        }
    }


    private void setWorkers(List<RosterShiftRow> workers) {
        // A new adapter is built on each result, so any sort order changed in reset is applied
        // here.
        adapter = new RosterListAdapter(workers, rosterFilter, this);
        // The date navigator only means something for one day's schedule, so it is hidden in
        // working-now mode.
        navigator.setVisibility(calendarMode ? View.VISIBLE : View.GONE);
        onItemsLoaded(adapter != null ? adapter.getCount() : 0);
        applyAdapter();
    }


    private void applyAdapter() {
        useGenericList();
        // The generic list must be selected before the adapter is attached, and setupListView then
        // runs against the fragment's current view.
        listView.setAdapter(adapter);
        setupListView(getView());
    }



    /**
     * personId is stored under "id" and rosterId under "request_id". The second id is always null
     * and its avatar flag is always false.
     */
    private static Bundle createArgs(String rosterId, boolean hasRosterIdImage, String personId) {
        Bundle bundle = new Bundle();
        bundle.putString("id"        , personId);
        bundle.putString("id_2"      , null);
        bundle.putString("request_id", rosterId);
        bundle.putBoolean("has_avatar", hasRosterIdImage);
        bundle.putBoolean("has_avatar_2", false);
        return bundle;
    }

    /**
     * Re-aligns the navigator on the selected date and reloads the roster.
     */
    public void reloadRoster() {
        // The selected date is captured before the week alignment and set again afterwards, so the
        // same day stays selected.
        if (navigator != null) {
            Date date = navigator.getSelectedDate();
            navigator.alignStartDateToWeek();
            navigator.setSelectedItem(date);
        }
        setRefreshing(true);
    }

    @Override
    protected void onOptionsClicked(View v) {
        // The options popup is created and shown only on the first click; later clicks only reach
        // the superclass handler.
        if (optionsMenu == null) {
            (optionsMenu = new RosterOptions(getActivity(), this)).setAnchorAndShow(v, getActivity().getWindow());
        }
        super.onOptionsClicked(v);
    }

    /**
     * A refresh tick rebuilds the loader for the current mode instead of reusing the existing one.
     */
    @Override protected void       onRefreshTick        ()               { loadRoster(false); }
    @Override public Date          getRefreshDate       ()               { return ManagerRosterRepository.getInstance().getLastUpdate(); }
    /**
     * The flag is passed in the same argument slot where loadRoster passes fromCache. If no loader
     * has been created yet, nothing loads.
     */
    @Override public void          setRefreshing          (boolean force)  {
        if (calendarLoader != null) calendarLoader.load(force, navigator.getSelectedDate());
        else if (scheduleLoader != null) scheduleLoader.load(force);
    }
    @Override public void          onListItemOpened(String tag, Bundle bundle) { }

    /**
     * Answers the ids for the first selectable row.
     */
    @Override
    public Bundle getSelectionArgs() {
        // An empty bundle is returned when there is no adapter, the list is empty, or the first
        // selectable row is not a shift row.
        Bundle response = new Bundle();
        if (adapter != null && adapter.getCount() > 0) {
            OptionalText obj = adapter.firstSelectableRow();
            if (obj instanceof ShiftListAdapter.ShiftRow) {
                RosterItem shift = ((ShiftListAdapter.ShiftRow) obj).shift;
                return createArgs(shift.rosterId, shift.hasPhoto, shift.personId);
            }
        }
        return response;
    }

    @Override
    public Bundle buildArgsForId(String personId) {
        Bundle response = new Bundle();
        if (adapter != null) {
            int len = adapter.getCount();
            // Linear scan with a case-insensitive rosterId match; the first match wins and an
            // empty bundle means none matched. Both the row's rosterId and the argument must be
            // non-null for compareToIgnoreCase.
            for (int i = 0; i < len; i++) {
                Object obj = adapter.getItem(i);
                if (obj instanceof ShiftListAdapter.ShiftRow) {
                    ShiftListAdapter.ShiftRow row = (ShiftListAdapter.ShiftRow) obj;
                    if (row.shift.rosterId.compareToIgnoreCase(personId) == 0) {
                        response = createArgs(row.shift.rosterId, row.shift.hasPhoto, row.shift.personId);
                        break;
                    }
                }
            }
        }
        return response;
    }


    /**
     * Answers the index for the first selectable row.
     */
    @Override
    public int findDefaultIndex() {
        // Returns -1 when no load has produced an adapter yet.
        return adapter != null ? adapter.firstSelectablePosition() : -1;
    }


    @Override
    public void onSearchTextChanged(String text) { if (adapter != null) adapter.getFilter().filter(text); }


    /**
     * Called when the user selects a different date via the navigator.
     * @param date The selected date.
     */
    @Override
    public void onDateSelected(Date date) {
        // onAttach stores listener as a DetachableListener, so this cast holds. After the listener
        // is reset, the existing loader reloads for the newly selected date.
        DetachableListener detachableListener = (DetachableListener)listener;
        if (detachableListener != null) detachableListener.onReset();
        setRefreshing(false);
    }

    @Override
    public void reset() {
        super.reset();
        // Re-reading the sort order has no visible effect until the reload below returns and
        // setWorkers builds an adapter with it.
        rosterFilter = PmPreferences.getRosterSortOrder(true);
        setRefreshing(false);
    }

    // ------------------------ Lifecycle Callbacks ------------------------
    @Override
    public void onAttach(Context activity) {
        // the attaching activity must implement DetachableListener
        try {
            // This field is the same listener that loadCallback notifies and onDateSelected
            // resets.
            listener = (DetachableListener) activity;
        } catch (ClassCastException ex) {
            throw new ClassCastException(activity.getClass().getSimpleName() +  " must implement " + DetachableListener.class.getSimpleName());
        }
        super.onAttach(activity);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This error message is used by the superclass when a load fails.
        errorMessageRes = R.string.roster_workers_error;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v        = inflater.inflate(R.layout.manager_roster_fragment, container, false);
        setupOptionsButton(v);
        // navigator is used without a null check in loadRoster, setWorkers, onPause and onResume,
        // so those calls depend on this lookup.
        navigator = (RosterNavigator)v.findViewById(R.id.manager_roster_ids_roster_navigator);
        navigator.setOnSelectionChangedListener(this);
        setupListView(v);
        return v;
    }


    @Override
    public void onDestroy() {
        // Clearing both listeners stops navigator and adapter events from reaching a destroyed
        // fragment.
        if (navigator != null) navigator.setOnSelectionChangedListener(null);
        if (adapter != null) adapter.setListener(null);
        super.onDestroy();
    }


    @Override
    public void onPause() {
        super.onPause();
        // Pending loads are invalidated so their results do not arrive while the fragment is
        // paused.
        if (calendarLoader != null) calendarLoader.invalidate();
        if (scheduleLoader != null) scheduleLoader.invalidate();

        // remember the selected day unless it is today
        Calendar calendar = Calendar.getInstance(UserContextManager.getManagerContext().getTimeZone());
        calendar.setTime(new Date());
        int today = calendar.get(Calendar.DATE);
        int todayMonth = calendar.get(Calendar.MONTH);
        int todayYear = calendar.get(Calendar.YEAR);
        calendar.setTime(navigator.getSelectedDate());
        int day = calendar.get(Calendar.DATE);
        int month = calendar.get(Calendar.MONTH);
        int year = calendar.get(Calendar.YEAR);
        // Day, month and year are compared in the manager's time zone, so a selection at any hour
        // of the current day counts as today. In that case null is stored, and onResume then falls
        // back to the current date.
        if (today != day || todayMonth != month || todayYear != year) {
            PmApplication.getInstance().putExtra("AppManagerRosterNavigatorLastSelectedDay", navigator.getSelectedDate());
        } else {
            PmApplication.getInstance().putExtra("AppManagerRosterNavigatorLastSelectedDay", null);
        }
    }


    @Override
    public void onResume() {
        navigator.alignStartDateToWeek();

        // The extra may be absent or null, and anything that is not a Date falls through to today.
        Object objDate = PmApplication.getInstance().getExtra("AppManagerRosterNavigatorLastSelectedDay");
        if ((objDate instanceof Date)) {
            navigator.setSelectedItem((Date)objDate);
        } else navigator.setSelectedItem(new Date());
        // The refresh is posted to the handler instead of running inside onResume.
        getHandler().post(refreshRunnable);
        super.onResume();
    }


    @Override
    public void onStart() {
        super.onStart();
        // The last-refresh display needs the view created in onCreateView.
        setupLastRefresh(getView());
    }


    @Override
    public void setSection(SectionController.HomeSection section) {
        if (getView() != null) getView().findViewById(R.id.no_items_layout).setVisibility(View.GONE);
        else if (Log2.isLevelEnabled(Log.WARN)) Log2.logFatal(TAG + "::onViewModeOptionsChanged - getView() is null");
        // The mode is re-read here, and loadRoster below then creates the loader matching it.
        calendarMode = PmPreferences.getRosterMode() == PmPreferences.RosterMode.CALENDAR_MODE;
        setSearchEnabled(false);

        loadRoster(false);
        super.setSection(section);
    }


    /**
     * Called when the display option of the roster changes.
     *
     * @param displayOption as set by the user.
     */
    @Override
    public void setDisplayOption(SectionController.SectionDisplayOption displayOption) {
        super.setDisplayOption(displayOption);
        // Only the Department option triggers a reload; other options redraw the existing rows.
        if (displayOption == SectionController.SectionDisplayOption.Department) setRefreshing(false);
        else if (adapter != null) adapter.notifyDataSetChanged();
    }
}
