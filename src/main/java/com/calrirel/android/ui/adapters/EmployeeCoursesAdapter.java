/*
 * Builds the Learn list rows from a course list, inserting header rows between groups and serving
 * them to a list view with a fast-scroll section index. buildRows walks the courses in the order
 * given and uses isSameGroup to decide where a header goes; a header is stored as a null entry.
 * For title sorting, buildRows also records each section letter and its row position. getView
 * draws a null entry as a header titled from the course below it, and any other entry as a course
 * row. Sort order and the description setting are read from preferences at construction and in
 * both notify methods, but rows follow course or preference changes only after
 * notifyDataSetChanged.
 */
package com.calrirel.android.ui.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.calrirel.android.PmApplication;
import com.calrirel.android.R;
import com.calrirel.android.course.Course;
import com.calrirel.android.coursestatus.CourseResult;
import com.calrirel.android.coursestatus.CourseSortOrder;
import com.calrirel.android.logging.Log2;
import com.calrirel.android.logging.PmPreferences;
import com.calrirel.android.ui.callbacks.ListItemActionListener;
import com.calrirel.android.ui.util.DateTimeFormats;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

/**
 * Adapter for courses for the Learn view
 */
public class EmployeeCoursesAdapter extends BaseAdapter implements SectionIndexer {

    /**
     * Kept by reference, so each rebuild reads its current contents; groups are formed only from
     * neighbouring courses, so the list is expected in the chosen sort order.
     */
    private final List<Course> courses;

    private final LayoutInflater inflater;
    private final int itemLayoutId;
    private final int headerLayoutId;

    /**
     * One entry per displayed row, where a null entry is a header; after buildRows no two nulls
     * are adjacent and the last row is never null.
     */
    private List<CourseEntry> rows;
    private final Context context;
    private final String inProgressLabel;
    private final String incompleteLabel;
    /**
     * Filled only for title sorting: section letters in first-seen order, each mapped in
     * sectionPositions to the row getPositionForSection jumps to.
     */
    private final List<Character> sectionLetters = new ArrayList<>();
    private final HashMap<Character, Integer> sectionPositions = new HashMap<>();
    /**
     * Midnight of the current day, set on the first todayMillis call and then reused.
     */
    private Calendar today = null;
    /**
     * Attaching a listener makes the header text take taps, and this one does nothing with them.
     */
    private final View.OnClickListener headerClickListener = new NoOpClickListener();
    private CourseSortOrder sortOrder;
    private boolean showDescription;
    /**
     * Scratch calendar shared by every dueMillis call; each call overwrites the date left by the
     * previous one.
     */
    private Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
    private ListItemActionListener listener;

    /**
     * Labels and preferences are loaded before rebuildRows because grouping reads sortOrder; the
     * listener is also assigned first, so onListReady hears the initial row count.
     */
    public EmployeeCoursesAdapter(List<Course> courses, ListItemActionListener listener) {
        super();
        context = PmApplication.getInstance().getApplicationContext();

        Resources res = context.getResources();
        inProgressLabel = res.getString(R.string.learn_status_in_progress);
        incompleteLabel = res.getString(R.string.learn_status_incomplete);
        sortOrder = PmPreferences.getLearnSortOrder(PmPreferences.PrefKey.PREF_EMP_LEARN_SORT_ORDER);
        showDescription = PmPreferences.getBooleanPref(PmPreferences.PrefKey.PREF_EMP_LEARN_SHOW_DESCRIPTION);

        this.courses = courses;
        this.listener = listener;
        this.rows = rebuildRows(true);

        inflater = (LayoutInflater) PmApplication.getInstance().
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        itemLayoutId = R.layout.employee_courses_list_item;
        headerLayoutId = R.layout.list_header;
    }

    /**
     * Returns true when two neighbouring courses fall in one group. By due date, groups split
     * where the due dates cross today's midnight: with today at day 10, due days 9 and 10 split,
     * while 10 and 12 match. By title, they split where the upper-cased first characters differ,
     * so apple and Avocado share a group. Any other sort order keeps every course in one group.
     * Titles must be non-empty here, since substring(0, 1) throws on an empty string.
     */
    @SuppressLint("DefaultLocale")
    private boolean isSameGroup(Course newCourse, Course oldCourse, long today) {
        boolean newGroup = false;
        if (sortOrder == CourseSortOrder.BY_DUE_DATE) {
            // If the due dates are not on the same side of today then assume not in the same group
            long newDue = dueMillis(newCourse);
            long oldDue = dueMillis(oldCourse);
            if ((newDue >= today && oldDue < today) || (newDue < today && oldDue >= today)) {
                newGroup = true;
            }
        }
        else if (sortOrder == CourseSortOrder.BY_COURSE_TITLE) {
            String newTitle = newCourse.title.substring(0, 1);
            newTitle = newTitle.toUpperCase();
            String oldTitle = oldCourse.title.substring(0, 1);
            oldTitle = oldTitle.toUpperCase();
            if (newTitle.compareToIgnoreCase(oldTitle) != 0) {
                newGroup = true;
            }
        }
        return !newGroup;
    }

