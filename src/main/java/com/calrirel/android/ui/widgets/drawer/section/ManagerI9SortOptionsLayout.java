/*
 * A drawer section that chooses how the I-9 list is sorted: by due date or by name, each with its
 * own stored direction. Clicking the active item flips only its direction. Clicking the inactive
 * item switches the sort order and keeps that item's stored direction. Either way the listener is
 * notified. The stored sort order depends on both the chosen item and the name-display preference,
 * while each direction lives under its own key, so switching back and forth preserves both. The
 * sortedByName field tracks which item is active and decides which branch each select method
 * takes.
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

import com.calrirel.android.R;
import com.calrirel.android.AppStyleables;
import com.calrirel.android.i9.I9StatusListLoader.SortOrder;
import com.calrirel.android.logging.PmPreferences;
import com.calrirel.android.logging.PmPreferences.PrefKey;
import com.calrirel.android.ui.widgets.drawer.item.DrawerItemLayout;

public class ManagerI9SortOptionsLayout extends RelativeLayout {

	/**
	 * True when the stored order is either name order; any other stored order counts as a date
	 * sort.
	 */
	private boolean sortedByName;
	private DrawerItemLayout sortByDateLayout;
	/**
	 * Kept apart from nameAscending, so switching sort item does not lose either direction.
	 */
	private boolean dueDateAscending;
	private DrawerItemLayout sortByNameLayout;
	private boolean nameAscending;

	private OnSortOptionChangedListener optionsChangedListener = null;

	public ManagerI9SortOptionsLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(attrs);
	}

	private void initViews(AttributeSet attrs) {
		LayoutInflater layoutInflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		ViewGroup optionsView = (ViewGroup) layoutInflater.inflate(
				R.layout.drawer_manager_i9_sort_layout, this);

		sortByDateLayout = (DrawerItemLayout) optionsView.findViewById(R.id.drawer_i9_sort_by_layout_ids_sort_by_date);
		sortByNameLayout = (DrawerItemLayout) optionsView.findViewById(R.id.drawer_i9_sort_by_layout_ids_sort_by_name);

		if (isInEditMode()) {
			// just show as it looks on phone
			return;
		}

		// get preference values
		SortOrder curSort = PmPreferences.getI9SortOrder();
		sortedByName = curSort == SortOrder.BY_FIRST_NAME || curSort == SortOrder.BY_LAST_NAME;
		// True only when the stored direction equals ASC; any other stored value is treated as
		// descending.
		dueDateAscending = (PmPreferences.getSortDirection(PrefKey.PREF_MGR_I9_SORT_BY_DUE_DATE_DIRECTION) == com.calrirel.android.datamodel2.common.SortOrder.ASC);
		nameAscending = (PmPreferences.getSortDirection(PrefKey.PREF_MGR_I9_SORT_BY_NAME_DIRECTION) == com.calrirel.android.datamodel2.common.SortOrder.ASC);

		if (attrs != null) {
			// The string at styleable index 5 becomes the header text; absent, the layout's own
			// text stays.
			TypedArray arr = getContext().obtainStyledAttributes(attrs, AppStyleables.DrawerSectionView);
			String title = arr.getString(5);
			if (title != null) {
				TextView tv = (TextView) optionsView.findViewById(R.id.drawer_header_text);
				tv.setText(title);
			}
			arr.recycle();
		}

		// setup listeners

		sortByDateLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				selectSortByDate(false);
			}
		});

		sortByNameLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				selectSortByName(false);
			}
		});

		// Initialisation always picks the branch that matches sortedByName, so neither select
		// method writes or notifies here.
		if (sortedByName) {
			selectSortByName(true);
		} else {
			selectSortByDate(true);
		}
	}

	private void notifyOptionChanged() {
		if (optionsChangedListener != null) {
			optionsChangedListener.onSortOptionChanged();
		}
	}

	/**
	 * If date is already active, a click flips the direction: ascending true becomes false, DESC
	 * is stored, the listener is notified and the arrow turns down. If name is active, the
	 * due-date direction is left as stored and only the order is switched. The order becomes
	 * BY_COMPLETE_BY_DATE_FIRST_LAST when names display first-name-first, otherwise
	 * BY_COMPLETE_BY_DATE_LAST_FIRST.
	 */
	private void selectSortByDate(boolean isInitializing) {
		if (!sortedByName) {
			if (!isInitializing) {
				dueDateAscending = !dueDateAscending;
				PmPreferences.setSortDirection(PrefKey.PREF_MGR_I9_SORT_BY_DUE_DATE_DIRECTION, dueDateAscending ? com.calrirel.android.datamodel2.common.SortOrder.ASC : com.calrirel.android.datamodel2.common.SortOrder.DESC);
				notifyOptionChanged();
			}
			sortByDateLayout.setStatusDrawable(dueDateAscending ? R.drawable.nav_fill_arrow_up : R.drawable.nav_fill_arrow_down);
			sortByDateLayout.setStatusViewVisibility(true);
		} else {
			sortByDateLayout.setStatusDrawable(dueDateAscending ? R.drawable.nav_fill_arrow_up : R.drawable.nav_fill_arrow_down);
			sortByDateLayout.setStatusViewVisibility(true);
			PmPreferences.setI9SortOrder(PmPreferences.getNameDisplay() == PmPreferences.NameDisplay.FIRST_NAME_FIRST
					? SortOrder.BY_COMPLETE_BY_DATE_FIRST_LAST
					: SortOrder.BY_COMPLETE_BY_DATE_LAST_FIRST);
			notifyOptionChanged();
			// The flag flips last, so the next click on this item takes the direction-toggle
			// branch.
			sortedByName = false;
		}
		// Only one item ever shows the selected state and the direction arrow.
		deselectSortByName();
		sortByDateLayout.setItemSelected(true);
	}

	/**
	 * Mirrors selectSortByDate. Switching to name stores BY_FIRST_NAME or BY_LAST_NAME depending
	 * on the name-display preference, and nameAscending is left as stored.
	 */
	private void selectSortByName(boolean isInitializing) {
		if (sortedByName) {
			if (!isInitializing) {
				nameAscending = !nameAscending;
				PmPreferences.setSortDirection(PrefKey.PREF_MGR_I9_SORT_BY_NAME_DIRECTION, nameAscending ? com.calrirel.android.datamodel2.common.SortOrder.ASC : com.calrirel.android.datamodel2.common.SortOrder.DESC);
				notifyOptionChanged();
			}
			sortByNameLayout.setStatusDrawable(nameAscending ? R.drawable.nav_fill_arrow_up : R.drawable.nav_fill_arrow_down);
			sortByNameLayout.setStatusViewVisibility(true);
		} else {
			sortByNameLayout.setStatusDrawable(nameAscending ? R.drawable.nav_fill_arrow_up : R.drawable.nav_fill_arrow_down);
			sortByNameLayout.setStatusViewVisibility(true);
			PmPreferences.setI9SortOrder(PmPreferences.getNameDisplay() == PmPreferences.NameDisplay.FIRST_NAME_FIRST
					? SortOrder.BY_FIRST_NAME
					: SortOrder.BY_LAST_NAME);
			notifyOptionChanged();
			sortedByName = true;
		}
		deselectSortByDate();
		sortByNameLayout.setItemSelected(true);
	}

	/**
	 * Clearing the status view hides the direction arrow on the inactive item.
	 */
	private void deselectSortByDate() {
		sortByDateLayout.setItemSelected(false);
		sortByDateLayout.setStatusViewVisibility(false);
	}

	private void deselectSortByName() {
		sortByNameLayout.setItemSelected(false);
		sortByNameLayout.setStatusViewVisibility(false);
	}

	/**
	 * Replaces any earlier listener; null stops notifications.
	 */
	public void setOnOptionsChangedListener(OnSortOptionChangedListener listener) {
		this.optionsChangedListener = listener;
	}

	public interface OnSortOptionChangedListener {
		public void onSortOptionChanged();
	}
}
