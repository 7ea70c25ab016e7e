package com.calrirel.android.ui.adapters;

import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrirel.android.R;
import com.calrirel.android.datamodel2.common.RequestStatus;
import com.calrirel.android.logging.DateHelper;
import com.calrirel.android.logging.Log2;
import com.calrirel.android.logging.PmPreferences;
import com.calrirel.android.logging.TextUtils2;
import com.calrirel.android.shiftoffer.ShiftOffer;
import com.calrirel.android.shiftoffer.TimeOffListLoader;
import com.calrirel.android.ui.callbacks.ListItemActionListener;
import com.calrirel.android.ui.callbacks.OptionalText;
import com.calrirel.android.ui.util.DateTimeFormats;
import com.calrirel.android.ui.util.ViewUtils;
import com.calrirel.android.ui.widgets.ListItemIcon;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;

/**
 * Custom adapter with header(s) for the manager's time offs list.  Provides
 * data lookup functions to support the restore functionality of the list
 * fragment.
 */
public class ManagerTimeOffLogAdapter extends IconedListAdapter implements Filterable {

    /**
     * Wrapper class to include a ShiftOffer as an item in the all items list.
     * across pending, approved, and denied time off collections.
     */
    public static class TimeOffItem extends OptionalText {

        public ShiftOffer   timeOff;

        @Override
        public String getTitle() {
            // Returns null for an item whose time off was never set.
            return timeOff != null ? timeOff.getSelectorId() : null;
        }
    }

    /**
     * Custom view holder for list item views.
     */
    public static class ItemViewHolder implements Titled {

        public ListItemIcon icon;
        public TextView     nameView;
        public TextView     detailsView;
        public LinearLayout daysNumberArea;
        public String       title;
        public String       subtitle;
        public boolean      flagged;

        @Override
        public String getTitle() {
            return title;
        }
    }

    /**
     * Ordered and filtered list of items.  Items are null if they are headers.
     */
    private List<TimeOffItem> visibleItems = new ArrayList<>();

    /** All time off log entries.  */
    private List<ShiftOffer> timeOffs;

    /** Filters the items by person name. */
    private final Filter timeOffFilter = new Filter() {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            // The current list is copied before filtering. applyFilter removes in place and must
            // not alter the list the adapter is showing. Narrowing from visibleItems works only
            // while a longer constraint can only remove more items, so going from two keywords to
            // another count rebuilds.
            FilterResults   results = new FilterResults();
            List<TimeOffItem>   items;

            // If we're continuing a previous filter operation, then use the
            // current list as the start.

            String  previous = filter;
            String  text = constraint.toString();
            if (text.startsWith(previous) &&
                (previous.split(" ").length != 2 || text.split(" ").length == 2))
                items = new ArrayList<>(visibleItems);
            else
                items = buildCurrentItems(false);

            // Now filter the items.

            applyFilter(items, constraint.toString());
            results.count = items.size();
            results.values = items;
            return results;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {

            // The previous list is replaced, not emptied, since a filtering pass may be copying
            // it. If the results carry no list, the adapter then shows nothing.
            if (results.values != null)
                visibleItems = (List<TimeOffItem>) results.values;
            else
                visibleItems = new ArrayList<>();
            filter = constraint.toString();
            // Calls the superclass directly. This class's own notifyDataSetChanged would rebuild
            // from timeOffs and discard the filtered list just published.
            ManagerTimeOffLogAdapter.super.notifyDataSetChanged();
            if (callback != null)
                callback.onListItemRemoved(filter);
        }
    };

    /** Active sort order as of last data invalidation. */
    private TimeOffListLoader.SortOrder sortOrder;

    public ManagerTimeOffLogAdapter(List<ShiftOffer> timeOffs, ListItemActionListener cb) {
        // onDataInvalidated must run before the first build. It sets sortOrder, which isSameGroup
        // and getHeaderText depend on.
        super(cb);
        this.itemLayoutId = R.layout.time_offs_list_item;
        this.timeOffs = timeOffs != null ? timeOffs : new ArrayList<>();
        onDataInvalidated();
        visibleItems = buildCurrentItems(true);
    }

//-------------------------------------------------------------------------
//  positioning/selection functions
//-------------------------------------------------------------------------

