/*
 * Shows people with overdue and upcoming course counts in a RecyclerView, sectioned by name
 * initial unless the list is ordered by overdue count. sortOrder is reloaded from the
 * by-assignment learn sort preference in the constructor and before each buildRows. It drives
 * usesSeparators, isSameGroup and formatSectionLabel together. Display items are null for headers
 * and one OverdueAssignmentItem per row, and getItemViewType, onCreateViewHolder and
 * onBindViewHolder branch on that. Binding picks counter wording from the two counts and hides
 * each counter that is zero.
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
import com.calrirel.android.coursemanagement.CourseAssignmentRow2;
import com.calrirel.android.coursestatus.CourseSortOrder;
import com.calrirel.android.ui.widgets.CheckableRelativeLayout;
import com.calrirel.android.logging.PmPreferences;
import com.calrirel.android.logging.TextUtils2;
import com.calrirel.android.ui.callbacks.ListItemActionListener;
import com.calrirel.android.ui.callbacks.OptionalText;

import java.util.List;
import java.util.Locale;

public class OverdueAssignmentsAdapter extends SectionedListAdapter<CourseAssignmentRow2, OverdueAssignmentsAdapter.ViewHolder> {
    /**
     * Null until loadSortOrder runs. Any order other than the two name orders yields a single
     * section and a null header label.
     */
    private CourseSortOrder sortOrder;

    /**
     * Loaded once in the constructor. It is used when a row has both overdue and upcoming courses,
     * and is formatted with the overdue count alone.
     */
    private final String overdueCounterFormat;

    public OverdueAssignmentsAdapter(Context context, List<CourseAssignmentRow2> source, ListItemActionListener listener, String emptyMessage, Bundle savedInstanceState) {
        super(context, source, listener, emptyMessage, savedInstanceState);

        // The format string and sortOrder are both set before the first rebuild, and the binding
        // and grouping that follow depend on them.
        overdueCounterFormat = context.getResources().getString(R.string.learn_status_overdue_counter_with_upcoming);
        loadSortOrder();

        List<? extends OptionalText> items = rebuildRows(true);
        publishDisplayItems(items);
    }

    /**
     * Under the two name orders, returns the uppercase first character of the first or last name;
     * for example, BY_FIRST_LAST with "maria" gives "M". Other orders return null, and the name
     * used must be non-empty for substring.
     */
    @SuppressLint("DefaultLocale")
    private CharSequence formatSectionLabel(CourseAssignmentRow2 assignment) {
        if (sortOrder == CourseSortOrder.BY_FIRST_LAST)
            return assignment.firstName.substring(0, 1).toUpperCase();
        else if (sortOrder == CourseSortOrder.BY_LAST_FIRST)
            return assignment.lastName.substring(0, 1).toUpperCase();

        return null;
    }

    private void loadSortOrder() {
        sortOrder = PmPreferences.getLearnSortOrder(PmPreferences.PrefKey.PREF_MGR_LEARN_BY_ASSIGNMENT_SORT_ORDER);
    }

    private enum ViewType {
        Header,
        Item
    }

    /**
     * Title is the entity id, matching hasItemWithId. Display text is the user id whenever an
     * assignment is set, and it becomes the name view's transition name.
     */
    public static class OverdueAssignmentItem extends OptionalText {
        public CourseAssignmentRow2 assignment;

        @Override
        public String getTitle() {
            return assignment != null ? assignment.entityId : null;
        }

        @Override
        public String getDisplayText() {
            if (assignment != null)
                return assignment.userId;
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

    public static class OverdueItemViewHolder extends ViewHolder {
        public final TextView nameView;
        public final TextView overdueCounterView;
        public final TextView upcomingCounterView;

        public OverdueItemViewHolder(View itemView) {
            super(itemView);
            itemView.setClickable(true);

            nameView = (TextView) itemView.findViewById(R.id.name);
            overdueCounterView = (TextView) itemView.findViewById(R.id.status_overdue);
            upcomingCounterView = (TextView) itemView.findViewById(R.id.status_upcoming);
        }
    }

    /**
     * Linear scan of the unfiltered source by entityId; a null source returns false.
     */
    @Override
    protected boolean hasItemWithId(String id) {
        List<CourseAssignmentRow2> source = getSourceItems();
        if (source != null) {
            for (CourseAssignmentRow2 a : source)
                if (a.entityId.equals(id))
                    return true;
        }
        return false;
    }

    /**
     * Ordering by overdue count turns section separators off, in step with isSameGroup returning
     * true for that order.
     */
    @Override
    protected boolean usesSeparators() {
        return sortOrder != CourseSortOrder.BY_NUMBER_OVERDUE;
    }

    /**
     * Indexes the lowercase first name at slot 0 and the last name at slot 1, the two keys counted
     * by searchFieldCount.
     */
    @Override
    protected void fillSearchFields(OptionalText item, String[] keys) {
        if (item instanceof OverdueAssignmentItem) {
            CourseAssignmentRow2 assignment = ((OverdueAssignmentItem)item).assignment;
            keys[0] = assignment.firstName.toLowerCase(Locale.getDefault());
            keys[1] = assignment.lastName.toLowerCase(Locale.getDefault());
        }
    }

    @Override
    protected OverdueAssignmentItem createRow(CourseAssignmentRow2 course) {
        OverdueAssignmentItem item = new OverdueAssignmentItem();
        item.assignment = course;
        return item;
    }

    @Override
    protected boolean isSameGroup(CourseAssignmentRow2 a, CourseAssignmentRow2 b) {
        // Ordering by overdue count keeps every row in one section
        if (sortOrder == CourseSortOrder.BY_NUMBER_OVERDUE)
            return true;

        // Compares first letters, ignoring case, on the field the order sorts by, matching
        // formatSectionLabel; under BY_LAST_FIRST, "lee" and "Lopez" share "L".
        if (sortOrder == CourseSortOrder.BY_FIRST_LAST)
            return Character.toUpperCase(a.firstName.charAt(0)) == Character.toUpperCase(b.firstName.charAt(0));
        if (sortOrder == CourseSortOrder.BY_LAST_FIRST)
            return Character.toUpperCase(a.lastName.charAt(0)) == Character.toUpperCase(b.lastName.charAt(0));
        return true;
    }

    @Override
    protected List<? extends OptionalText> buildRows(List<CourseAssignmentRow2> source, boolean triggerFilter) {
        // Refreshes sortOrder so that a changed preference affects separators and grouping in the
        // same build.
        loadSortOrder();
        return super.buildRows(source, triggerFilter);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        super.onBindViewHolder(holder, position);

        final OverdueAssignmentItem item = (OverdueAssignmentItem)getDisplayItems().get(position);

        if (holder instanceof OverdueItemViewHolder && item != null) {
            boolean selected = position == getSelectedPosition();
            ((CheckableRelativeLayout) holder.itemView).setChecked(selected);
            holder.itemView.setTag(item);
            holder.itemView.setOnClickListener((v) -> {
                onItemSelected(holder.getAdapterPosition());
                if (listener != null)
                    listener.onListItemContentClicked(v);
            });

            OverdueItemViewHolder itemHolder = (OverdueItemViewHolder)holder;
            Context context = itemHolder.itemView.getContext();
            Resources resources = context.getResources();

            itemHolder.nameView.setText(TextUtils2.formatPersonName(item.assignment.firstName, item.assignment.lastName));
            // Visibility is set in both branches because a recycled holder may carry a counter
            // shown or hidden for an earlier row.
            if (item.assignment.overdueCount > 0) {
                if (item.assignment.upcomingCount == 0) {
                    // Upcoming is 0 here, so the quantity equals the overdue count; for example, 3
                    // overdue and 0 upcoming selects the plural form for 3 and prints 3.
                    String text = resources.getQuantityString(R.plurals.learn_status_overdue_courses_counter_alone, item.assignment.overdueCount + item.assignment.upcomingCount, item.assignment.overdueCount);
                    itemHolder.overdueCounterView.setText(text);
                } else {
                    // With upcoming courses present, for example 2 overdue and 1 upcoming, the
                    // plain format string gets 2 and the upcoming count goes in its own view
                    // below.
                    String text = String.format(overdueCounterFormat, item.assignment.overdueCount);
                    itemHolder.overdueCounterView.setText(text);
                }
                itemHolder.overdueCounterView.setVisibility(View.VISIBLE);
            } else
                itemHolder.overdueCounterView.setVisibility(View.GONE);

            // The upcoming count is both the plural quantity and the argument, and zero hides the
            // view.
            if (item.assignment.upcomingCount > 0) {
                String text = resources.getQuantityString(R.plurals.learn_status_upcoming_courses_counter, item.assignment.upcomingCount, item.assignment.upcomingCount);
                itemHolder.upcomingCounterView.setText(text);
                itemHolder.upcomingCounterView.setVisibility(View.VISIBLE);
            } else
                itemHolder.upcomingCounterView.setVisibility(View.GONE);

            androidx.core.view.ViewCompat.setTransitionName(itemHolder.nameView, item.getDisplayText());

        } else if (holder instanceof HeaderViewHolder) {
            // A header must be followed by an item row, since position + 1 is read without a
            // bounds check; its label comes from formatSectionLabel for that row.
            if (item == null) {
                // This is a section header. Use the letter from the next item
                OverdueAssignmentItem nextItem = (OverdueAssignmentItem)getDisplayItems().get(position + 1);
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
     * Null display entries map to the Header ordinal, which onCreateViewHolder turns into the
     * list_header layout.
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
            return new OverdueItemViewHolder(inflater.inflate(R.layout.manager_assignments_list_item, parent, false));

        return new HeaderViewHolder(inflater.inflate(R.layout.list_header, parent, false));
    }
}
