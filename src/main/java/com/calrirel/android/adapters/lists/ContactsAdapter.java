/*
 * Lists employees as contacts in a RecyclerView, divided into sections whose boundaries and labels
 * follow the contacts sort order stored in preferences. sortOrder is the shared state.
 * loadSortOrder refreshes it in the constructor and before each buildRows, and both isSameGroup
 * and formatSectionLabel read it, so grouping and header text follow one order. The display list
 * holds null for headers and one ContactItem per employee, and view types, holders and binding
 * branch on that. Filtering searches lowercase first and last names.
 */
package com.calrirel.android.adapters.lists;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calrirel.android.R;
import com.calrirel.android.employee.EmployeeListLoader.SortOrder;
import com.calrirel.android.employee.EmployeeListItem;
import com.calrirel.android.ui.widgets.CheckableRelativeLayout;
import com.calrirel.android.logging.PmPreferences;
import com.calrirel.android.logging.TextUtils2;
import com.calrirel.android.ui.callbacks.ListItemActionListener;
import com.calrirel.android.ui.callbacks.OptionalText;

import java.util.List;
import java.util.Locale;

public class ContactsAdapter extends SectionedListAdapter<EmployeeListItem, ContactsAdapter.ViewHolder> {
    /**
     * Stays null until loadSortOrder runs. While null, isSameGroup puts every row in one section
     * and formatSectionLabel returns an empty label.
     */
    private SortOrder sortOrder;

    public ContactsAdapter(Context context, List<EmployeeListItem> source, ListItemActionListener listener, String emptyMessage, Bundle savedInstanceState) {
        super(context, source, listener, emptyMessage, savedInstanceState);

        // Must run before the first rebuild so that grouping and labels see the stored order.
        loadSortOrder();

        List<? extends OptionalText> items = rebuildRows(true);
        publishDisplayItems(items);
    }

    /**
     * Job orders use the item's display initial as it is. Name orders uppercase the first
     * character of the first or last name, so BY_LAST_FIRST with "nguyen" gives "N". toUpperCase
     * without a locale uses the device default, which the lint suppression allows, and the name
     * used must be non-empty.
     */
    @SuppressLint("DefaultLocale")
    private CharSequence formatSectionLabel(EmployeeListItem item) {
        if (sortOrder == SortOrder.BY_JOB_FIRST_LAST || sortOrder == SortOrder.BY_JOB_LAST_FIRST) {
            return item.getDisplayInitial();
        } else if (sortOrder == SortOrder.BY_FIRST_LAST) {
            return item.getFirstName().substring(0, 1).toUpperCase();
        } else if (sortOrder == SortOrder.BY_LAST_FIRST) {
            return item.getLastName().substring(0, 1).toUpperCase();
        }
        return "";
    }

    private void loadSortOrder() {
        sortOrder = PmPreferences.getContactsSortOrder();
    }

    /**
     * Its title is the selector id, the same id hasItemWithId matches. Display text is inherited
     * unchanged and feeds the transition name.
     */
    public static class ContactItem extends OptionalText {
        public EmployeeListItem employee;

        @Override
        public String getTitle() {
            return employee != null ? employee.getSelectorId() : null;
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static class HeaderViewHolder extends ViewHolder {
        public final TextView headerTextView;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            itemView.setClickable(false);

            headerTextView = (TextView) itemView.findViewById(R.id.list_header_text);
        }
    }

    public static class ContactItemViewHolder extends ViewHolder {
        public final TextView nameView;

        public ContactItemViewHolder(View itemView) {
            super(itemView);
            itemView.setClickable(true);

            nameView = (TextView) itemView.findViewById(R.id.employee_name);
        }
    }

    /**
     * Scans the raw source rather than the filtered rows, comparing selector ids; a null source
     * gives false, and every selector id must be non-null.
     */
    @Override
    protected boolean hasItemWithId(String id) {
        List<EmployeeListItem> source = getSourceItems();
        if (source != null) {
            for (EmployeeListItem assignment : source)
                if (assignment.getSelectorId().equals(id))
                    return true;
        }
        return false;
    }

    @Override
    protected boolean usesSeparators() {
        return true;
    }

