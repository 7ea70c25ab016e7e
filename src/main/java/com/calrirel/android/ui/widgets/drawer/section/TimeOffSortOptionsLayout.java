/*
 * Shows name, start date and submitted date as sort choices for time off in a drawer section,
 * keeping one active key plus a remembered direction for each choice. initViews loads the key and
 * the three directions from PmPreferences, wires a click handler per item and replays the saved
 * key with initialSetup true to draw the arrow and selection. Tapping the active item flips and
 * saves its direction. Tapping another item makes it the active key, saves that key and keeps its
 * direction. Each user change calls the argument-less listener once.
 */
package com.calrirel.android.ui.widgets.drawer.section;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calrirel.android.AppStyleables;
import com.calrirel.android.R;
import com.calrirel.android.datamodel2.common.SortOrder;
import com.calrirel.android.shiftoffer.TimeOffListLoader;
import com.calrirel.android.logging.PmPreferences;
import com.calrirel.android.logging.PmPreferences.NameDisplay;
import com.calrirel.android.logging.PmPreferences.PrefKey;
import com.calrirel.android.ui.widgets.drawer.item.DrawerItemLayout;

public class TimeOffSortOptionsLayout extends RelativeLayout {
	private DrawerItemLayout nameItem;
	private DrawerItemLayout startDateItem;
	private DrawerItemLayout submitDateItem;

	/**
	 * Each direction is kept while its item is inactive, so switching back restores the previous
	 * arrow.
	 */
	private boolean startDateAscending;
	private boolean submitDateAscending;
	private boolean nameAscending;

	/**
	 * The key type is TimeOffListLoader.SortOrder, which is distinct from the SortOrder used for
	 * directions. Both name orders map to the name item.
	 */
	private TimeOffListLoader.SortOrder sortKey;

	private OptionsChangedListener optionsChangedListener = null;

	public interface OptionsChangedListener {
		public void onOptionsChanged();
	}

