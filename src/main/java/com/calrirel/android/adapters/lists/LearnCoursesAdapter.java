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
import com.calrirel.android.coursemanagement.MgrCourseRow;
import com.calrirel.android.coursestatus.CourseSortOrder;
import com.calrirel.android.coursestatus.DueDateType;
import com.calrirel.android.logging.PmPreferences;
import com.calrirel.android.session.UserContextManager;
import com.calrirel.android.ui.callbacks.ListItemActionListener;
import com.calrirel.android.ui.callbacks.OptionalText;
import com.calrirel.android.ui.util.DateTimeFormats;
import com.calrirel.android.ui.widgets.CheckableRelativeLayout;
import com.calrirel.android.ui.widgets.SpannableTextView;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/* A <code>RecyclerView.Adapter</code> serving to bind the data of type {@link MgrCourseRow}
 * together with the section headers of the list */
public class LearnCoursesAdapter extends SectionedListAdapter<MgrCourseRow, LearnCoursesAdapter.BaseViewHolder> {
    /**
     * Formatted with the overdue count as its only argument, and used only when upcoming courses
     * follow it.
     */
    private final String overdueCounterFormat;
    // The calendar used to calculate the due date
    private final Calendar dueCalendar;
    /**
     * Null until loadPreferences runs. showsSections, isSameSection and getSectionTitle all branch
     * on it.
     */
    private CourseSortOrder sortOrder;
    // set from the corresponding settings in user preferences
    private boolean showDescription;
    private boolean showDueDate;
    private boolean showEstimatedTime;

    /**
     * Instantiates a new LearnCoursesAdapter. Loads all the required preferences.
     *
     * @param context             the context
     * @param items               the courses collection of type {@link MgrCourseRow}
     * @param listener            the listener to be notified when the ViewHolder content is clicked
     * @param selectedId          the previously selected item ID
     * @param savedInstanceState  the previous Activity state
     */
    public LearnCoursesAdapter(Context context,
                               List<MgrCourseRow> items,
                               ListItemActionListener listener,
                               String selectedId,
                               Bundle savedInstanceState
    ) {
        super(context, items, listener, selectedId, savedInstanceState);

        overdueCounterFormat = context
                .getResources()
                .getString(R.string.learn_status_overdue_counter_with_upcoming);

        dueCalendar = Calendar.getInstance(UserContextManager.getManagerContext().getTimeZone());

        // Preferences load before the first build so that sortOrder is set when sections are
        // decided.
        loadPreferences();
        publishDisplayItems(rebuildRows(true));
    }

