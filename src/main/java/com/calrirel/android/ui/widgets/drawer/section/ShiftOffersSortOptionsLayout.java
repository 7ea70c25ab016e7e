/*
 * Shows the five shift-offer sort choices in a drawer section and keeps one of them as the active
 * sort key, with a separate ascending flag for each choice. initViews reads the saved key and all
 * five directions from PmPreferences, wires a click handler to each item, then replays the saved
 * key through its sortBy method with initialSetup true so that only the view state is drawn. A
 * later tap on the active item flips and saves that item's direction, while a tap on another item
 * makes it the active key and saves it. Either change reaches the registered
 * OptionsChangedListener, which is called without arguments.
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
import com.calrirel.android.g.shiftoffer.ShiftOfferListLoader.ListSortOrder;
import com.calrirel.android.logging.PmPreferences;
import com.calrirel.android.logging.PmPreferences.NameDisplay;
import com.calrirel.android.logging.PmPreferences.PrefKey;
import com.calrirel.android.ui.widgets.drawer.item.DrawerItemLayout;

public class ShiftOffersSortOptionsLayout extends RelativeLayout {
	private DrawerItemLayout jobCodeItem;
	private DrawerItemLayout jobTitleItem;
	private DrawerItemLayout nameItem;
	private DrawerItemLayout startDateItem;
	private DrawerItemLayout submitDateItem;

	/**
	 * Current sort key. Both name orders count as the name item, and the value is written back to
	 * preferences whenever it changes.
	 */
	private ListSortOrder sortKey;

	/**
	 * Each item keeps its own direction even while it is not the active key, so switching back to
	 * an item restores its last arrow.
	 */
	private boolean jobCodeAscending;
	private boolean jobTitleAscending;
	private boolean nameAscending;
	private boolean startDateAscending;
	private boolean submitDateAscending;

	/**
	 * Stays null until setOnOptionsChangedListener is called, and until then notifications are
	 * dropped.
	 */
	private OptionsChangedListener optionsChangedListener = null;

	public interface OptionsChangedListener {
		public void onOptionsChanged();
	}

	/**
	 * Inflation-time constructor. initViews runs here, so all state is loaded before the view is
	 * attached.
	 */
	public ShiftOffersSortOptionsLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(attrs);
	}

	/**
	 * rootView is this layout itself, because inflate with a root attaches the children and
	 * returns that root.
	 */
	private void initViews(AttributeSet attrs) {
		ViewGroup rootView = (ViewGroup) ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.drawer_shift_offers_sort_layout, this);

		submitDateItem = (DrawerItemLayout) rootView.findViewById(R.id.drawer_shift_offers_sort_by_layout_ids_sort_by_submit_date);
		startDateItem = (DrawerItemLayout) rootView.findViewById(R.id.drawer_shift_offers_sort_by_layout_ids_sort_by_start_date);
		nameItem = (DrawerItemLayout) rootView.findViewById(R.id.drawer_shift_offers_sort_by_layout_ids_sort_by_name);
		jobCodeItem = (DrawerItemLayout) rootView.findViewById(R.id.drawer_shift_offers_sort_by_layout_ids_sort_by_job_code);
		jobTitleItem = (DrawerItemLayout) rootView.findViewById(R.id.drawer_shift_offers_sort_by_layout_ids_sort_by_job_title);

		// In the layout editor preview only the child views are looked up. Preferences, header
		// text, click handlers and selection are set up only at runtime.
		if (!isInEditMode()) {
			// Get preference values and set initial view state.
			sortKey = PmPreferences.getShiftOffersSortOrder();

			// Any stored direction other than SortOrder.ASC counts as descending.
			submitDateAscending = (PmPreferences.getSortDirection(PrefKey.PREF_MGR_SHIFT_OFFERS_SORT_BY_SUBMIT_DATE_DIRECTION) == SortOrder.ASC);
			startDateAscending = (PmPreferences.getSortDirection(PrefKey.PREF_MGR_SHIFT_OFFERS_SORT_BY_SHIFT_START_DATE_DIRECTION) == SortOrder.ASC);
			nameAscending = (PmPreferences.getSortDirection(PrefKey.PREF_MGR_SHIFT_OFFERS_SORT_BY_NAME_DIRECTION) == SortOrder.ASC);
			jobCodeAscending = (PmPreferences.getSortDirection(PrefKey.PREF_MGR_SHIFT_OFFERS_SORT_BY_JOB_CODE_DIRECTION) == SortOrder.ASC);
			jobTitleAscending = (PmPreferences.getSortDirection(PrefKey.PREF_MGR_SHIFT_OFFERS_SORT_BY_JOB_TITLE_DIRECTION) == SortOrder.ASC);

			// Set custom header text
			if (attrs != null) {
				// Reads the DrawerSectionView attributes from the XML tag. The TypedArray is
				// recycled once the header text has been taken.
				TypedArray attributeArray = getContext().obtainStyledAttributes(attrs, AppStyleables.DrawerSectionView);

				// The entry at index 5 of the styleable is used as header text. When it is absent,
				// getString returns null and the inflated layout's text is left unchanged.
				String headerText = attributeArray.getString(5);
				if (headerText != null) {
					((TextView) rootView.findViewById(R.id.drawer_header_text)).setText(headerText);
				}

				attributeArray.recycle();
			}

			// Set up click listeners
			submitDateItem.setOnClickListener(new View.OnClickListener() {

				// Taps pass false, so the sortBy methods may flip the direction or switch keys,
				// and then notify the listener.
				public void onClick(View v) {
					sortBySubmitDate(false);
				}
			});
			startDateItem.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					sortByShiftStartDate(false);
				}
			});

			nameItem.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					sortByName(false);
				}
			});
			jobCodeItem.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					sortByJobCode(false);
				}
			});
			jobTitleItem.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					sortByJobTitle(false);
				}
			});

			// Set initial state of sort method
			if (sortKey == ListSortOrder.BY_SUBMITTED_DATE) {
				// Replays the saved key with initialSetup true. Because sortKey already matches,
				// each method takes its first branch and only draws the arrow and selection,
				// without saving or notifying. A saved key that matches none of these cases leaves
				// every item unselected.
				sortBySubmitDate(true);
			} else if (sortKey == ListSortOrder.BY_SHIFT_DATE) {
				sortByShiftStartDate(true);
			} else if (sortKey == ListSortOrder.BY_FIRST_LAST || sortKey == ListSortOrder.BY_LAST_FIRST) {
				sortByName(true);
			} else if (sortKey == ListSortOrder.BY_JOB_CODE) {
				sortByJobCode(true);
			} else if (sortKey == ListSortOrder.BY_JOB_TITLE) {
				sortByJobTitle(true);
			}
		}
	}

	/**
	 * Fires the listener once per user change. Every call site sits in a branch that is reached
	 * only from a tap.
	 */
	private void notifyOptionsChanged() {
		if (optionsChangedListener != null) {
			optionsChangedListener.onOptionsChanged();
		}
	}

	/**
	 * Two paths. If job code is already the key, a tap flips jobCodeAscending, saves ASC or DESC
	 * and notifies. Otherwise job code becomes the key with its remembered direction, the key is
	 * saved and the listener is notified. For example, with the key on submit date and
	 * jobCodeAscending false, a tap shows the down arrow, saves BY_JOB_CODE and leaves the
	 * direction unchanged; a second tap flips it to true and shows the up arrow.
	 */
	private void sortByJobCode(boolean initialSetup) {
		if (sortKey == ListSortOrder.BY_JOB_CODE) {
			if (!initialSetup) {
				// Flip ascending toggle
				jobCodeAscending = !jobCodeAscending;
				PmPreferences.setSortDirection(PrefKey.PREF_MGR_SHIFT_OFFERS_SORT_BY_JOB_CODE_DIRECTION, jobCodeAscending ? SortOrder.ASC : SortOrder.DESC);

				notifyOptionsChanged();
			}
			// Set the appropriate button states
			jobCodeItem.setStatusDrawable(jobCodeAscending ? R.drawable.nav_fill_arrow_up : R.drawable.nav_fill_arrow_down);
			jobCodeItem.setStatusViewVisibility(true);
		}
		else {
			// The arrow uses the direction last stored for job code, because switching keys never
			// changes a direction.
			jobCodeItem.setStatusDrawable(jobCodeAscending ? R.drawable.nav_fill_arrow_up : R.drawable.nav_fill_arrow_down);
			jobCodeItem.setStatusViewVisibility(true);

			sortKey = ListSortOrder.BY_JOB_CODE;
			PmPreferences.setShiftOffersSortOrder(sortKey);

			notifyOptionsChanged();
		}
		// Clearing the other four items leaves job code as the only selected item with a visible
		// arrow.
		resetSubmitDateItem();
		resetStartDateItem();
		resetNameItem();
		resetJobTitleItem();
		jobCodeItem.setItemSelected(true);
	}

	/**
	 * Follows the same flow as sortByJobCode, using the job title key and its direction
	 * preference.
	 */
	private void sortByJobTitle(boolean initialSetup) {
		if (sortKey == ListSortOrder.BY_JOB_TITLE) {
			if (!initialSetup) {
				// Flip ascending toggle
				jobTitleAscending = !jobTitleAscending;
				PmPreferences.setSortDirection(PrefKey.PREF_MGR_SHIFT_OFFERS_SORT_BY_JOB_TITLE_DIRECTION, jobTitleAscending ? SortOrder.ASC : SortOrder.DESC);

				notifyOptionsChanged();
			}
			// Set the appropriate button states
			jobTitleItem.setStatusDrawable(jobTitleAscending ? R.drawable.nav_fill_arrow_up : R.drawable.nav_fill_arrow_down);
			jobTitleItem.setStatusViewVisibility(true);
		}
		else {
			jobTitleItem.setStatusDrawable(jobTitleAscending ? R.drawable.nav_fill_arrow_up : R.drawable.nav_fill_arrow_down);
			jobTitleItem.setStatusViewVisibility(true);

			sortKey = ListSortOrder.BY_JOB_TITLE;
			PmPreferences.setShiftOffersSortOrder(sortKey);
			notifyOptionsChanged();
		}
		resetSubmitDateItem();
		resetStartDateItem();
		resetNameItem();
		resetJobCodeItem();
		jobTitleItem.setItemSelected(true);
	}

	/**
	 * Both name orders count as the name key, so a tap while either one is active only flips
	 * nameAscending and keeps the current name order.
	 */
	private void sortByName(boolean initialSetup) {
		if (sortKey == ListSortOrder.BY_FIRST_LAST || sortKey == ListSortOrder.BY_LAST_FIRST) {
			if (!initialSetup) {
				// Flip ascending toggle
				nameAscending = !nameAscending;
				PmPreferences.setSortDirection(PrefKey.PREF_MGR_SHIFT_OFFERS_SORT_BY_NAME_DIRECTION, nameAscending ? SortOrder.ASC : SortOrder.DESC);
				notifyOptionsChanged();

			}
			// Set the appropriate button states
			nameItem.setStatusDrawable(nameAscending ? R.drawable.nav_fill_arrow_up : R.drawable.nav_fill_arrow_down);
			nameItem.setStatusViewVisibility(true);
		}
		else {
			nameItem.setStatusDrawable(nameAscending ? R.drawable.nav_fill_arrow_up : R.drawable.nav_fill_arrow_down);
			nameItem.setStatusViewVisibility(true);

			// When switching to name, the concrete key follows the name display preference:
			// FIRST_NAME_FIRST gives BY_FIRST_LAST, and any other value gives BY_LAST_FIRST.
			if (PmPreferences.getNameDisplay() == NameDisplay.FIRST_NAME_FIRST) {
				sortKey = ListSortOrder.BY_FIRST_LAST;
			}
			else {
				sortKey = ListSortOrder.BY_LAST_FIRST;
			}
			PmPreferences.setShiftOffersSortOrder(sortKey);

			notifyOptionsChanged();
		}
		resetSubmitDateItem();
		resetStartDateItem();
		resetJobCodeItem();
		resetJobTitleItem();
		nameItem.setItemSelected(true);
	}

	/**
	 * Follows the same flow as sortByJobCode for the shift start date, saved as BY_SHIFT_DATE.
	 */
	private void sortByShiftStartDate(boolean initialSetup) {
		if (sortKey == ListSortOrder.BY_SHIFT_DATE) {
			if (!initialSetup) {
				// Flip ascending toggle
				startDateAscending = !startDateAscending;
				PmPreferences.setSortDirection(PrefKey.PREF_MGR_SHIFT_OFFERS_SORT_BY_SHIFT_START_DATE_DIRECTION, startDateAscending ? SortOrder.ASC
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

			sortKey = ListSortOrder.BY_SHIFT_DATE;

			PmPreferences.setShiftOffersSortOrder(sortKey);
			notifyOptionsChanged();
		}
		resetSubmitDateItem();
		resetNameItem();
		resetJobCodeItem();
		resetJobTitleItem();
		startDateItem.setItemSelected(true);
	}

	/**
	 * Follows the same flow as sortByJobCode for the submitted date, saved as BY_SUBMITTED_DATE.
	 */
	private void sortBySubmitDate(boolean initialSetup) {
		if (sortKey == ListSortOrder.BY_SUBMITTED_DATE) {
			if (!initialSetup) {
				// Flip ascending toggle
				submitDateAscending = !submitDateAscending;
				PmPreferences.setSortDirection(PrefKey.PREF_MGR_SHIFT_OFFERS_SORT_BY_SUBMIT_DATE_DIRECTION, submitDateAscending ? SortOrder.ASC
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

			sortKey = ListSortOrder.BY_SUBMITTED_DATE;
			PmPreferences.setShiftOffersSortOrder(sortKey);
			notifyOptionsChanged();
		}
		resetStartDateItem();
		resetNameItem();
		resetJobCodeItem();
		resetJobTitleItem();
		submitDateItem.setItemSelected(true);
	}

	/**
	 * Clears the selection and hides the arrow. Called for every item that is not the new key.
	 */
	private void resetJobCodeItem() {
		jobCodeItem.setItemSelected(false);
		jobCodeItem.setStatusViewVisibility(false);
	}

	private void resetJobTitleItem() {
		jobTitleItem.setItemSelected(false);
		jobTitleItem.setStatusViewVisibility(false);
	}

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