	public TimeOffSortOptionsLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(attrs);
	}

	private void initViews(AttributeSet attrs) {
		// rootView is this layout itself, because inflate with a root attaches the children and
		// returns that root.
		ViewGroup rootView = (ViewGroup) ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.drawer_time_off_sort_layout, this);

		nameItem = (DrawerItemLayout) rootView.findViewById(R.id.drawer_time_off_sort_by_layout_ids_sort_by_name);
		startDateItem = (DrawerItemLayout) rootView.findViewById(R.id.drawer_time_off_sort_by_layout_ids_sort_by_start_date);
		submitDateItem = (DrawerItemLayout) rootView.findViewById(R.id.drawer_time_off_sort_by_layout_ids_sort_by_submit_date);

		// In the layout editor preview only the child views are looked up. Preferences, header
		// text, click handlers and selection are set up only at runtime.
		if (!isInEditMode()) {
			// Get preference values and set initial view state.
			sortKey = PmPreferences.getTimeOffsSortOrder();
			// Any stored value other than SortOrder.ASC reads as descending.
			nameAscending = (PmPreferences.getSortDirection(PrefKey.PREF_MGR_TIME_OFFS_SORT_BY_NAME_DIRECTION) == SortOrder.ASC);
			startDateAscending = (PmPreferences.getSortDirection(PrefKey.PREF_MGR_TIME_OFFS_SORT_BY_START_DATE_DIRECTION) == SortOrder.ASC);
			submitDateAscending = (PmPreferences.getSortDirection(PrefKey.PREF_MGR_TIME_OFFS_SORT_BY_SUBMIT_DATE_DIRECTION) == SortOrder.ASC);

			// Set custom header text
			if (attrs != null) {
				TypedArray attributeArray = getContext().obtainStyledAttributes(attrs, AppStyleables.DrawerSectionView);
				// Index 5 of DrawerSectionView becomes the header text when present. Otherwise the
				// layout's own text stays.
				String headerText = attributeArray.getString(5);
				if (headerText != null) {
					((TextView) rootView.findViewById(R.id.drawer_header_text)).setText(headerText);
				}
				attributeArray.recycle();
			}

			nameItem.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// A tap passes false, so the method may flip the direction or switch the key,
					// and then notify.
					sortByName(false);
				}
			});

			startDateItem.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					sortByStartDate(false);
				}
			});

			submitDateItem.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					sortBySubmitDate(false);
				}
			});

			// Setup initial state: sort method
			if (sortKey == TimeOffListLoader.SortOrder.BY_FIRST_NAME_LAST_NAME || sortKey == TimeOffListLoader.SortOrder.BY_LAST_NAME_FIRST_NAME) {
				// sortKey already matches here, so the call takes the first branch and only draws
				// state. A saved key that matches none of the three cases leaves all items
				// unselected.
				sortByName(true);
			}
			else if (sortKey == TimeOffListLoader.SortOrder.BY_STARTING_ON_DATE) {
				sortByStartDate(true);
			}
			else if (sortKey == TimeOffListLoader.SortOrder.BY_SUBMITTED_DATE) {
				sortBySubmitDate(true);
			}
		}
	}

	/**
	 * Does nothing when no listener is set.
	 */
	private void notifyOptionsChanged() {
		if (optionsChangedListener != null) {
			optionsChangedListener.onOptionsChanged();
		}

	}

	/**
	 * If either name order is active, a tap flips nameAscending and saves it. Otherwise the name
	 * item becomes active. For example, with the start date active and nameAscending true, a tap
	 * shows the up arrow, stores a name key and notifies once; a second tap flips the direction to
	 * false, saves DESC and shows the down arrow.
	 */
	private void sortByName(boolean initialSetup) {
		if (sortKey == TimeOffListLoader.SortOrder.BY_FIRST_NAME_LAST_NAME || sortKey == TimeOffListLoader.SortOrder.BY_LAST_NAME_FIRST_NAME) {
			if (!initialSetup) {
				// Flip ascending toggle
				nameAscending = !nameAscending;
				PmPreferences.setSortDirection(PrefKey.PREF_MGR_TIME_OFFS_SORT_BY_NAME_DIRECTION, nameAscending ? SortOrder.ASC : SortOrder.DESC);
				notifyOptionsChanged();
			}
			// Set the appropriate button states
			nameItem.setStatusDrawable(nameAscending ? R.drawable.nav_fill_arrow_up : R.drawable.nav_fill_arrow_down);
			nameItem.setStatusViewVisibility(true);
		}
		else {
			nameItem.setStatusDrawable(nameAscending ? R.drawable.nav_fill_arrow_up : R.drawable.nav_fill_arrow_down);
			nameItem.setStatusViewVisibility(true);

			// The concrete key follows the name display preference: FIRST_NAME_FIRST gives
			// BY_FIRST_NAME_LAST_NAME, and any other value gives BY_LAST_NAME_FIRST_NAME.
			if (PmPreferences.getNameDisplay() == NameDisplay.FIRST_NAME_FIRST) {
				sortKey = TimeOffListLoader.SortOrder.BY_FIRST_NAME_LAST_NAME;
			}
			else {
				sortKey = TimeOffListLoader.SortOrder.BY_LAST_NAME_FIRST_NAME;
			}
			PmPreferences.setTimeOffsSortOrder(sortKey);

			notifyOptionsChanged();
		}
		// Clearing the other two items leaves name as the only selected item with a visible arrow.
		resetStartDateItem();
		resetSubmitDateItem();
		nameItem.setItemSelected(true);
	}

	/**
	 * Takes the same two paths as sortByName for the start date key, without any name display
	 * lookup.
	 */
	private void sortByStartDate(boolean initialSetup) {
		if (sortKey == TimeOffListLoader.SortOrder.BY_STARTING_ON_DATE) {
			if (!initialSetup) {
				// Flip ascending toggle
				startDateAscending = !startDateAscending;
				PmPreferences.setSortDirection(PrefKey.PREF_MGR_TIME_OFFS_SORT_BY_START_DATE_DIRECTION, startDateAscending ? SortOrder.ASC
						: SortOrder.DESC);
				notifyOptionsChanged();
			}
			// Set the appropriate button states
			startDateItem.setStatusDrawable(startDateAscending ? R.drawable.nav_fill_arrow_up : R.drawable.nav_fill_arrow_down);
			startDateItem.setStatusViewVisibility(true);
		}
		else {
			startDateItem.setStatusDrawable(startDateAscending ? R.drawable.nav_fill_arrow_up : R.drawable.nav_fill_arrow_down);
			startDateItem.setStatusViewVisibility(true);

			sortKey = TimeOffListLoader.SortOrder.BY_STARTING_ON_DATE;
			PmPreferences.setTimeOffsSortOrder(sortKey);
			notifyOptionsChanged();
		}
		resetNameItem();
		resetSubmitDateItem();
		startDateItem.setItemSelected(true);
	}

	/**
	 * Takes the same two paths as sortByStartDate for the submitted date key, saved as
	 * BY_SUBMITTED_DATE.
	 */
	private void sortBySubmitDate(boolean initialSetup) {
		if (sortKey == TimeOffListLoader.SortOrder.BY_SUBMITTED_DATE) {
			if (!initialSetup) {
				// Flip ascending toggle
				submitDateAscending = !submitDateAscending;
				PmPreferences.setSortDirection(PrefKey.PREF_MGR_TIME_OFFS_SORT_BY_SUBMIT_DATE_DIRECTION, submitDateAscending ? SortOrder.ASC
						: SortOrder.DESC);
				notifyOptionsChanged();
			}
			// Set the appropriate button states
			submitDateItem.setStatusDrawable(submitDateAscending ? R.drawable.nav_fill_arrow_up : R.drawable.nav_fill_arrow_down);
			submitDateItem.setStatusViewVisibility(true);
		}
		else {
			submitDateItem.setStatusDrawable(submitDateAscending ? R.drawable.nav_fill_arrow_up : R.drawable.nav_fill_arrow_down);
			submitDateItem.setStatusViewVisibility(true);

			sortKey = TimeOffListLoader.SortOrder.BY_SUBMITTED_DATE;
			PmPreferences.setTimeOffsSortOrder(sortKey);
			notifyOptionsChanged();
		}
		resetNameItem();
		resetStartDateItem();
		submitDateItem.setItemSelected(true);
	}

	/**
	 * Deselects the item and hides its arrow. Used for each item that is not the new key.
	 */
	private void resetNameItem() {
		nameItem.setItemSelected(false);
		nameItem.setStatusViewVisibility(false);
	}

	private void resetStartDateItem() {
		startDateItem.setItemSelected(false);
		startDateItem.setStatusViewVisibility(false);
	}

	private void resetSubmitDateItem() {
		submitDateItem.setItemSelected(false);
		submitDateItem.setStatusViewVisibility(false);
	}

	/**
	 * Replaces any earlier listener, and passing null stops notifications.
	 */
	public void setOnOptionsChangedListener(OptionsChangedListener optionsChangedListener) {
		this.optionsChangedListener = optionsChangedListener;
	}
}