    /** Returns the start of the current day
     * @return the start of today in milliseconds
     * @param calendar the calendar to use, or null to create one
     */
    public static long getStartOfDayMillis(Calendar calendar) {
        // The passed calendar is overwritten. Its time becomes today's midnight in its own time
        // zone, so callers must not rely on its earlier value.
        if (calendar == null) {
            calendar = Calendar.getInstance(UserContextManager.getManagerContext().getTimeZone());
        }
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * Calculates the course due date in milliseconds since the epoch.
     * Only {@link DueDateType#BySpecifiedCompletionDate} has a due date; other types give -1.
     *
     * @param dueDateType the due date type as defined by {@link DueDateType}
     * @param day         the day of the month
     * @param month       the month of the year
     * @param year        the year
     *
     * @return the due date in milliseconds
     */
    private long getDueMillis(DueDateType dueDateType, int day, int month, int year) {
        return computeDueMillis(dueCalendar, dueDateType, day, month, year);
    }
    /**
     * Converts a 1-based month to Calendar's 0-based month, so month 1 becomes Calendar.JANUARY.
     * Any type other than BySpecifiedCompletionDate returns -1 and leaves the calendar untouched.
     * A given calendar is mutated; a null one is replaced by a new calendar in the manager's time
     * zone.
     */
    public static long computeDueMillis(Calendar calendar, DueDateType dueDateType, int day, int month, int year) {
        long dueDateMillis = -1;

        if (dueDateType == DueDateType.BySpecifiedCompletionDate) {
            if (calendar == null) {
                calendar = Calendar.getInstance(UserContextManager.getManagerContext().getTimeZone());
            }
            // Calendar is lenient by default, so out-of-range values roll over. For example, month
            // 13 of year Y becomes the first month of year Y+1.
            calendar.set(year, month - 1, day, 0, 0, 0);
            // The six-field set leaves milliseconds unchanged, so they are cleared here to get an
            // exact midnight.
            calendar.set(Calendar.MILLISECOND, 0);
            dueDateMillis = calendar.getTimeInMillis();
        }

        return dueDateMillis;
    }


    /**
     * Formats the due date text for the given due date type
     *
     * @param dueDateType the due date type as defined by {@link DueDateType}
     * @param dueDate     the due date in milliseconds
     *
     * @return the formatted string
     */
    private String formatDueDate(DueDateType dueDateType, long dueDate, Resources resources) {
        return formatDueDateText(dueCalendar, dueDateType, dueDate, resources);
    }


    /**
     * Returns null when dueDateType matches no case, and a null dueDateType throws
     * NullPointerException at the switch. Only BySpecifiedCompletionDate reads dueDate and cal,
     * labelling the date relative to the start of today.
     */
    public static String formatDueDateText(Calendar cal, DueDateType dueDateType, long dueDate, Resources resources) {
        String dueDateText = null;
        switch (dueDateType) {
            case BySpecifiedCompletionDate:
                dueDateText = DateTimeFormats.formatRelativeDayLabels(dueDate, getStartOfDayMillis(cal), resources);
                break;
            case ByHireDate:
                dueDateText = resources.getString(R.string.learn_due_on_hire_date);
                break;
            case ByThreeDaysAfterHire:
                dueDateText = resources.getString(R.string.learn_due_three_days_after_hire);
                break;
            case ByOneWeekAfterHire:
                dueDateText = resources.getString(R.string.learn_due_one_week_after_hire);
                break;
            case ByOneMonthAfterHire:
                dueDateText = resources.getString(R.string.learn_due_one_month_after_hire);
                break;
            case NoDueDate:
                dueDateText = resources.getString(R.string.learn_no_due_date);
                break;
        }

        return dueDateText;
    }

    @Override
    protected boolean usesSeparators() {
        // Sorting by overdue count gives a flat list with no headers.
        return sortOrder != CourseSortOrder.BY_NUMBER_OVERDUE;
    }

    @Override
    protected List<? extends OptionalText> buildRows(List<MgrCourseRow> sourceItems, boolean triggerFilter) {
        // Preferences are reloaded before every rebuild, so sort order and visibility flags match
        // the current settings.
        loadPreferences();
        return super.buildRows(sourceItems, triggerFilter);
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry in the display list marks a section header.
        if (getDisplayItems().get(position) == null) {
            return ViewType.Header.ordinal();
        }

        return ViewType.Item.ordinal();
    }

    @Override
    protected void fillSearchFields(OptionalText item, String[] sortFields) {
        if (item instanceof CourseItem) {
            // Sort by course title
            CourseItem completedCourseItem = (CourseItem) item;
            // Only the first sort slot is filled. Lowercasing makes title order case-insensitive,
            // and a null title throws here.
            sortFields[0] = completedCourseItem.course.title.toLowerCase(Locale.getDefault());
        }
    }

    @Override
    @SuppressLint("DefaultLocale")
    protected boolean isSameGroup(final MgrCourseRow item1, final MgrCourseRow item2) {
        final CourseSortOrder sortOrder = this.sortOrder;
        // True unless sorting by course title, so every other order puts all rows in one section.
        final boolean alwaysTrue = sortOrder == CourseSortOrder.BY_NUMBER_OVERDUE
            || sortOrder != CourseSortOrder.BY_COURSE_TITLE;

        // Titles must be non-empty, because charAt(0) throws on an empty title.
        return alwaysTrue || Character.toUpperCase(item1.title.charAt(0)) == Character.toUpperCase(item2.title.charAt(0));
    }

    @Override
    protected boolean hasItemWithId(String jtdId) {
        List<MgrCourseRow> sourceItems = getSourceItems();
        if (sourceItems != null) {
            for (MgrCourseRow item : sourceItems) {
                // entityId must be non-null; a null jtdId simply never matches.
                if (item.entityId.equals(jtdId)) {
                    return true;
                }
            }
        }

        return false;
    }

    /** Returns the first letter of the title attribute as uppercase when sorted by title, else an empty string

     * @param item the course
     * @return the section title
     */
    @SuppressLint("DefaultLocale")
    private CharSequence getSectionTitle(MgrCourseRow item) {
        // Uppercases using the default locale. Any other sort order yields an empty header text.
        return sortOrder == CourseSortOrder.BY_COURSE_TITLE ? item.title.substring(0, 1).toUpperCase() : "";
    }

    private void loadPreferences() {
        showDescription     = PmPreferences.getBooleanPref(PmPreferences.PrefKey.PREF_MGR_LEARN_BY_COURSE_SHOW_DESCRIPTION);
        showDueDate         = PmPreferences.getBooleanPref(PmPreferences.PrefKey.PREF_MGR_LEARN_BY_COURSE_SHOW_DUE_DATE);
        showEstimatedTime   = PmPreferences.getBooleanPref(PmPreferences.PrefKey.PREF_MGR_LEARN_BY_COURSE_SHOW_ESTIMATED_TIME);
        sortOrder = PmPreferences.getLearnSortOrder(PmPreferences.PrefKey.PREF_MGR_LEARN_BY_COURSE_SORT_ORDER);
    }

    /**
     * Perform a manual refresh on the adapter by reloading the user preferences
     * that might have changed by the user and repopulate the display
     */
    public void refresh() {
        // The flags are reloaded and the display item list, including its headers, is rebuilt.
        loadPreferences();
        publishDisplayItems(rebuildRows(true));
        notifyDataSetChanged();
    }

    @Override
    protected CourseItem createRow(MgrCourseRow item) {
        CourseItem courseItem = new CourseItem();
        courseItem.course = item;
        // Due types without a specific date store -1.
        courseItem.dueTime = getDueMillis(item.status, item.day, item.month, item.year);
        return courseItem;
    }

    @Override
    protected int searchFieldCount() {
        return 1;
    }

    @Override
    public void onBindViewHolder(LearnCoursesAdapter.BaseViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);

        CourseItem courseItem = (CourseItem) getDisplayItems().get(position);

        if (holder instanceof ItemViewHolder && courseItem != null) {
            final int itemIndex = position;
            final int selectedIndex = getSelectedPosition();

            ItemViewHolder itemViewHolder = (ItemViewHolder) holder;

            // Mark the selected item
            CheckableRelativeLayout layout = (CheckableRelativeLayout) itemViewHolder.itemView;
            // Reset on every bind, since a recycled view may still carry the previous row's
            // checked state.
            layout.setChecked(itemIndex == selectedIndex);

            // Tag the view with its item
            itemViewHolder.itemView.setTag(courseItem);
            itemViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Remember which item was selected
                    final int position = holder.getAdapterPosition();
                    onItemSelected(position);

                    // Broadcast the action so the activity can handle it
                    if (listener != null) {
                        listener.onListItemContentClicked(v);
                    }
                }
            });

