/*
 * Shows completed course assignments in a sectioned RecyclerView list. Null entries in the display
 * list render as header rows, and CompletedRow entries render as person rows. The sort order, read
 * from preferences, decides how items group: by first letter of first or last name. It also
 * decides what each header shows: that letter, or the total-count text when sorting by completed
 * date. counterText is recomputed from the item count before each row rebuild, and the sort order
 * is reread in buildRows, so a changed preference applies on the next rebuild. Item rows show the
 * formatted name and completion label, reflect selection through a checkable layout, and pass
 * clicks to the listener.
 */
package com.calrirel.android.adapters.lists;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.calrirel.android.R;
import com.calrirel.android.coursemanagement.CompletedCourseAssignment;
import com.calrirel.android.coursestatus.CourseSortOrder;
import com.calrirel.android.logging.PmPreferences;
import com.calrirel.android.logging.TextUtils2;
import com.calrirel.android.session.UserContextManager;
import com.calrirel.android.ui.callbacks.ListItemActionListener;
import com.calrirel.android.ui.callbacks.OptionalText;
import com.calrirel.android.ui.util.DateTimeFormats;
import com.calrirel.android.ui.widgets.CheckableRelativeLayout;

import java.util.List;
import java.util.Locale;

public class CompletedCoursesAdapter2 extends SectionedListAdapter<CompletedCourseAssignment, CompletedCoursesAdapter2.BaseRowHolder> {

  /**
   * Returns the child with id name when the row has one, otherwise the row view itself, so callers
   * still get a view to use.
   */
  public static View resolveNameView(View v) {
    View nameView = v.findViewById(R.id.name);
    return (nameView != null) ? nameView : v;
  }

  /**
   * Taken from the constructor context and used by createRow and the counter text, so it must be
   * assigned before any rows are built.
   */
  private final Resources resources;

  /**
   * Person row holder; it is made clickable so the listener set in onBindViewHolder receives taps.
   */
  public static class CompletedItemHolder extends BaseRowHolder {
    public final TextView nameView;
    public final TextView counterView;

    public CompletedItemHolder(View itemView) {
      super(itemView);
      itemView.setClickable(true);
      nameView = itemView.findViewById(R.id.name);
      counterView = itemView.findViewById(R.id.completed_counter);
    }
  }

  /**
   * The ordinals are the view-type ints: getItemViewType returns them and onCreateViewHolder
   * compares against them (Header is 0, Item is 1).
   */
  private enum RowViewType {
    Header, Item
  }

  private CourseSortOrder sortOrder;
  /**
   * Plural text for the number of source items; for 12 items it picks the quantity form for 12 and
   * passes 12 as the format argument. It is the header label under completed-date sorting.
   */
  private String counterText;

  @SuppressLint("DefaultLocale")
  private CharSequence sectionLabel(CompletedCourseAssignment currentItem) {
    if (sortOrder == CourseSortOrder.BY_FIRST_LAST) {
      return currentItem.personFirstName.substring(0, 1).toUpperCase(Locale.getDefault());
    }

    if (sortOrder == CourseSortOrder.BY_LAST_FIRST) {
      return currentItem.personLastName.substring(0, 1).toUpperCase(Locale.getDefault());
    }

    if (sortOrder == CourseSortOrder.BY_COMPLETED_DATE) {
      return counterText;
    }

    return "";
  }

  /**
   * Display-list entry for one completed assignment. label holds the completion text built in
   * createRow, and getDisplayText supplies the personId used as the name view's transition name.
   */
  public static class CompletedRow extends OptionalText {
    public String label;
    public CompletedCourseAssignment item;

    @Override
    public String getTitle() {
      return (item != null) ? item.entityId : null;
    }

    @Override
    public String getDisplayText() {
      return (item != null) ? item.personId : super.getDisplayText();
    }
  }

  public static class BaseRowHolder extends RecyclerView.ViewHolder {
    public BaseRowHolder(View itemView) {
      super(itemView);
    }
  }

  public static class CompletedHeaderHolder extends BaseRowHolder {
    public final TextView headerView;

    public CompletedHeaderHolder(View itemView) {
      super(itemView);
      itemView.setClickable(false);
      headerView = itemView.findViewById(R.id.list_header_text);
    }
  }

  /**
   * Called from the constructor and from buildRows, so grouping and header labels follow the
   * latest stored preference.
   */
  private void loadSortOrder() {
    sortOrder = PmPreferences.getLearnSortOrder(PmPreferences.PrefKey.PREF_MGR_LEARN_COMPLETED_COURSE_DETAILS_SORT_ORDER);
  }

  /**
   * Order matters: resources is needed by createRow, and sortOrder by isSameGroup, before
   * rebuildRows runs. A null items list counts as zero for the counter.
   */
  public CompletedCoursesAdapter2(Context context, List<CompletedCourseAssignment> items, ListItemActionListener activator, String identifierKey, Bundle internalState) {
    super(context, items, activator, identifierKey, internalState);
    resources = context.getResources();
    int numCompleted = (items != null) ? items.size() : 0;
    counterText = resources.getQuantityString(R.plurals.learn_completed_counter, numCompleted, numCompleted);
    loadSortOrder();
    publishDisplayItems(rebuildRows(true));
  }