    /**
     * Midnight of the current local day, computed on the first call and cached in today; later
     * calls return that same value even after the date moves on.
     */
    private long todayMillis() {
        if (today == null) {
            today = Calendar.getInstance(TimeZone.getDefault());
            today.setTimeInMillis(System.currentTimeMillis());
            today.set(Calendar.HOUR_OF_DAY, 0);
            today.set(Calendar.MINUTE, 0);
            today.set(Calendar.SECOND, 0);
            today.set(Calendar.MILLISECOND, 0);
        }
        return today.getTimeInMillis();
    }

    private long dueMillis(Course course) {
        if (calendar == null) {
            calendar = Calendar.getInstance(TimeZone.getDefault());
        }
        // Course months count from 1 and Calendar months from 0, so dueMonth 3 becomes index 2
        // (March). Time fields are zeroed, so a course due today equals todayMillis and is not
        // overdue.
        calendar.set(course.dueYear, course.dueMonth - 1, course.dueDay, 0, 0, 0);
        // The six-field set leaves milliseconds from when the calendar was created, so they are
        // cleared separately.
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * Header text for the group that starts at row: Overdue or Upcoming by due date, the
     * upper-cased first character by title, otherwise the empty-string resource.
     */
    @SuppressLint("DefaultLocale")
    private CharSequence sectionTitle(CourseEntry row) {
        // Return a section title for the new group of the row
        String sectionTitle = context.getResources().getString(R.string.empty_string);
        if (sortOrder == CourseSortOrder.BY_DUE_DATE) {
            sectionTitle = (row.overdue
                    ? context.getResources().getString(R.string.overdue)
                    : context.getResources().getString(R.string.upcoming));
        }
        else if (sortOrder == CourseSortOrder.BY_COURSE_TITLE) {
            sectionTitle = row.course.title.substring(0, 1);
            sectionTitle = sectionTitle.toUpperCase();
        }
        return sectionTitle;
    }

    /**
     * Lays out header and course rows and refills the section index. Example, title sorting with
     * courses apple, Avocado, banana: rows become [header, apple, Avocado, header, banana],
     * sectionLetters becomes [A, B], A maps to 1 (the first course row) and B maps to 3 (its
     * header row). An empty course list gives no rows and no sections.
     */
    private List<CourseEntry> buildRows(List<Course> courses, boolean updateSelectedPosition) {

        List<CourseEntry> newRows = new ArrayList<>();

        // Cleared on each build so sections from an earlier sort order don't linger.
        if (!sectionPositions.isEmpty()) {
            sectionPositions.clear();
        }
        if (!sectionLetters.isEmpty()) {
            sectionLetters.clear();
        }

        if (!courses.isEmpty()) {
            // Add header row at start
            newRows.add(null);

            // One midnight value serves every course, so the overdue flags and group splits all
            // agree.
            long today = todayMillis();

            // Add first data row as a new group after the header
            long dueMillis = dueMillis(courses.get(0));

            CourseEntry entry = new CourseEntry();
            entry.overdue = dueMillis < today;
            entry.dueMillis = dueMillis;
            entry.course = courses.get(0);
            newRows.add(entry);
            if (sortOrder == CourseSortOrder.BY_COURSE_TITLE) {
                // Letters are upper-cased to match the upper-casing in isSameGroup, so 'a' and 'A'
                // share one section.
                Character ch = entry.course.title.charAt(0);
                if (Character.isLetter(ch)) {
                    ch = Character.toUpperCase(ch);
                }
                sectionLetters.add(ch);
                // newRows holds only the header and this entry here, so the first section points
                // at index 1, the course row.
                sectionPositions.put(ch, (newRows.isEmpty() ? 0 : newRows.size() - 1));
            }
            // Additional rows
            for (int ii = 1; ii < courses.size(); ii++) {
                Course course = courses.get(ii);

                // Add a group header row if the course belongs to a new group
                if (!isSameGroup(course, courses.get(ii - 1), today)) {
                    // Add a group header row
                    if (sortOrder == CourseSortOrder.BY_COURSE_TITLE) {
                        Character ch = course.title.charAt(0);
                        if (Character.isLetter(ch)) {
                            ch = Character.toUpperCase(ch);
                        }
                        sectionLetters.add(ch);
                        sectionPositions.put(ch, newRows.size());
                    }
                    newRows.add(null);
                }

                // Add the new row containing the course
                entry = new CourseEntry();
                dueMillis = dueMillis(course);
                entry.overdue = dueMillis < today;
                entry.dueMillis = dueMillis;
                entry.course = course;
                newRows.add(entry);
            }

            // Remove final header row or duplicate headers
            for (int ii = newRows.size() - 1; ii >= 0; --ii) {
                if ((newRows.get(ii) == null && ii == newRows.size() - 1)
                        || (ii > 0 && newRows.get(ii) == null && newRows.get(ii - 1) == null)) {
                    newRows.remove(ii);
                }
            }
        }

        // The constructor and notifyDataSetChanged both ask for this, so the listener hears the
        // final row count after each rebuild.
        if (this.listener != null && updateSelectedPosition) {
            this.listener.onListReady(newRows.size());
        }

        return newRows;
    }

    private List<CourseEntry> rebuildRows(boolean updateSelectedPosition) {
        return buildRows(this.courses, updateSelectedPosition);
    }

    public void setListener(ListItemActionListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public Object getItem(int position) {
        return rows.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getPositionForSection(int section) {
        Integer position;
        if (section >= this.sectionLetters.size()) {
            position = (this.sectionLetters.isEmpty()
                    ? 0
                    : this.sectionPositions.get(this.sectionLetters.get(this.sectionLetters.size() - 1)));
        }
        else {
            Character ch = this.sectionLetters.get(section);
            position = this.sectionPositions.get(ch);
            if (position == null) {
                if (Log2.isLevelEnabled(Log.ERROR)) {
                    Log2.logVerbose(EmployeeCoursesAdapter.class.getSimpleName() + "::getPositionForSection - Could not find position for section " + section + "; ch = " + ch);
                }
                return 0;
            }
        }
        return position;
    }

    @Override
    public int getSectionForPosition(int position) {
        // Out-of-range positions map to 0. A course row is looked up through the header above
        // it, and a header through the course row below it.
        if (position >= rows.size()) {
            return 0;
        }

        // Steps back to the nearest header; row 0 is always a header when rows exist.
        while (position > 0 && rows.get(position) != null) {
            --position;
        }

        // If the position is a header then use the course row that follows it
        if (rows.get(position) == null) {
            CourseEntry nextRow = rows.get(position + 1);
            // sectionPositions is empty unless sorting by title, so other sort orders fall through
            // to section 0.
            if (nextRow != null && !sectionPositions.isEmpty()) {
                Character ch = nextRow.course.title.charAt(0);
                if (Character.isLetter(ch)) {
                    ch = Character.toUpperCase(ch);
                }
                return sectionLetters.indexOf(ch);
            }
        }
        return 0;
    }

    @Override
    public Object[] getSections() {
        // Empty unless the rows were built with title sorting.
        return this.sectionLetters.toArray();
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        // If the row is null then add a header row
        CourseEntry row = rows.get(position);
        // The row below a header always exists and is a course, because buildRows leaves no
        // trailing or doubled header.
        if (row == null) {
            // Initialise the layout
            HeaderViewHolder headerHolder = null;
            // One view type is reported, so recycled views of either kind arrive here; a view is
            // reused only when its tag is not a course holder.
            if (view != null && !(view.getTag() instanceof CourseViewHolder)) {
                headerHolder = (HeaderViewHolder) view.getTag();
            }
            else {
                headerHolder = new HeaderViewHolder();
                view = inflater.inflate(headerLayoutId, null);
                headerHolder.headerText = (TextView) view.findViewById(R.id.list_header_text);
                headerHolder.headerView = headerHolder.headerText;
                headerHolder.headerText.setOnClickListener(this.headerClickListener);
                view.setTag(headerHolder);
            }

            // Title the header from the row below it
            headerHolder.headerText.setText(sectionTitle(rows.get(position + 1)));

        }
        else {
            CourseViewHolder vh = null;
            // Same tag check as for headers, so a recycled header view is never cast to a course
            // holder.
            if (view != null && !(view.getTag() instanceof HeaderViewHolder)) {
                vh = (CourseViewHolder) view.getTag();
            }
            else {
                vh = new CourseViewHolder();
                view = inflater.inflate(itemLayoutId, null);
                vh.title = (TextView) view.findViewById(R.id.course_title);
                vh.status = (TextView) view.findViewById(R.id.learn_list_item_ids_status);
                vh.description = (TextView) view.findViewById(R.id.course_description);
                vh.estimatedTime = (TextView) view.findViewById(R.id.learn_list_item_ids_estimated_time);
                vh.testIncluded = (TextView) view.findViewById(R.id.learn_list_item_ids_test_included);
                view.setTag(vh);
            }

            vh.description.setVisibility(showDescription ? View.VISIBLE : View.GONE);

            // The negative colour marks overdue or incomplete courses; every other row resets to
            // the dark text colour, which recycled views need.
            if (row.overdue || row.course.status == CourseResult.Incomplete) {
                vh.status.setTextColor(androidx.core.content.ContextCompat.getColor(this.context, R.color.negative));
            }
            else {
                vh.status.setTextColor(androidx.core.content.ContextCompat.getColor(this.context, R.color.text_color_dark));
            }

            vh.estimatedTime.setVisibility(row.course.estimatedTimeMinutes > 0 ? View.VISIBLE : View.GONE);

            vh.title.setText(row.course.title);

            // Only InProgress and Incomplete get a label, and it is joined straight onto the
            // due-day text with no separator.
            String statusLabel = (row.course.status == CourseResult.InProgress ? inProgressLabel : row.course.status == CourseResult.Incomplete ? incompleteLabel : "");
            String whenDue = DateTimeFormats.formatRelativeDayLabels(row.dueMillis, this.todayMillis(), context.getResources());
            String status = statusLabel + whenDue;
            vh.status.setText(status);
            vh.description.setText(row.course.description);
            // Example: 135 minutes gives 2 and 15 via estimated_time, 120 gives the hours-only
            // string, and 45 gives the minutes-only string; a zero estimate still sets text, but
            // the view is hidden above.
            int totalMinutes = row.course.estimatedTimeMinutes;
            int hours = totalMinutes / 60;
            int minutes = totalMinutes % 60;
            if (hours == 0) {
                vh.estimatedTime.setText(context.getResources().getString(R.string.estimated_time_only_minutes, minutes));
            }
            else {
                if (minutes == 0) {
                    vh.estimatedTime.setText(context.getResources().getString(R.string.estimated_time_only_hours, hours));
                }
                else {
                    vh.estimatedTime.setText(context.getResources().getString(R.string.estimated_time, hours, minutes));
                }
            }

            vh.testIncluded.setVisibility(row.course.hasTest ? View.VISIBLE : View.GONE);
        }

        return view;
    }

    @Override
    public void notifyDataSetChanged() {
        // Preferences are reread before the rebuild because grouping and description visibility
        // depend on them; rows are rebuilt before super notifies, since observers then call
        // getCount and getView.
        this.sortOrder = PmPreferences.getLearnSortOrder(PmPreferences.PrefKey.PREF_EMP_LEARN_SORT_ORDER);
        this.showDescription = PmPreferences.getBooleanPref(PmPreferences.PrefKey.PREF_EMP_LEARN_SHOW_DESCRIPTION);
        this.rows = rebuildRows(true);
        super.notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetInvalidated() {
        // Rereads the preferences but keeps the current rows and section index.
        this.sortOrder = PmPreferences.getLearnSortOrder(PmPreferences.PrefKey.PREF_EMP_LEARN_SORT_ORDER);
        this.showDescription = PmPreferences.getBooleanPref(PmPreferences.PrefKey.PREF_EMP_LEARN_SHOW_DESCRIPTION);
        super.notifyDataSetInvalidated();
    }

    /**
     * overdue and dueMillis are fixed against the midnight in use when the rows were built.
     */
    public static class CourseEntry {
        public boolean overdue;
        public long dueMillis;
        public Course course;
    }

    private static class HeaderViewHolder {
        public TextView headerText;
        /**
         * Set to the same TextView as headerText.
         */
        public TextView headerView;
    }

    private static class CourseViewHolder {
        public TextView title;
        public TextView status;
        public TextView description;
        public TextView estimatedTime;
        public TextView testIncluded;
    }

    private static class NoOpClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
        }
    }
}