    /**
     * Gets the first visible item in the list.  This method is immediately
     * following invalidation of the data contents. If called again before
     * invalidation, it will return the same instance.
     *
     * @return The first visible item in the list.
     */
    public OptionalText getFirstItem() {

        // Headers are null and are skipped. Returns null if no real item is visible.
        if (visibleItems != null) {

            // Find the first non-header item

            for (int index = 0; index < visibleItems.size(); ++index) {

                TimeOffItem item = visibleItems.get(index);
                if (item != null)
                    return item;
            }
        }
        return null;
    }

    /**
     * Gets the first selectable index in the list.  This method is immediately
     * following invalidation of the data contents.  If called again before
     * invalidation, it is guaranteed to return the same position.
     *
     * @return The first selectable index in the list, or -1 if no selectable
     * items are present.
     */
    public int getFirstItemIndex() {

        // Returns -1 when the list is empty or holds only headers. Since a header always comes
        // first, a non-empty list usually gives 1.
        if (visibleItems != null) {

            // Find the first non-header item

            for (int index = 0; index < visibleItems.size(); ++index) {

                TimeOffItem item = visibleItems.get(index);
                if (item != null)
                    return index;
            }
        }
        return -1;
    }

//-------------------------------------------------------------------------
//  IconedListAdapter functions
//-------------------------------------------------------------------------

    /**
     * Tests if two time offs should be placed into the same group, given the
     * active sort order.  Groups are split into header and items.
     *
     * @param first A time off to compare.
     * @param second A time off to compare.
     * @return True if the time offs should be grouped together, false if they
     * should not.
     */
    private boolean isSameGroup(ShiftOffer first, ShiftOffer second) {

        // Each clause only applies when its sort order is active. With any other or a null
        // sortOrder, every pair matches and the list forms one group. The name orders compare only
        // the first letter, ignoring case, and need non-empty names for substring(0, 1).
        return (sortOrder != TimeOffListLoader.SortOrder.BY_SUBMITTED_DATE ||
                first.getSubmittedDayLocal().compareToIgnoreCase(second.getSubmittedDayLocal()) == 0) &&
               (sortOrder != TimeOffListLoader.SortOrder.BY_STARTING_ON_DATE ||
                first.getStartDateLocal().compareToIgnoreCase(second.getStartDateLocal()) == 0) &&
               (sortOrder != TimeOffListLoader.SortOrder.BY_FIRST_NAME_LAST_NAME ||
                first.getFirstName().substring(0, 1).compareToIgnoreCase(second.getFirstName().substring(0, 1)) == 0) &&
               (sortOrder != TimeOffListLoader.SortOrder.BY_LAST_NAME_FIRST_NAME ||
                first.getLastName().substring(0, 1).compareToIgnoreCase(second.getLastName().substring(0, 1)) == 0);
    }