  /**
   * No search fields are declared, which is why fillSearchFields below does nothing.
   */
  @Override
  protected int searchFieldCount() {
    return 0;
  }

  @Override
  protected CompletedRow createRow(CompletedCourseAssignment item) {
    CompletedRow result = new CompletedRow();
    result.item = item;
    String completed = resources.getString(R.string.completed_with_date, DateTimeFormats.formatDateWithOptions(item.courseCompletionDate, UserContextManager.getManagerContext().getTimeZone(), false, true, false));
    result.label = completed;
    return result;
  }

  @Override
  protected void fillSearchFields(OptionalText item, String[] highlights) {

  }

  @Override
  protected boolean hasItemWithId(String itemId) {
    final List<CompletedCourseAssignment> sourceItems = getSourceItems();
    if (sourceItems != null) {
      for (CompletedCourseAssignment item : sourceItems) {
        if (item.entityId.equals(itemId)) {
          return true;
        }
      }
    }
    return false;
  }

  @Override
  protected List<? extends OptionalText> buildRows(List<CompletedCourseAssignment> newItems, boolean triggerFilter) {
    // Refreshes the sort order before delegating, so isSameGroup and sectionLabel use the current
    // preference for this rebuild.
    loadSortOrder();
    return super.buildRows(newItems, triggerFilter);
  }

  @Override
  public void replaceItemsWithRefresh(List<CompletedCourseAssignment> newItems, boolean triggerFilter) {
    // Updates the counter before the superclass refresh so the header text matches the new list
    // size; a null list counts as 0.
    int numCompleted = (newItems != null) ? newItems.size() : 0;
    counterText = resources.getQuantityString(R.plurals.learn_completed_counter, numCompleted, numCompleted);
    super.replaceItemsWithRefresh(newItems, triggerFilter);
  }

  @Override
  public int getItemViewType(int position) {
    // A null display entry marks a header; any other entry is an item row.
    return (getDisplayItems().get(position) == null ? RowViewType.Header : RowViewType.Item).ordinal();
  }

  @Override
  @SuppressLint("DefaultLocale")
  protected boolean isSameGroup(CompletedCourseAssignment prev, CompletedCourseAssignment curr) {
    if (sortOrder == CourseSortOrder.BY_FIRST_LAST) {
      return (Character.toUpperCase(prev.personFirstName.charAt(0)) == Character.toUpperCase(curr.personFirstName.charAt(0)));
    }
    if (sortOrder == CourseSortOrder.BY_LAST_FIRST) {
      return (Character.toUpperCase(prev.personLastName.charAt(0)) == Character.toUpperCase(curr.personLastName.charAt(0)));
    }
    return true;
  }

  @Override
  public void onBindViewHolder(final BaseRowHolder holder, int position) {
    super.onBindViewHolder(holder, position);

    final CompletedRow currentRow = (CompletedRow) getDisplayItems().get(position);

    if ((holder instanceof CompletedItemHolder) && (currentRow != null)) {
      // A row shows as checked only when its position equals the adapter's selected position.
      final boolean isChecked = (position == getSelectedPosition());
      ((CheckableRelativeLayout) holder.itemView).setChecked(isChecked);
      // The tag lets code that receives only the view, such as the listener, get back the bound
      // row.
      holder.itemView.setTag(currentRow);
      holder.itemView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          // The position is read at click time, not captured at bind time, because the holder may
          // have moved or been rebound since.
          int selectedIndex = holder.getAdapterPosition();
          onItemSelected(selectedIndex);
          ListItemActionListener activator = listener;
          if (activator != null) {
            activator.onListItemContentClicked(view);
          }
        }
      });
      CompletedItemHolder itemHolder = (CompletedItemHolder) holder;
      itemHolder.nameView.setText(TextUtils2.formatPersonName(currentRow.item.personFirstName, currentRow.item.personLastName));
      itemHolder.counterView.setText(currentRow.label);
      // The personId transition name pairs this name view with its shared-element target.
      ViewCompat.setTransitionName(itemHolder.nameView, currentRow.getDisplayText());
    } else if ((holder instanceof CompletedHeaderHolder) && currentRow == null) {
      // Header labels come from the item of the row right after the header.
      CompletedHeaderHolder headerHolder = (CompletedHeaderHolder) holder;
      // a header row is always followed by the first item of its section
      headerHolder.headerView.setText(sectionLabel(((CompletedRow) getDisplayItems().get(position + 1)).item));
    }
  }

  @Override
  public BaseRowHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
    if (i == RowViewType.Item.ordinal()) {
      View v = inflater.inflate(R.layout.manager_assignments_completed_list_item, viewGroup, false);
      return new CompletedItemHolder(v);
    } else {
      View v = inflater.inflate(R.layout.list_header, viewGroup, false);
      return new CompletedHeaderHolder(v);
    }
  }
}
