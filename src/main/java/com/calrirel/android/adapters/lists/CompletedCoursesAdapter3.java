/*
 * Binds completed courses to a RecyclerView as course rows and one-letter section headers.
 * createRow wraps each course in a CompletedCourseItem, and a null display entry stands for a
 * header. getItemViewType maps null to the header type, and onCreateViewHolder inflates the layout
 * for that type. onBindViewHolder then fills either a course row or a header; a header takes its
 * letter from the course right after it. Both grouping and header text use the first character of
 * the course title, so every title needs at least one character.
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
import com.calrirel.android.coursemanagement.MgrCompletedCourseRow;
import com.calrirel.android.ui.callbacks.ListItemActionListener;
import com.calrirel.android.ui.callbacks.OptionalText;
import com.calrirel.android.ui.widgets.CheckableRelativeLayout;

import java.util.List;
import java.util.Locale;

public class CompletedCoursesAdapter3 extends SectionedListAdapter<MgrCompletedCourseRow, CompletedCoursesAdapter3.BaseViewHolder> {
    public CompletedCoursesAdapter3(Context context, List<MgrCompletedCourseRow> items,
                                    ListItemActionListener listener,
                                    String selectedId,
                                    Bundle savedInstanceState
    ) {
        // The rows are built and published once the base class holds the items, listener and saved
        // state; true is passed on to buildRows as triggerFilter.
        super(context, items, listener, selectedId, savedInstanceState);
        initialize();
        publishDisplayItems(rebuildRows(true));
    }

    @Override
    protected void fillSearchFields(OptionalText item, String[] sortFields) {
        // Only index 0 is written, matching the single field reported by searchFieldCount; rows of
        // any other type leave the array untouched. Lowercasing with the default locale gives
        // "Algebra" and "algebra" the same key.
        if (item instanceof CompletedCourseItem) {
            // Sort by course title
            CompletedCourseItem completedCourseItem = (CompletedCourseItem) item;
            sortFields[0] = completedCourseItem.course.title.toLowerCase(Locale.getDefault());
        }
    }

    private void initialize() {  }

    @Override
    protected boolean hasItemWithId(String jtdId) {
        // Checks the source courses one by one by entityId and returns at the first match; a null
        // source list gives false.
        List<MgrCompletedCourseRow> sourceItems = getSourceItems();
        if (sourceItems != null) {
            for (MgrCompletedCourseRow item : sourceItems) {
                if (item.entityId.equals(jtdId)) {
                    return true;
                }
            }
        }

        return false;
    }
    @SuppressLint("DefaultLocale")
    private CharSequence formatSectionTitle(MgrCompletedCourseRow item) {
        // Uppercases the first character of the title with the default locale, e.g. "biology"
        // gives "B".
        return item.title.substring(0, 1).toUpperCase(Locale.getDefault());
    }

    @Override
    protected List<? extends OptionalText> buildRows(List<MgrCompletedCourseRow> sourceItems, boolean triggerFilter) {
        initialize();
        return super.buildRows(sourceItems, triggerFilter);
    }

    @Override
    @SuppressLint("DefaultLocale")
    protected boolean isSameGroup(final MgrCompletedCourseRow item1, final MgrCompletedCourseRow item2) {
        // Two courses share a section when their titles start with the same letter ignoring case,
        // e.g. "art" and "Anatomy" both fall under "A".
        final boolean sameLetter = Character.toUpperCase(item1.title.charAt(0)) == Character.toUpperCase(item2.title.charAt(0));
        return sameLetter;
    }

    @Override
    protected boolean usesSeparators() {
        return true;
    }

    @Override
    protected CompletedCourseItem createRow(MgrCompletedCourseRow item) {
        // The course is stored by reference, and the row's title (getTitle) is the course's
        // entityId.
        CompletedCourseItem courseItem = new CompletedCourseItem();
        courseItem.course = item;

        return courseItem;
    }

    @Override
    protected int searchFieldCount() {
        return 1;
    }

    @Override
    public void onBindViewHolder(final BaseViewHolder holder, final int position) {
        // After the base binding, the display entry is null for a header row and a
        // CompletedCourseItem for a course row, which picks the branch below.
        super.onBindViewHolder(holder, position);
        CompletedCourseItem courseItem = (CompletedCourseItem) getDisplayItems().get(position);

        if (holder instanceof CompletedItemViewHolder && courseItem != null) {
            // Mark the selected item

            final int itemIndex = position;
            // A row is checked only when its position equals the selected position at bind time,
            // so rows must be rebound for a changed selection to show.
            final int selectedIndex = getSelectedPosition();

            CompletedItemViewHolder itemViewHolder = (CompletedItemViewHolder) holder;

            CheckableRelativeLayout layout = (CheckableRelativeLayout) itemViewHolder.itemView;
            layout.setChecked(itemIndex == selectedIndex);

            // Save the course for later use
            itemViewHolder.itemView.setTag(courseItem);

            // Broadcast the selected item when the user clicks the item
            itemViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read from the holder at click time, not taken from the bound
                    // position, so it stays right if rows moved after binding; the selection is
                    // recorded before the listener is told.
                    onItemSelected(holder.getAdapterPosition());

                    if (listener != null) {
                        listener.onListItemContentClicked(v);
                    }
                }
            });

            // Resources for the texts below
            final Context context = itemViewHolder.itemView.getContext();
            final Resources resources = context.getResources();

            // Set the title
            String courseTitle = courseItem.course.title;
            itemViewHolder.titleView.setText(courseTitle);

            // Set the completed counter
            int completedCounter = courseItem.course.count;
            // The count both picks the plural form and fills in the number, e.g. 1 selects the
            // singular form and 3 the plural one.
            String completedCounterText = resources.getQuantityString(R.plurals.learn_completed_counter, completedCounter, completedCounter);
            itemViewHolder.counterView.setText(completedCounterText);

            // Show the "test included" label only for courses with a test
            int testIncludedVisibility = courseItem.course.hasTest ? View.VISIBLE : View.GONE;
            itemViewHolder.includedView.setVisibility(testIncludedVisibility);
            androidx.core.view.ViewCompat.setTransitionName(itemViewHolder.titleView, courseItem.getDisplayText());
        } else if (holder instanceof HeaderViewHolder && courseItem == null) {
            HeaderViewHolder headerHolder = (HeaderViewHolder) holder;
            // A header must be followed by a course row, because its letter is read from the
            // display entry at position + 1.
            CompletedCourseItem nextItem = (CompletedCourseItem) getDisplayItems().get(position + 1);
            headerHolder.headerText.setText(formatSectionTitle(nextItem.course));
        }
    }


    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder holder;
        // Only the Item type gets the course layout; any other view type, including Header, gets
        // the shared list header layout.
        if (viewType == ViewType.Item.ordinal()) {
            holder = new CompletedItemViewHolder(inflater.inflate(R.layout.courses_completed_list_item, parent, false));
        } else {
            holder = new HeaderViewHolder(inflater.inflate(R.layout.list_header, parent, false));
        }

        return holder;
    }

    /**
     * The ordinals are the view-type codes, Header 0 and Item 1, so reordering the constants
     * changes what getItemViewType returns.
     */
    private enum ViewType {
        Header,
        Item,
    }

    @Override
    public int getItemViewType(int position) {
        int index = position;
        Object item = getDisplayItems().get(index);

        // A null display entry marks a section header; every non-null entry is a course row.
        if (item == null) {
            return ViewType.Header.ordinal();
        }

        return ViewType.Item.ordinal();
    }

    /** ViewHolder for the {@code CompletedCoursesAdapter3}.
     */
    public static class CompletedItemViewHolder extends BaseViewHolder {
        public final TextView titleView;
        public final TextView counterView;
        public final TextView includedView;

        public CompletedItemViewHolder(View view) {
            super(view);
            // Course rows are clickable so they receive the listener set in onBindViewHolder; the
            // three text views are looked up once per holder.
            view.setClickable(true);

            titleView = (TextView) view.findViewById(R.id.course_title);
            counterView = (TextView) view.findViewById(R.id.learn_list_item_ids_counter_text);
            includedView = (TextView) view.findViewById(R.id.learn_list_item_ids_test_included);
        }
    }

    public static class HeaderViewHolder extends BaseViewHolder {
        public final TextView headerText;

        public HeaderViewHolder(View view) {
            super(view);
            view.setClickable(false);

            headerText = (TextView) view.findViewById(R.id.list_header_text);
        }
    }

    /** Class describing an entry in {@link CompletedCoursesAdapter3}*/
    public static class CompletedCourseItem extends OptionalText {
        public MgrCompletedCourseRow course;

        @Override
        public String getTitle() {
            // The entityId serves as the row's title; a row without a course gives null.
            return course != null ? course.entityId : null;
        }
    }

    public static class BaseViewHolder extends RecyclerView.ViewHolder {

        public BaseViewHolder(View view) {
            super(view);
        }
    }
}
