/*
 * Shows one month-grid row per MonthMarks entry, turning each month's raw per-day milestone bits
 * into compact display flags and a date key. The constructor decodes four icon bitmaps, then
 * builds and publishes the rows. Each bind hands the icons, the flags and the highlighted day to a
 * MonthCalendarView. currentCalendar is the shared state that decides which month highlights a
 * day: tapping a day stores that day there, rewrites the tapped month's date key, tags the view
 * with the matching month row and forwards the view to the listener. Month numbers are 1-based in
 * MonthMarks and 0-based everywhere else here.
 */
package com.calrirel.android.adapters.lists;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.SparseIntArray;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.calrirel.android.R;
import com.calrirel.android.calendar.MilestoneType;
import com.calrirel.android.calendar.MonthMarks;
import com.calrirel.android.ui.callbacks.ListItemActionListener;
import com.calrirel.android.ui.callbacks.OptionalText;
import com.calrirel.android.session.UserContextManager;
import com.calrirel.android.ui.widgets.MonthCalendarView;
import com.calrirel.android.logging.DateHelper;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

//adapter that handles the calendar (loops through months)
public class CalendarAdapter
    extends SectionedListAdapter<MonthMarks, CalendarAdapter.CalendarViewHolder> {

    /**
     * Selected date; only the month matching its year and month shows a highlighted day. It starts
     * as the constructor argument, or the current time when that argument is null.
     */
    private Calendar currentCalendar;
    /**
     * One listener instance is shared by every bound month view, so this single handler covers
     * taps in all months.
     */
    private final MonthCalendarView.OnDayClickListener dayClickListener = new MonthCalendarView.OnDayClickListener() {
        @Override
        public void onDayClick(MonthCalendarView calendarView, Calendar calendar) {
            if(calendar != null) {
                //selection works a bit differently here...
                //the selected item is returned in the tag
                //as a reference to the month item
                int month = calendar.get(Calendar.MONTH);
                int year = calendar.get(Calendar.YEAR);
                MonthItem monthItem = null;
                // Linear search over the rows for the tapped month; Calendar.MONTH is 0-based,
                // which is the same numbering as MonthItem.month.
                for(int i = 0; i < getDisplayItems().size(); i++) {
                    MonthItem item = (MonthItem) getDisplayItems().get(i);
                    if(item.month == month && item.year == year) {
                        //day needs to be switched over for this month item
                        monthItem = item;
                        break;
                    }
                }
                // setDay rewrites dateKey, so tapping the 9th when the row holds month 2 of 2024
                // gives "2024-03-09".
                if(monthItem != null) {
                  int day = calendar.get(Calendar.DAY_OF_MONTH);
                  monthItem.setDay(day);
                }
                setCurrentCalendar(calendar);
                // The tag is the matching MonthItem, or null when no row covers the tapped month;
                // the listener reads the selection from this tag.
                calendarView.setTag(monthItem);
                if(listener != null) {
                    listener.onListItemContentClicked(calendarView);
                }
            }
        }
    };

    public CalendarAdapter(Context context,
            List<MonthMarks> initItems,
            ListItemActionListener listener,
            String searchFilter,
            Bundle savedState,
            Calendar currentCalendar) {
        super(context, initItems, listener, searchFilter, savedState);
        // The null fallback means isCurrentMonth never dereferences a null calendar.
        this.currentCalendar = currentCalendar != null ? currentCalendar : Calendar.getInstance();
        // Each icon is decoded once here and reused for every bound month view.
        birthdayIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_birthday);
        anniversaryIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_anniversary);
        firstDayIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_first_day);
        moreIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_more);
        prepareMonths();
        publishDisplayItems(rebuildRows(true));
    }

    /**
     * Both months are 0-based, so callers must pass MonthItem.month and not MonthMarks.month.
     */
    private boolean isCurrentMonth(int year, int month) {
        return currentCalendar.get(Calendar.YEAR) == year
            && currentCalendar.get(Calendar.MONTH) == month;
    }

    /**
     * Replaces the selected date and redraws all rows, so the highlight moves to the new month and
     * day.
     */
    private void setCurrentCalendar(Calendar cal) {
        currentCalendar = cal;
        rebuildRows(true);
        notifyDataSetChanged();
    }

    @Override
    public int firstItemIndex() {
        // Looks for the row of the device's current month, not of currentCalendar. The day-1 key
        // is compared only up to its last '-', so any row of that month matches; for March 2024
        // the prefix compared is "2024-03".
        if(getDisplayItems() != null && !getDisplayItems().isEmpty()) {
            Calendar today = Calendar.getInstance();
            int month = today.get(Calendar.MONTH);
            int year = today.get(Calendar.YEAR);
            for(int i = 0; i < getDisplayItems().size(); i++) {
                MonthItem item = (MonthItem) getDisplayItems().get(i);
                if(item.matchesIgnoreCase(MonthItem.formatDate(year, month, 1))) {
                   return i;
                }
            }
        }
        // No row covers today's month.
        return RecyclerView.NO_POSITION;
    }

    @Override
    protected boolean hasItemWithId(String selectorId) {
        List<MonthMarks> months = getSourceItems();
        if(months != null) {
          // selectorId is parsed as a date in the user's time zone, and the Calendar is built in
          // that same zone, so the year, month and day fields don't shift.
          Date seldate = DateHelper.parseDateOnlyInZone(selectorId, UserContextManager.getManagerContext().getTimeZone());
          Calendar date = Calendar.getInstance(UserContextManager.getManagerContext().getTimeZone());
          date.setTime(seldate);

          for(MonthMarks m : months) {
              // MonthMarks.month is 1-based, hence the +1, and dayFlags is read at index day-1. A
              // non-zero entry means that day has a milestone, so a day with no marks returns
              // false even when its month is present.
              if(m.year == date.get(Calendar.YEAR) && m.month == (date.get(Calendar.MONTH)+1)
                      && m.dayFlags[date.get(Calendar.DAY_OF_MONTH) - 1] != 0) {
                  return true;
              }
          }
        }
        return false;
    }

    @Override
    protected int searchFieldCount() {
        return 0;
    }

    @SuppressWarnings("StringBufferReplaceableByString")
    @Override
    protected void fillSearchFields(OptionalText item, String[] fields) {
        //no fields to fill
    }

    /**
     * prepareMonths runs before every rebuild, as it does in the constructor.
     */
    @Override
    protected List<? extends OptionalText> buildRows(List<MonthMarks> sourceItems, boolean triggerFilter) {
        prepareMonths();
        return super.buildRows(sourceItems, triggerFilter);
    }

    private void prepareMonths() {
    }

    @Override
    public void onBindViewHolder(final CalendarViewHolder holder, int position) {

        MonthItem item = (MonthItem)getDisplayItems().get(position);
        ((MonthCalendarView)holder.itemView).setIcons(birthdayIcon, anniversaryIcon, firstDayIcon, moreIcon);
        holder.itemView.setClickable(true);
        ((MonthCalendarView)holder.itemView).setOnDayClickListener(dayClickListener);
        // -1 means no highlighted day; only the month of currentCalendar gets a real day number.
        int today = isCurrentMonth(item.year, item.month) ? currentCalendar.get(Calendar.DAY_OF_MONTH) : -1;
        // dateKey is refreshed on each bind so it follows currentCalendar; for any other month the
        // key ends in "--1", for example "2024-03--1".
        item.setDay(today);
        ((MonthCalendarView)holder.itemView).resetRowCount();
        ((MonthCalendarView)holder.itemView).setMonthData(today, item.month, item.year, -1, item.dayFlags);
        // The view is reused with new month data, so it is forced to redraw.
        holder.itemView.invalidate();
        holder.itemView.setTag(item);
        holder.itemView.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                // The position is read at click time, so it stays correct if rows have moved since
                // binding.
                onItemSelected(holder.getAdapterPosition());
                if(listener != null) {
                    listener.onListItemContentClicked(v);
                }
            }
        });
    }

    @Override
    public CalendarViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        MonthCalendarView v = new MonthCalendarView(parent.getContext());
        // Each month view fills the whole list area.
        v.setLayoutParams(new RecyclerView.LayoutParams(
                RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.MATCH_PARENT));
        return new CalendarViewHolder(v);
    }

    @Override
    protected MonthItem createRow(MonthMarks rawItem) {
        MonthItem item = new MonthItem();

        // Converts the MonthMarks month (1 to 12) to the Calendar numbering (0 to 11).
        item.month = rawItem.month-1; //month is 1 to 12 - we need 0 to 11
        item.year =  rawItem.year;
        //copy the flags to a sparsearray
        //we also squeeze the types a bit and use the default mask to filter out
        //milestones we dont want....
        item.dayFlags = new SparseIntArray();
        if(isCurrentMonth(item.year, item.month)) {
            item.setDay(currentCalendar.get(Calendar.DAY_OF_MONTH));
        }
        else {
            item.setDay(-1);
        }
        // The loop starts at raw index 1, and each raw entry i is stored under key i.
        for(int i = 1; i < rawItem.dayFlags.length; i++) {
            byte rawFlags = rawItem.dayFlags[i];
            byte flags = 0;
            // Each raw entry is compacted into three bits: 2 for any default-mask type except
            // FirstDay, 1 for a birthday, and 4 for a first day. For example, a raw entry with
            // only the FirstDay bit set yields 4, because FirstDay is masked out of this first
            // test.
            if((rawFlags & MilestoneType.defaultMask & ~MilestoneType.FirstDay.bitFlag) != 0) {
                flags |= 2;
            }
            if((rawFlags & MilestoneType.Birthday.bitFlag) != 0) {
                flags |= 1;
            }
            if((rawFlags & MilestoneType.FirstDay.bitFlag) != 0) {
                flags |= 4;
            }
            // append suits this loop because the keys arrive in ascending order.
            item.dayFlags.append(i, flags);
        }

        return item;
    }

    /**
     * Display row for one month: a 0-based month, the year, compact flags keyed by day number, and
     * a "yyyy-MM-dd" key naming the highlighted day.
     */
    public static class MonthItem extends OptionalText {
        public int month;
        public int year;
        public SparseIntArray dayFlags;
        public String dateKey;

        @SuppressLint("DefaultLocale")
        public static String formatDate(int year, int month, int day) {
            // The month argument is 0-based and printed 1-based, so formatDate(2024, 2, 5) gives
            // "2024-03-05".
            return String.format("%04d-%02d-%02d", year, month + 1, day);
        }

        @Override
        public String getTitle() {
            return dateKey;
        }

        /**
         * Returns true only when the display text ends, after its last '-', in exactly two
         * characters and that day has a non-zero flag; every other case gives false.
         */
        @Override
        public boolean hasText() {
            String text = getDisplayText();
            if(text != null) {
                int dayIndex = text.lastIndexOf('-') + 1;
                if(dayIndex > 0) {
                    String sub = text.substring(dayIndex);
                    if (sub.length() == 2) {
                        int day = Integer.valueOf(sub);
                        return dayFlags.get(day) != 0;
                    }
                }
            }
            return false;
        }

        @Override
        public boolean matchesIgnoreCase(String selectorId) {
            //match on the month + year not the day
            //shave off the last - part to ignore the day in the first check
            int match = selectorId.lastIndexOf('-');
            // Only the text before the last '-' of selectorId is compared, case-sensitively. For
            // example, key "2024-03-15" matches selector "2024-03-01" on the 7-character prefix
            // "2024-03".
            return dateKey.regionMatches(0, selectorId, 0, match);
        }

        /**
         * Uses this item's year and month, so those must be set first; a day of -1 gives a key
         * such as "2024-03--1".
         */
        public void setDay(int day) {
            dateKey = formatDate(year, month, day);
        }
    }

    public static class CalendarViewHolder extends RecyclerView.ViewHolder {
        public CalendarViewHolder(android.view.View itemView) {
            super(itemView);
            itemView.setClickable(true);
        }
    }

    /**
     * Decoded in the constructor and passed to every bound month view.
     */
    private final Bitmap birthdayIcon;
    private final Bitmap anniversaryIcon;
    private final Bitmap firstDayIcon;
    private final Bitmap moreIcon;
}