    /**
     * Slot 0 gets the lowercase first name and slot 1 the lowercase last name, matching the count
     * of 2 from searchFieldCount.
     */
    @Override
    protected void fillSearchFields(OptionalText item, String[] keys) {
        if (item instanceof ContactItem) {
            EmployeeListItem assignment = ((ContactItem)item).employee;
            keys[0] = assignment.getFirstName().toLowerCase(Locale.getDefault());
            keys[1] = assignment.getLastName().toLowerCase(Locale.getDefault());
        }
    }

    @Override
    protected ContactItem createRow(EmployeeListItem employee) {
        ContactItem item = new ContactItem();
        item.employee = employee;
        return item;
    }

    /**
     * Job orders compare whole display initials in lowercase, so "b" and "B" group together. Name
     * orders compare the uppercased first characters. Any other or null order returns true.
     */
    @Override
    protected boolean isSameGroup(EmployeeListItem a, EmployeeListItem b) {
        if (sortOrder == SortOrder.BY_JOB_FIRST_LAST || sortOrder == SortOrder.BY_JOB_LAST_FIRST) {
            return a.getDisplayInitial().toLowerCase().equals(b.getDisplayInitial().toLowerCase());
        } else if (sortOrder == SortOrder.BY_FIRST_LAST) {
            return Character.toUpperCase(a.getFirstName().charAt(0)) == Character.toUpperCase(b.getFirstName().charAt(0));
        } else if (sortOrder == SortOrder.BY_LAST_FIRST) {
            return Character.toUpperCase(a.getLastName().charAt(0)) == Character.toUpperCase(b.getLastName().charAt(0));
        }
        return true;
    }

    /**
     * Reloads the order on each build, so a preference change between builds regroups rows and
     * relabels headers in step.
     */
    @Override
    protected List<? extends OptionalText> buildRows(List<EmployeeListItem> source, boolean triggerFilter) {
        loadSortOrder();
        return super.buildRows(source, triggerFilter);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        super.onBindViewHolder(holder, position);

        final ContactItem item = (ContactItem)getDisplayItems().get(position);

        // Only item rows get selection state, the click listener and text; header holders are
        // handled in the branch below.
        if (holder instanceof ContactItemViewHolder && item != null) {
            boolean selected = position == getSelectedPosition();
            ((CheckableRelativeLayout) holder.itemView).setChecked(selected);
            holder.itemView.setTag(item);
            // getAdapterPosition is read when the click happens, because the position bound
            // earlier may have shifted.
            holder.itemView.setOnClickListener((v) -> {
                onItemSelected(holder.getAdapterPosition());
                if (listener != null)
                    listener.onListItemContentClicked(v);
            });

            ContactItemViewHolder itemHolder = (ContactItemViewHolder)holder;

            itemHolder.nameView.setText(TextUtils2.formatPersonName(item.employee.getFirstName(), item.employee.getLastName()));

            androidx.core.view.ViewCompat.setTransitionName(itemHolder.nameView, item.getDisplayText());
        } else if (holder instanceof HeaderViewHolder) {
            // A header is never last: the row at position + 1 supplies the label and is read
            // without a bounds check.
            if (item == null) {
                // This is a section header. Use the letter from the next item
                ContactItem nextItem = (ContactItem)getDisplayItems().get(position + 1);
                HeaderViewHolder headerHolder = (HeaderViewHolder)holder;
                headerHolder.headerTextView.setText(this.formatSectionLabel(nextItem.employee));
            }
        }
    }

    @Override
    protected int searchFieldCount() {
        return 2;
    }

    /**
     * These Header and Item ordinals must match the comparison in onCreateViewHolder.
     */
    @Override
    public int getItemViewType(int position) {
        if (getDisplayItems().get(position) == null)
            return FilterableAdapter.RowType.Header.ordinal();
        else
            return FilterableAdapter.RowType.Item.ordinal();
    }

    /**
     * Any view type other than the item ordinal falls through to the header layout.
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == FilterableAdapter.RowType.Item.ordinal())
            return new ContactItemViewHolder(inflater.inflate(R.layout.contacts_list_item, parent, false));

        return new HeaderViewHolder(inflater.inflate(R.layout.list_header, parent, false));
    }
}
