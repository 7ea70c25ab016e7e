package com.calrirel.android.ui.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.SectionIndexer;
import android.widget.TableRow;
import android.widget.TextView;

import com.calrirel.android.PmApplication;
import com.calrirel.android.R;
import com.calrirel.android.roster2.RosterItem;
import com.calrirel.android.roster2.RosterList;
import com.calrirel.android.roster3.RosterEntry;
import com.calrirel.android.ui.callbacks.ListItemActionListener;
import com.calrirel.android.ui.callbacks.OptionalText;
import com.calrirel.android.ui.util.DateTimeFormats;
import com.calrirel.android.logging.Log2;
import com.calrirel.android.logging.TextUtils2;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Responsible for managing row data and base behaviors for adapters managing lists of work shifts.
 */
public abstract class ShiftListAdapter extends BaseAdapter
		implements SectionIndexer, Filterable
{
	/**
	 * Intermediary row class for holding some metadata along with the RosterItem. Used for performing filter operations
	 * and providing additional flags to drive UI presentation.
	 */
	public static class ShiftRow extends OptionalText
	{
		public RosterItem shift;
		public boolean selectable;

		public ShiftRow() {}

		@Override
		public String getTitle()
		{
			return shift.rosterId;
		}
	}

	public static class ViewOptions
	{
		/**
		 * When true, the view is expanded and show the view. If false, hides it.
		 */
		public boolean expanded;

		/**
		 * When true, marks the view as selected and indicates that in the view, if possible. When false, marks the
		 * view as unselected.
		 */
		public boolean selected;

		/**
		 * When <code>true</code>, indicates that the view is enabled and should be interactive; otherwise, the view's
		 * interactivity should be disabled as much as possible.
		 */
		public boolean enabled;

		/**
		 * A short label for the use of the associate. This can optionally be displayed in the view.
		 */
		public String name;

		/**
		 * A short value for the use of the associate. This can optionally be displayed in the view.
		 */
		public String value;
	}

	public static class ShiftViewHolder implements Titled
	{
		/**
		 * Text view for displaying the shift title.
		 */
		public TextView titleView;

		/**
		 * Text view for displaying shift time/location information.
		 */
		public TextView subtitleView;

		/**
		 * Text view for displaying shift time information.
		 */
		public TextView timeView;

		/**
		 * Text view for displaying shift location information.
		 */
		public TextView locationView;

		/**
		 * Text view for displaying more detailed shift status information.
		 */
		public TextView statusView;

		/**
		 * Group for displaying optional detailed information about the shift context, such as swap status and shift
		 * feedback.
		 */
		public ViewGroup container;

		public TableRow primaryRow;

		public TableRow secondaryRow;

		/**
		 * The shift corresponding to the view.
		 */
		public RosterItem shift;

		public ShiftViewHolder() {}

		@Override
		public String getTitle()
		{
			if (shift != null) {
				return shift.rosterId;
			}

			return null;
		}
	}

	public static class TwoLineViewHolder
	{
		public TextView primaryView;
		public TextView secondaryView;

		public TwoLineViewHolder() {}
	}

	private static final String TAG = ShiftListAdapter.class.getSimpleName();

	/**
	 * The entire set of work shifts from which the list of visible rows is derived.
	 */
	private final List<? extends RosterItem> shifts;

	/**
	 * The visible list of work shifts to display as rows.
	 */
	protected List<ShiftRow> rows;

	/**
	 * Optional listener for forwarding row-interaction events to the UI layer for handling.
	 */
	protected ListItemActionListener listener;

	/**
	 * Ordered list of section keys to use for indexing purposes. The keys represent the leftmost letter of the shift
	 * grouping (by letter).
	 */
	private final List<Character> sectionKeys = new ArrayList<>();

	/**
	 * Map of section key to row position, for indexing items within the list.
	 */
	private final HashMap<Character, Integer> sectionPositions = new HashMap<>();

	/**
	 * The current filtered text
	 */
	private String filterText = "";

	/**
	 * Determine if the adapter only manages selectable items or if it should represent all items
	 * from the <code>shifts</code> list.
	 */
	private final boolean selectableOnly;

	/**
	 * Derive the resource for later use.
	 */
	protected final Resources res = PmApplication.getInstance().getResources();

	/**
	 * Label for unassigned shifts, used when filtering.
	 */
	private final String unassignedLabel = res.getString(R.string.unassigned);

	/**
	 * Constant color value for displaying negative information.
	 */
	protected final int negativeColor;

	/**
	 * Constant color value for rendering specific elements.
	 */
	protected final int darkTextColor;

	protected final LayoutInflater inflater;

	/**
	 * Calendar instance for use in determining specific date-to-label values.
	 */
	private final Calendar cal;

	private final RosterList.SortOrder groupBy;

	protected ShiftListAdapter(
		List<? extends RosterItem> shifts,
		RosterList.SortOrder groupBy,
		ListItemActionListener listener,
		boolean selectableOnly)
	{
		this.selectableOnly = selectableOnly;

		Context context = PmApplication.getInstance().getApplicationContext();
		negativeColor = ContextCompat.getColor(context, R.color.negative);
		darkTextColor = ContextCompat.getColor(context, R.color.text_color_dark);
		// The calendar must exist before the rows are built below, because grouping by date reads
		// it. timeZone() runs here, before any subclass fields are set, so overrides must not
		// depend on subclass state.
		cal = Calendar.getInstance(timeZone());

		this.groupBy = groupBy;
		this.shifts = shifts;
		// The listener is assigned before the first build so that it receives the initial row
		// count.
		this.listener = listener;

		this.rows = buildRows(true);

		inflater = (LayoutInflater) PmApplication.getInstance()
				.getApplicationContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Any id that fails to parse, or is null, leaves the shift unassigned. Only an id with at
	 * least one nonzero bit counts as assigned.
	 */
	protected static boolean isUnassigned(RosterItem shift)
	{
		boolean unassigned = true;
		try {
			UUID id = UUID.fromString(shift.personId);
			if (id.getLeastSignificantBits() != 0 || id.getMostSignificantBits() != 0) {
				unassigned = false;
			}
		}
		catch (IllegalArgumentException | NullPointerException e) {
			if (Log2.isLevelEnabled(Log.ERROR)) {
				Log2.logVerbose(TAG + "::isUnassignedShift - " + e.getMessage());
			}
		}

		return unassigned;
	}

	/**
	 * Build the list of rows to display for the specified <code>shifts</code>.
	 *
	 * @return The full list of displayable rows from the list of <code>shifts</code>, grouped/sorted for display.
	 */
	private List<ShiftRow> buildRowsFrom(List<? extends RosterItem> shifts, boolean forceNotify)
	{
		// A filtering pass (forceNotify false) runs on the filter's worker thread and leaves the
		// sections, which the UI thread reads, to publishResults.
		// Clear out old hash positions in case we're re-building the list.
		if (forceNotify && !sectionPositions.isEmpty()) {
			sectionPositions.clear();
		}

		// Clear out sections that may have been built from a previous list.
		if (forceNotify && !sectionKeys.isEmpty()) {
			sectionKeys.clear();
		}

		// Rows to display, including null section separators.
		List<ShiftRow> rows = new ArrayList<>();

		// Adds shifts to list, where a null item represents an alphabetic separator between shifts in that section.
		if (!shifts.isEmpty()) {
			// Last shift added to the list. Used for determining when to add an alphabetic separator to the
			// list
			RosterItem previous = null;

			// Create a row for each included shift
			for (int pos = 0; pos < shifts.size(); ++pos) {
				// Create a new shift row and include it in the list.
				RosterItem current = shifts.get(pos);

				// Track shift groups for rendering separators between rows, and for adding to the hash of the same
				// objects for locating by first character (when applicable).
				if (includeShift(current)) {
					// Check to see if we are starting a new group/section and render an alphabetic separator in that
					// case.
					if ((previous == null) || !sameGroup(current, previous)) {
						// Date and job code grouping yield '\0', so those groups still get a
						// separator row but no index entry.
						char key = sectionKeyOf(current);

						// Two job titles with one initial share the letter's section, which keeps
						// the position of the first.
						if (forceNotify && key != '\0' && !sectionPositions.containsKey(key)) {
							sectionKeys.add(key);
							// The stored position is that of the null separator about to be added,
							// not of the first shift in the group.
							sectionPositions.put(key, rows.size());
						}

						rows.add(null);
					}

					ShiftRow row = new ShiftRow();
					row.shift = current;
					row.selectable = needsAttention(row.shift);
					rows.add(row);

					previous = current;
				}
			}
		}

		// Let the listener know the number of rows
		if (listener != null && forceNotify) {
			// The count includes the null separator rows, not just shifts.
			listener.onListReady(rows.size());
		}

		return rows;
	}

	/**
	 * Return a boolean to indicate if the shift should be included in the list.
	 *
	 * @param shift A shift to be removed or added
	 * @return True or false to indicate if the shift should be included
	 */
	protected boolean includeShift(RosterItem shift)
	{
		return true;
	}

	/**
	 * Return the TimeZone to be used in list/shift comparisons.
	 *
	 * @return The TimeZone to be used in list/shift comparisons.
	 */
	protected abstract TimeZone timeZone();

	/**
	 * Return a boolean to indicate if an action should be taken on the associated data.
	 *
	 * @param shift The shift to be examined
	 * @return True or false to indicate if the shift should be included
	 */
	protected boolean needsAttention(RosterItem shift)
	{
		// Attention is only flagged for adapters limited to selectable rows. A RosterEntry
		// qualifies if it is the user's own shift or carries a non-empty offer id.
		if (!selectableOnly) {
			return false;
		}

		if (shift instanceof RosterEntry) {
			final RosterEntry myShift = (RosterEntry) shift;
			return myShift.isMine || !TextUtils2.isNullOrEmpty(myShift.offerId);
		}

		return false;
	}

	/**
	 * Return whether the two shifts belong to the same group/section.
	 */
	private boolean sameGroup(RosterItem current, RosterItem previous)
	{
		// The calendar is overwritten by each setTime, so each value is read before the next call.
		// Example: 9:00 and 9:45 on the same day share a group. 9:00 on two different days has the
		// same hour but is 86,400,000 ms apart, which exceeds 3,600,000, so it starts a new group.
		if (groupBy == RosterList.SortOrder.BY_SHIFT_DATE) {
			// A calendar of its own, not the shared one: a filtering pass runs this on the worker
			// thread while sectionLabel sets the shared one on the UI thread.
			Calendar cal = Calendar.getInstance(this.cal.getTimeZone());
			// If we're sorting by date, they need to be the same hour of the day and no more than an hour apart
			cal.setTime(current.startDate);
			int currentHour = cal.get(Calendar.HOUR_OF_DAY);
			long currentMillis = cal.getTimeInMillis();

			cal.setTime(previous.startDate);
			int previousHour = cal.get(Calendar.HOUR_OF_DAY);
			long previousMillis = cal.getTimeInMillis();

			return currentHour == previousHour
					&& Math.abs(currentMillis - previousMillis) <= 60 * 60 * 1000L;
		}

		// Only the clause matching groupBy can be false; the rest short-circuit to true. Name
		// grouping reads an empty name (an unassigned shift) as a blank one.
		return (groupBy != RosterList.SortOrder.BY_JOB_CODE
						|| current.jobCode.compareToIgnoreCase(previous.jobCode) == 0)
				&& (groupBy != RosterList.SortOrder.BY_JOB_TITLE
						|| current.jobTitle.compareToIgnoreCase(previous.jobTitle) == 0)
				&& (groupBy != RosterList.SortOrder.BY_FIRST_LAST
						|| (current.firstName + " ").substring(0, 1)
								.compareToIgnoreCase((previous.firstName + " ").substring(0, 1)) == 0)
				&& (groupBy != RosterList.SortOrder.BY_LAST_FIRST
						|| (current.lastName + " ").substring(0, 1)
								.compareToIgnoreCase((previous.lastName + " ").substring(0, 1)) == 0);
	}

	/**
	 * <p>
	 * Convenience method for filtering all currently displayed rows and reassigning the rows list to include only those
	 * matching the specified filter text.
	 * </p>
	 * <p>
	 * This method removes all non-matching rows from the list, instead of replacing them with null. Dangling section
	 * headers (if there's only one row to a section, or if this is the last section) are also removed from this list.
	 * </p>
	 *
	 * @param rows       The rows to submit for processing
	 * @param filterText The text to filter on
	 */
	private void filterRows(List<ShiftRow> rows, String filterText)
	{
		// Save the filter text for later
		this.filterText = filterText;

		// The text is recorded even when empty, so the next filter call compares against it. Empty
		// or blank text, which has no word to match, leaves the rows unchanged.
		if ((this.filterText == null) || (this.filterText.trim().isEmpty())) {
			return;
		}

		// Pull out the first and last name so we can filter them individually
		String[] name = this.filterText.toLowerCase(Locale.getDefault()).split(" ");

		// Loop through the list so we can remove those that don't match
		for (ListIterator<ShiftRow> it = rows.listIterator(); it.hasNext(); ) {
			ShiftRow row = it.next();

			// Cannot filter what is not there
			if (row == null) {
				continue;
			}

			// Lower-cased first and last name of the shift
			String[] property = new String[]{
					row.shift.firstName.toLowerCase(Locale.getDefault()),
					row.shift.lastName.toLowerCase(Locale.getDefault())
			};

			// Determine if the property starts with the filter text
			boolean remove;
			// Two words match in either order. "jo sm" keeps both "John Smith" and "Smith
			// Johnson". split drops trailing empty strings, so "jo " has one word. " jo" gives
			// ["", "jo"], where the empty word matches any name.
			if (name.length == 2) {
				remove = !(property[0].startsWith(name[0]) && property[1].startsWith(name[1]))
						&& !(property[0].startsWith(name[1]) && property[1].startsWith(name[0]));
			}
			else {
				// With one word, or more than two, only the first word is used. A row stays if
				// either its first or last name starts with it, or, for a shift with no name, if
				// the unassigned label does.
				remove = (row.shift.firstName.isEmpty() && row.shift.lastName.isEmpty())
						? !unassignedLabel.toLowerCase(Locale.getDefault()).startsWith(name[0])
						: !(row.shift.firstName.toLowerCase(Locale.getDefault()).startsWith(name[0])
						|| row.shift.lastName.toLowerCase(Locale.getDefault()).startsWith(name[0]));
			}

			// Based on the arguments passed determine if we should remove the item
			if (remove) {
				// Removal goes through the iterator so the loop over the same list stays valid.
				it.remove();
			}
		}

		// Fix the section headers
		for (int x = rows.size() - 1; x >= 0; --x) {
			// 1. If this is the last section header; then there is nothing after it so remove it
			// 2. If the item passed the last section header; and then they are both section headers,
			//	  then the last section header does not have anything; so remove it
			boolean remove = (rows.get(x) == null && x == rows.size() - 1)
					|| ((x > 0 && rows.get(x) == null && rows.get(x - 1) == null));

			// Remove the entry if we are to remove it.
			if (remove) {
				rows.remove(x);
			}
		}
	}

	/**
	 * Determine the leading character from the first, last, or job title label from the shift value for indexing
	 * purposes. An invalid character indicates that no section is associated with the shift.
	 */
	private char sectionKeyOf(RosterItem shift)
	{
		char ch = '\0';
		if (groupBy == RosterList.SortOrder.BY_FIRST_LAST) {
			// An empty name (an unassigned shift) reads as a blank one. charAt(0) throws on an
			// empty title under job title grouping.
			ch = (shift.firstName + " ").charAt(0);
		}
		else if (groupBy == RosterList.SortOrder.BY_LAST_FIRST) {
			ch = (shift.lastName + " ").charAt(0);
		}
		else if (groupBy == RosterList.SortOrder.BY_JOB_TITLE) {
			ch = shift.jobTitle.charAt(0);
		}

		return ch;
	}

	/**
	 * Called by subclasses to retrieve the first-available selectable row on the list.
	 *
	 * @return The first selectable row, if present. Null otherwise.
	 */
	public OptionalText firstSelectableRow()
	{
		return nextSelectableRow(-1);
	}

	/**
	 * Iterate over the existing rows and locate the next-available selectable row, after the <code>from</code>
	 * position. Passing -1 for <code>from</code> will retrieve the first-available selectable row on the list.
	 *
	 * @param from Position to search from for the next selectable shift.
	 * @return The next row after <code>from</code> that represents a selectable shift, if one can be located. Null if
	 * there are no selectable rows available.
	 */
	private OptionalText nextSelectableRow(int from)
	{
		ShiftRow next = null;
		// Separator rows are always skipped. When selectableOnly is false, every shift row
		// qualifies.
		if ((rows != null) && (from < rows.size() - 1)) {
			for (int i = from + 1; i < rows.size(); ++i) {
				ShiftRow row = rows.get(i);
				if (row != null && (!selectableOnly || row.selectable)) {
					next = row;
					break;
				}
			}
		}
		return next;
	}

	@Override
	public long getItemId(int position)
	{
		// Ids are positions, so they change whenever rows are rebuilt or filtered.
		return position;
	}

	@Override
	public int getCount()
	{
		return rows.size();
	}

	@Override
	public Object getItem(int pos)
	{
		return rows.get(pos);
	}

	@Override
	public int getPositionForSection(int index)
	{
		int position;
		// An index past the end maps to the last section's position. With no sections, it maps to
		// 0.
		if (index >= sectionKeys.size()) {
			// Get last item as a default
			if (!sectionKeys.isEmpty()) {
				char ch = sectionKeys.get(sectionKeys.size() - 1);
				position = sectionPositions.get(ch);
			}
			else {
				position = 0;
			}
		}
		else {
			// Get actual section giving the index if present
			char ch = sectionKeys.get(index);
			Integer sectionPosition = sectionPositions.get(ch);
			if (sectionPosition == null) {
				if (Log2.isLevelEnabled(Log.ERROR)) {
					Log2.logVerbose(getClass().getSimpleName()
							+ "::getPositionForSection - Could not find position for section "
							+ index + "; ch = " + ch);
				}
				return 0;
			}

			position = sectionPosition;
		}

		return position;
	}

	@Override
	public int getSectionForPosition(int pos)
	{
		// Positions past the end report section 0. A shift row reports the section of the
		// separator above it.
		if (pos >= rows.size()) {
			return 0;
		}

		while (pos > 0 && rows.get(pos) != null) {
			--pos;
		}

		ShiftRow row = rows.get(pos);
		if (row == null) {
			row = rows.get(pos + 1);
			if ((row == null) || sectionPositions.isEmpty()) {
				return 0;
			}

			char ch = sectionKeyOf(row.shift);
			return sectionKeys.indexOf(ch);
		}

		return 0;
	}

	@Override
	public Object[] getSections()
	{
		return sectionKeys.toArray();
	}

	@Override
	public Filter getFilter()
	{
		return filter;
	}

	private final Filter filter = new Filter()
	{
		@Override
		protected FilterResults performFiltering(CharSequence constraint)
		{
			FilterResults result = new FilterResults();

			// Check to see if we should filter the current items or rebuild it
			List<ShiftRow> shifts;
			// If the new text extends the previous text, the current visible rows can only shrink,
			// so a copy of them is filtered. Example: "jo" to "joh" narrows the rows, while "joh"
			// to "jo" rebuilds from all shifts. The copy keeps the displayed list intact until
			// publishResults. A two-word text getting a third word tests only the first word, so it
			// rebuilds too. The constraint must be non-null.
			if (constraint.toString().startsWith(filterText)
					&& (filterText.split(" ").length != 2 || constraint.toString().split(" ").length == 2)) {
				// User has simply added characters to progressively narrow down the search
				shifts = new ArrayList<>(rows);
			}
			else {
				// User has removed or changed characters which requires rebuilding the shift items
				shifts = buildRows(false);
			}

			// Filter the items against the filtertext
			filterRows(shifts, constraint.toString());

			// Notify the filter of the result
			result.count = shifts.size();
			result.values = shifts;
			return result;
		}

		@Override
		protected void publishResults(CharSequence constraint, FilterResults results)
		{
			// Update the data set and notify of the new items. The old list is replaced, not
			// cleared, since a filtering pass may be copying it.
			rows = new ArrayList<>();
			if (results.values != null) {
				rows = (List<ShiftRow>) results.values;
			}

			// The sections are rebuilt here, on the UI thread that reads them, from the separators
			// of the rows now shown, so they index only the groups left and at their new positions.
			sectionKeys.clear();
			sectionPositions.clear();
			for (int pos = 0; pos < rows.size() - 1; ++pos) {
				char key = rows.get(pos) == null ? sectionKeyOf(rows.get(pos + 1).shift) : '\0';
				if (key != '\0' && !sectionPositions.containsKey(key)) {
					sectionKeys.add(key);
					sectionPositions.put(key, pos);
				}
			}

			// The base method is called directly because this class's override rebuilds every row
			// and would discard the filter result.
			ShiftListAdapter.super.notifyDataSetChanged();

			// If there is a listener registered; let them know the list changed
			if (listener != null) {
				// The text of this pass, not filterText, which a later pass may already have set.
				listener.onListItemRemoved(constraint.toString());
			}
		}
	};

	/**
	 * Called by subclasses to retrieve the first-available selectable position on the list.
	 *
	 * @return The first selectable position, if present. -1 otherwise.
	 */
	public int firstSelectablePosition()
	{
		// Starting from -1 makes the search begin at position 0.
		return nextSelectablePosition(-1);
	}

	/**
	 * Iterate over the existing rows and locate the next-available selectable row, after the <code>from</code>
	 * position. Passing -1 for <code>from</code> will retrieve the first-available selectable position on the list.
	 *
	 * @param from Position to search from for the next selectable shift.
	 * @return The index of the next position after <code>from</code> that represents a selectable shift row, if one can
	 * be located. -1 if there are no selectable rows available.
	 */
	public int nextSelectablePosition(int from)
	{
		int next = -1;
		// A from at or past the last position returns -1 without looping.
		if ((rows != null) && (from < rows.size() - 1)) {
			for (int i = from + 1; i < rows.size(); ++i) {
				ShiftRow row = rows.get(i);
				if (row != null && (!selectableOnly || row.selectable)) {
					next = i;
					break;
				}
			}
		}
		return next;
	}

	/**
	 * Iterate over the existing rows, in reverse, and locate the next-available selectable row, before the
	 * <code>from</code> position.
	 *
	 * @param from The position to start the search to find the nearest previous selectable position and set
	 * @return The index of the previous position before <code>from</code> that represents a selectable shift row, if
	 * one can be located. -1 if there are no previous selectable rows available.
	 */
	public int previousSelectablePosition(int from)
	{
		// A from of 0 or less has nothing before it and returns -1.
		if ((rows != null) && (from > 0)) {
			// Loop backwards to the beginning of the list
			for (int i = from - 1; i >= 0; --i) {
				ShiftRow row = rows.get(i);
				if (row != null && (!selectableOnly || row.selectable)) {
					return i;
				}
			}
		}

		return -1;
	}

	protected CharSequence sectionLabel(RosterItem shift)
	{
		CharSequence label = TextUtils2.nullToEmpty(null);

		switch (groupBy) {
			case BY_SHIFT_DATE:
				cal.setTime(shift.startDate);
				// Minutes are zeroed so every shift in an hour shares a label. Example: a 9:45
				// start is labeled with 9:00.
				cal.set(Calendar.MINUTE, 0);
				label = DateTimeFormats.formatTime(cal.getTime(), timeZone());
				break;
			case BY_JOB_CODE:
				label = shift.jobCode;
				break;
			case BY_JOB_TITLE:
				label = shift.jobTitle;
				break;
			case BY_FIRST_LAST:
				label = (shift.firstName + " ").substring(0, 1);
				break;
			case BY_LAST_FIRST:
				label = (shift.lastName + " ").substring(0, 1);
				break;
		}

		return label;
	}

	/**
	 * Setter for a listener for receiving callback events from this adapter's view.
	 */
	public void setListener(ListItemActionListener val)
	{
		listener = val;
	}

	@Override
	public void notifyDataSetChanged()
	{
		// This entry point provides a standard way of ensuring the view is notified when changes are made.
		rows = buildRows(true);
		super.notifyDataSetChanged();
		// The rebuilt rows are all the shifts; a search in force is applied to them again.
		if (!filterText.trim().isEmpty()) filter.filter(filterText);
	}

	/**
	 * Build the rows from the full list of shifts; the sections are rebuilt and the listener is told the row count when
	 * <code>forceNotify</code> is true.
	 */
	protected List<ShiftRow> buildRows(boolean forceNotify)
	{
		return buildRowsFrom(shifts, forceNotify);
	}

	private static class NoOpClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v) {}
	}

	/**
	 * Shared listener that ignores clicks, for views that must not react to taps.
	 */
	protected final View.OnClickListener emptyClickListener = new NoOpClickListener();
}