    /**
     * Applies the active filter to the data in the list.  Modifies the data
     * in place by removing any elements that do not match the filter then
     * removing any unnecessary headers.
     *
     * @param   items   List of items to be filtered in place.
     */
    private void applyFilter(List<TimeOffItem> items, String newFilter) {

        String[]  keywords;

        // A null or empty filter leaves the items untouched.
        if (newFilter != null && !newFilter.isEmpty()) {

            keywords = newFilter.toLowerCase(Locale.getDefault()).split(" ");

            // Remove non-matching time offs.

            String[]  names = new String[2];
            for (ListIterator<TimeOffItem> iter = items.listIterator(); iter.hasNext(); ) {
                TimeOffItem item = iter.next();
                if (item != null) {
                    names[0] = item.timeOff.getFirstName().toLowerCase(Locale.getDefault());
                    names[1] = item.timeOff.getLastName().toLowerCase(Locale.getDefault());
                    // With exactly two keywords, they must prefix the first and last names, in
                    // either order. For example, "sm jo" matches John Smith. With any other count,
                    // only the first keyword is tried against either name, so "jo  sm" (two
                    // spaces) splits into three keywords and only "jo" is used.
                    boolean isMatch = (keywords.length == 2) ?
                            ((names[0].startsWith(keywords[0]) && names[1].startsWith(keywords[1])) ||
                             (names[0].startsWith(keywords[1]) && names[1].startsWith(keywords[0]))) :
                            (names[0].startsWith(keywords[0]) || names[1].startsWith(keywords[0]));
                    if (!isMatch)
                        iter.remove();
                }
            }

            // Remove now-orphaned headers.

            for (int index = items.size() - 1; index >= 0; --index) {
                // Walks backward so removals do not shift indexes still to be checked. It drops a
                // trailing header and the second of two adjacent headers. For example, [null, A,
                // null, null] becomes [null, A], and [null, null, B] becomes [null, B].
                if ((items.get(index) == null && index == items.size() - 1) ||
                    (index > 0 && items.get(index) == null && items.get(index - 1) == null)) {
                    items.remove(index);
                }
            }
        }
    }

    /**
     * Gets the status icon for the specified time off request.
     *
     * @param timeOff The time off request.
     * @return The status icon for the specified time off request.
     */
    private Drawable getStatusIcon(ShiftOffer timeOff) {

        // Pending is the fallback icon, so an unexpected status still shows the pending icon after
        // it is logged.
        int iconId = R.drawable.icon_pending;
        switch (timeOff.getStatus()) {

            case ManagerApprove:
                iconId = R.drawable.icon_approved_accepted;
                break;

            case ManagerDecline:
                iconId = R.drawable.icon_denied_declined;
                break;

            case Pending:
                break;

            default:
                // The unexpected status is logged only when WARN level is enabled.
                if (Log2.isLevelEnabled(Log.WARN)) {
                    Log2.logFatal(String.format(Locale.US,
                        "ManagerTimeOffLogAdapter - Unexpected time off status (%s)",
                        timeOff.getStatus().toString()));
                }
                break;
        }

        // Drawables are cached by resource id and loaded from resources only once.
        Drawable icon = drawableCache.get(iconId);
        if (icon == null) {

            icon = ViewUtils.getDrawableCompat(resources, iconId);
            drawableCache.put(iconId, icon);
        }
        return icon;
    }

    private CharSequence getHeaderText(ShiftOffer timeOff) {

        // Sort orders not handled below get an empty header.
        String  header = resources.getString(R.string.empty_string);

        if (sortOrder == TimeOffListLoader.SortOrder.BY_SUBMITTED_DATE) {

            String formattedEventDateTime = DateTimeFormats.formatEventSpanByKind(timeOff, 0);

            header = resources.getString(R.string.submitted_on, formattedEventDateTime);

        } else if (sortOrder == TimeOffListLoader.SortOrder.BY_STARTING_ON_DATE) {

            String formattedEventDateTime = DateTimeFormats.formatEventSpanByKind(timeOff, 2);

            header = resources.getString(R.string.manager_time_off_requested_for_header, formattedEventDateTime);

        } else if (sortOrder == TimeOffListLoader.SortOrder.BY_FIRST_NAME_LAST_NAME) {

            // Chars to string.

            char[] chars = {timeOff.getFirstName().charAt(0)};
            // The header keeps the letter's original case from the group's first visible entry.
            // Grouping ignores case, so "anna" and "Adam" share one header.
            header = new String(chars);

        } else if (sortOrder == TimeOffListLoader.SortOrder.BY_LAST_NAME_FIRST_NAME) {

            // Chars to string.

            char[] chars = {timeOff.getLastName().charAt(0)};
            header = new String(chars);
        }

        return header;
    }

    @Override
    protected void onDataInvalidated() {

        // Remember the sort order active at the time of the invalidation.

        sortOrder = PmPreferences.getTimeOffsSortOrder();
        super.onDataInvalidated();
    }

