/*
 * Drives an employee roster screen. A date-range loader fills the day navigator. A headless
 * RosterListFragment, found again by tag or added once in onStart, loads the shifts for the
 * selected day and reports back through addItem, removeItem and updateItem. Each result builds a
 * new adapter, swaps in a freshly inflated ListView, and then reapplies the search text or reveals
 * the list. Selection goes through findPositionByName, which can fall back to a neighbouring
 * selectable row, and the chosen row's details arguments go to the host listener. The last picked
 * day is kept in an application-wide extra, so a later range load can select it again.
 */
package com.calrirel.android.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.calrirel.android.PmApplication;
import com.calrirel.android.R;
import com.calrirel.android.data.shiftoffer.ShiftOffer;
import com.calrirel.android.roster3.DateRange;
import com.calrirel.android.roster3.RosterDateRangeLoader;
import com.calrirel.android.roster3.RosterEntry;
import com.calrirel.android.roster3.RosterRepository;
import com.calrirel.android.roster3.RosterShiftListResult;
import com.calrirel.android.datamodel2.common.LoadState;
import com.calrirel.android.network.ResponseStatus;
import com.calrirel.android.ui.adapters.EmployeeRosterAdapter;
import com.calrirel.android.ui.adapters.ShiftListAdapter;
import com.calrirel.android.ui.callbacks.ListEditListener;
import com.calrirel.android.ui.callbacks.ListItemActionListener;
import com.calrirel.android.ui.callbacks.OptionalText;
import com.calrirel.android.ui.callbacks.SectionController;
import com.calrirel.android.options.RosterOptions;
import com.calrirel.android.loaders.RosterListFragment;
import com.calrirel.android.session.UserContextManager;
import com.calrirel.android.ui.widgets.RosterNavigator;
import com.calrirel.android.ui.widgets.SearchAreaLayout;
import com.calrirel.android.logging.Log2;
import com.calrirel.android.logging.PmPreferences;
import com.calrirel.android.logging.TextUtils2;

import java.net.HttpURLConnection;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Roster screen: a day navigator, a search box that filters the list, and a list rebuilt from each
 * roster result. The date range comes from loader id 11. Shift lists come from a
 * RosterListFragment kept in the fragment manager under "employee_roster_list_presenter", so it
 * can be found again when the view is recreated.
 */
