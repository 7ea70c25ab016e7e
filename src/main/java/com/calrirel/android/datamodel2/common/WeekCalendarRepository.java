/*
 * Computes the midnight that begins a schedule week in the repository's time zone, using the
 * selected business's schedule start day.
 */
package com.calrirel.android.datamodel2.common;

import com.calrirel.android.business.Business2;

import java.util.Calendar;

/**
 * Repository selected by a business that can compute the start of a schedule week.
 */
public abstract class WeekCalendarRepository<T extends Entity> extends SelectorRepositoryBase<T, Business2> implements SyncSource<T, Business2> {
  protected WeekCalendarRepository(EntityTable<T, ? extends CursorColumns> table) {
    super(table);
  }

  public Calendar getWeekStart(int whichWeek) {

    int firstDayOfWeek = getSelector().getScheduleStartDay();
    Calendar calendar = Calendar.getInstance(getTimeZone());
    calendar.set(Calendar.HOUR_OF_DAY, 0);
    calendar.set(Calendar.MINUTE, 0);
    calendar.set(Calendar.SECOND, 0);
    calendar.set(Calendar.MILLISECOND, 0);
    calendar.add(Calendar.DAY_OF_MONTH, -whichWeek);
    int actualDay = calendar.get(Calendar.DAY_OF_WEEK);
    // DAY_OF_WEEK is 1 for Sunday, so baseDay counts from 0 at Sunday. For example, Wednesday (4)
    // gives baseDay 3, and a start day of 5 gives delta -2, raised to 5, which steps back to the
    // previous Friday.
    int baseDay = actualDay - 1;
    int delta = baseDay - firstDayOfWeek;
    if (delta < 0) {
      delta += 7;
    }

    calendar.add(Calendar.DAY_OF_MONTH, -delta);
    return calendar;
  }
}
