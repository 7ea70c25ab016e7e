/*
 * Turns a list of shift offers into grouped rows for an Android list, where a null entry in items
 * stands for a section header and the entry after it supplies the header's text. buildItems hides
 * offers according to preferences and starts a new header whenever isSameGroup reports a change
 * under the sort order that onDataInvalidated reads, so that read must happen before any build.
 * getView draws headers and offer rows from two holder types. The filter narrows rows by
 * person-name prefixes and publishes its result without rebuilding from all shifts, while
 * notifyDataSetChanged and setShifts rebuild items from the full shift list and so drop any
 * filtered view.
 */
package com.calrirel.android.ui.adapters;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.calrirel.android.R;
import com.calrirel.android.g.shiftoffer.ShiftOffer;
import com.calrirel.android.g.shiftoffer.ShiftOfferListLoader.ListSortOrder;
import com.calrirel.android.logging.PmPreferences;
import com.calrirel.android.logging.TextUtils2;
import com.calrirel.android.notifications.ShiftOfferStatus;
import com.calrirel.android.session.UserContextManager;
import com.calrirel.android.ui.callbacks.ListItemActionListener;
import com.calrirel.android.ui.callbacks.OptionalText;
import com.calrirel.android.ui.util.DateTimeFormats;
import com.calrirel.android.ui.util.ViewUtils;
import com.calrirel.android.ui.widgets.ListItemIcon;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;

/**
 * Adapter for Manager's available shift offers.
 */

