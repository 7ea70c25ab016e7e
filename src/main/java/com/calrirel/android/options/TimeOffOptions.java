/*
 * Options popover for time offs. Its display widget sends the chosen SectionDisplayOption to the
 * listener, and its sort widget asks the listener to reset on any change. Both are looked up under
 * the display_widget and sort_widget ids of the options_mgr_time_offs layout, and each is set
 * visible after its callback is attached.
 */
package com.calrirel.android.options;

import android.content.Context;
import android.view.View;

import com.calrirel.android.R;
import com.calrirel.android.ui.callbacks.RefreshableSectionController;
import com.calrirel.android.ui.callbacks.SectionController;
import com.calrirel.android.ui.widgets.drawer.section.TimeOffDisplayOptionsLayout;
import com.calrirel.android.ui.widgets.drawer.section.TimeOffSortOptionsLayout;

public class TimeOffOptions extends BaseOptionsPanel
{
  public TimeOffOptions(Context context, RefreshableSectionController listener)
  {
    super(context, listener, true);
  }

  @Override
  protected void setupContent(Class<?> contentClass)
  {
    super.setupContent(contentClass);

    inflater.inflate(R.layout.options_mgr_time_offs, contentContainer);

    // The cast assumes the display_widget view in this layout is a TimeOffDisplayOptionsLayout,
    // and with no null check the layout must contain it.
    TimeOffDisplayOptionsLayout displayOptions =
      (TimeOffDisplayOptionsLayout)contentContainer.findViewById(R.id.display_widget);

    displayOptions.setOnOptionsChangedListener(new TimeOffDisplayOptionsLayout.OptionsChangedListener()
    {
      @Override
      public void onDisplayOptionChanged(SectionController.SectionDisplayOption option)
      {
        if (listener != null)
        {
          listener.setDisplayOption(option);
        }
      }
    });

    // Set visible regardless of what the layout declares.
    contentContainer.findViewById(R.id.display_widget).setVisibility(View.VISIBLE);

    // sorting options
    TimeOffSortOptionsLayout sortOptions =
      (TimeOffSortOptionsLayout)contentContainer.findViewById(R.id.sort_widget);

    sortOptions.setOnOptionsChangedListener(new TimeOffSortOptionsLayout.OptionsChangedListener()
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
    contentContainer.findViewById(R.id.sort_widget).setVisibility(View.VISIBLE);
  }
}
