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
import com.calrirel.android.course.CompletedCourse;
import com.calrirel.android.coursestatus.CourseSortOrder;
import com.calrirel.android.logging.Log2;
import com.calrirel.android.logging.PmPreferences;
import com.calrirel.android.ui.callbacks.ListItemActionListener;
import com.calrirel.android.ui.callbacks.OptionalText;
import com.calrirel.android.session.UserContextManager;
import com.calrirel.android.ui.util.DateTimeFormats;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Flattens completed courses into list rows with section headers. Sorted by title, each new first
 * letter gets a header and feeds the fast-scroll index. Sorted by completion date, a single header
 * carrying the course count sits at row 0.
 */
public class CompletedCoursesAdapter
        extends BaseAdapter
        implements SectionIndexer
{
    //region FIELDS
    private final List<CompletedCourse> courses;
    /**
     * Header rows are null entries, and each is followed by at least one course row. Example:
     * Apple, Avocado and Banana sorted by title give [null, Apple, Avocado, null, Banana].
     */
    private List<CourseRow> rows;
    private String counterText;

    /**
     * Section keys in row order, and the row index of each key's header. For the example above
     * these are [A, B] and {A=0, B=3}. Both stay empty when sorted by date.
     */
    private final List<Character> sectionLetters = new ArrayList<>();
    private final HashMap<Character, Integer> sectionPositions = new HashMap<>();

    private final LayoutInflater inflater;
    private final int courseLayout;
    private final int headerLayout;

    private ListItemActionListener listener;

    private CourseSortOrder sortOrder;
    private boolean showDescription;

    // Clicking on list header should do nothing.
    private final View.OnClickListener headerClickListener = new NoOpClickListener();

    private final Resources resources;
    //endregion FIELDS

    //region CONSTRUCTOR
    public CompletedCoursesAdapter(List<CompletedCourse> items, ListItemActionListener itemActionListener)
    {
        super();

        this.courses = items;
        this.listener = itemActionListener;
        // Resources and both preferences must be set before rebuildRows, which reads them to build
        // labels and decide sections. The listener is assigned first so it hears the initial row
        // count.
        resources = PmApplication.getInstance().getResources();
        sortOrder = PmPreferences.getLearnSortOrder(PmPreferences.PrefKey.PREF_EMP_LEARN_COMPLETED_SORT_ORDER);
        showDescription =  PmPreferences.getBooleanPref(PmPreferences.PrefKey.PREF_EMP_LEARN_COMPLETED_SHOW_DESCRIPTION);
        this.rows = rebuildRows(true);
        inflater = (LayoutInflater)PmApplication.getInstance().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        courseLayout = R.layout.courses_completed_list_item;
        headerLayout = R.layout.list_header;
    }
    //endregion CONSTRUCTOR

    //region PUBLIC METHODS
    @Override
    public int getCount()
    {
        return rows.size();
    }

    @Override
    public Object getItem(int position)
    {
        // Returns null for a header row.
        return rows.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        final CourseRow rowItem = rows.get(position);
        if (rowItem == null)
        {
            // The item is a new section header.
            HeaderViewHolder vh;
            // Only one view type is reported, so a recycled view may be of the other kind. Its tag
            // type decides whether to reuse it or inflate a new one.
            if (convertView == null || convertView.getTag() instanceof CourseViewHolder)
            {
                vh = new HeaderViewHolder();
                // Inflated without a parent, so layout attributes on the XML root are not applied.
                convertView = inflater.inflate(headerLayout, null);
                vh.label = (TextView)convertView.findViewById(R.id.list_header_text);
                vh.clickTarget = vh.label;
                vh.clickTarget.setOnClickListener(headerClickListener);
                convertView.setTag(vh);
            }
            else
            {
                vh = (HeaderViewHolder)convertView.getTag();
            }

            // This lookup cannot run past the end because buildRows always adds a course row right
            // after each header.
            vh.label.setText(sectionLabel(rows.get(position + 1)));
        }
        else
        {
            // The item is a course row.
            CourseViewHolder vh;
            if (convertView == null || convertView.getTag() instanceof HeaderViewHolder)
            {
                vh = new CourseViewHolder();
                convertView = inflater.inflate(courseLayout, null);
                vh.titleView = (TextView)convertView.findViewById(R.id.course_title);
                vh.descriptionView = (TextView)convertView.findViewById(R.id.learn_list_item_ids_description_text);
                vh.counterView = (TextView)convertView.findViewById(R.id.learn_list_item_ids_counter_text);
                vh.testIncludedView = (TextView)convertView.findViewById(R.id.learn_list_item_ids_test_included);
                convertView.setTag(vh);
            }
            else
            {
                vh = (CourseViewHolder)convertView.getTag();
            }

            vh.titleView.setText(rowItem.course.title);
            vh.descriptionView.setText(rowItem.course.description);
            // Visibility is set on every bind because recycled views keep the last row's state.
            vh.descriptionView.setVisibility(showDescription ? View.VISIBLE : View.GONE);

            vh.counterView.setText(rowItem.dateText);
            vh.testIncludedView.setVisibility(rowItem.course.hasTest ? View.VISIBLE : View.GONE);
        }

        return convertView;
    }

    public void setListener(ListItemActionListener listener)
    {
        this.listener = listener;
    }

    @Override
    public void notifyDataSetChanged()
    {
        // Preferences are re-read and rows rebuilt before super, so the list sees the new sort
        // order, sections and count.
        sortOrder = PmPreferences.getLearnSortOrder(PmPreferences.PrefKey.PREF_EMP_LEARN_COMPLETED_SORT_ORDER);
        showDescription = PmPreferences.getBooleanPref(PmPreferences.PrefKey.PREF_EMP_LEARN_COMPLETED_SHOW_DESCRIPTION);
        rows = rebuildRows(true);
        super.notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetInvalidated()
    {
        // Refreshes the cached preferences only. Rows and sections keep their current layout until
        // notifyDataSetChanged.
        sortOrder = PmPreferences.getLearnSortOrder(PmPreferences.PrefKey.PREF_EMP_LEARN_COMPLETED_SORT_ORDER);
        showDescription = PmPreferences.getBooleanPref(PmPreferences.PrefKey.PREF_EMP_LEARN_COMPLETED_SHOW_DESCRIPTION);
        super.notifyDataSetInvalidated();
    }
    //endregion PUBLIC METHODS

    //region SectionIndexer
    @Override
    public int getPositionForSection(int section)
    {
        // Default to the first position.
        if (!isSortedByTitle())
            return 0;

        int position;

        // An index past the end jumps to the last header, or to row 0 when there are no sections.
        if (section >= sectionLetters.size())
        {
            // If the last item is selected, scroll to the last item.
            position = sectionLetters.isEmpty() ? 0 : sectionPositions.get(sectionLetters.get(sectionLetters.size() - 1));
        }
        else
        {
            // sectionLetters and sectionPositions are filled together; if an entry is missing, it
            // is logged and the method falls back to row 0.
            char ch = sectionLetters.get(section);
            Integer o = sectionPositions.get(ch);
            if (o == null)
            {
                if (Log2.isLevelEnabled(Log.ERROR))
                    Log2.logVerbose(CompletedCoursesAdapter.class.getSimpleName() + "::getPositionForSection - Could not find position for section " + section + "; ch = " + ch);

                return 0;
            }
            position = o;
        }

        return position;
    }

    @Override
    public int getSectionForPosition(int position)
    {
        // Positions past the end give 0.
        if (position >= rows.size())
            return 0;

        // Walk back to the header of the section that holds this row.
        while (position > 0 && rows.get(position) != null)
            --position;

        CourseRow rowItem = rows.get(position);

        // If rowItem is the header, return the section of the next item.
        if (rowItem == null)
        {
            rowItem = rows.get(position + 1);
            if (rowItem != null && !sectionPositions.isEmpty())
            {
                // Titles must be non-empty here and in the other section helpers, since charAt(0)
                // and substring(0, 1) throw on an empty title.
                Character firstChar = rowItem.course.title.charAt(0);
                Character ch = Character.isLetter(firstChar) ? Character.toUpperCase(firstChar) : firstChar;

                return sectionLetters.indexOf(ch);
            }
        }

        return 0;
    }

    @Override
    public Object[] getSections()
    {
        return sectionLetters.toArray();
    }
    //endregion SectionIndexer

    //region PRIVATE METHODS
    private static boolean hasSections()
    {
        return true;
    }

    @SuppressLint("DefaultLocale")
    private boolean isSameSection(CompletedCourse item1, CompletedCourse item2)
    {
        // When sorted by date every course shares one section, so only the first course gets a
        // header.
        return (sortOrder == CourseSortOrder.BY_COMPLETED_DATE
                || item1.title.substring(0, 1).
                toUpperCase().compareToIgnoreCase(item2.title.substring(0, 1).toUpperCase()) == 0);
    }

    /**
     * Assuming that we need sections, return the sort value for an item.
     *
     * @param item The item to get the sort value for.
     * @return The sort value for an item.
     */
    @SuppressLint("DefaultLocale")
    private Character sectionKey(CompletedCourse item)
    {
        // The upper-cased first character when sorted by title, otherwise the null character.
        Character value = Character.valueOf((char)0);

        if (sortOrder == CourseSortOrder.BY_COURSE_TITLE)
            value = Character.toUpperCase(item.title.charAt(0));

        return value;
    }

    /**
     * Assuming that we need section labels, return the label for the section starting
     * with the given row item.
     *
     * @param rowItem The row item at the beginning of the section.
     * @return The label for the section.
     */
    @SuppressLint("DefaultLocale")
    private CharSequence sectionLabel(CourseRow rowItem)
    {
        CharSequence label;

        // The single date-sorted header shows the course count instead of a letter.
        if (sortOrder == CourseSortOrder.BY_COMPLETED_DATE)
        {
            label = counterText;
        }
        else
        {
            // Only use the first letter of the section header.
            label = rowItem.course.title.substring(0, 1).toUpperCase();
        }

        return label;
    }

    /**
     * Any order other than completion date counts as title order.
     */
    private boolean isSortedByTitle()
    {
        return (sortOrder != CourseSortOrder.BY_COMPLETED_DATE);
    }

    private List<CourseRow> buildRows(List<CompletedCourse> events, boolean notifyListener)
    {
        // Clears previous sections so a rebuild does not append to stale ones.
        if (!sectionPositions.isEmpty())
            sectionPositions.clear();
        if (!sectionLetters.isEmpty())
            sectionLetters.clear();

        List<CourseRow> rowItems = new ArrayList<>();

        if (!events.isEmpty())
        {
            // Extended to support sections.
            CompletedCourse lastItem = null;
            int size = events.size();
            for (int i = 0; i < size; ++i)
            {
                CompletedCourse item = events.get(i);
                boolean isSameSection = lastItem != null && isSameSection(item, lastItem);
                // A header is added before the first course and wherever the first letter changes.
                // Courses must arrive ordered so that equal letters are adjacent; otherwise a
                // letter is listed twice and its map entry points at the later header.
                if (hasSections() && !isSameSection)
                {
                    if (isSortedByTitle())
                    {
                        Character ch = sectionKey(item);
                        sectionLetters.add(ch);
                        sectionPositions.put(ch, rowItems.size());
                    }

                    // An item is a section header.
                    rowItems.add(null);
                }

                // An item is a row.
                CompletedCourse course = item;
                CourseRow rowItem = new CourseRow();
                rowItem.course = course;
                // The completion date is formatted in the employee's time zone.
                rowItem.dateText = resources.getString(
                        R.string.completed_with_date,
                        DateTimeFormats.formatDateWithOptions(
                                item.completionDate,
                                UserContextManager.getEmployeeContext().getTimeZone(),
                                false,
                                true,
                                false));
                rowItems.add(rowItem);

                lastItem = item;
            }
        }

        // The count covers courses only, not headers. For example, 3 courses select the plural
        // form for 3.
        counterText = resources.getQuantityString(
                R.plurals.learn_completed_counter,
                events.size(),
                events.size());

        // Inform the listener of how many list items are in the new list
        // return the new constructed list.
        if (listener != null && notifyListener)
            listener.onListReady(rowItems.size());

        return rowItems;
    }

    private List<CourseRow> rebuildRows(boolean notifyListener)
    {
        return buildRows(courses, notifyListener);
    }
    //endregion PRIVATE METHODS

    //region INNER CLASSES
    /**
     * This class represents a course row item in the list; section headers
     * are null entries.
     */
    public static class CourseRow
            extends OptionalText
    {
        public String dateText;
        public CompletedCourse course;

        /**
         * Identifies the row by the course's entityId, not by its displayed title.
         */
        @Override
        public String getTitle()
        {
            if (course != null)
                return course.entityId;

            return null;
        }
    }

    /**
     * This class is the view holder for a course item list row.
     */
    public static class CourseViewHolder
            implements Titled
    {
        public String key;
        public TextView titleView;
        public TextView descriptionView;
        public TextView counterView;
        public TextView testIncludedView;

        @Override
        public String getTitle()
        {
            return key;
        }
    }

    /**
     * This class is the view holder for a section header list item.
     * This is a fake list item used to display course section letter/name
     * headers in the course lists.
     */
    private static class HeaderViewHolder
    {
        public TextView label;
        public TextView clickTarget;
    }

    private static class NoOpClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View view)
        {
            // No-op
        }
    }
    //endregion INNER CLASSES
}
