package com.calrirel.android.adapters.lists;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.Filter;
import android.widget.Filterable;

import androidx.recyclerview.widget.RecyclerView;

import com.calrirel.android.R;
import com.calrirel.android.ui.callbacks.ListItemActionListener;
import com.calrirel.android.ui.callbacks.OptionalText;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;

/**
 * Holds the source items and the display rows built from them, where a null row is a separator.
 * The filter narrows the display rows.
 */
public abstract class FilterableAdapter<ITEM, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> implements Filterable {
    protected final LayoutInflater inflater;
    protected final int itemBackgroundRes;
    protected final int selectorColorRes;
    protected ListItemActionListener listener;
    protected enum RowType {
        Header, Item
    }

    private List<? extends OptionalText> displayItems;
    private List<ITEM> sourceItems;

    /**
     * Never null. The constructor maps null to "", and applyFilter stores each constraint string.
     */
    private String filterText = "";

    private final Filter filter = new Filter() {
        @SuppressWarnings("unchecked")
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            List<? extends OptionalText> filteredRows;

            // if our constraint text starts with our filter text, we don't need to re-filter
            // from all items. Otherwise, rebuild the list.
            if (constraint.toString().startsWith(filterText)) {
                // Use the previous result set as the new starting point
                filteredRows = new ArrayList<>(displayItems);
            } else {
                // Rebuild the list to filter from all of the items.
                filteredRows = rebuildRows(false);
            }

            // This also stores the constraint as the new filterText.
            applyFilter(filteredRows, constraint.toString());

            results.count = filteredRows.size();
            results.values = filteredRows;
            return results;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Swaps in a new empty list and leaves the old list object untouched. If no values were
            // returned, the display stays empty.
            displayItems = new ArrayList<>();
            if (results.values != null) {
                displayItems = (List<? extends OptionalText>) results.values;
            }
            FilterableAdapter.super.notifyDataSetChanged();
            if (listener != null) {
                listener.onListItemRemoved(filterText);
            }
        }
    };

    public int firstItemIndex() {
        if (displayItems != null) {
            for (int i = 0; i < displayItems.size(); i++) {
                if (displayItems.get(i) != null) {
                    return i;
                }
            }
        }
        // Returns NO_POSITION (-1) when there are no rows or every row is a separator.
        return RecyclerView.NO_POSITION;
    }

    public Object getItemAt(int i) {
        if (displayItems != null && !displayItems.isEmpty()) {
            int itemindex = i;
            // An index past the end is clamped to the last row; with 3 rows, i=7 returns row 2. A
            // negative i is not clamped.
            if (i >= displayItems.size()) {
                itemindex = displayItems.size() - 1;
            }
            return displayItems.get(itemindex);
        } else {
            return null;
        }
    }

    public int countLeadingSeparators(int i) {
        // Counts the separators directly above row i. For rows [null, null, A] and i=2 the result
        // is 2.
        if (i == 0) {
            return 0; // the first row has no rows before it
        }
        if (isSeparator(displayItems.get(i))) {
            return 0; // current item is a separator, we can't count leading ones
        }
        int count = 0;
        i--;
        while (i >= 0 && isSeparator(displayItems.get(i)) ) {
            count++;
            i--;
        }
        return count;
    }

    /**
     * Creates the rows placed before an item that starts a new group.
     */
    protected ArrayList<OptionalText> createSeparators(ITEM currentItem, ITEM previousItem) {
        ArrayList<OptionalText> separators = new ArrayList<>();
        // buildRows calls this only when usesSeparators returns true.
        separators.add(null); // subclasses can override
        return separators;
    }

    /**
     * Get the original list of source items
     * excluding separator rows
     */
    protected List<ITEM> getSourceItems() {
        return sourceItems;
    }

    /**
     * Get the count of source items passed into
     * the replaceItems or constructor methods.
     */
    public int getSourceCount() {
        return sourceItems.size();
    }

    /**
     * @return true if the row is a separator row
     */
    protected boolean isSeparator(OptionalText row) {
        return row == null;
    }

    protected boolean usesSeparators() {
        return false;
    }

    /**
     * @return true if this adapter uses separator rows
     */
    public boolean hasSeparators() {
        return usesSeparators();
    }

    /**
     * Check the complete collection to see if the id supplied is matched. Used
     * to determine validity even when being filtered.
     * @param id the id to match
     * @return true if there is one or more matches
     */
    public boolean containsId(String id) {
        return hasItemWithId(id);
    }

    /**
     * Check the complete collection for the id supplied while no displayed row matches it.
     * @param id the id to match
     * @return true if the collection holds the id and no displayed row matches it
     */
    public boolean isUniqueId(String id) {
        // True when the id exists among the source items but no displayed row matches it ignoring
        // case, for example because it was filtered out.
        return hasItemWithId(id) && !containsMatch(id);
    }

    // implement to determine if a separator should be displayed based off the two items provided.
    // Default is true.
    protected boolean isSameGroup(ITEM itemA, ITEM itemB) {
        // Returning true means that, with separators, only the first item gets them.
        return true;
    }
    // implement in the subclass to get the number of fields that will be searched.
    protected abstract int searchFieldCount();
    // implement in the subclass to specify the string array of fields avaliable for search.
    // fields can be null.
    protected abstract void fillSearchFields(OptionalText row, String[] fields);
    // Implement in the concrete class to check the complete collection for an id.
    protected abstract boolean hasItemWithId(String entityId);

    protected abstract OptionalText createRow(ITEM item);

    // Iterates over the filteredItems to remove rows that do not match the search text.
    private void applyFilter(List<? extends OptionalText> filteredItems, String filterText) {
        this.filterText = filterText;

        if (this.filterText == null || this.filterText.isEmpty()) {
            return;
        }

        // Terms are lowercased and split on single spaces. Every term must appear in at least one
        // field, and the field match is case-sensitive. Double spaces give empty terms, which
        // match any row with a non-null field.
        String[] terms = this.filterText.toLowerCase(Locale.getDefault()).split(" ");
        boolean hasMatch;
        ListIterator<? extends OptionalText> iter = filteredItems.listIterator();
        int searchFieldCount = searchFieldCount();
        // One array is reused for every row, so fillSearchFields must set every slot each time.
        String[] searchFields = new String[searchFieldCount];
        while (iter.hasNext()) {
            OptionalText row = iter.next();
            if (row != null) {
                // ListItem
                fillSearchFields(row, searchFields);
                for (String term : terms) {
                    hasMatch = false;
                    for (int i = 0; i < searchFieldCount; i++) {
                        String fileString = searchFields[i];
                        if (fileString != null && fileString.contains(term)) {
                            // A match was found in this row.
                            hasMatch = true;
                            break;
                        }
                    }
                    if (!hasMatch) {
                        iter.remove();
                        break;
                    }
                }
            }
        }
        // Remove a trailing separator and separators that directly follow another one
        for (int i = filteredItems.size() - 1; i >= 0; i--) {
            if((filteredItems.get(i) == null && i == filteredItems.size()-1)
                || (i > 0 && filteredItems.get(i) == null && filteredItems.get(i-1) == null)) {
                filteredItems.remove(i);
            }
        }
    }

    // True if any displayed row matches the id
    private boolean containsMatch(String id) {
        if (displayItems != null && !displayItems.isEmpty() && id != null) {
            for (OptionalText displayItem : displayItems) {
                if (displayItem != null && displayItem.matchesIgnoreCase(id)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it does not follow content when rows move.
        return position;
    }

    private void setDisplayItems(List<? extends OptionalText> rows, boolean triggerFilter) {
        displayItems = rows;
        if (triggerFilter) {
            // Passing false only swaps the list.
            super.notifyDataSetChanged();
        }
    }

    protected List<? extends OptionalText> getDisplayItems() {
        return displayItems;
    }

    protected String getFilterText() {
        return filterText;
    }

    @Override
    public int getItemCount() {
        // Counts display rows only, including separators.
        return displayItems.size();
    }

    protected FilterableAdapter(Context context, List<ITEM> items, ListItemActionListener listener, String filterText, Bundle restoreView) {
        // Runs before any field is set. A subclass override also runs before the subclass
        // constructor body, so it sees its own fields unset and sourceItems null.
        restoreState(restoreView);
        // The caller's list is held as is, not copied.
        sourceItems = items == null ? new ArrayList<>() : items;
        this.listener = listener;
        inflater = LayoutInflater.from(context);
        this.filterText = filterText == null ? "" : filterText;
        // View-holder resources
        itemBackgroundRes = R.drawable.recycler_view_item_background;
        selectorColorRes = R.color.selector;
    }

    public void setListener(ListItemActionListener listener) {
        this.listener = listener;
    }

    public void replaceItems(List<ITEM> items) {
        replaceItemsWithRefresh(items, true);
    }

    public void replaceItemsWithRefresh(List<ITEM> items, boolean triggerFilter) {
        sourceItems = items == null ? new ArrayList<>() : items;
        // The current filter is always applied to the rebuilt rows. triggerFilter only controls
        // the step in setDisplayItems.
        setDisplayItems(rebuildRows(true), triggerFilter);
    }

    protected void restoreState(Bundle restoreBundle) {

    }

    public Bundle saveState() {
        return null;
    }

    public abstract void onItemSelected(int position);
    /**
     * Builds the display rows from the items. Children might override to build
     * additional information, like headers and footers.
     * @param items The collection to process.
     * @param triggerFilter If true, the current filter is applied to the rows and the listener is told the row count.
     * @return The rows built from the items.
     */
    protected List<? extends OptionalText> buildRows(List<ITEM> items, boolean triggerFilter) {

        List<OptionalText> rows = new ArrayList<>();
        // items must not be null. rebuildRows passes sourceItems, which the constructor and
        // replaceItemsWithRefresh never leave null.
        if(!items.isEmpty()) {
            ITEM currentItem = null;
            for(int i = 0; i < items.size(); i++) {
                ITEM previousItem = currentItem; // could be null
                currentItem = items.get(i);
                // create the section headers or Separators
                if(usesSeparators() && (previousItem == null || !isSameGroup(currentItem, previousItem))) {
                    rows.addAll(this.createSeparators(currentItem, previousItem));
                }
                // create the row items
                rows.add(createRow(currentItem));
            }
        }
        if (triggerFilter) {
            applyFilter(rows, getFilterText());
            if(listener != null) {
                // The count passed is taken after filtering and includes separator rows.
                listener.onListReady(rows.size());
            }
        }
        return rows;
    }

    protected List<? extends OptionalText> rebuildRows(boolean triggerFilter) {
        return buildRows(sourceItems, triggerFilter);
    }

    protected void publishDisplayItems(List<? extends OptionalText> publishItems) {
        setDisplayItems(publishItems, true);
    }

    @Override
    public Filter getFilter() {
        return filter;
    }
}