public class ShiftOfferAdapter
        extends IconedListAdapter
        implements Filterable
{
    /**
     * Tag holder for an offer row; getView tells it apart from HeaderHolder to decide whether a
     * recycled view can be reused, and refills its ids, photo flag and open flag on every bind.
     */
    public static class ShiftOfferViewHolder implements Titled
    {
        public String itemId;
        public String personId;
        public boolean hasPhoto;
        public ListItemIcon icon;
        public TextView nameText;
        public TextView timeAndJobText;
        public TextView levelText;
        public TextView tasksText;
        public boolean open;

        /**
         * Uses the offer's selector id as the title, the same value ShiftOfferItem.getTitle gives
         * for that row.
         */
        @Override public String getTitle()
        {
            return itemId;
        }
    }

    /**
     * One visible offer row; header positions hold null instead of an instance of this class.
     */
    public static class ShiftOfferItem extends OptionalText
    {
        public ShiftOffer shift;

        @Override public String getTitle()
        {
            // Null only when no shift has been attached.
            return (shift != null) ? shift.getSelectorId() : null;
        }
    }

    /**
     * Rows currently shown, including null header entries; rebuilds and filter results replace it
     * as a whole.
     */
    private List<ShiftOfferItem> items;
    /**
     * Full source list that every rebuild starts from; the constructor and setShifts replace null
     * with an empty list.
     */
    private List<ShiftOffer> shifts;

    /**
     * Display flags are cached here, read in the constructor and in notifyDataSetChanged, not on
     * each getView call.
     */
    private boolean showEmployeeLevel;
    private boolean showTasks;
    /**
     * Grouping key for isSameGroup and getHeaderText; only onDataInvalidated assigns it.
     */
    private ListSortOrder sortOrder;

    public ShiftOfferAdapter(List<ShiftOffer> shifts,
                             ListItemActionListener callback)
    {
        super(callback);
        itemLayoutId = R.layout.manager_shift_offer_list_item;
        // Employee level shows only when all three hold: a manager job is set, manager mode is on
        // and the preference is enabled.
        showEmployeeLevel = (UserContextManager.getManagerContext().getJob() != null) &&
                (UserContextManager.getInstance().isManagerMode()) &&
                PmPreferences.getBooleanPref(PmPreferences.PrefKey.PREF_MGR_SHIFT_OFFERS_DISPLAY_EMPLOYEE_LEVEL);
        showTasks = PmPreferences.getBooleanPref(PmPreferences.PrefKey.PREF_MGR_SHIFT_OFFERS_SHOW_TASKS);
        this.shifts = (shifts != null) ? shifts : new ArrayList<ShiftOffer>();
        // Must run before loadItems, because grouping switches on sortOrder, which
        // onDataInvalidated loads.
        onDataInvalidated();
        // Passing true reports the initial row count, headers included, to the callback through
        // onListReady.
        items = loadItems(true);
    }

    @Override public int getCount()
    {
        return (items != null) ? items.size() : 0;
    }

    @Override public Object getItem(int position)
    {
        return (items != null) ? items.get(position) : null;
    }

    /**
     * Decides whether two neighbouring offers share a header, comparing case-insensitively; the
     * name orders look at the first letter only, so "Anna" and "adam" share one group. An
     * unhandled sort order returns false, giving every offer its own header.
     */
    private boolean isSameGroup(ShiftOffer prev, ShiftOffer cur)
    {
        boolean ret = true;
        switch(sortOrder)
        {
            case BY_SUBMITTED_DATE:
                ret = prev.getSubmittedDayLocal().compareToIgnoreCase(cur.getSubmittedDayLocal()) == 0;
                break;
            case BY_SHIFT_DATE:
                ret = prev.getShiftStartDayLocal().compareToIgnoreCase(cur.getShiftStartDayLocal()) == 0;
                break;
            case BY_FIRST_LAST:
                ret = prev.getFirstName().substring(0, 1).compareToIgnoreCase(cur.getFirstName().substring(0, 1)) == 0;
                break;
            case BY_LAST_FIRST:
                ret = prev.getLastName().substring(0, 1).compareToIgnoreCase(cur.getLastName().substring(0, 1)) == 0;
                break;
            case BY_JOB_CODE:
                ret = prev.getJobCode().compareToIgnoreCase(cur.getJobCode()) == 0;
                break;
            case BY_JOB_TITLE:
                ret = prev.getJobTitle().compareToIgnoreCase(cur.getJobTitle()) == 0;
                break;
            default:
                ret = false;
                break;
        }
        return ret;
    }

    /**
     * Removes rows whose person does not match, then tidies headers; it also stores the filter
     * text, which performFiltering compares with the next constraint.
     */
    private void filterItems(List<ShiftOfferItem> list, String filter)
    {
        this.filter = filter;
        if (this.filter == null || this.filter.isEmpty())
            return;

        // For example "Jo Sm" becomes ["jo", "sm"].
        final String[] names = this.filter.toLowerCase(Locale.getDefault()).split(" ");
        ListIterator<ShiftOfferItem> it = list.listIterator();
        String[] item = new String[2];
        while (it.hasNext())
        {
            ShiftOfferItem sub = it.next();
            // Header entries carry no shift and are left for the header pass below.
            if (sub == null)
                continue;
            item[0] = sub.shift.getFirstName().toLowerCase(Locale.getDefault());
            item[1] = sub.shift.getLastName().toLowerCase(Locale.getDefault());
            boolean remove = true;
            // With exactly two words both names must match, in either order, so "jo sm" keeps John
            // Smith and also Smith Jones. Any other word count tests only the first word against
            // either name, so "jo" keeps both John Smith and Mary Jones.
            if (names.length == 2)
                remove = (! ((item[0].startsWith(names[0]) && item[1].startsWith(names[1])) ||
                        (item[0].startsWith(names[1]) && item[1].startsWith(names[0]))));
            else
                remove = (! (item[0].startsWith(names[0]) || item[1].startsWith(names[0])));
            if (remove)
                it.remove();
        }
        // Drop group headers left without any items
        for (int i = list.size() - 1; i >= 0; i--)
        {
            // Walking backwards, a header is dropped when it is last or directly follows another
            // header, so every remaining header is followed by a row. With [h, a, h, h] the h at
            // index 3 goes first, then the h at index 2, which is now last, leaving [h, a].
            if (((list.get(i) == null) && (i == (list.size() - 1))) ||
                    ((i > 0) && (list.get(i) == null) && (list.get(i - 1) == null)))
                list.remove(i);
        }
    }

    /**
     * Android's Filter runs performFiltering on a worker thread and hands its result to
     * publishResults on the UI thread.
     */
    private Filter itemFilter = new Filter()
    {
        protected android.widget.Filter.FilterResults performFiltering(CharSequence constraint)
        {
            FilterResults ret = new FilterResults();
            // When the new text extends the current filter, as in "jo" to "joh", the rows already
            // shown are narrowed. Any other change, as in "jo" to "j", or a two-word filter
            // getting a third word, which tests only the first word, rebuilds from all shifts
            // without notifying the callback. The copy keeps the visible list intact until
            // publishResults.
            List<ShiftOfferItem> data = (constraint.toString().startsWith(filter)
                    && (filter.split(" ").length != 2 || constraint.toString().split(" ").length == 2)) ?
                    new ArrayList<ShiftOfferItem>(items) : loadItems(false);
            filterItems(data, constraint.toString());
            // The count includes header entries.
            ret.count = data.size();
            ret.values = data;
            return ret;
        }

        protected void publishResults(CharSequence constraint,
                                      android.widget.Filter.FilterResults results)
        {
            items = (results.values != null) ? (List<ShiftOfferItem>) results.values :
                    new ArrayList<ShiftOfferItem>();
            // Calls the base class on purpose: this class's notifyDataSetChanged would rebuild
            // items from all shifts and throw the filtered list away.
            ShiftOfferAdapter.super.notifyDataSetChanged();
            // The callback receives the constraint text only after the filtered rows are in place.
            if (callback != null)
                callback.onListItemRemoved(constraint.toString());
        }
    };

    @Override public Filter getFilter()
    {
        return itemFilter;
    }

    /**
     * Picks an icon by status, with OPEN and any unlisted status sharing the pending icon, and
     * loads each resource once into drawableCache keyed by its id.
     */
    private Drawable getStatusIcon(ShiftOffer shift)
    {
        int resId;
        switch(shift.getStatus())
        {
            case OPEN:
                resId = R.drawable.icon_pending;
                break;
            case APPROVED:
                resId = R.drawable.icon_approved_accepted;
                break;
            case REJECTED:
                resId = R.drawable.icon_denied_declined;
                break;
            default:
                resId = R.drawable.icon_pending;
                break;
        }
        Drawable icon = drawableCache.get(resId);
        if (icon == null)
        {
            icon = ViewUtils.getDrawableCompat(resources, resId);
            drawableCache.put(resId, icon);
        }
        return icon;
    }

    /**
     * Text for a header, taken from the first offer under it; the name orders yield a single
     * letter, the job orders the full code or title, and an unhandled order leaves the
     * empty-string resource.
     */
    private CharSequence getHeaderText(ShiftOffer item)
    {
        CharSequence ret = resources.getString(R.string.empty_string);
        switch(sortOrder)
        {
            case BY_SUBMITTED_DATE:
                ret = resources.getString(R.string.submitted_on,
                                          DateTimeFormats.formatRecordSpanByKind(item, 0));
                break;
            case BY_SHIFT_DATE:
                ret = resources.getString(R.string.manager_shift_offer_start_date_header,
                        DateTimeFormats.formatRecordSpanByKind(item, 2));
                break;
            case BY_FIRST_LAST:
                ret = item.getFirstName().substring(0, 1);
                break;
            case BY_LAST_FIRST:
                ret = item.getLastName().substring(0,  1);
                break;
            case BY_JOB_CODE:
                ret = item.getJobCode();
                break;
            case BY_JOB_TITLE:
                ret = item.getJobTitle();
                break;
            default:
                break;
        }
        return ret;
    }

    /**
     * Approved offers depend only on showApproved; any other status is shown when it has at least
     * one response or showNoCandidates is set, so a rejected offer with zero responses stays
     * hidden unless that preference is on.
     */
    private static boolean shouldShow(ShiftOffer shift, boolean showApproved, boolean showNoCandidates)
    {
        return (shift.getStatus() == ShiftOfferStatus.APPROVED) ? showApproved :
                ((shift.getResponseCount() != 0) || showNoCandidates);
    }

    /**
     * Groups by adjacency only, keeping data's order: offers that share a key but are separated by
     * another group get two headers.
     */
    private List<ShiftOfferItem> buildItems(Collection<ShiftOffer> data, boolean notifyCallback)
    {
        // Preferences are read on every build, so a change takes effect at the next rebuild.
        boolean showWithNoCandidates = PmPreferences.getBooleanPref(PmPreferences.PrefKey.PREF_MGR_SHIFT_OFFERS_SHOW_WITH_NO_CANDIDATES);
        boolean showApproved = PmPreferences.getBooleanPref(PmPreferences.PrefKey.PREF_MGR_SHIFT_OFFERS_SHOW_APPROVED);
        List<ShiftOfferItem> ret = new ArrayList<ShiftOfferItem>();
        if (! data.isEmpty())
        {
            ShiftOffer prev = null;
            for(ShiftOffer shift : data)
            {
                if (shouldShow(shift, showApproved, showWithNoCandidates))
                {
                    // A null entry marks a group header
                    if ((prev == null) || (! isSameGroup(shift, prev)))
                        ret.add(null);

                    ShiftOfferItem item = new ShiftOfferItem();
                    item.shift = shift;
                    ret.add(item);
                    // prev tracks the last shown offer, so hidden offers between two matching ones
                    // do not split their group.
                    prev = shift;
                }
            }
        }
        // The reported count includes header entries; filtering passes false, so onListReady is
        // not raised for filter rebuilds.
        if ((callback != null) && notifyCallback)
            callback.onListReady(ret.size());
        return ret;
    }

    private List<ShiftOfferItem> loadItems(boolean notifyCallback)
    {
        return buildItems(shifts, notifyCallback);
    }

    /**
     * Re-reads the sort order before the base class handles invalidation; the constructor and
     * setShifts call this before building items.
     */
    @Override protected void onDataInvalidated()
    {
        sortOrder = PmPreferences.getShiftOffersSortOrder();
        super.onDataInvalidated();
    }

    /**
     * position is a raw index into items, so headers take positions too.
     */
    @Override public View getView(final int position, View convertView, final ViewGroup parent)
    {
        View item = null;
        final ShiftOfferItem curItem = items.get(position);
        if (curItem == null)
        {
            HeaderHolder holder;
            // A recycled view is reused only when its tag is already a header holder; no view or a
            // row view means inflating the header layout.
            if ((convertView == null) ||
                    (convertView.getTag() instanceof ShiftOfferViewHolder))
            {
                holder = new HeaderHolder();
                item = inflater.inflate(headerLayoutId, null);
                holder.headerText = (TextView)item.findViewById(R.id.list_header_text);
                holder.headerTextAlias = holder.headerText;
                holder.headerText.setOnClickListener(clickListener);

                item.setTag(holder);
            }
            else
            {
                holder = (HeaderHolder) convertView.getTag();
                item = convertView;
            }
            // The header's text comes from the row right after it; buildItems always adds a row
            // after each header and filterItems drops headers without one, so position+1 stays in
            // range.
            ShiftOfferItem obj = items.get(position+1);
            holder.headerText.setText(getHeaderText(obj.shift));
        }
        else
        {
            ShiftOfferViewHolder holder;
            if ((convertView == null) ||
                    (convertView.getTag() instanceof HeaderHolder))
            {
                holder = new ShiftOfferViewHolder();
                item = inflater.inflate(itemLayoutId, null);
                holder.icon = (ListItemIcon)item.findViewById(R.id.icon_layout);
                holder.nameText = (TextView)item.findViewById(R.id.name);
                holder.timeAndJobText = (TextView)item.findViewById(R.id.time_and_job);
                holder.levelText = (TextView)item.findViewById(R.id.level);
                holder.tasksText = (TextView)item.findViewById(R.id.tasks);
                item.setTag(holder);
            }
            else
            {
                holder = (ShiftOfferViewHolder) convertView.getTag();
                item = convertView;
            }

            holder.itemId = curItem.shift.getSelectorId();
            holder.personId = curItem.shift.personId;
            holder.hasPhoto = curItem.shift.hasPhoto;
            holder.open = curItem.shift.status == ShiftOfferStatus.OPEN;
            // Open offers show a badge with the response count, flagged when it is zero; other
            // statuses replace the badge with the status icon.
            if (curItem.shift.getStatus() == ShiftOfferStatus.OPEN)
            {
                holder.icon.setBadgeText(String.valueOf(curItem.shift.getResponseCount()));
                holder.icon.setBadgeState(curItem.shift.getResponseCount() == 0);
                holder.icon.setIconMode(false);
                holder.icon.setIcon(null);
            }
            else
            {
                holder.icon.setIconMode(true);
                holder.icon.setIcon(getStatusIcon(curItem.shift));
            }
            holder.nameText.setText(TextUtils2.formatPersonName(curItem.shift.getFirstName(), curItem.shift.getLastName()));
            StringBuilder sb = new StringBuilder(DateTimeFormats.formatRecordRange(curItem.shift));
            sb.append(TextUtils2.LINE_SEPARATOR).append(curItem.shift.getJobTitle());
            holder.timeAndJobText.setText(sb);
            // Both branches set text and visibility, so a recycled row never keeps the previous
            // offer's level or tasks.
            if (showEmployeeLevel)
            {
                // A missing level name shows the no_employee_level string rather than a blank.
                holder.levelText.setText((curItem.shift.getEmployeeLevelName() != null) ?
                                                 curItem.shift.getEmployeeLevelName() : resources.getString(R.string.no_employee_level));
                holder.levelText.setVisibility(View.VISIBLE);
            }
            else
            {
                holder.levelText.setText(R.string.empty_string);
                holder.levelText.setVisibility(View.GONE);
            }
            if (showTasks && (curItem.shift.getTasksText() != null))
            {
                holder.tasksText.setText(curItem.shift.getTasksText());
                holder.tasksText.setVisibility(View.VISIBLE);
            }
            else
            {
                holder.tasksText.setText(R.string.empty_string);
                holder.tasksText.setVisibility(View.GONE);
            }
        }
        return item;
    }

    /**
     * Returns the first non-header row, or null when items is null or holds only headers.
     */
    public OptionalText getFirstItem()
    {
        if (items != null)
        {
            for(int i = 0; i < items.size(); i++)
            {
                ShiftOfferItem cur = items.get(i);
                if (cur != null)
                    return cur;
            }
        }
        return null;
    }

    /**
     * Index of that same row in items, counting headers, or -1 when there is none.
     */
    public int getFirstItemPosition()
    {
        int ret = -1;
        if (items != null)
        {
            for(int i = 0; i < items.size(); i++)
            {
                ShiftOfferItem cur = items.get(i);
                if (cur != null)
                {
                    ret = i;
                    break;
                }
            }
        }
        return ret;
    }

    /**
     * Refreshes the display flags and rebuilds items from all shifts, which discards an active
     * filter result; sortOrder is not re-read here, so grouping keeps the order loaded by the last
     * onDataInvalidated.
     */
    @Override public void notifyDataSetChanged()
    {
        showEmployeeLevel = (UserContextManager.getManagerContext().getJob() != null) &&
                (UserContextManager.getInstance().isManagerMode()) &&
                PmPreferences.getBooleanPref(PmPreferences.PrefKey.PREF_MGR_SHIFT_OFFERS_DISPLAY_EMPLOYEE_LEVEL);
        showTasks = PmPreferences.getBooleanPref(PmPreferences.PrefKey.PREF_MGR_SHIFT_OFFERS_SHOW_TASKS);
        items = loadItems(true);
        super.notifyDataSetChanged();
    }

    /**
     * Replaces the source list; onDataInvalidated runs first so the current sort order applies to
     * the build, and a null list yields no rows.
     */
    public void setShifts(List<ShiftOffer> shifts)
    {
        onDataInvalidated();
        shifts = (shifts != null) ? shifts : new ArrayList<ShiftOffer>();
        this.shifts = shifts;
        // Builds directly and then calls the base class, which skips this class's
        // notifyDataSetChanged and so a second build.
        items = buildItems(shifts, true);
        super.notifyDataSetChanged();
    }
}