            // Resources for the texts below
            final Context context = itemViewHolder.itemView
                    .getContext();
            final Resources resources = context.getResources();

            // Set the title
            itemViewHolder.titleView.setText(courseItem.course.title);

            // Set the due date
            String dueDateText = formatDueDate(courseItem.course.status, courseItem.dueTime, resources);

            // The due date is shown only when enabled in the preferences
            if (showDueDate && dueDateText != null) {
                itemViewHolder.dueDateView.setText(dueDateText);
                itemViewHolder.dueDateView.setVisibility(View.VISIBLE);
            } else {
                itemViewHolder.dueDateView.setVisibility(View.GONE);
            }

            // Set the course status information
            final MgrCourseRow course = courseItem.course;
            final int overdueCount = course.pastDueCount;
            final int upcomingCount = course.upcomingCount;

            final String status;
            StringBuilder buf = new StringBuilder();

            String overdueString = "";
            // Overdue alone uses its own plural; with upcoming courses it uses
            // overdueCounterFormat instead. The upcoming plural picks its form from the upcoming
            // count.
            if (overdueCount > 0) {
                if(upcomingCount == 0 ) {
                    overdueString = resources.getQuantityString(
                            R.plurals.learn_status_overdue_assignments_counter_alone,
                            overdueCount + upcomingCount,
                            overdueCount
                    );
                }
                else {
                    overdueString = String.format(overdueCounterFormat, overdueCount);
                }
                buf.append(overdueString);

            }
            if (upcomingCount > 0) {
                String upcomingString = resources.getQuantityString(
                        R.plurals.learn_status_upcoming_assignments_counter,
                        upcomingCount,
                        upcomingCount
                );
                buf.append(upcomingString);
            }

