/*
 * Base popover for option panels. It holds a RefreshableSectionController that subclasses call
 * from their widgets, and that controller is refreshed when the panel is dismissed.
 */
package com.calrirel.android.options;

import android.content.Context;

import com.calrirel.android.ui.callbacks.RefreshableSectionController;
import com.calrirel.android.dialogs.BasePopover;

public class BaseOptionsPanel extends BasePopover
{
  protected RefreshableSectionController listener;

  protected BaseOptionsPanel(Context context, RefreshableSectionController listener,
                             boolean animationEnabled)
  {
    super(context, animationEnabled);
    this.listener = listener;
  }

  @Override
  public void dismiss()
  {
    super.dismiss();
    if (listener != null)
    {
      listener.refresh();
    }
    // Cleared after the refresh, so a second dismiss triggers no further refresh and the panel
    // stops holding the listener.
    listener = null;
  }

  protected void attachContext(Context context,
                               RefreshableSectionController listener)
  {
    super.initialize(context);
    this.listener = listener;
  }
}
