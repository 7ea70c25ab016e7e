/*
 * Backs a RecyclerView list of the manager's course assignments, split into sections by the first
 * letter of the title or by whether each due time has passed. createRow turns each assignment into
 * a CourseItem with a due time and an upcoming or overdue status, counting each status as it goes.
 * buildRows resets those counts before each build, so they match the latest rows. The display list
 * holds null entries for headers, and each header reads the next row's course and status to pick
 * its text. One Calendar in the manager's time zone serves all due-date math and formatting, which
 * is done through static helpers of LearnCoursesAdapter.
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
import com.calrirel.android.coursemanagement.CourseAssignmentRow;
import com.calrirel.android.coursestatus.CourseResult;
import com.calrirel.android.coursestatus.CourseSortOrder;
import com.calrirel.android.coursestatus.DueDateType;
import com.calrirel.android.logging.PmPreferences;
import com.calrirel.android.logging.PmPreferences.PrefKey;
import com.calrirel.android.logging.TextUtils2;
import com.calrirel.android.session.UserContextManager;
import com.calrirel.android.ui.callbacks.ListItemActionListener;
import com.calrirel.android.ui.callbacks.OptionalText;
import com.calrirel.android.ui.widgets.CheckableRelativeLayout;
import com.calrirel.android.ui.widgets.SpannableTextView;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class CoursesAdapter extends SectionedListAdapter<CourseAssignmentRow, CoursesAdapter.BaseViewHolder>
{
  public static class HeaderViewHolder extends BaseViewHolder
  {
    public final TextView   headerView;

    public HeaderViewHolder(View v)
    {
      super(v);
      // Header not clickable
      v.setClickable(false);

      headerView = (TextView) v.findViewById(R.id.list_header_text);
    }
  }

  public static class CourseViewHolder extends BaseViewHolder
  {
    public final TextView           titleView;
    public final TextView           dueDateView;
    public final SpannableTextView  statusView;
    public final TextView           descriptionView;
    public final TextView           estimatedTimeView;
    public final TextView           testIncludedView;

    public CourseViewHolder(View v)
    {
      super(v);
      v.setClickable(true);

      titleView = (TextView) v.findViewById(R.id.course_title);
      dueDateView = (TextView) v.findViewById(R.id.course_due_date);
      statusView = (SpannableTextView) v.findViewById(R.id.course_status_text);
      descriptionView = (TextView) v.findViewById(R.id.course_description);
      estimatedTimeView = (TextView) v.findViewById(R.id.learn_list_item_ids_estimated_time);
      testIncludedView = (TextView) v.findViewById(R.id.learn_list_item_ids_test_included);
    }
  }

  public static class BaseViewHolder extends RecyclerView.ViewHolder
  {
    public BaseViewHolder(View v)
    {
      super(v);
    }
  }

  /**
   * Display row for one assignment. dueMillis and status are computed once in createRow, so
   * binding and header lookup reuse them. getTitle returns the entity id, or null when there is no
   * course.
   */
  public static class CourseItem extends OptionalText
  {
    public CourseAssignmentRow course;
    public long                dueMillis;
    public int                 status;     // 0 = upcoming, 1 = overdue

    @Override
    public String getTitle()
    {
      return course != null ? course.entityId : null;
    }
  }

  /**
   * The ordinals double as RecyclerView view type codes: Header is 0 and Item is 1.
   */
  private enum ViewType
  {
    Header,
    Item
  }

  private final Resources   resources;
  /**
   * Status prefixes loaded once in the constructor. The plain forms go in front of a formatted due
   * date, and the Single forms stand alone when there is no due-date text.
   */
  private final String      incompleteText;
  private final String      inProgressText;
  private final String      incompleteSingleText;
  private final String      inProgressSingleText;
  private CourseSortOrder   sortOrder;
  private boolean           showDescription;
  private boolean           showEstimatedTime;

  /**
   * Per-status row counts added up by createRow and read by getSectionTitle when headers are
   * bound, so they describe the most recent build.
   */
  private int               overdueCount = 0;
  private int               upcomingCount = 0;
  /**
   * Shared by every due-date computation and format call, and set to the manager's time zone when
   * the adapter is created.
   */
  private final Calendar    calendar;

  public CoursesAdapter(
    Context context,
    List<CourseAssignmentRow> courses,
    ListItemActionListener listener,
    String selectedId,
    Bundle savedState)
  {
    super(context, courses, listener, selectedId, savedState);

    resources = context.getResources();
    incompleteText = resources.getString(R.string.learn_status_incomplete);
    inProgressText = resources.getString(R.string.learn_status_in_progress);
    incompleteSingleText = resources.getString(R.string.learn_status_incomplete_single);
    inProgressSingleText = resources.getString(R.string.learn_status_in_progress_single);
    calendar = Calendar.getInstance(UserContextManager.getManagerContext().getTimeZone());

    loadPreferences();

    publishDisplayItems(rebuildRows(true));
  }

  /**
   * Every call in this class passes BySpecifiedCompletionDate. The conversion itself is done by
   * LearnCoursesAdapter.computeDueMillis.
   */
  private long getDueDateMillis(DueDateType dueDateType, int day, int month, int year)
  {
    return LearnCoursesAdapter.computeDueMillis(calendar, dueDateType, day, month, year);
  }

  /**
   * Find the section header for an assignment based on sort option
   *
   * Due Date: upcoming, past due
   * Course Name: by first letter
   *
   * @param course The course to build the section for
   * @param status The status for date sorting: 0 = upcoming, 1 = overdue
   * @return Section heading
   */
  @SuppressLint("DefaultLocale")
  private CharSequence getSectionTitle(CourseAssignmentRow course, int status)
  {
    // Based on sort order, section header text is from:
    // BY_COURSE_TITLE - first letter of the course
    // BY_DUE_DATE - status group (upcoming or overdue)
    return sortOrder == CourseSortOrder.BY_COURSE_TITLE ?
      course.title.substring(0, 1).toUpperCase(Locale.getDefault()) :
      sortOrder == CourseSortOrder.BY_DUE_DATE ?
        // Counter depends on group
        (status == 1 ?
          resources.getQuantityString(R.plurals.learn_status_overdue_courses_counter_alone, overdueCount, overdueCount) :
          status == 0 ?
            resources.getQuantityString(R.plurals.learn_status_upcoming_courses_counter, upcomingCount, upcomingCount) :
            "") :
        // Other sort orders have no header text
        "";
  }

  private void loadPreferences()
  {
    sortOrder = PmPreferences.getLearnSortOrder(PrefKey.PREF_MGR_LEARN_ASSIGNMENT_DETAILS_SORT_ORDER);
    showDescription = PmPreferences.getBooleanPref(PrefKey.PREF_MGR_LEARN_ASSIGNMENT_DETAILS_SHOW_DESCRIPTION);
    showEstimatedTime = PmPreferences.getBooleanPref(PrefKey.PREF_MGR_LEARN_ASSIGNMENT_DETAILS_SHOW_ESTIMATED_TIME);
  }

  @Override
  protected boolean hasItemWithId(String itemId)
  {
    List<CourseAssignmentRow> courses = getSourceItems();
    if (courses != null)
    {
      for (CourseAssignmentRow course : courses)
      {
        if (course.entityId.equals(itemId))
        {
          return true;
        }
      }
    }

    return false;
  }

  /**
   * Returns false only for BY_NUMBER_OVERDUE, an order for which isSameGroup keeps every course in
   * one group.
   */
  @Override
  protected boolean usesSeparators()
  {
    return sortOrder != CourseSortOrder.BY_NUMBER_OVERDUE;
  }

  /**
   * Counters are zeroed before the superclass builds rows, because createRow adds to them. Without
   * this, rebuilding 3 courses after an earlier build of 3 would report 6.
   */
  @Override
  protected List<? extends OptionalText> buildRows(List<CourseAssignmentRow> courses, boolean triggerFilter)
  {
    // Restart group counts
    overdueCount = upcomingCount = 0;

    loadPreferences();
    return super.buildRows(courses, triggerFilter);
  }

  @Override
  protected CourseItem createRow(CourseAssignmentRow course)
  {
    CourseItem item = new CourseItem();
    item.course = course;
    item.dueMillis = getDueDateMillis(DueDateType.BySpecifiedCompletionDate, course.dueDay, course.dueMonth, course.dueYear);
    // A due time equal to now counts as upcoming (0). For example, with a due time of 1000 ms, a
    // now of 1000 gives 0 and a now of 1001 gives 1.
    item.status = (System.currentTimeMillis() <= item.dueMillis ? 0 : 1);

    // Track status counts for headers in date sorted list
    if (item.status == 1)
    {
      overdueCount += 1;
    }
    else
    {
      upcomingCount += 1;
    }

    return item;
  }

  /**
   * Search contributes nothing to this list: searchFieldCount reports zero fields, and this method
   * leaves the array untouched.
   */
  @Override
  protected void fillSearchFields(OptionalText item, String[] rawFields)
  {
    // Not used
  }

  @Override
  protected int searchFieldCount()
  {
    return 0;
  }

  @Override
  public int getItemViewType(int position)
  {
    return getDisplayItems().get(position) == null ? ViewType.Header.ordinal() : ViewType.Item.ordinal();
  }

  /**
   * For due-date sorting, a new section starts only where two neighbouring courses fall on
   * opposite sides of the current time, not the start of the day. The boundary matches createRow,
   * so a due time equal to now is upcoming. Due times are recomputed because this method receives
   * source assignments rather than CourseItems. Title sorting compares first characters
   * case-insensitively, and any other order keeps a single section.
   */
  @Override
  @SuppressLint("DefaultLocale")
  protected boolean isSameGroup(CourseAssignmentRow previous, CourseAssignmentRow current)
  {
    // Find start of previous and current sections
    if (sortOrder == CourseSortOrder.BY_DUE_DATE)
    {
      long today = System.currentTimeMillis();
      long prevDueMillis = getDueDateMillis(DueDateType.BySpecifiedCompletionDate, previous.dueDay, previous.dueMonth, previous.dueYear);
      long currentDueMillis = getDueDateMillis(DueDateType.BySpecifiedCompletionDate, current.dueDay, current.dueMonth, current.dueYear);

      if (prevDueMillis < today && currentDueMillis >= today ||
        prevDueMillis >= today && currentDueMillis < today)
      {
        return false;
      }
    }
    else if (sortOrder == CourseSortOrder.BY_COURSE_TITLE)
    {
      return Character.toUpperCase(previous.title.charAt(0)) == Character.toUpperCase(current.title.charAt(0));
    }

    return true;
  }

  /**
   * Rebinds without rebuilding rows, so display toggles apply at once. Grouping and the overdue
   * and upcoming counts stay as of the last build.
   */
  public void refresh()
  {
    loadPreferences();

    // Rebind course views to refresh display
    notifyDataSetChanged();
  }

  @Override
  public void onBindViewHolder(BaseViewHolder holder, int position)
  {
    super.onBindViewHolder(holder, position);

    // Section header or normal course?
    CourseItem row = (CourseItem) getDisplayItems().get(position);
    // Holders are recycled, so this branch sets the checked state, text, colour and visibility of
    // every view on each bind.
    if (holder instanceof CourseViewHolder && row != null)
    {
      // Normal row - update selection status
      boolean isSelected = position == getSelectedPosition();
      ((CheckableRelativeLayout) holder.itemView).setChecked(isSelected);

      // The row is stored as the view's tag, so code holding only the clicked view can reach its
      // row.
      holder.itemView.setTag(row);
      // Setup click handler
      holder.itemView.setOnClickListener(new View.OnClickListener()
      {
        // Reads the holder's adapter position at click time rather than the position from this
        // bind, which can be stale after rows move.
        @Override
        public void onClick(View v)
        {
          // Select item before passing event
          onItemSelected(holder.getAdapterPosition());

          if (listener != null)
          {
            listener.onListItemContentClicked(v);
          }
        }
      });

      // Update view with course values
      CourseViewHolder courseHolder = (CourseViewHolder) holder;
      courseHolder.titleView.setText(row.course.title);
      // A null result means there is no date text. The else branch then shows a standalone status
      // word instead.
      String dueDate = LearnCoursesAdapter.formatDueDateText(calendar, DueDateType.BySpecifiedCompletionDate, row.dueMillis, resources);
      if (dueDate != null)
      {
        String status = "";
        // The status text is placed directly before the date with no separator added here. A
        // course that is neither in progress nor incomplete gets just the date.
        if (row.course.courseStatus == CourseResult.InProgress)
        {
          status = inProgressText;
        }
        else if (row.course.courseStatus == CourseResult.Incomplete)
        {
          status = incompleteText;
        }

        courseHolder.dueDateView.setText(new StringBuilder(status).append(dueDate));
        courseHolder.dueDateView.setVisibility(View.VISIBLE);
        // Highlight overdue assignments
        if (LearnCoursesAdapter.getStartOfDayMillis(calendar) > row.dueMillis)
        {
          // Red only when the due time falls before the start of today. A due time earlier today
          // is already grouped as overdue by createRow but keeps the dark colour. Both colours are
          // set explicitly so a recycled view does not keep the previous row's colour.
          courseHolder.dueDateView.setTextColor(androidx.core.content.ContextCompat.getColor(holder.itemView.getContext(), R.color.negative));
        }
        else
        {
          courseHolder.dueDateView.setTextColor(androidx.core.content.ContextCompat.getColor(holder.itemView.getContext(), R.color.text_color_dark));
        }
      }
      else
      {
        String status = "";
        if (row.course.courseStatus == CourseResult.InProgress)
        {
          status = inProgressSingleText;
        }
        else if (row.course.courseStatus == CourseResult.Incomplete)
        {
          status = incompleteSingleText;
        }
        // Without date text, the single form stands alone, and the line is hidden when the course
        // is neither in progress nor incomplete.
        courseHolder.dueDateView.setText(status);
        courseHolder.dueDateView.setVisibility(TextUtils2.isNullOrEmpty(status) ? View.GONE : View.VISIBLE);
      }
      // The status line is hidden on every item bind in this list.
      courseHolder.statusView.setVisibility(View.GONE);
      courseHolder.descriptionView.setText(row.course.description);
      courseHolder.descriptionView.setVisibility(showDescription ? View.VISIBLE : View.GONE);

      // estimatedTime is in minutes. For example, 125 gives 2 hours and 5 minutes in the full
      // string, 120 gives hours only, and 45 gives minutes only.
      int hours = row.course.estimatedTime / 60;
      int minutes = row.course.estimatedTime % 60;
      if (hours == 0)
      {
        courseHolder.estimatedTimeView.setText(resources.getString(R.string.estimated_time_only_minutes, minutes));
      }
      else if (minutes == 0)
      {
        courseHolder.estimatedTimeView.setText(resources.getString(R.string.estimated_time_only_hours, hours));
      }
      else
      {
        courseHolder.estimatedTimeView.setText(resources.getString(R.string.estimated_time, hours, minutes));
      }
      // Shown only when the preference is on and the estimate is positive, so a zero estimate
      // stays hidden even though the text above reads zero minutes.
      courseHolder.estimatedTimeView.setVisibility(showEstimatedTime && row.course.estimatedTime > 0 ? View.VISIBLE : View.GONE);
      courseHolder.testIncludedView.setVisibility(row.course.hasTest ? View.VISIBLE : View.GONE);

      androidx.core.view.ViewCompat.setTransitionName(courseHolder.titleView, row.getDisplayText());
    }
    else if (holder instanceof HeaderViewHolder && row == null)
    {
      // Section header - the header row corresponds to the next course
      HeaderViewHolder headerHolder = (HeaderViewHolder) holder;
      // The header reads the course and status of the entry after it, so a header must never be
      // the last display entry. For due-date sorting, that status picks which counter is shown.
      headerHolder.headerView.setText(getSectionTitle(((CourseItem) getDisplayItems().get(position + 1)).course,
        ((CourseItem) getDisplayItems().get(position + 1)).status));
    }
  }

  /**
   * Any view type other than Item produces a header holder.
   */
  @Override
  public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
  {
    if (viewType == ViewType.Item.ordinal())
    {
      // Row
      return new CourseViewHolder(inflater.inflate(R.layout.manager_courses_list_item, parent, false));
    }
    else
    {
      // Section header
      return new HeaderViewHolder(inflater.inflate(R.layout.list_header, parent, false));
    }
  }
}
