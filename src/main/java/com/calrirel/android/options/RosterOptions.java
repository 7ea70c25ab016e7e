/*
 * Options popover for the manager roster, with display and sort widgets whose changes reach the
 * listener as a display option or a reset. During setupContent it also registers an observer on
 * the EmployeeRepository singleton. Each notification cancels the pending refresh and posts a new
 * RosterRefreshTask to the display widget, so only the latest task refreshes it. dismiss removes
 * the observer and cancels the pending task before the base dismiss refreshes the listener.
 */
package com.calrirel.android.options;

import android.content.Context;

import com.calrirel.android.R;
import com.calrirel.android.employee.EmployeeRepository;
import com.calrirel.android.ui.callbacks.RefreshableSectionController;
import com.calrirel.android.ui.callbacks.SectionController;
import com.calrirel.android.ui.widgets.drawer.section.RosterDisplayOptionsLayout;
import com.calrirel.android.ui.widgets.drawer.section.RosterSortOptionsLayout;

import java.util.Observable;
import java.util.Observer;

public class RosterOptions extends BaseOptionsPanel
{
  private RosterDisplayOptionsLayout displayOptions;
  private Observer observer;
  private RosterRefreshTask refreshTask;

  public RosterOptions(Context context, RefreshableSectionController listener)
  {
    super(context, listener, true);
  }

  @Override
  protected void setupContent(Class<?> contentClass)
  {
    super.setupContent(contentClass);

    inflater.inflate(R.layout.options_mgr_roster, contentContainer);
    // filtering container
    displayOptions =
      (RosterDisplayOptionsLayout)contentContainer.findViewById(R.id.options_display_widget);

    displayOptions.setOnOptionsChangedListener(new RosterDisplayOptionsLayout.OnOptionsChangedListener()
    {
      @Override
      public void onOptionSelected(SectionController.SectionDisplayOption option)
      {
        if (listener != null)
        {
          listener.setDisplayOption(option);
        }
      }

      @Override
      public void onOptionsUpdated()
      {
        // When the display widget reports its options updated, the panel calls showAtAnchor again.
        showAtAnchor();
      }
    });

    // sort container
    RosterSortOptionsLayout sortOptions =
      (RosterSortOptionsLayout)contentContainer.findViewById(R.id.options_sort_widget);

    sortOptions.setOnOptionsChangedListener(new RosterSortOptionsLayout.OnOptionsChangedListener()
    {
      @Override
      public void onSortChanged()
      {
        if (listener != null)
        {
          listener.reset();
        }
      }
    });

    observer = new Observer()
    {
      @Override
      public void update(Observable observable, Object object)
      {
        // cancels any previous refresh task
        if (refreshTask != null)
        {
          refreshTask.cancel();
        }
        // create new refresh task and queue it
        refreshTask = new RosterRefreshTask(displayOptions);
        // View.post queues the task on the widget's UI thread, so the refresh runs later and a
        // newer notification can still cancel it first.
        displayOptions.post(refreshTask);
      }
    };
    EmployeeRepository repository = EmployeeRepository.getInstance();
    repository.addObserver(observer);
  }

  @Override
  public void dismiss()
  {
    if (observer != null)
    {
      EmployeeRepository repository = EmployeeRepository.getInstance();
      // Without this removal, the repository singleton would keep notifying the observer, and
      // through it reference this panel, after the panel closes.
      repository.removeObserver(observer);
    }
    if (refreshTask != null)
    {
      refreshTask.cancel();
      refreshTask = null;
    }
    // Called last, so the observer and the task are gone before the base class refreshes and drops
    // the listener.
    super.dismiss();
  }

  private static class RosterRefreshTask implements Runnable
  {
    public boolean cancelled;
    private final RosterDisplayOptionsLayout layout;

    public RosterRefreshTask(RosterDisplayOptionsLayout layout)
    {
      this.layout = layout;
    }

    /**
     * Reads and writes of the flag are synchronized because cancel may come from whichever thread
     * delivers repository notifications, while run executes on the view's thread.
     */
    private synchronized boolean isCancelled()
    {
      return cancelled;
    }

    public synchronized void cancel()
    {
      cancelled = true;
    }

    @Override
    public void run()
    {
      // makes sure task was not cancelled before refreshing
      if (!isCancelled())
      {
        layout.refresh();
      }
    }
  }
}
