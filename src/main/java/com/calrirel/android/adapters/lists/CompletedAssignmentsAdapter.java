/*
 * Shows completed course summaries as a RecyclerView list of people, split into lettered sections
 * by the initial of the first or last name, chosen by the name-display preference. The constructor
 * builds rows with the inherited rebuildRows and publishes them. In the displayed list a null
 * entry marks a section header, and every other entry wraps one CourseSummary. getItemViewType
 * maps null to the header type, and onCreateViewHolder inflates the matching layout.
 * onBindViewHolder fills either a person row with name and completed count, or a header whose
 * letter comes from the row below it; search filtering uses lowercase first and last names.
 */
package com.calrirel.android.adapters.lists;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calrirel.android.R;
import com.calrirel.android.coursemanagement.CourseSummary;
import com.calrirel.android.ui.widgets.CheckableRelativeLayout;
import com.calrirel.android.logging.PmPreferences;
import com.calrirel.android.logging.TextUtils2;
import com.calrirel.android.ui.callbacks.ListItemActionListener;
import com.calrirel.android.ui.callbacks.OptionalText;

import java.util.List;
import java.util.Locale;

public class CompletedAssignmentsAdapter extends SectionedListAdapter<CourseSummary, CompletedAssignmentsAdapter.ViewHolder> {
    public CompletedAssignmentsAdapter(Context context, List<CourseSummary> source, ListItemActionListener listener, String emptyMessage, Bundle savedInstanceState) {
        super(context, source, listener, emptyMessage, savedInstanceState);

        loadSortOrder();

        // The first rows are built with the flag set to true, and they only become the visible
        // list once publishDisplayItems is called on the next line.
        List<? extends OptionalText> items = rebuildRows(true);
        publishDisplayItems(items);
    }

    /**
     * Returns the uppercase first character of the first or last name, picked by the preference at
     * call time; for example, last-name-first with "smith" gives "S". The chosen name must be
     * non-empty or substring throws, and any other display mode gives an empty label.
     */
    @SuppressLint("DefaultLocale")
    private CharSequence formatSectionLabel(CourseSummary assignment) {
        if (PmPreferences.getNameDisplay() == PmPreferences.NameDisplay.FIRST_NAME_FIRST)
            return assignment.personFirstName.substring(0, 1).toUpperCase(Locale.getDefault());
        else if (PmPreferences.getNameDisplay() == PmPreferences.NameDisplay.LAST_NAME_FIRST)
            return assignment.personLastName.substring(0, 1).toUpperCase(Locale.getDefault());

        return "";
    }

    private void loadSortOrder() {
        // Nothing is cached here; the name display preference is read on demand
    }

    private enum ViewType {
        Header,
        Item
    }

    /**
     * Row wrapper around one CourseSummary. Its title is the entity id, the same id hasItemWithId
     * searches for, and its display text is the person id, which becomes the name view's
     * transition name.
     */
    public static class CompletedAssignmentItem extends OptionalText {
        public CourseSummary assignment;

        @Override
        public String getTitle() {
            return assignment != null ? assignment.entityId : null;
        }

