/*
 * Options popover for shift offer responses. Its sort and display widgets, when present in the
 * inflated layout, forward changes to the listener as a reset or a display option. Both widgets
 * receive the shiftOfferMode given at construction, and the display widget also learns whether
 * levels are enabled in the manager context. The display section is hidden when levels are off and
 * the panel is not in shift offer mode.
 */
package com.calrirel.android.options;

import android.content.Context;
import android.view.View;

import com.calrirel.android.R;
import com.calrirel.android.ui.callbacks.RefreshableSectionController;
import com.calrirel.android.ui.callbacks.SectionController;
import com.calrirel.android.ui.widgets.drawer.section.ShiftOfferResponsesDisplayOptionsLayout;
import com.calrirel.android.ui.widgets.drawer.section.ShiftOfferResponsesSortOptionsLayout;
import com.calrirel.android.session.UserContextManager;

public class ShiftOfferResponsesOptions extends BaseOptionsPanel
{
  private final boolean shiftOfferMode;

  public ShiftOfferResponsesOptions(Context context, RefreshableSectionController listener, boolean shiftOfferMode)
  {
    // Animation is turned off for this panel.
    super(context, listener, false);
    this.shiftOfferMode = shiftOfferMode;

    // Runs the base initialize again with the same context and listener, after shiftOfferMode has
    // been set.
    attachContext(context, listener);
  }

  @Override
  protected void setupContent(Class<?> contentClass)
  {
    super.setupContent(contentClass);
    inflater.inflate(R.layout.options_mgr_shift_offer_responses, contentContainer);

    // sort options
    ShiftOfferResponsesSortOptionsLayout sortOptions =
      (ShiftOfferResponsesSortOptionsLayout)contentContainer.findViewById(R.id.options_sort_widget);
    // Each widget is looked up with a null check, so a layout that lacks one of them is tolerated.
    if (sortOptions != null)
    {
      sortOptions.setOnOptionsChangedListener(new ShiftOfferResponsesSortOptionsLayout.OptionsChangedListener()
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
      sortOptions.setShiftOfferMode(shiftOfferMode);
    }

    // filter options
    ShiftOfferResponsesDisplayOptionsLayout displayOptions =
      (ShiftOfferResponsesDisplayOptionsLayout)contentContainer.findViewById(R.id.options_display_widget);
    if (displayOptions != null)
    {
      displayOptions.setOnOptionsChangedListener(new ShiftOfferResponsesDisplayOptionsLayout.OnOptionsChangedListener()
      {
        @Override
        public void onOptionSelected(SectionController.SectionDisplayOption option)
        {
          if (listener != null)
          {
            listener.setDisplayOption(option);
          }
        }
      });
      boolean employeeViewVisibleLevels = UserContextManager.getManagerContext().isLevelsEnabled();
      displayOptions.setEmployeeLevelsVisible(employeeViewVisibleLevels);
      displayOptions.setShiftOfferMode(shiftOfferMode);

      // if no filtering options are available then hide the display section
      if (!employeeViewVisibleLevels && !shiftOfferMode)
      {
        // Example: levels enabled with shiftOfferMode false keeps the section visible; both false
        // hides it.
        displayOptions.setVisibility(View.GONE);
      }
    }
  }
}
