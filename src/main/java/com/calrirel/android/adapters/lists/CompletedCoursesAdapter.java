/*
 * Backs a RecyclerView list of completed courses, split into sections chosen by a sort order
 * stored in preferences. createRow turns each source entry into a CompletedCourseItem row. The
 * display list mixes these rows with null entries that stand for section headers, and
 * getItemViewType and onCreateViewHolder map null to a header holder and anything else to a course
 * holder. A header takes its text from the row right after it, using the current sort order and
 * the completion count held in counterText. The sort order and the description toggle are reloaded
 * whenever buildRows runs and on refresh.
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
import com.calrirel.android.coursemanagement.CompletedCourseEntry;
import com.calrirel.android.coursestatus.CourseSortOrder;
import com.calrirel.android.logging.PmPreferences;
import com.calrirel.android.logging.PmPreferences.PrefKey;
import com.calrirel.android.session.UserContextManager;
import com.calrirel.android.ui.callbacks.ListItemActionListener;
import com.calrirel.android.ui.callbacks.OptionalText;
import com.calrirel.android.ui.util.DateTimeFormats;
import com.calrirel.android.ui.widgets.CheckableRelativeLayout;

import java.util.List;
import java.util.Locale;

public class CompletedCoursesAdapter extends SectionedListAdapter<CompletedCourseEntry, CompletedCoursesAdapter.BaseViewHolder>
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

  public static class CompletedCourseViewHolder extends BaseViewHolder
  {
    public final TextView   titleView;
    public final TextView   descriptionView;
    public final TextView   counterView;
    public final TextView   testIncludedView;

    public CompletedCourseViewHolder(View v)
    {
      super(v);
      v.setClickable(true);

      titleView = (TextView) v.findViewById(R.id.course_title);
      descriptionView = (TextView) v.findViewById(R.id.learn_list_item_ids_description_text);
      counterView = (TextView) v.findViewById(R.id.learn_list_item_ids_counter_text);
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
   * Display row for one completion. completedText is formatted once in createRow, so binding only
   * sets text. getTitle yields the entity id, not the course title, and null when no course is
   * attached.
   */
  public static class CompletedCourseItem extends OptionalText
  {
    public CompletedCourseEntry course;
    public String               completedText;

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
  private CourseSortOrder   sortOrder;
  private boolean           showDescription;
  /**
   * Plural count string for all completions, used as the section heading when sorting by
   * completion date. It is recomputed from the list size in the constructor and in replaceItems,
   * and a null list counts as zero.
   */
  private String            counterText;

  public CompletedCoursesAdapter(
    Context context,
    List<CompletedCourseEntry> completions,
    ListItemActionListener listener,
    String selectedId,
    Bundle savedState)
  {
    super(context, completions, listener, selectedId, savedState);

    resources = context.getResources();

    int completionCount = completions != null ? completions.size() : 0;
    counterText = resources.getQuantityString(R.plurals.learn_completed_counter, completionCount, completionCount);

    loadPreferences();

    // Preferences are loaded just before the first build, so grouping and header text use the
    // stored sort order from the start.
    publishDisplayItems(rebuildRows(true));
  }

  /**
   * Find the section header text for a completion based on sort option
   *
   * @param entry The completion
   * @return Section heading
   */
  @SuppressLint("DefaultLocale")
  private CharSequence getSectionTitle(CompletedCourseEntry entry)
  {
    // Based on sort order, section header text is from:
    // BY_COURSE_TITLE - first letter of the title
    // BY_COMPLETED_DATE - summary count
    return sortOrder == CourseSortOrder.BY_COURSE_TITLE ?
      entry.title.substring(0, 1).toUpperCase(Locale.getDefault()) :
      sortOrder == CourseSortOrder.BY_COMPLETED_DATE ?
        counterText : "";
  }

  private void loadPreferences()
  {
    sortOrder = PmPreferences.getLearnSortOrder(PrefKey.PREF_MGR_LEARN_COMPLETED_ASSIGNMENT_DETAILS_SORT_ORDER);
    showDescription = PmPreferences.getBooleanPref(PrefKey.PREF_MGR_LEARN_COMPLETED_ASSIGNMENT_DETAILS_SHOW_DESCRIPTION);
  }

  /**
   * Linear scan of the source entries comparing entity ids with equals. A null source list gives
   * no match.
   */
  @Override
  protected boolean hasItemWithId(String itemId)
  {
    List<CompletedCourseEntry> completions = getSourceItems();
    if (completions != null)
    {
      for (CompletedCourseEntry completion : completions)
      {
        if (completion.entityId.equals(itemId))
        {
          return true;
        }
      }
    }

    return false;
  }

  /**
   * Returns false only when sorting by completion date, an order for which isSameGroup keeps every
   * entry in one group.
   */
  @Override
  protected boolean usesSeparators()
  {
    return sortOrder != CourseSortOrder.BY_COMPLETED_DATE;
  }

  /**
   * Reloads preferences first, so the sortOrder read by isSameGroup and usesSeparators matches the
   * stored setting for this build.
   */
  @Override
  protected List<? extends OptionalText> buildRows(List<CompletedCourseEntry> completions, boolean triggerFilter)
  {
    loadPreferences();
    return super.buildRows(completions, triggerFilter);
  }

  /**
   * The completion date is formatted in the manager's time zone from UserContextManager and placed
   * into the completed_with_date string.
   */
  @Override
  protected CompletedCourseItem createRow(CompletedCourseEntry entry)
  {
    CompletedCourseItem item = new CompletedCourseItem();
    item.course = entry;
    item.completedText = resources.getString(R.string.completed_with_date,
      DateTimeFormats.formatDateWithOptions(entry.completionDate, UserContextManager.getManagerContext().getTimeZone(), false, true, false));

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

  /**
   * counterText is updated before delegating, so headers bound after the superclass takes the new
   * list already show the new count. For example, 5 entries give a count of 5, and a null list
   * gives 0.
   */
  @Override
  public void replaceItems(List<CompletedCourseEntry> courses)
  {
    // Update count header
    int completionCount = courses != null ? courses.size() : 0;
    counterText = resources.getQuantityString(R.plurals.learn_completed_counter, completionCount, completionCount);

    super.replaceItems(courses);
  }

  /**
   * A null display entry marks a section header; every other entry is a CompletedCourseItem.
   */
  @Override
  public int getItemViewType(int position)
  {
    return getDisplayItems().get(position) == null ? ViewType.Header.ordinal() : ViewType.Item.ordinal();
  }

  /**
   * Only title sorting splits sections, comparing first characters case-insensitively. For
   * example, 'apple' and 'Art' share the A section, while 'Biology' starts a new one.
   */
  @Override
  @SuppressLint("DefaultLocale")
  protected boolean isSameGroup(CompletedCourseEntry previous, CompletedCourseEntry current)
  {
    // Find start of previous and current sections
    return sortOrder == CourseSortOrder.BY_COURSE_TITLE ?
      // Same section while the first letter matches
      Character.toUpperCase(previous.title.charAt(0)) == Character.toUpperCase(current.title.charAt(0)) :
      // Other sort orders have no sections
      true;
  }

  /**
   * Rebinds without rebuilding rows. showDescription and header text follow new preferences at
   * once, but a changed sort order only regroups rows on the next build.
   */
  public void refresh()
  {
    loadPreferences();

    // Rebind completion views to refresh display
    notifyDataSetChanged();
  }

  @Override
  public void onBindViewHolder(BaseViewHolder holder, int position)
  {
    super.onBindViewHolder(holder, position);

    // Section header or normal completion?
    CompletedCourseItem row = (CompletedCourseItem) getDisplayItems().get(position);
    // Holder type and row must agree: an item holder binds a row, and a header holder binds a null
    // entry. Checked state and visibility are set on every bind because holders are recycled.
    if (holder instanceof CompletedCourseViewHolder && row != null)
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
        // bind, which can be stale after rows move. Selection is updated before the listener sees
        // the click.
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

      // Update view with completion values
      CompletedCourseViewHolder completionHolder = (CompletedCourseViewHolder) holder;
      completionHolder.titleView.setText(row.course.title);
      completionHolder.descriptionView.setText(row.course.description);
      completionHolder.descriptionView.setVisibility(showDescription ? View.VISIBLE : View.GONE);
      completionHolder.counterView.setText(row.completedText);
      completionHolder.testIncludedView.setVisibility(row.course.hasTest ? View.VISIBLE : View.GONE);

      androidx.core.view.ViewCompat.setTransitionName(completionHolder.titleView, row.getDisplayText());
    }
    else if (holder instanceof HeaderViewHolder && row == null)
    {
      // Section header - the header row corresponds to the next completion
      HeaderViewHolder headerHolder = (HeaderViewHolder) holder;
      // This relies on a header never being the last display entry. The next entry is the first
      // completion of the section and supplies the heading.
      headerHolder.headerView.setText(getSectionTitle(((CompletedCourseItem) getDisplayItems().get(position + 1)).course));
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
      return new CompletedCourseViewHolder(inflater.inflate(R.layout.courses_completed_list_item, parent, false));
    }
    else
    {
      // Section header
      return new HeaderViewHolder(inflater.inflate(R.layout.list_header, parent, false));
    }
  }
}
