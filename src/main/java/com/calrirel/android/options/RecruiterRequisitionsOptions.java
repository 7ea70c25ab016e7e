/*
 * Options popover for the recruiter requisitions list, with a display widget and a sort widget. A
 * display change reaches the listener as a SectionDisplayOption, while any sort change asks the
 * listener to reset. applyFilter records an only-mine flag and a RequisitionStatus and pushes them
 * to both widgets at once. setupContent reapplies the recorded values to newly inflated widgets
 * once applyFilter has been called.
 */
package com.calrirel.android.options;

import android.content.Context;

import com.calrirel.android.R;
import com.calrirel.android.requisition.RequisitionStatus;
import com.calrirel.android.ui.callbacks.RefreshableSectionController;
import com.calrirel.android.ui.callbacks.SectionController;
import com.calrirel.android.ui.widgets.drawer.section.RecruiterRequisitionsDisplayOptionsLayout;
import com.calrirel.android.ui.widgets.drawer.section.RecruiterRequisitionsSortOptionsLayout;

public class RecruiterRequisitionsOptions extends BaseOptionsPanel
{
  /**
   * Stays false until applyFilter runs; while it is false, setupContent leaves both widgets at
   * their own defaults.
   */
  private boolean filtered = false;
  private boolean onlyMine = false;
  private RequisitionStatus requisitionStatus;

  public RecruiterRequisitionsOptions(Context context, RefreshableSectionController listener)
  {
    super(context, listener, true);
    filtered = false;
  }

  @Override
  protected void setupContent(Class<?> contentClass)
  {
    super.setupContent(contentClass);

    inflater.inflate(R.layout.options_rcr_requisitions, contentContainer);

    // filtering container
    RecruiterRequisitionsDisplayOptionsLayout filterOptions =
      (RecruiterRequisitionsDisplayOptionsLayout)contentContainer.findViewById(R.id.options_display_widget);

    // Example: after applyFilter(true, status), a later setupContent calls applyOptions(true,
    // status) on both widgets; before any applyFilter, neither call happens.
    if (filtered)
    {
      filterOptions.applyOptions(onlyMine, requisitionStatus);
    }

    filterOptions.setOnOptionsChangedListener(new RecruiterRequisitionsDisplayOptionsLayout.DisplayOptionsChangedListener()
    {
      @Override
      public void onOptionChanged(SectionController.SectionDisplayOption option)
      {
        // dismiss in the base class sets the listener to null, so every callback checks it first.
        if (listener != null)
        {
          listener.setDisplayOption(option);
        }
      }
    });

    // sort container
    RecruiterRequisitionsSortOptionsLayout sortOptions =
      (RecruiterRequisitionsSortOptionsLayout)contentContainer.findViewById(R.id.options_sort_widget);

    if (filtered)
    {
      sortOptions.applyOptions(onlyMine, requisitionStatus);
    }

    sortOptions.setOnOptionsChangedListener(new RecruiterRequisitionsSortOptionsLayout.SortOptionsChangedListener()
    {
      @Override
      public void onOptionsChanged()
      {
        if (listener != null)
        {
          listener.reset();
        }
      }
    });
  }

  /**
   * Applies a filter by requisition status and by my requisitions only flag.
   */
  public void applyFilter(boolean onlyMine, RequisitionStatus requisitionStatus)
  {
    // Both widgets are looked up in contentContainer, so the content must already be inflated when
    // this is called. The fields keep the values for later setupContent calls.
    this.filtered = true;
    this.onlyMine = onlyMine;
    this.requisitionStatus = requisitionStatus;

    // updates filtering widget
    ((RecruiterRequisitionsDisplayOptionsLayout)contentContainer.
      findViewById(R.id.options_display_widget)).applyOptions(this.onlyMine, this.requisitionStatus);

    // updates sorting widget
    ((RecruiterRequisitionsSortOptionsLayout)contentContainer.
      findViewById(R.id.options_sort_widget)).applyOptions(this.onlyMine, this.requisitionStatus);
  }
}
