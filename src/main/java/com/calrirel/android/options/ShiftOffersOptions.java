/*
 * Options popover for shift offers, with a display widget and a sort widget. A display choice
 * reaches the listener as a SectionDisplayOption, clearing the filter calls showAtAnchor, and any
 * sort change asks the listener to reset. Both widgets are set visible after their callbacks are
 * attached.
 */
package com.calrirel.android.options;

import android.content.Context;
import android.view.View;

import com.calrirel.android.R;
import com.calrirel.android.ui.callbacks.RefreshableSectionController;
import com.calrirel.android.ui.callbacks.SectionController;
import com.calrirel.android.ui.widgets.drawer.section.ShiftOffersDisplayOptionsLayout;
import com.calrirel.android.ui.widgets.drawer.section.ShiftOffersSortOptionsLayout;

public class ShiftOffersOptions extends BaseOptionsPanel
{
  public ShiftOffersOptions(Context context, RefreshableSectionController listener)
  {
    super(context, listener, true);
  }

  @Override
  protected void setupContent(Class<?> contentClass)
  {
    super.setupContent(contentClass);

    inflater.inflate(R.layout.options_mgr_shift_offers, contentContainer);

    // filter options
    ShiftOffersDisplayOptionsLayout displayOptions =
      (ShiftOffersDisplayOptionsLayout)contentContainer.findViewById(R.id.options_display_widget);

    displayOptions.setOnOptionsChangedListener(new ShiftOffersDisplayOptionsLayout.FilterChangeListener()
    {
      @Override
      public void onFilterChanged(SectionController.SectionDisplayOption option)
      {
        // Checked because dismiss in the base class sets the listener to null.
        if (listener != null)
        {
          listener.setDisplayOption(option);
        }
      }

      @Override
      public void onFilterCleared()
      {
        // A cleared filter calls showAtAnchor rather than the listener, so the listener hears
        // nothing about it.
        showAtAnchor();
      }
    });
    // Visibility is set explicitly after wiring, whatever the layout declares for this widget.
    contentContainer.findViewById(R.id.options_display_widget).setVisibility(View.VISIBLE);

    // sort options
    ShiftOffersSortOptionsLayout sortOptions =
      (ShiftOffersSortOptionsLayout)contentContainer.findViewById(R.id.options_sort_widget);

    sortOptions.setOnOptionsChangedListener(new ShiftOffersSortOptionsLayout.OptionsChangedListener()
    {
      @Override
      public void onOptionsChanged()
      {
        if (listener != null)
        {
          // A sort change carries no detail; the listener only resets.
          listener.reset();
        }
      }
    });
    contentContainer.findViewById(R.id.options_sort_widget).setVisibility(View.VISIBLE);
  }
}