public class EmployeeRosterFragment extends BaseCaptureFragment
        implements ListEditListener<RosterShiftListResult>,
        ListItemActionListener,
        RosterNavigator.OnDateSelectedListener {
    private static final String TAG = EmployeeRosterFragment.class.getSimpleName();
    /**
     * Bundle keys for the navigator's first day in milliseconds and its day count; onViewCreated
     * rebuilds the range end from both.
     */
    private static final String START_DATE_KEY = "start_date";
    private static final String DAYS_COUNT_KEY = "count";

    /**
     * Set true at the end of every onViewStateRestored and never cleared; until then
     * showRosterData does not reveal the list layout when the search box is empty.
     */
    private boolean showListPending = false;
    /**
     * Set by addItem and updateItem and cleared in onResume; onViewStateRestored redraws from
     * existing data only while it is true.
     */
    private boolean dataLoaded = false;
    /**
     * Headless shift loader shared through the fragment manager; its listener is attached in
     * onStart and detached in onStop, onDestroy and completeCapture, and setRefreshing and
     * updateSelectionState reattach it before loading.
     */
    private RosterListFragment rosterPresenter;
    private ListView listView;
    private RosterNavigator rosterNavigator;
    private SearchAreaLayout searchArea;

    /**
     * Replaced by a new instance on every showRosterData call, so it is null before the first
     * result; several callers check it for null.
     */
    private EmployeeRosterAdapter listAdapter;

    /**
     * Pushes each search query into the current adapter's filter. It is attached in onResume and
     * removed in onPause, and it is also called directly to reapply existing text after the list
     * is rebuilt.
     */
    private final SearchAreaLayout.OnTextChangedListener searchFilterListener = new SearchAreaLayout.OnTextChangedListener() {
        @Override
        public void onSearchTextChanged(String query) {
            if (listAdapter != null) {
                listAdapter.getFilter().filter(query);
            }
        }
    };

    /**
     * Callbacks for the date-range loader. A completed, successful range positions the navigator
     * and only then starts the shift load through updateSelectionState.
     */
    private final LoaderManager.LoaderCallbacks<DateRange> loaderCallbacks = new LoaderManager.LoaderCallbacks<DateRange>() {
        @Override
        public Loader<DateRange> onCreateLoader(int id, Bundle args) {
            // Any id other than 11, or a missing view, returns null to the LoaderManager.
            Loader<DateRange> loader = null;
            switch (id) {
                case 11:
                    if (getView() != null) {
                        loader = new RosterDateRangeLoader(getView().getContext());
                    } else {
                        if (Log2.isLevelEnabled(Log.WARN)) {
                            Log2.logFatal(TAG + "::mDateRangeLoaderCallback::onCreateLoader - getView() is null");
                        }
                    }
                    break;
            }

            return loader;
        }

        @Override
        public void onLoadFinished(Loader<DateRange> loader, DateRange dateRange) {
            switch (loader.getId()) {
                case 11:
                    switch (dateRange.getStatus()) {
                        // Both in-progress states only report loading to the host; the flag is
                        // true for SERVER_LOAD_IN_PROGRESS and false for IN_PROGRESS.
                        case IN_PROGRESS:
                        case SERVER_LOAD_IN_PROGRESS:
                            if (Log2.isLevelEnabled(Log.DEBUG)) {
                                Log2.logTrace(EmployeeRosterFragment.this.getClass().getSimpleName() + "::mDateRangeLoaderCallback - loading");
                            }
                            if (EmployeeRosterFragment.this.listener != null) {
                                EmployeeRosterFragment.this.listener.onFragmentVisibilityChanged(EmployeeRosterFragment.this,
                                        dateRange.getStatus() == LoadState.SERVER_LOAD_IN_PROGRESS);
                            }
                            break;

                        case COMPLETE:
                            // A COMPLETE state still carries an error type; only OK updates the
                            // navigator, and anything else takes the same path as the ERROR state.
                            if (dateRange.getErrorType() == ResponseStatus.OK) {
                                if (Log2.isLevelEnabled(Log.DEBUG)) {
                                    Log2.logTrace(EmployeeRosterFragment.this.getClass().getSimpleName() + "::mDateRangeLoaderCallback - success");
                                }
                                // The navigator gets the loaded bounds and is aligned to a week
                                // start before a day is selected, so the selection is applied to
                                // the aligned range.
                                rosterNavigator.setDateRange(dateRange.startDate, dateRange.endDate);
                                rosterNavigator.alignStartDateToWeek();

                                // A Date stored by saveLastSelectedDay is reused; null, or any
                                // other object under that key, falls back to the current time.
                                Object lastSelectedDate = PmApplication.getInstance().getExtra("AppEmployeeRosterNavigatorLastSelectedDay");
                                if (lastSelectedDate instanceof Date) {
                                    rosterNavigator.setSelectedItem((Date) lastSelectedDate);
                                } else {
                                    rosterNavigator.setSelectedItem(new Date());
                                }

                                // The presenter's start date must be set before
                                // updateSelectionState, because that call loads the shift list for
                                // it.
                                rosterPresenter.setStartDate(rosterNavigator.getSelectedDate());
                                updateSelectionState();
                            } else {
                                if (Log2.isLevelEnabled(Log.DEBUG)) {
                                    Log2.logTrace(EmployeeRosterFragment.this.getClass().getSimpleName() + "::mDateRangeLoaderCallback - error");
                                }
                                // A null result with error set empties the list and puts the error
                                // text into the empty view.
                                showRosterData(null, true);

                                if (EmployeeRosterFragment.this.listener != null) {
                                    // Only an HTTP status of exactly 403 gives the no-permissions
                                    // message with the refresh action. Any other value gives the
                                    // generic message with -1 in the title slot.
                                    if (dateRange.getStatusCode() == HttpURLConnection.HTTP_FORBIDDEN) {
                                        EmployeeRosterFragment.this.listener.onFragmentRequestSent(EmployeeRosterFragment.this, R.string.no_permissions, R.string.refresh_me_data, "employee_roster_no_permissions");
                                    } else {
                                        EmployeeRosterFragment.this.listener.onFragmentRequestSent(EmployeeRosterFragment.this, -1, R.string.ok_no_action, "employee_roster_generic_processing");
                                    }
                                }
                            }
                            break;

                        // Same outcome as a COMPLETE result without OK. Status values with no case
                        // here do nothing.
                        case ERROR:
                            if (Log2.isLevelEnabled(Log.DEBUG)) {
                                Log2.logTrace(EmployeeRosterFragment.TAG + "::mDateRangeLoaderCallback - error");
                            }
                            showRosterData(null, true);
                            if (EmployeeRosterFragment.this.listener != null) {
                                if (dateRange.getStatusCode() == HttpURLConnection.HTTP_FORBIDDEN) {
                                    EmployeeRosterFragment.this.listener.onFragmentRequestSent(EmployeeRosterFragment.this, R.string.no_permissions, R.string.refresh_me_data, "employee_roster_no_permissions");
                                } else {
                                    EmployeeRosterFragment.this.listener.onFragmentRequestSent(EmployeeRosterFragment.this, -1, R.string.ok_no_action, "employee_roster_generic_processing");
                                }
                            }
                            break;
                    }
                    break;
            }
        }

        @Override
        public void onLoaderReset(Loader<DateRange> loader) {
            if (Log2.isLevelEnabled(Log.DEBUG)) {
                Log2.logTrace(EmployeeRosterFragment.TAG + "::mDateRangeLoaderCallback::onLoaderReset");
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.employee_roster_fragment, container, false);

        setupOptionsButton(view);
        return view;
    }

    @Override
    public void onDestroy() {
        // Each listener link back to this fragment is cleared first. The presenter fragment stays
        // in the fragment manager; only its listener is dropped and the field released.
        if (listAdapter != null) {
            listAdapter.setListener(null);
        }
        if (rosterNavigator != null) {
            rosterNavigator.setOnSelectionChangedListener(null);
        }
        setListener(null);
        if (rosterPresenter != null) {
            if (Log2.isLevelEnabled(Log.DEBUG)) {
                Log2.logTrace(TAG + "::onDestroy - prepareShutdown was not called. It is ok if this is on activity shutdown");
            }
            rosterPresenter.setListener(null);
            rosterPresenter = null;
        }
        LoaderManager lm = getLoaderManager();

        // Loader 11 exists only if stopCapture has started it through restartLoader, so it is
        // destroyed only when found.
        Loader l = lm.getLoader(11);
        if (l != null) {
            lm.destroyLoader(11);
        }

        super.onDestroy();
        // Pending handler work, such as the posted refresh and the range-restore runnable, is
        // dropped after super.onDestroy.
        getHandler().removeCallbacksAndMessages(null);
    }

    @Override
    public void onListItemContentClicked(View buttonView) {
        // act on btns only
        if (buttonView instanceof Button && getActivity() != null && buttonView.getTag() != null && buttonView.getTag() instanceof ShiftListAdapter.ViewOptions) {
            if (listener != null) {
                // The tag's name goes to onFileSelected with moveToPos and forceCapture both true.
                // A null name finds no row, so the first selectable row is chosen instead.
                ShiftListAdapter.ViewOptions holder = (ShiftListAdapter.ViewOptions) ((Button) buttonView).getTag();
                onFileSelected(holder.name, true, true);
            }
        }
    }

    @Override
    public void onListActionWithData(String actionId, Bundle data) {
    }

    @Override
    public void onListItemOpened(String name, Bundle knownListItems) {
    }

    @Override
    public void onPause() {
        // The current day is saved before pausing, so the next successful range load can select it
        // again.
        saveLastSelectedDay();
        // Detached while paused and reattached in onResume.
        searchArea.setOnTextChangedListener(null);
        super.onPause();
    }

    @Override
    public void onResume() {
        if (Log2.isLevelEnabled(Log.DEBUG)) {
            Log2.logTrace(TAG + " - onResume");
        }
        super.onResume();
        // Cleared on each resume; only addItem or updateItem set it again.
        dataLoaded = false;
        searchArea.setOnTextChangedListener(searchFilterListener);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The range is saved as start milliseconds plus a day count, and onViewCreated rebuilds
        // the end date from them.
        outState.putLong(START_DATE_KEY, rosterNavigator.getStartDate());
        outState.putInt(DAYS_COUNT_KEY, rosterNavigator.getDaysCount());
    }

    @Override
    public void onStart() {
        super.onStart();

        setupLastRefresh(getView());

        FragmentManager fm = getFragmentManager();
        // The presenter is looked up by tag first, so one instance outlives view recreation. A new
        // one is created, added without a container and given a posted refresh only when none is
        // found.
        rosterPresenter = (RosterListFragment) fm.findFragmentByTag("employee_roster_list_presenter");
        if (rosterPresenter == null) {
            rosterPresenter = new RosterListFragment();
            // The listener is set without starting a load; the refreshRunnable posted after the
            // commit runs later on the handler.
            rosterPresenter.setListenerWithLoad(this, false);
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(rosterPresenter, "employee_roster_list_presenter");
            ft.commit();
            getHandler().post(refreshRunnable);
        } else {
            rosterPresenter.setListener(this);
        }
    }

    @Override
    public void onStop() {
        // Detached while stopped; onStart reattaches it.
        if (rosterPresenter != null) {
            rosterPresenter.setListener(null);
        }
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        rosterNavigator = view.findViewById(R.id.employee_roster_ids_roster_navigator);
        rosterNavigator.setOnSelectionChangedListener(this);

        if (savedInstanceState != null) {
            // Example: a count of 7 puts the end 7 * DAY_IN_MILLIS after the start. The product is
            // computed as a long because DAY_IN_MILLIS is a long.
            long startMs = savedInstanceState.getLong(START_DATE_KEY);
            int count = savedInstanceState.getInt(DAYS_COUNT_KEY);
            final Date start = new Date(startMs);
            final Date end = new Date(startMs + count * DateUtils.DAY_IN_MILLIS);
            // The restore runs through the handler, after onViewCreated returns; onDestroy drops
            // it if it has not yet run.
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    rosterNavigator.setDateRange(start, end);
                    Object lastSelectedDate = PmApplication.getInstance().getExtra("AppEmployeeRosterNavigatorLastSelectedDay");
                    if (lastSelectedDate instanceof Date) {
                        rosterNavigator.setSelectedItem((Date) lastSelectedDate);
                    } else {
                        rosterNavigator.setSelectedItem(new Date());
                    }
                }
            });
        }

        // searchArea must be set here, before any result arrives, because showRosterData and the
        // lifecycle methods use it without a null check.
        searchArea = view.findViewById(R.id.shared_ids_search_area_widget);

        setupListView();
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Redraws only when data arrived before this restore: it reapplies the search filter, or
        // shows the list when the box is empty.
        if (dataLoaded) {
            if (!searchArea.getText().isEmpty()) {
                searchFilterListener.onSearchTextChanged(searchArea.getText());
            } else {
                showList();
            }
        }

        // From now on, every showRosterData call made without search text reveals the list layout.
        showListPending = true;
    }

    @Override
    public void setSection(SectionController.HomeSection section) {
        super.setSection(section);
        // An open options panel is closed on a section change before the host is told.
        if (optionsMenu != null && optionsMenu.isShowing()) {
            optionsMenu.dismiss();
        }

        if (listener != null) {
            listener.onFragmentSectionChanged(this, section);
        }
    }

    @Override
    public Date getRefreshDate() {
        // The last update time comes from the shared repository, not from this fragment's own
        // results.
        return RosterRepository.getInstance().getLastUpdate();
    }

    @Override
    public void setRefreshing(boolean refreshing) {
        if (rosterPresenter != null) {
            // Reattaches this fragment before loading, because onStop or completeCapture may have
            // cleared the listener; the first loadData argument carries the refreshing flag.
            rosterPresenter.setListenerWithLoad(this, false);
            rosterPresenter.loadData(refreshing, false);
        }
    }

    @Override
    public BaseCaptureFragment.ConfirmationChoice chooseNoteAction(RosterEntry item) {
        // With no item there is nothing to compare, so the action goes ahead.
        if (item == null) {
            return BaseCaptureFragment.ConfirmationChoice.Yes;
        }

        BaseCaptureFragment.ConfirmationChoice answer = BaseCaptureFragment.ConfirmationChoice.Yes;
        // findPositionByName may return a neighbouring selectable row when the matching row is not
        // selectable, so the row read below can carry a different rosterId.
        int index = findPositionByName(item.rosterId);
        // -1 means no row matched, or a match had no selectable neighbour, so the answer is No.
        if (index == -1) {
            answer = BaseCaptureFragment.ConfirmationChoice.No;
        } else if (listAdapter != null) {
            Object itemAtIndex = listAdapter.getItem(index);
            if (itemAtIndex instanceof ShiftListAdapter.ShiftRow) {
                RosterEntry result = (RosterEntry) ((ShiftListAdapter.ShiftRow) itemAtIndex).shift;
                // A difference in id, offer flag, offer id (null treated as empty, case ignored)
                // or offer status asks for confirmation; an identical row keeps Yes.
                if (result.rosterId.compareToIgnoreCase(item.rosterId) != 0
                        || result.offerFlag != item.offerFlag
                        || result.offerFlag != item.offerFlag
                        || TextUtils2.nullToEmpty(result.offerId).compareToIgnoreCase(TextUtils2.nullToEmpty(item.offerId)) != 0
                        || result.offerStatus != item.offerStatus) {
                    answer = BaseCaptureFragment.ConfirmationChoice.YesIfOnConfirmation;
                }
            }
        }
        return answer;
    }

    @Override
    public BaseCaptureFragment.ConfirmationChoice chooseGroupAction(ShiftOffer groupFile) {
        if (groupFile == null) {
            return BaseCaptureFragment.ConfirmationChoice.Yes;
        }
        BaseCaptureFragment.ConfirmationChoice answer = BaseCaptureFragment.ConfirmationChoice.Yes;
        // Group actions look up the row by the offer's shiftKey and compare the offer's selector
        // id and myStatus with the row's offer id and status.
        int index = findPositionByName(groupFile.shiftKey);
        if (index == -1) {
            answer = BaseCaptureFragment.ConfirmationChoice.No;
        } else if (listAdapter != null) {
            Object itemAtIndex = listAdapter.getItem(index);
            if (itemAtIndex instanceof ShiftListAdapter.ShiftRow) {
                RosterEntry result = (RosterEntry) ((ShiftListAdapter.ShiftRow) itemAtIndex).shift;
                // Here any row already flagged as an offer needs confirmation, whatever the
                // offer's own fields hold.
                if (result.rosterId.compareToIgnoreCase(groupFile.shiftKey) != 0
                        || result.offerFlag
                        || TextUtils2.nullToEmpty(result.offerId).compareToIgnoreCase(TextUtils2.nullToEmpty(groupFile.getSelectorId())) != 0
                        || result.offerStatus != groupFile.myStatus) {
                    answer = BaseCaptureFragment.ConfirmationChoice.YesIfOnConfirmation;
                }
            }
        }
        return answer;
    }

    @Override
    public void startCapture() {
        // The presenter's start date follows the navigator's selected day before a refreshing load
        // begins.
        rosterPresenter.setStartDate(rosterNavigator.getSelectedDate());
        setRefreshing(true);
    }

    @Override
    public void stopCapture() {
        // Restarts the date-range loader; a successful range then triggers a new shift load
        // through updateSelectionState.
        startRosterLoader();
    }

    @Override
    protected void onRefreshTick() {
        // Each refresh tick reloads the date range instead of reloading the shifts directly.
        stopCapture();
    }

    @Override
    public void completeCapture() {
        // The presenter is detached and removed from the fragment manager, but the field keeps its
        // reference, so onDestroy still finds it.
        setListener(null);

        if (rosterPresenter != null) {
            rosterPresenter.setListener(null);
            rosterPresenter.clearListener();
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.remove(rosterPresenter);
            ft.commit();
        }
    }

    @Override
    public void reset() {
        // Shifts are reloaded before the base class resets.
        updateSelectionState();
        super.reset();
    }

    @Override
    public void removeItem(RosterShiftListResult result) {
        if (Log2.isLevelEnabled(Log.DEBUG)) {
            Log2.logTrace(TAG + "::dataLoading");
        }
        if (listener != null) {
            // Called while loading; the host gets true only when the status is
            // SERVER_LOAD_IN_PROGRESS.
            listener.onFragmentVisibilityChanged(this, result.getStatus() == LoadState.SERVER_LOAD_IN_PROGRESS);
        }
    }

    @Override
    public void addItem(RosterShiftListResult result) {
        if (Log2.isLevelEnabled(Log.DEBUG)) {
            Log2.logTrace(TAG + "::dataLoaded");
        }
        // A successful result marks data as loaded and rebuilds the list, then the result's source
        // is reported to the host.
        dataLoaded = true;
        showRosterData(result, false);
        if (listener != null) {
            listener.onFragmentDataLoaded(this, result.getSource());
        }
    }

    @Override
    public void updateItem(RosterShiftListResult vm) {
        if (Log2.isLevelEnabled(Log.DEBUG)) {
            Log2.logTrace(TAG + "::dataLoadError");
        }
        dataLoaded = true;
        if (listener != null) {
            // A null result is allowed: it gets the generic message and an emptied list.
            if (vm != null && vm.getStatusCode() == HttpURLConnection.HTTP_FORBIDDEN) {
                listener.onFragmentRequestSent(this, R.string.no_permissions, R.string.refresh_me_data, "employee_roster_no_permissions");
            } else {
                listener.onFragmentRequestSent(this, -1, R.string.ok_no_action, "employee_roster_generic_processing");
            }
        }
        // The list is rebuilt after the host message, with the result's items if there are any and
        // with the error text in the empty view.
        showRosterData(vm, true);
    }

    @Override
    public void onListReady(int position) {
        if (getView() != null) {
            if (Log2.isLevelEnabled(Log.DEBUG)) {
                Log2.logTrace(TAG + " - onListReady");
            }
            // Position 0 hides the search box and any other value shows it. The empty view then
            // shows no-search-results while the box is visible or when no tag is stored; otherwise
            // it shows the message tagged by showRosterData.
            searchArea.setVisibility(position == 0 ? View.GONE : View.VISIBLE);

            TextView emptyList = getView().findViewById(R.id.no_items_text_view);
            Integer messageId = (Integer) emptyList.getTag();
            emptyList.setText(searchArea.getVisibility() == View.VISIBLE || messageId == null ? R.string.generic_no_search_results : messageId);
        }
    }

    @Override
    public void onListItemRemoved(String item) {
        if (Log2.isLevelEnabled(Log.DEBUG)) {
            Log2.logTrace(TAG + " - onListFiltered");
        }

        if (getView() != null) {
            // update empty text
            TextView emptyList = getView().findViewById(R.id.no_items_text_view);
            Integer messageId = (Integer) emptyList.getTag();
            // && binds tighter than ||. Example: with an empty item, the tagged message shows
            // unless the tag is null; with a non-empty item and a visible search box,
            // no-search-results shows.
            emptyList.setText(!TextUtils2.isNullOrEmpty(item) && searchArea.getVisibility() == View.VISIBLE || messageId == null ? R.string.generic_no_search_results : messageId);
        }

        // The list layout is revealed after each filter pass, even before showListPending is set.
        showList();
    }

    @Override
    public boolean onFileSelected(String rosterFileID, boolean moveToPos, boolean forceCapture) {
        // Example: an unknown id gives -1, so the first selectable row is checked, and the list
        // scrolls to it only when that row is at position 2 or later.
        int filePosition = findPositionByName(rosterFileID);
        boolean itemSelected = true;
        if (filePosition == -1) {
            itemSelected = selectFirstItem(true, forceCapture);
            if (itemSelected) {
                int position = listView.getCheckedItemPosition();
                if (position >= 2) {
                    listView.setSelection(position);
                }
            }
        } else {
            // A found row is checked. Without moveToPos the list scrolls so the row above it is on
            // top, or to row 0 when the found row is the first.
            listView.setItemChecked(filePosition, true);
            if (!moveToPos) {
                listView.setSelection(filePosition > 0 ? filePosition - 1 : 0);
            }

            // The row found may be a neighbour; its title then replaces the requested id, and
            // moveToPos is forced true before the host is called.
            OptionalText file = (OptionalText) listAdapter.getItem(filePosition);
            String id = file.getTitle();
            if (rosterFileID.compareToIgnoreCase(id) != 0) {
                rosterFileID = id;
                moveToPos = true;
            }

            if (listener != null) {
                // getChildAt gives the on-screen view for that row, or null when it is out of
                // view. The args come from findShiftArgsByName and are an empty Bundle when no row
                // matches.
                listener.onFragmentViewCreated(listView.getChildAt(filePosition - listView.getFirstVisiblePosition()), this, findShiftArgsByName(rosterFileID), moveToPos, forceCapture);
            }
        }

        return itemSelected;
    }

    private void recreateListView() {
        if (listView != null && getView() != null) {
            // The old ListView is replaced in the same parent by one inflated from generic_list,
            // which drops its scroll and checked state. An existing listView is required, so the
            // first one must come from setupListView.
            LayoutInflater inflater = ((LayoutInflater) getView().getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE));

            ViewGroup listParent = (ViewGroup) listView.getParent();
            listParent.removeView(listView);
            View newListCtl = inflater.inflate(R.layout.generic_list, listParent, false);
            listParent.addView(newListCtl);
            listView = (ListView) newListCtl;
            listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            // Single choice and the current adapter are set on the new list, then setupListView
            // reattaches the empty view and the scroll listener.
            listView.setAdapter(listAdapter);

            setupListView();
        }
    }

    @Override
    public void clear() {
        // do not bind new data if fragment is removed from view
        if (!this.isRemoving() && !this.isDetached()) {
            // With a null result, showRosterData still puts the error message into the empty view,
            // but it passes false to setLastRefreshErrorVisible.
            showRosterData(null, false);
        }
    }

    @Override
    public void onDateSelected(Date date) {
        // Saves the day, moves the presenter to the chosen date, tells the host, then reloads the
        // shift list for that date.
        saveLastSelectedDay();

        rosterPresenter.setStartDate(date);
        if (listener != null) {
            listener.onComplete();
        }

        updateSelectionState();
    }

    public void updateSelectionState() {
        if (rosterPresenter != null) {
            rosterPresenter.setListenerWithLoad(this, false);
            // Loads with (false, true), unlike setRefreshing, which passes (refreshing, false).
            rosterPresenter.loadData(false, true);
        }
    }

    @Override
    public void setDisplayOption(SectionController.SectionDisplayOption option) {
        super.setDisplayOption(option);
        // ShowTasks only redraws the existing rows; every other option reloads the shifts.
        if (option == SectionController.SectionDisplayOption.ShowTasks) {
            refreshAdapter();
        } else {
            updateSelectionState();
        }
    }

    private Bundle buildShiftDetailsArgs(String rosterID, String offerID) {
        // The last flag passed is !isTablet.
        return EmployeeShiftDetailsFragment.createArguments(rosterID, offerID, false, !isTablet);
    }

    /**
     * Returns args for the adapter's first selectable row, or an empty Bundle when the adapter is
     * missing or empty or that row is not a ShiftRow.
     */
    private Bundle getSelectedShiftArgs() {
        Bundle args = new Bundle();
        if (listAdapter != null && listAdapter.getCount() > 0) {
            OptionalText itemAtIndex = listAdapter.firstSelectableRow();
            if (itemAtIndex instanceof ShiftListAdapter.ShiftRow) {
                ShiftListAdapter.ShiftRow item = (ShiftListAdapter.ShiftRow) itemAtIndex;
                args = buildShiftDetailsArgs(((RosterEntry) item.shift).rosterId, ((RosterEntry) item.shift).offerId);
            }
        }
        return args;
    }

    private Bundle findShiftArgsByName(String rosterEntryID) {
        Bundle args = new Bundle();
        // Scans the rows for the first ShiftRow whose rosterId matches, ignoring case. Unlike
        // findPositionByName, it matches on rosterId rather than the title, has no neighbour
        // fallback, and returns an empty Bundle when nothing matches.
        if (listAdapter != null) {
            int count = listAdapter.getCount();
            for (int i = 0; i < count; ++i) {
                Object itemAtIndex = listAdapter.getItem(i);
                if (itemAtIndex instanceof ShiftListAdapter.ShiftRow) {
                    ShiftListAdapter.ShiftRow item = (ShiftListAdapter.ShiftRow) itemAtIndex;
                    if (item.shift.rosterId.compareToIgnoreCase(rosterEntryID) == 0) {
                        args = buildShiftDetailsArgs(((RosterEntry) item.shift).rosterId, ((RosterEntry) item.shift).offerId);
                        break;
                    }
                }
            }
        }
        return args;
    }

    private int getFirstSelectablePosition() {
        int checkedPosition = -1;
        if (listAdapter != null) {
            // Stays -1 until an adapter exists.
            checkedPosition = listAdapter.firstSelectablePosition();
        }
        return checkedPosition;
    }

    private int findPositionByName(String name) {
        int position = -1;
        // Matches on the row title, ignoring case, and stops at the first match. Example: if row 4
        // matches but is not selectable, the next selectable row after 4 is used, else the
        // previous one, else -1.
        if (listView != null && name != null) {
            // Reads through listView.getAdapter(), which recreateListView sets to listAdapter,
            // while the fallbacks ask listAdapter directly.
            ListAdapter adapter = listView.getAdapter();
            if (adapter != null) {
                int count = adapter.getCount();
                boolean found = false;
                for (int i = 0; i < count && !found; ++i) {
                    Object object = adapter.getItem(i);
                    if (object instanceof ShiftListAdapter.ShiftRow) {
                        ShiftListAdapter.ShiftRow item = (ShiftListAdapter.ShiftRow) object;
                        found = item.getTitle() != null
                                && item.getTitle().compareToIgnoreCase(name) == 0;
                        if (found) {
                            if (item.selectable) {
                                position = i;
                            } else {
                                position = listAdapter.nextSelectablePosition(i);
                                if (position == -1) {
                                    position = listAdapter.previousSelectablePosition(i);
                                }
                            }
                        }
                    }
                }
            }
        }

        return position;
    }

    /**
     * The row selected is the adapter's first selectable position, not row 0. It requires more than one
     * row in the list view.
     */
    private boolean selectFirstItem(boolean updateSelectionOnly, boolean forceCapture) {
        boolean itemSelected = false;
        if (listView != null && listView.getCount() > 1) {
            int filePosition = getFirstSelectablePosition();
            if (filePosition != -1) {
                listView.setItemChecked(filePosition, true);
                if (!updateSelectionOnly) {
                    // Without updateSelectionOnly, the list scrolls so the row above the selected
                    // one sits at the top.
                    listView.setSelection(filePosition - 1);
                }
                // The host gets the row's on-screen view, or null if it is off screen, along with
                // the first selectable row's args.
                listener.onFragmentViewCreated(listView.getChildAt(filePosition - listView.getFirstVisiblePosition()), this, getSelectedShiftArgs(), updateSelectionOnly, forceCapture);
                itemSelected = true;
            }
        }
        return itemSelected;
    }

    public boolean focusSearchBox() {
        boolean focused = false;
        // Only a visible search box gets focus, and the soft keyboard is forced open for it. When
        // the box is hidden, for example after an empty result, it returns false.
        if (searchArea.getVisibility() == View.VISIBLE && getActivity() != null) {
            searchArea.getSearchBox().requestFocus();
            InputMethodManager manager = (InputMethodManager) (getActivity()).getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.toggleSoftInputFromWindow(searchArea.getSearchBox().getWindowToken(), InputMethodManager.SHOW_FORCED, 0);
            focused = true;
        }
        return focused;
    }

    public void refreshAdapter() {
        if (listAdapter != null) {
            listAdapter.notifyDataSetChanged();
        }
    }

    private void startRosterLoader() {
        if (isAdded()) {
            // restartLoader drops any earlier range load and starts a new one; nothing happens
            // while the fragment is not added.
            getLoaderManager().restartLoader(11, null, loaderCallbacks);
        }
    }

    private void showRosterData(RosterShiftListResult vm, boolean error) {
        // A good result tags the empty view with a schedule-based message; a null result or an
        // error tags it with the error message. onListReady and onListItemRemoved read the tag
        // later.
        if (vm != null && !error) {
            if (getView() != null) {
                TextView emptyList = getView().findViewById(R.id.no_items_text_view);
                emptyList.setTag(vm.isCurrentRoster ? R.string.roster_no_workers_because_no_schedule : R.string.roster_no_workers_because_today_empty);
                emptyList.setText(vm.isCurrentRoster ? R.string.roster_no_workers_because_no_schedule : R.string.roster_no_workers_because_today_empty);
            } else {
                if (Log2.isLevelEnabled(Log.WARN)) {
                    Log2.logFatal(TAG + "::rosterDataLoaded - getView() is null!!!");
                }
            }
        } else {
            if (getView() != null) {
                TextView emptyList = getView().findViewById(R.id.no_items_text_view);
                emptyList.setTag(R.string.roster_workers_error);
                emptyList.setText(R.string.roster_workers_error);
            } else {
                if (Log2.isLevelEnabled(Log.WARN)) {
                    Log2.logFatal(TAG + "::rosterDataLoadError - getView() is null!!!");
                }
            }
        }

        List<RosterEntry> items;
        if (vm != null) {
            items = vm.getItems();
        } else {
            items = Collections.emptyList();
        }

        // A new adapter is built for every result, using the stored roster sort order, with this
        // fragment as its listener.
        listAdapter = new EmployeeRosterAdapter(items, PmPreferences.getRosterSortOrder(false), this);

        // hide the search area in case there are no results
        searchArea.setVisibility(items.isEmpty() ? View.GONE : View.VISIBLE);
        // The navigator is shown whatever the result.
        rosterNavigator.setVisibility(View.VISIBLE);

        setLastRefreshErrorVisible(error);

        updateLastRefreshText();

        // The list is rebuilt after the adapter is replaced, so the new ListView is bound to the
        // new adapter.
        recreateListView();

        // Existing search text is reapplied only when the search box is visible. With no text, the
        // list layout is revealed once onViewStateRestored has run.
        if (!searchArea.getText().isEmpty()) {
            if (searchArea.getVisibility() == View.VISIBLE) {
                searchFilterListener.onSearchTextChanged(searchArea.getText());
            }
        } else if (showListPending) {
            showList();
        }
    }

    private void saveLastSelectedDay() {
        // Today and the selected day are compared by day of month and month in the employee's time
        // zone; the year is not compared.
        Calendar calendar = Calendar.getInstance(UserContextManager.getEmployeeContext().getTimeZone());

        calendar.setTime(new Date());
        int currentDayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
        int currentMonth = calendar.get(Calendar.MONTH);

        calendar.setTime(rosterNavigator.getSelectedDate());
        int selectedDayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
        int selectedMonth = calendar.get(Calendar.MONTH);

        // A selection equal to today's day and month clears the extra, even if it falls in another
        // year, so the next range load falls back to the current time; any other day is stored as
        // a Date.
        if (currentDayOfMonth == selectedDayOfMonth && currentMonth == selectedMonth) {
            PmApplication.getInstance().putExtra("AppEmployeeRosterNavigatorLastSelectedDay", null);
        } else {
            PmApplication.getInstance().putExtra("AppEmployeeRosterNavigatorLastSelectedDay", rosterNavigator.getSelectedDate());
        }
    }

    @Override
    protected void onOptionsClicked(View anchor) {
        // The options panel is created and shown only when no menu exists yet; the base class
        // handles every click.
        if (optionsMenu == null) {
            RosterOptions panel = new RosterOptions(getActivity(), this);
            optionsMenu = panel;
            panel.setAnchorAndShow(anchor, getActivity().getWindow());
        }

        super.onOptionsClicked(anchor);
    }

    private void setupListView() {
        if (getView() != null) {
            // The list is looked up only while the field is null; after recreateListView the new
            // list is kept.
            if (listView == null) {
                listView = getView().findViewById(R.id.shared_ids_list);
            }

            if (getView() != null) {
                listView.setEmptyView(getView().findViewById(R.id.no_items_layout));
            }
            listView.setFastScrollEnabled(true);
            listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

            // The scroll listener tells the host whether the list sits at its very top.
            listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem,
                                     int visibleItemCount, int totalItemCount) {
                    if (listener != null) {
                        // True when row 0 is first and its view has top 0, or when the list has no
                        // rows or no child view; false once the list has scrolled past row 0.
                        if (firstVisibleItem == 0 || totalItemCount == 0) {
                            View frontItem = listView.getChildAt(0);
                            listener.onFragmentHiddenChanged(EmployeeRosterFragment.this,
                                    frontItem == null || frontItem.getTop() == 0);
                        } else {
                            listener.onFragmentHiddenChanged(EmployeeRosterFragment.this, false);
                        }
                    }
                }
            });
        }
    }

    private void showList() {
        if (getView() != null) {
            // Makes the list container visible.
            View listLayout = getView().findViewById(R.id.list_layout);
            listLayout.setVisibility(View.VISIBLE);
        } else {
            if (Log2.isLevelEnabled(Log.WARN)) {
                Log2.logFatal(TAG + "::showList - getView() is null");
            }
        }
    }
}