    /**
     * Creates the list of items from the existing raw data to pass to the
     * list adapter.  This list may be filtered and contain item type headers.
     */
    private List<TimeOffItem> buildItems(List<ShiftOffer> timeOffs, boolean doUpdateCount) {

        boolean             showPending;
        boolean             showApproved;
        boolean             showDenied;
        List<TimeOffItem>   newItems;

        // Build a new displayable list of non-filtered time off requests but
        // with headers interspersed where categories change.

        showPending = PmPreferences.getBooleanPref(PmPreferences.PrefKey.PREF_MGR_TIME_OFFS_SHOW_PENDING);
        showApproved = PmPreferences.getBooleanPref(PmPreferences.PrefKey.PREF_MGR_TIME_OFFS_SHOW_APPROVED);
        showDenied = PmPreferences.getBooleanPref(PmPreferences.PrefKey.PREF_MGR_TIME_OFFS_SHOW_DENIED);
        newItems = new ArrayList<>();
        if (!timeOffs.isEmpty()) {

            // Build groups.

            newItems.add(null); // first header

            // The first header is always added here. The orphan pass removes it if nothing visible
            // follows it.
            if (isStatusVisible(timeOffs.get(0).getStatus(), showPending, showApproved, showDenied)) {
                TimeOffItem item = new TimeOffItem();
                item.timeOff = timeOffs.get(0);
                newItems.add(item);
            }

            for (int index = 1; index < timeOffs.size(); ++index) {

                // Only neighbouring raw entries are compared, so timeOffs must already be sorted
                // by sortOrder. Submitted days A, B, A would yield three groups. Hidden entries
                // still count here, which is why empty groups can appear.
                if (!isSameGroup(timeOffs.get(index), timeOffs.get(index - 1))) {
                    newItems.add(null); // add header to mark new group
                }

                if (isStatusVisible(timeOffs.get(index).getStatus(), showPending, showApproved, showDenied)) {
                    TimeOffItem item = new TimeOffItem();
                    item.timeOff = timeOffs.get(index);
                    newItems.add(item);
                }
            }

            // Remove now-orphaned group headers.

            for (int index = newItems.size() - 1; index >= 0; --index) {
                // Same orphan pass as in applyFilter. Groups whose entries were all hidden by
                // status leave behind bare headers, and this removes them.
                if ((newItems.get(index) == null && index == newItems.size() - 1) ||
                    (index > 0 && newItems.get(index) == null && newItems.get(index - 1) == null)) {
                    newItems.remove(index);
                }
            }
        }

        // Generate callback as necessary.

        if (callback != null && doUpdateCount)
            callback.onListReady(newItems.size());
        return newItems;
    }

    /**
     * Creates the list of items from the existing raw data to pass to the
     * list adapter.  This list may be filtered and contain item type headers.
     */
    private List<TimeOffItem> buildCurrentItems(boolean doUpdateCount) {
        return buildItems(timeOffs, doUpdateCount);
    }

    /**
     * Tests if a time off request should be visible to the user, according
     * to current preferences.
     *
     * @param status The time off request status.
     * @param showPending True to show pending items
     * @param showApproved True to show approved items
     * @param showDenied True to show denied items
     * @return True if the item should be visible to the user, false if it
     * should not.
     */
    private static boolean isStatusVisible(RequestStatus status, boolean showPending, boolean showApproved, boolean showDenied) {

        return (status == RequestStatus.Pending && showPending) ||
               (status == RequestStatus.ManagerApprove && showApproved) ||
               (status == RequestStatus.ManagerDecline && showDenied);
    }

//-------------------------------------------------------------------------
//  ListAdapter overrides
//-------------------------------------------------------------------------

    @Override
    public int getCount() {
        // Headers count as rows, so this is larger than the number of time offs shown.
        return visibleItems.size();
    }

