/*
 * Shows a horizontally scrolling strip of day cells, one per day, starting at the latest
 * schedule-week start strictly before today, and reports which day the user taps. Construction
 * inflates the layout, builds the cells and aligns the start date. setStartDate then writes each
 * cell's labels, enabled state and Date tag, and selection, getSelectedDate and setSelectedItem
 * all read those tags back. useAltWeekStart picks the manager context over the employee context,
 * both for the schedule start day and, through useFirstTimeZone, for the time zone. selectedIndex
 * points into dayItems, whose order matches the on-screen order.
 */
package com.calrirel.android.ui.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewManager;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.calrirel.android.AppStyleables;
import com.calrirel.android.R;
import com.calrirel.android.session.UserContextManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class RosterNavigator extends LinearLayout {

    public interface OnDateSelectedListener {
        void onDateSelected(Date date);
    }

    /**
     * Cells in display order; once setStartDate has run, index i holds the date startDate plus i
     * days.
     */
    private final ArrayList<RosterNavigatorItemView> dayItems = new ArrayList<>();
    private int daysCount = 14;
    /**
     * -1 means nothing is selected; setDateRange also resets it to -1 when the strip shrinks past
     * it.
     */
    private int selectedIndex = -1;
    /**
     * First date shown, recorded by setStartDate; setDateRange relabels the cells starting from
     * it.
     */
    private Date startDate = new Date();
    private boolean useAltWeekStart;
    private boolean useFirstTimeZone;

    private HorizontalScrollView scroller;
    private ViewGroup rootView;
    private OnDateSelectedListener dateListener;

    private final View.OnClickListener itemClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // Taps fire the date callback, unlike programmatic selection through setSelectedItem.
            selectItem(view, true);
        }

    };

    public RosterNavigator(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(attrs);
    }

    private void initViews(AttributeSet attrs) {
        //inflate layout
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With a non-null root the inflated children are attached to this view, and the returned
        // root is this navigator itself.
        rootView = (ViewGroup) inflater.inflate(R.layout.horizontal_scroller, this);

        scroller = (HorizontalScrollView) rootView.findViewById(R.id.horizontal_scroller);

        if (attrs != null && !isInEditMode()) {
            //read attributes from XML
            TypedArray a = getContext().obtainStyledAttributes(attrs, AppStyleables.RosterNavigatorView);
            // Attribute index 1 defaults to true when the view comes from XML, while the
            // no-attribute path uses false; in both branches the time-zone flag is the opposite of
            // it.
            useAltWeekStart = a.getBoolean(1, true);
            useFirstTimeZone = !useAltWeekStart;
            daysCount = a.getInt(0, 14);
            a.recycle();
        } else {
            //init with defaults
            daysCount = 14;
            useAltWeekStart = false;
            useFirstTimeZone = true;
        }

        final LinearLayout innerLayout = (LinearLayout) rootView.findViewById(R.id.horizontal_scroller_container);

        LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // In the layout editor no cells are built or dated, so the preview never calls
        // UserContextManager.
        if (!isInEditMode()) {
            //add items (days) to the inner layout
            addDayItems(innerLayout, lparams, daysCount);
            alignStartDateToWeek();
        }
    }

    private void addDayItems(ViewManager parent, LinearLayout.LayoutParams lparams, int daysCount) {
        for (int i = 0; i < daysCount; ++i) {
            // Each cell gets the time zone current at creation; setStartDate sets it again on
            // every relabel.
            RosterNavigatorItemView itemView = new RosterNavigatorItemView(getContext(), getTimeZone());
            itemView.setOnClickListener(itemClickListener);
            dayItems.add(itemView);
            if (!isInEditMode()) {
                parent.addView(itemView, lparams);
            }
        }
    }

    /**
     * Deselects the previous cell by index, selects the given one and finds its index by identity.
     * The view must be a cell from dayItems, because that index is used to read the date tag
     * passed to the listener.
     */
    private void selectItem(View view, boolean fireCallback) {
        //unselect currently selected day
        if (selectedIndex != -1 && selectedIndex < dayItems.size()) {
            RosterNavigatorItemView v = dayItems.get(selectedIndex);
            v.setItemSelected(false);
        }

        //set selected state on based view
        final RosterNavigatorItemView selectedItem = (RosterNavigatorItemView) view;
        selectedItem.setItemSelected(true);
        selectedIndex = dayItems.indexOf(view);

        //fire OnSelected callback
        if (fireCallback && dateListener != null) {
            dateListener.onDateSelected((Date) dayItems.get(selectedIndex).getTag());
        }
    }

    /**
     * Uses the employee context's zone when useFirstTimeZone is set, otherwise the manager
     * context's.
     */
    private TimeZone getTimeZone() {
        return (useFirstTimeZone ? UserContextManager.getEmployeeContext() : UserContextManager.getManagerContext())
                .getTimeZone();
    }

    /**
     * Relabels every cell from calStart onward and advances calStart one day per cell, so the
     * caller's Calendar ends dayItems.size() days later. startDate is captured before that
     * happens.
     */
    private void setStartDate(Calendar calStart) {
        final Calendar calToday = Calendar.getInstance(getTimeZone());
        startDate = calStart.getTime();

        //set values for all day items
        calToday.setTime(new Date());
        // Truncating today to midnight makes a cell dated today count as not before today,
        // whatever its time of day. Today and later cells are therefore enabled and earlier ones
        // disabled.
        calToday.set(Calendar.HOUR_OF_DAY, 0);
        calToday.set(Calendar.MINUTE, 0);
        calToday.set(Calendar.SECOND, 0);
        calToday.set(Calendar.MILLISECOND, 0);
        for (int i = 0; i < dayItems.size(); i++) {
            Date date = calStart.getTime();
            RosterNavigatorItemView item = dayItems.get(i);
            item.setTimeZone(getTimeZone());
            item.setMonth(date);
            item.setDayName(date);
            item.setDayNumber(date);
            item.setTag(date);
            item.setItemEnabled(!calToday.after(calStart));
            // The month label appears only on cells that fall on the first of a month.
            item.setMonthVisibility(calStart.get(Calendar.DAY_OF_MONTH) == 1);
            calStart.add(Calendar.DAY_OF_MONTH, 1);
        }
    }

    public int getDaysCount() {
        return daysCount;
    }

    /**
     * With no valid selection it returns the current instant; the Calendar round trip leaves it
     * unchanged.
     */
    public Date getSelectedDate() {
        if (selectedIndex == -1 || selectedIndex >= dayItems.size()) {
            Calendar cal = Calendar.getInstance(getTimeZone());
            Date date = new Date();
            cal.setTime(date);
            return cal.getTime();
        } else {
            return (Date) dayItems.get(selectedIndex).getTag();
        }
    }

    public long getStartDate() {
        return startDate.getTime();
    }

    /**
     * Moves to the latest schedule-week start strictly before today and relabels from there.
     * Example: a start day value of 1 gives navigationOffset 2 (Monday). On a Thursday (5) the
     * offset is -3, landing on Monday; on a Monday the offset of 0 becomes -7, a full week back.
     */
    public void alignStartDateToWeek() {
        Calendar calendar;
        int navigationOffset;
        if (useAltWeekStart) {
            calendar = Calendar.getInstance(getTimeZone());
            navigationOffset = 1; // Calendar days of week start at 1 (Sunday = 1, Monday = 2...)
            if (UserContextManager.getInstance() != null
                    && UserContextManager.getManagerContext().getJob() != null) {
                navigationOffset += UserContextManager.getManagerContext().getJob().getScheduleStartDay();
            }
        } else {
            calendar = Calendar.getInstance(getTimeZone());
            navigationOffset = 1; // Calendar days of week start at 1 (Sunday = 1, Monday = 2...)
            if (UserContextManager.getInstance() != null
                    && UserContextManager.getEmployeeContext().getJob() != null) {
                navigationOffset += UserContextManager.getEmployeeContext().getJob().getScheduleStartDay();
            }
        }
        // The calendar keeps the current time of day; only the date moves.
        calendar.setTime(new Date());
        final int calDayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);

        int offset = navigationOffset - calDayOfWeek;
        if (offset >= 0) {
            offset -= 7; //if offset is not negative, go back to an earlier date (offset < 0)
        }

        calendar.add(Calendar.DAY_OF_MONTH, offset);

        setStartDate(calendar);
    }

    /**
     * Resizes the strip to the rounded number of days between the two dates, at least 14, and to
     * 14 when either date is null. Only the length is used: cells are relabeled from the existing
     * startDate. Example: a range of 20.4 days gives 20 cells.
     */
    public void setDateRange(Date from, Date to) {
        int daysNumber = 14;
        if (from != null && to != null) {
            long millis = to.getTime() - from.getTime();
            // 8.64E07 is the number of milliseconds in a day.
            daysNumber = (int) Math.round(millis / 8.64E07);

            if (daysNumber <= 14) {
                daysNumber = 14;
            }
        }

        // Cells are removed from the end backward so the remaining indices stay valid; with 28
        // cells and 20 wanted, indices 27 down to 20 go.
        if (daysCount > daysNumber && daysCount > 14) {
            final LinearLayout innerLayout = (LinearLayout) rootView.findViewById(R.id.horizontal_scroller_container);
            if (daysNumber >= 14) {
                for (int i = daysCount - 1; i >= daysNumber; i--) {
                    innerLayout.removeView(dayItems.get(i));
                    dayItems.remove(i);
                }
            } else {
                for (int i = daysCount - 1; i >= 14; i--) {
                    innerLayout.removeView(dayItems.get(i));
                    dayItems.remove(i);
                }
            }
        } else if (daysCount < daysNumber) {
            final LinearLayout innerLayout = (LinearLayout) rootView.findViewById(R.id.horizontal_scroller_container);
            LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // New cells are appended after the existing ones and get their dates when setStartDate
            // runs below.
            addDayItems(innerLayout, lparams, daysNumber - daysCount);
        }
        daysCount = daysNumber;
        if (selectedIndex >= daysNumber) {
            selectedIndex = -1;
        }

        final Calendar calStart = Calendar.getInstance(getTimeZone());
        calStart.setTime(startDate);
        setStartDate(calStart);
    }

    public void setOnSelectionChangedListener(OnDateSelectedListener listener) {
        this.dateListener = listener;
    }

    /**
     * Selects the item of the given date and scrolls to it. If the date is not shown,
     * resets the calendar to the current week and selects today.
     */
    public void setSelectedItem(Date date) {
        // Matching uses the default time zone and compares only day of month and month, so the
        // year is not checked.
        final Calendar wanted = Calendar.getInstance();
        wanted.setTime(date);
        final int wantedDay = wanted.get(Calendar.DAY_OF_MONTH);
        final int wantedMonth = wanted.get(Calendar.MONTH);

        final Calendar actual = Calendar.getInstance();
        boolean found = false;
        for (int i = 0; i < dayItems.size(); i++) {
            actual.setTime((Date) dayItems.get(i).getTag());
            if (wantedDay == actual.get(Calendar.DAY_OF_MONTH)
                    && wantedMonth == actual.get(Calendar.MONTH)) {
                selectItem(dayItems.get(i), false);
                found = true;
                break;
            }
        }

        // When no cell matches, the strip is realigned to the current week and the method runs
        // again with today's date.
        if (!found) {
            alignStartDateToWeek();
            setSelectedItem(new Date());
        }

        // Posted to the UI thread's queue, so the scroll runs after the current work and reads
        // selectedIndex at that time.
        scroller.post(new Runnable() {

            @Override
            public void run() {
                View currentItem = dayItems.get(selectedIndex);

                Rect visibleRect = new Rect();
                scroller.getHitRect(visibleRect);

                // getLocalVisibleRect returns false when no part of the item is on screen, and it
                // overwrites the rect filled just before.
                if (!currentItem.getLocalVisibleRect(visibleRect)) {
                    scroller.requestChildFocus(currentItem, currentItem);
                    final int left = currentItem.getLeft();
                    final int right = currentItem.getRight();
                    final int width = scroller.getWidth();

                    // Centers the item: left 300, right 400 and width 200 give a scroll of 250,
                    // which puts the item's middle at 350 = 250 + 100.
                    scroller.scrollTo((left + right - width) / 2, 0);
                } else {
                    scroller.requestChildFocus(currentItem, currentItem);
                }
            }
        });
    }
}