        @Override
        public String getDisplayText() {
            if (assignment != null)
                return assignment.personId;
            return super.getDisplayText();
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

    public static class CompletedItemViewHolder extends ViewHolder {
        public final TextView nameView;
        public final TextView completedCounterView;

        public CompletedItemViewHolder(View itemView) {
            super(itemView);
            itemView.setClickable(true);

            nameView = (TextView) itemView.findViewById(R.id.name);
            completedCounterView = (TextView) itemView.findViewById(R.id.completed_counter);
        }
    }

    /**
     * Linear scan of the unfiltered source for a matching entityId. A null source list counts as
     * no match, and each item's entityId must be non-null because equals is called on it.
     */
    @Override
    protected boolean hasItemWithId(String id) {
        List<CourseSummary> source = getSourceItems();
        if (source != null) {
            for (CourseSummary a : source)
                if (a.entityId.equals(id))
                    return true;
        }
        return false;
    }

    @Override
    protected boolean usesSeparators() {
        return true;
    }

    /**
     * Stores the lowercase first name in slot 0 and the last name in slot 1, matching the count of
     * 2 from searchFieldCount; rows of any other type leave keys untouched.
     */
    @Override
    protected void fillSearchFields(OptionalText item, String[] keys) {
        if (item instanceof CompletedAssignmentItem) {
            CourseSummary assignment = ((CompletedAssignmentItem)item).assignment;
            keys[0] = assignment.personFirstName.toLowerCase(Locale.getDefault());
            keys[1] = assignment.personLastName.toLowerCase(Locale.getDefault());
        }
    }

    @Override
    protected CompletedAssignmentItem createRow(CourseSummary course) {
        CompletedAssignmentItem item = new CompletedAssignmentItem();
        item.assignment = course;
        return item;
    }

    /**
     * Groups by first letter, ignoring case, under the same preference rule as formatSectionLabel,
     * so section boundaries and labels agree: "anna" and "Adam" share "A". Any other display mode
     * returns true, putting every row in one section, and both names compared must be non-empty
     * for charAt(0).
     */
    @Override
    protected boolean isSameGroup(CourseSummary a, CourseSummary b) {
        PmPreferences.NameDisplay display = PmPreferences.getNameDisplay();
        if (display == PmPreferences.NameDisplay.FIRST_NAME_FIRST)
            return Character.toUpperCase(a.personFirstName.charAt(0)) == Character.toUpperCase(b.personFirstName.charAt(0));
        if (display == PmPreferences.NameDisplay.LAST_NAME_FIRST)
            return Character.toUpperCase(a.personLastName.charAt(0)) == Character.toUpperCase(b.personLastName.charAt(0));
        return true;
    }

    @Override
    protected List<? extends OptionalText> buildRows(List<CourseSummary> source, boolean triggerFilter) {
        loadSortOrder();
        return super.buildRows(source, triggerFilter);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        super.onBindViewHolder(holder, position);

        // Header rows are null in the display list, so item is null for them and the cast still
        // succeeds.
        final CompletedAssignmentItem item = (CompletedAssignmentItem)getDisplayItems().get(position);

        if (holder instanceof CompletedItemViewHolder && item != null) {
            // Checked state is set on every bind because a recycled view may still show an earlier
            // row's selection.
            boolean selected = position == getSelectedPosition();
            ((CheckableRelativeLayout) holder.itemView).setChecked(selected);
            holder.itemView.setTag(item);
            // The listener reads getAdapterPosition at click time rather than the captured
            // position, which can be stale after rows move.
            holder.itemView.setOnClickListener((v) -> {
                onItemSelected(holder.getAdapterPosition());
                if (listener != null)
                    listener.onListItemContentClicked(v);
            });

            CompletedItemViewHolder itemHolder = (CompletedItemViewHolder)holder;
            Context context = itemHolder.itemView.getContext();
            Resources resources = context.getResources();

            itemHolder.nameView.setText(TextUtils2.formatPersonName(item.assignment.personFirstName, item.assignment.personLastName));
            // The count serves as both the plural quantity and the format argument; for example, 1
            // picks the singular form and prints 1.
            String text = resources.getQuantityString(R.plurals.learn_completed_counter, item.assignment.completedCount, item.assignment.completedCount);
            itemHolder.completedCounterView.setText(text);

            androidx.core.view.ViewCompat.setTransitionName(itemHolder.nameView, item.getDisplayText());
        } else if (holder instanceof HeaderViewHolder) {
            // A header must be followed by an item row, since position + 1 is read without a
            // bounds check and that row's person supplies the letter.
            if (item == null) {
                // This is a section header. Use the letter from the next item
                CompletedAssignmentItem nextItem = (CompletedAssignmentItem)getDisplayItems().get(position + 1);
                HeaderViewHolder headerHolder = (HeaderViewHolder)holder;
                headerHolder.headerTextView.setText(this.formatSectionLabel(nextItem.assignment));
            }
        }
    }

    @Override
    protected int searchFieldCount() {
        return 2;
    }

    /**
     * The ordinal returned here is the viewType that onCreateViewHolder receives and compares
     * against Item.
     */
    @Override
    public int getItemViewType(int position) {
        if (getDisplayItems().get(position) == null)
            return ViewType.Header.ordinal();
        else
            return ViewType.Item.ordinal();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == ViewType.Item.ordinal())
            return new CompletedAssignmentsAdapter.CompletedItemViewHolder(inflater.inflate(R.layout.manager_assignments_completed_list_item, parent, false));

        return new HeaderViewHolder(inflater.inflate(R.layout.list_header, parent, false));
    }
}
