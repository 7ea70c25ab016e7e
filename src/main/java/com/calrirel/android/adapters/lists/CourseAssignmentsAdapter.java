/*
 * Shows managers' course assignments in a sectioned RecyclerView list. Null display entries render
 * as headers, and AssignmentRow entries render as person rows with a status and relative due-day
 * label. createRow computes each row's due time from the assignment's day, month and year using a
 * calendar in the manager time zone, marks the row overdue (1) or upcoming (0), and tallies
 * overdueCount and upcomingCount. buildRows resets these tallies and rereads the sort order first.
 * The sort order picks grouping: overdue versus upcoming for due-date sorting, name initials for
 * name sorting, and no separators for BY_NUMBER_OVERDUE. Each header's text comes from the row
 * after it.
 */
package com.calrirel.android.adapters.lists;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.calrirel.android.R;
import com.calrirel.android.coursemanagement.CourseAssignment;
import com.calrirel.android.coursestatus.CourseResult;
import com.calrirel.android.coursestatus.CourseSortOrder;
import com.calrirel.android.coursestatus.DueDateType;
import com.calrirel.android.logging.PmPreferences;
import com.calrirel.android.logging.TextUtils2;
import com.calrirel.android.session.UserContextManager;
import com.calrirel.android.ui.callbacks.ListItemActionListener;
import com.calrirel.android.ui.callbacks.OptionalText;
import com.calrirel.android.ui.util.DateTimeFormats;
import com.calrirel.android.ui.widgets.CheckableRelativeLayout;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class CourseAssignmentsAdapter extends SectionedListAdapter<CourseAssignment, CourseAssignmentsAdapter.BaseRowHolder> {

  /**
   * Returns the child with id name when present, otherwise the row view itself.
   */
  public static View resolveNameView(View v) {
    View nameView = v.findViewById(R.id.name);
    return (nameView != null) ? nameView : v;
  }

  /**
   * statusView receives the status prefix plus the relative due-day label, colored by overdue
   * state.
   */
  public static class AssignmentItemHolder extends BaseRowHolder {
    public final TextView nameView;
    public final TextView statusView;

    public AssignmentItemHolder(View itemView) {
      super(itemView);
      itemView.setClickable(true);
      nameView = itemView.findViewById(R.id.name);
      statusView = itemView.findViewById(R.id.status_overdue);
    }
  }

  private enum RowViewType {
    Header, Item
  }

  private CourseSortOrder sortOrder;
  /**
   * These tallies are built up by createRow and cleared in buildRows. They are read at bind time
   * for due-date headers, so they reflect the last rebuild.
   */
  private int overdueCount = 0;
  private int upcomingCount = 0;

  /**
   * Localized status prefixes loaded once in the constructor and used in onBindViewHolder.
   */
  private final String incompleteText;
  private final String inProgressText;

  private final Resources resources;
  /**
   * Calendar in the manager context's time zone, shared by computeDueTime and the start-of-day
   * value used in binding; it must exist before rows are built.
   */
  private final Calendar calendar;

  @SuppressLint("DefaultLocale")
  private CharSequence sectionLabel(CourseAssignment currentItem, int status) {
    if (sortOrder == CourseSortOrder.BY_FIRST_LAST) {
      return currentItem.personFirstName.substring(0, 1).toUpperCase(Locale.getDefault());
    } else if (sortOrder == CourseSortOrder.BY_LAST_FIRST) {
      return currentItem.personLastName.substring(0, 1).toUpperCase(Locale.getDefault());
    } else if (sortOrder == CourseSortOrder.BY_DUE_DATE) {
      if (status == 1) {
        return resources.getQuantityString(R.plurals.learn_status_overdue_assignments_counter_alone, overdueCount, overdueCount);
      }
      if (status == 0) {
        return resources.getQuantityString(R.plurals.learn_status_upcoming_assignments_counter, upcomingCount, upcomingCount);
      }
    }

    return "";
  }

  public static class AssignmentRow extends OptionalText {
    public CourseAssignment item;

    @Override
    public String getTitle() {
      return (item != null) ? item.entityId : null;
    }

    @Override
    public String getDisplayText() {
      return (item != null) ? item.personId : super.getDisplayText();
    }

    /**
     * Holds the due time computed in createRow, used as the reference time for the relative day
     * label.
     */
    public long completionTime;
    // 1 = overdue, 0 = upcoming
    public int status;
  }

  public static class BaseRowHolder extends RecyclerView.ViewHolder {
    public BaseRowHolder(View itemView) {
      super(itemView);
    }
  }

  public static class AssignmentHeaderHolder extends BaseRowHolder {
    public final TextView headerView;

    public AssignmentHeaderHolder(View itemView) {
      super(itemView);
      itemView.setClickable(false);
      headerView = itemView.findViewById(R.id.list_header_text);
    }
  }

  /**
   * Delegates to LearnCoursesAdapter.computeDueMillis with the shared calendar, so results use the
   * manager time zone.
   */
  private long computeDueTime(DueDateType dueDateType, int dueDay, int dueMonth, int dueYear) {
    return LearnCoursesAdapter.computeDueMillis(calendar, dueDateType, dueDay, dueMonth, dueYear);
  }

  private void loadSortOrder() {
    sortOrder = PmPreferences.getLearnSortOrder(PmPreferences.PrefKey.PREF_MGR_LEARN_COURSE_DETAILS_SORT_ORDER);
  }

  /**
   * calendar and resources are set before rebuildRows, because createRow computes due times and
   * binding uses the strings. loadSortOrder runs first so the initial grouping uses the stored
   * preference.
   */
  public CourseAssignmentsAdapter(Context context, List<CourseAssignment> items, ListItemActionListener activator, String identifierKey, Bundle internalState) {
    super(context, items, activator, identifierKey, internalState);
    resources = context.getResources();
    incompleteText = resources.getString(R.string.learn_status_incomplete);
    inProgressText = resources.getString(R.string.learn_status_in_progress);
    calendar = Calendar.getInstance(UserContextManager.getManagerContext().getTimeZone());
    loadSortOrder();
    publishDisplayItems(rebuildRows(true));
  }

  @Override
  protected int searchFieldCount() {
    return 0;
  }

  @Override
  protected AssignmentRow createRow(CourseAssignment item) {
    AssignmentRow row = new AssignmentRow();
    row.item = item;
    long due = computeDueTime(DueDateType.BySpecifiedCompletionDate, item.dueDay, item.dueMonth, item.dueYear);
    row.completionTime = due;
    // Overdue only when the current time is strictly past the due time; a due time equal to now
    // counts as upcoming.
    row.status = (System.currentTimeMillis() > due) ? 1 : 0;
    if (row.status == 1) {
      overdueCount++;
    } else {
      upcomingCount++;
    }
    return row;
  }

  @Override
  protected void fillSearchFields(OptionalText item, String[] highlights) {

  }

  @Override
  protected boolean hasItemWithId(String itemId) {
    final List<CourseAssignment> sourceItems = getSourceItems();
    if (sourceItems != null) {
      for (CourseAssignment item : sourceItems) {
        if (item.entityId.equals(itemId)) {
          return true;
        }
      }
    }
    return false;
  }

  @Override
  protected boolean usesSeparators() {
    // Overdue-count sorting turns separators off; every other sort order uses them.
    return sortOrder != CourseSortOrder.BY_NUMBER_OVERDUE;
  }

  @Override
  protected List<? extends OptionalText> buildRows(List<CourseAssignment> newItems, boolean triggerFilter) {
    // The tallies are cleared before rows are rebuilt; otherwise each refresh would add to the
    // previous counts and the header numbers would grow.
    overdueCount = upcomingCount = 0;
    loadSortOrder();
    return super.buildRows(newItems, triggerFilter);
  }

  @Override
  public int getItemViewType(int position) {
    return (getDisplayItems().get(position) == null ? RowViewType.Header : RowViewType.Item).ordinal();
  }

  @SuppressLint("DefaultLocale")
  @Override
  protected boolean isSameGroup(CourseAssignment prev, CourseAssignment curr) {
    // Due times are recomputed here rather than read from rows. Two items share a group when both
    // are due at or after now, or both before now, matching the overdue test in createRow.
    if (sortOrder == CourseSortOrder.BY_DUE_DATE) {
      final long now = System.currentTimeMillis();
      final long prevDueTime = computeDueTime(DueDateType.BySpecifiedCompletionDate, prev.dueDay, prev.dueMonth, prev.dueYear);
      final long currDueTime = computeDueTime(DueDateType.BySpecifiedCompletionDate, curr.dueDay, curr.dueMonth, curr.dueYear);
      return (((prevDueTime >= now) && (currDueTime >= now)) || ((prevDueTime < now) && (currDueTime < now)));
    } else if (sortOrder == CourseSortOrder.BY_FIRST_LAST) {
      return (Character.toUpperCase(prev.personFirstName.charAt(0)) == Character.toUpperCase(curr.personFirstName.charAt(0)));
    } else if (sortOrder == CourseSortOrder.BY_LAST_FIRST) {
      return (Character.toUpperCase(prev.personLastName.charAt(0)) == Character.toUpperCase(curr.personLastName.charAt(0)));
    }
    return true;
  }

  @Override
  public void onBindViewHolder(final BaseRowHolder holder, int position) {
    super.onBindViewHolder(holder, position);

    final AssignmentRow currentRow = (AssignmentRow) getDisplayItems().get(position);

    if ((holder instanceof AssignmentItemHolder) && (currentRow != null)) {
      // Checked state mirrors the adapter's selected position.
      final boolean isChecked = (position == getSelectedPosition());
      ((CheckableRelativeLayout) holder.itemView).setChecked(isChecked);
      holder.itemView.setTag(currentRow);
      holder.itemView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          // Position is read when the click happens, since the holder may have moved since
          // binding.
          int selectedIndex = holder.getAdapterPosition();
          onItemSelected(selectedIndex);
          ListItemActionListener activator = listener;
          if (activator != null) {
            activator.onListItemContentClicked(view);
          }
        }
      });
      AssignmentItemHolder itemHolder = (AssignmentItemHolder) holder;
      itemHolder.nameView.setText(TextUtils2.formatPersonName(currentRow.item.personFirstName, currentRow.item.personLastName));

      // In-progress or incomplete results get their text prefix; any other course result gets
      // none. The relative day label computed against the start of today is appended, e.g. the
      // in-progress text followed by the day label.
      CharSequence status = "";
      if (currentRow.item.courseStatus == CourseResult.InProgress) {
        status = inProgressText;
      } else if (currentRow.item.courseStatus == CourseResult.Incomplete) {
        status = incompleteText;
      }

      status = new StringBuilder(status)
          .append(DateTimeFormats.formatRelativeDayLabels(currentRow.completionTime, LearnCoursesAdapter.getStartOfDayMillis(calendar), resources));

      itemHolder.statusView.setText(status);
      // Overdue rows use the negative color; upcoming rows use the dark text color.
      itemHolder.statusView.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), currentRow.status == 1 ? R.color.negative : R.color.text_color_dark));
      ViewCompat.setTransitionName(itemHolder.nameView, currentRow.getDisplayText());
    } else if ((holder instanceof AssignmentHeaderHolder) && currentRow == null) {
      AssignmentHeaderHolder headerHolder = (AssignmentHeaderHolder) holder;
      // a header row is always followed by the first item of its section
      List<? extends OptionalText> rows = getDisplayItems();
      // Both the item and its overdue or upcoming status come from the row after the header, so
      // the label matches that section's group.
      headerHolder.headerView.setText(sectionLabel(((AssignmentRow) rows.get(position + 1)).item, ((AssignmentRow) rows.get(position + 1)).status));
    }
  }

  @Override
  public BaseRowHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
    // Any view type other than Item inflates the shared header layout.
    if (i == RowViewType.Item.ordinal()) {
      View v = inflater.inflate(R.layout.manager_assignments_list_item, viewGroup, false);
      return new AssignmentItemHolder(v);
    } else {
      View v = inflater.inflate(R.layout.list_header, viewGroup, false);
      return new AssignmentHeaderHolder(v);
    }
  }
}