    @Override
    public Object getItem(int position) {
        return visibleItems.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View    view;

        // A null entry marks a header.
        if (visibleItems.get(position) == null) {

            // Header

            HeaderHolder holder;
            // Recycled views are reused only when their tag holds the matching holder type.
            // Otherwise a new view is inflated.
            if (convertView == null || convertView.getTag() instanceof ItemViewHolder) {
                holder = new HeaderHolder();
                view = inflater.inflate(headerLayoutId, null);
                holder.headerText = view.findViewById(R.id.list_header_text);
                holder.headerTextAlias = holder.headerText;
                holder.headerText.setOnClickListener(clickListener);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (HeaderHolder) view.getTag();
            }
            // The header's text comes from the item right after it. This relies on the
            // orphan-header passes: a header is never last and never followed by another header,
            // so position + 1 is always a real item.
            holder.headerText.setText(getHeaderText(visibleItems.get(position + 1).timeOff));

        } else {

            // Time off request

            // Reuse the convert view if possible.  Creates a view holder
            // if the convert view is not an item holder.

            ItemViewHolder holder;
            if (convertView == null || convertView.getTag() instanceof HeaderHolder) {
                view = inflater.inflate(itemLayoutId,null);
                holder = new ItemViewHolder();
                holder.icon = view.findViewById(R.id.icon_layout);
                holder.nameView = view.findViewById(R.id.name);
                holder.detailsView = view.findViewById(R.id.details);
                holder.daysNumberArea = view.findViewById(R.id.days_number_area);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ItemViewHolder) convertView.getTag();
            }

            // Retrieve the view holder data to populate the view

            holder.title = visibleItems.get(position).timeOff.getSelectorId();
            holder.subtitle = visibleItems.get(position).timeOff.getPersonId();
            holder.flagged = visibleItems.get(position).timeOff.isHasPhoto();

            // Load the status icon for the request

            Drawable statusIcon = getStatusIcon(visibleItems.get(position).timeOff);
            holder.icon.setIcon(statusIcon);

            // Set the text values into the layout

            holder.nameView.setText(TextUtils2.formatPersonName(visibleItems.get(position).timeOff.getFirstName(), visibleItems.get(position).timeOff.getLastName()));

            holder.detailsView.setText(DateTimeFormats.formatEventDates(visibleItems.get(position).timeOff));
            // The day-count badge appears only for all-day ranges spanning several days. It is
            // hidden otherwise, so a recycled view does not keep an old count.
            if (DateHelper.classifyDayRange(visibleItems.get(position).timeOff.getStartDateTime(), visibleItems.get(position).timeOff.getEndDateTime(), visibleItems.get(position).timeOff.getTimeZone())
                    == DateHelper.DayType.ALL_DAY_MULTIPLE_DAYS) {
                int dayCount = DateHelper.daysBetween(visibleItems.get(position).timeOff.getStartDateTime(), visibleItems.get(position).timeOff.getEndDateTime(), visibleItems.get(position).timeOff.getTimeZone());
                TextView number = view.findViewById(R.id.badge_area);
                number.setText(String.format(Locale.getDefault(), "%d", dayCount));
                holder.daysNumberArea.setVisibility(View.VISIBLE);
            } else {
                holder.daysNumberArea.setVisibility(View.GONE);
            }

        }

        return view;
    }

    @Override
    public void notifyDataSetChanged() {
        // The list is rebuilt from all time offs without applying the stored filter string.
        visibleItems = buildCurrentItems(true);
        super.notifyDataSetChanged();
    }

    /**
     * Sets the time off requests list from an updated set.
     *
     * @param requests List of time offs.
     */
    public void setTimeOffs(List<ShiftOffer> requests) {
        // Refreshes sortOrder before building, so the new list is grouped by the current
        // preference.
        onDataInvalidated();
        timeOffs = requests == null ? new ArrayList<>() : requests;
        visibleItems = buildItems(timeOffs, true);
        super.notifyDataSetChanged();
    }

    //---------------------------------------------------------------------
    //  Filterable interface
    //---------------------------------------------------------------------

    @Override
    public Filter getFilter() {
        return timeOffFilter;
    }
}