            status = buf.toString();
            // Highlights the overdue part within the full status. overdueString stays empty when
            // nothing is overdue.
            itemViewHolder.statusView.setHighlightedText(status, overdueString);

            itemViewHolder.descriptionView.setVisibility(showDescription ? View.VISIBLE : View.GONE);
            itemViewHolder.descriptionView.setText(course.subtitle);

            // Set the estimated time
            int minutes = course.estimatedTime % 60;
            // estimatedTime is read as minutes: 125 shows 2 h 5 min, 120 shows only hours, and 45
            // shows only minutes.
            int hours = course.estimatedTime / 60;

            if (hours == 0) {
                itemViewHolder.estimatedTimeView.setText(resources.getString(R.string.estimated_time_only_minutes, minutes));
            } else if (minutes == 0) {
                itemViewHolder.estimatedTimeView.setText(resources.getString(R.string.estimated_time_only_hours, hours));
            } else {
                itemViewHolder.estimatedTimeView.setText(resources.getString(R.string.estimated_time, hours, minutes));
            }

            // Manage the estimated time visibility
            final boolean showEstimatedTime = this.showEstimatedTime && course.estimatedTime > 0;
            // The text is still set when estimatedTime is 0, but the view stays hidden.
            itemViewHolder.estimatedTimeView.setVisibility(showEstimatedTime ? View.VISIBLE : View.GONE);

            // Show the "test included" label only for courses with a test
            int testIncludedVisibility = course.hasTest ? View.VISIBLE: View.GONE;

            itemViewHolder.testIncludedView.setVisibility(testIncludedVisibility);
            androidx.core.view.ViewCompat.setTransitionName(itemViewHolder.titleView, courseItem.getDisplayText());
        } else if (holder instanceof HeaderViewHolder && courseItem == null) {
            HeaderViewHolder headerHolder = (HeaderViewHolder) holder;
            // A header must always be followed by a course item; a trailing header would read past
            // the end of the list.
            CourseItem nextItem = (CourseItem) getDisplayItems().get(position + 1);
            headerHolder.headerText.setText(getSectionTitle(nextItem.course));
        }
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder holder;
        // Any type other than Item gets a header holder.
        if (viewType == ViewType.Item.ordinal()) {
            holder = new ItemViewHolder(inflater.inflate(R.layout.manager_courses_list_item, parent, false));
        } else {
            holder = new HeaderViewHolder(inflater.inflate(R.layout.list_header, parent, false));
        }

        return holder;
    }

    /**
     * The ordinals serve as view type codes for both getItemViewType and onCreateViewHolder.
     */
    private enum ViewType {
        Header,
        Item,
    }

    /**
     * ViewHolder for the {@code LearnCoursesAdapter}.
     */
    public static class ItemViewHolder extends BaseViewHolder {
        public final TextView titleView;
        public final TextView dueDateView;
        public final SpannableTextView statusView;
        public final TextView estimatedTimeView;
        public final TextView descriptionView;
        public final TextView testIncludedView;

        public ItemViewHolder(View view) {
            super(view);
            view.setClickable(true);

            titleView = (TextView) view.findViewById(R.id.course_title);
            dueDateView = (TextView) view.findViewById(R.id.course_due_date);
            statusView = (SpannableTextView) view.findViewById(R.id.course_status_text);
            descriptionView = (TextView) view.findViewById(R.id.course_description);
            estimatedTimeView = (TextView) view.findViewById(R.id.learn_list_item_ids_estimated_time);
            testIncludedView = (TextView) view.findViewById(R.id.learn_list_item_ids_test_included);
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

    /* Class describing an entry in {@link LearnCoursesAdapter}*/
    public static class CourseItem extends OptionalText {
        public MgrCourseRow course;
        public long dueTime;

        @Override
        public String getTitle() {
            // Returns the entity ID rather than the course title, and null while no course is set.
            return course != null ? course.entityId : null;
        }
    }

    public static class BaseViewHolder extends RecyclerView.ViewHolder {

        public BaseViewHolder(View view) {
            super(view);
        }
    }
}
