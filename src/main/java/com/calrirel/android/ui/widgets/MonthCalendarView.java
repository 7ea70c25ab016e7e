/*
 * A custom Android View draws one month as a calendar grid. At the top is a header with the month
 * and year label between two lines, then a row of weekday labels. Below that, day numbers sit in
 * seven columns, with a filled circle behind the selected day, a separate colour for today, and up
 * to two small bitmaps per day chosen from bit flags. setMonthData works out the column of day 1,
 * the month length and the row count, and it assigns eventDays, which drawDayNumbers reads.
 * onMeasure turns that row count into the view's height, and onSizeChanged records the width that
 * every horizontal position is derived from. On a touch-up, getDayAt maps the point back to a day,
 * and dispatchDayClick hands it to the listener as a Calendar.
 */
package com.calrirel.android.ui.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.calrirel.android.R;
import com.calrirel.android.ui.util.DateTimeFormats;
import com.calrirel.android.ui.util.ViewUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class MonthCalendarView extends View {

    /**
     * Callback for a tapped day; the Calendar it receives carries this view's year, month and the
     * tapped day of month, with the time of day taken from the moment of the click.
     */
    public interface OnDayClickListener {
        public void onDayClick(MonthCalendarView view, Calendar day);
    }

    /**
     * Per-day bit flags keyed by day of month starting at 1: bit 1 for ACT, bit 2 for RSVP, bit 4
     * for an event; days absent from the map read as 0 and get no icons.
     */
    private SparseIntArray eventDays;

    private final int dayNumberSize;
    private final int dayLabelSize;
    /**
     * Radius of the selected-day circle; updateIconLayout also uses it to bound the width that two
     * side-by-side icons may take.
     */
    private final int selectedRadius;
    private final int headerHeight;
    private final int dayLabelsHeight;
    private final int monthLabelSize;

    private int dayNumberColor;
    private int todayColor;

    private OnDayClickListener dayClickListener;

    private Paint linePaint;
    private Paint headerPaint;
    private Paint dayLabelPaint;
    private Paint dayNumberPaint;
    private Paint selectedPaint;
    /**
     * Indices 0 to 2 hold the icons for the single flags in bit order and index 3 the icon used
     * when all three flags are set; setIcons keeps at most four.
     */
    private Bitmap[] dayIcons;

    private SimpleDateFormat dayLabelFormat = new SimpleDateFormat("EEE", Locale.getDefault());

    private int month; // 0-11
    private int year;

    private final Calendar monthCalendar = Calendar.getInstance();
    private final Calendar dayCalendar = Calendar.getInstance();
    private int viewWidth;

    private int padding = 0;
    private int iconMargin = 0;

    private int iconSpan;  // the horizontal span of both left and right icons
    private int iconGap;   // horizontal gap between each of the 2 icons

    /**
     * Replaced in the constructor so that six rows fill the space left under the header and the
     * day-label band.
     */
    private int rowHeight = 32;
    private int firstDayOfWeek = Calendar.SUNDAY; // same as constants in Calendar
    private boolean hasToday = false;
    private int todayNumber = -1;
    private int selectedDay = -1;
    /**
     * Calendar DAY_OF_WEEK value, 1 for Sunday to 7 for Saturday, of the 1st of the shown month.
     */
    private int firstWeekDayOfMonth = 0; // 1st day at a week, similar to above.
    private int daysInMonth = 7;
    /**
     * Number of week rows currently laid out; onMeasure multiplies it by rowHeight to get the grid
     * height.
     */
    private int rowCount = 6;

    private final int monthLabelY;
    private final int dayLabelY;
    private final int firstRowY;

    public MonthCalendarView(Context context) {
        this(context, null);
    }

    public MonthCalendarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MonthCalendarView(Context context, AttributeSet attrs, int style) {
        super(context, attrs, style);

        Resources res = getResources();
        this.padding = res.getDimensionPixelSize(R.dimen.container_padding);
        this.headerHeight = res.getDimensionPixelOffset(R.dimen.calendar_view_month_header_height);
        this.monthLabelSize = res.getDimensionPixelSize(R.dimen.calendar_view_month_label_size);
        this.dayNumberSize = res.getDimensionPixelSize(R.dimen.calendar_view_day_number_size);
        this.dayLabelSize = res.getDimensionPixelSize(R.dimen.calendar_view_day_label_text_size);
        this.dayLabelsHeight = dayLabelSize + padding;
        this.iconMargin = res.getDimensionPixelSize(R.dimen.calendar_view_day_number_to_icon_space);
        this.selectedRadius = res.getDimensionPixelSize(R.dimen.calendar_view_selected_day_circle_radius);

        int height = res.getDimensionPixelOffset(R.dimen.calendar_view_height);
        // Integer division, so any remainder pixels are dropped; for example a height of 300 with
        // a 60 px header and a 40 px label band gives 200 / 6 = 33.
        rowHeight = (height - headerHeight - dayLabelsHeight) / 6;
        // Centres the month text in the header, then raises it by padding, because the lower
        // header line is drawn at headerHeight - padding.
        monthLabelY = (headerHeight + monthLabelSize) / 2 - padding;
        dayLabelY = headerHeight + (dayLabelsHeight + dayLabelSize) / 2;
        // Baseline of the first row of numbers, centred within a row; the same Y is used as the
        // centre of the selected circle.
        firstRowY = headerHeight + dayLabelsHeight + (rowHeight + dayNumberSize) / 2 - 1;

        initPaints();
    }

    private int calculateRowCount() {
        int firstDay = getFirstDayOffset();
        // Ceiling of (offset + days) / 7: an offset of 5 with 31 days gives 36 / 7 = 5 plus 1 for
        // the remainder, so 6 rows; a 28-day February starting in column 0 gives exactly 4.
        return (firstDay + daysInMonth) / 7 + (((firstDay + daysInMonth) % 7 > 0) ? 1 : 0);
    }

    /**
     * Icons hang iconMargin below the number baseline, and iconSpan is the chord of the selected
     * circle at the icons' bottom edge, 2 * sqrt(r² - h²): r 20 and h 12 give 32. iconGap splits
     * what the two icon widths leave into three equal gaps, so 8 px icons give (32 - 16) / 3 = 5.
     * Only the first bitmap's size is measured, and this runs only from setIcons.
     */
    private void updateIconLayout() {
        if (dayIcons != null && dayIcons.length > 0) {
            int iconHeight = iconMargin + this.dayIcons[0].getHeight();
            iconSpan = (int) (Math.sqrt(selectedRadius * selectedRadius - iconHeight * iconHeight)
                    * 2);
            iconGap = (iconSpan - dayIcons[0].getWidth() * 2) / 3;
        }
    }

    private void drawDayNumbers(Canvas canvas) {
        int currentY = firstRowY;
        // Half a column, so column c is centred at (2c + 1) * gridWidth; with width 720 and
        // padding 16, gridWidth is 688 / 14 = 49, and column 2 is centred at 5 * 49 + 16 = 261.
        int gridWidth = (viewWidth - padding * 2) / 14; // half the width of a day column
        int dayOfWeek = getFirstDayOffset();

        for (int day = 1; day <= daysInMonth; day++) {
            int cellCenterX = (dayOfWeek * 2 + 1) * gridWidth + padding; // *2 due to around 1/2 width

            // Draw the circle behind the selected day.
            if (selectedDay == day) {
                canvas.drawCircle(cellCenterX, currentY, selectedRadius, selectedPaint);
            }
            // Draw the day number
            if (hasToday && todayNumber == day) {
                dayNumberPaint.setColor(todayColor);
            } else {
                dayNumberPaint.setColor(dayNumberColor);
            }
            // dayNumberPaint is centre-aligned, so cellCenterX centres the text horizontally while
            // currentY is its baseline.
            canvas.drawText(String.format(Locale.getDefault(), "%d", day), cellCenterX, currentY,
                    dayNumberPaint);

            // Draw the event icons
            int flags = eventDays.get(day);
            if (flags != 0) {
                if (dayIcons != null && dayIcons.length >= 0) {
                    boolean hasACT = (flags & 1) == 1;
                    boolean hasRSVP = (flags & 2) == 2;
                    boolean hasEvent = (flags & 4) == 4;

                    // Slots are filled in flag order ACT, RSVP, event; with exactly two flags, A
                    // holds the lower index and B the higher, for example ACT and event give 0 and
                    // 2.
                    int iconIndexA = -1;
                    int iconIndexB = -1;


                    if (hasACT) {
                        iconIndexA = 0;
                    }
                    if (hasRSVP) {
                        if (iconIndexA != -1) {
                            iconIndexB = 1;
                        } else {
                            iconIndexA = 1;
                        }
                    }
                    if (hasEvent) {
                        if (iconIndexA != -1) {
                            iconIndexB = 2;
                        } else {
                            iconIndexA = 2;
                        }
                    }

                    int count = (hasACT ? 1 : 0) + (hasRSVP ? 1 : 0) + (hasEvent ? 1 : 0);
                    // With all three flags set, both slots give way to the combined icon at index
                    // 3.
                    if (count > 2) {
                        iconIndexA = 3;
                    }

                    if (count == 1 || count > 2) {
                        // a single icon, or the combined icon when enough icons are set
                        if (count <= 2 || dayIcons.length > iconIndexA) {
                            // A single icon is centred under the number, with its top iconMargin
                            // below the baseline.
                            int left = cellCenterX - dayIcons[iconIndexA].getWidth() / 2;
                            int top = currentY + iconMargin;

                            RectF rect = new RectF();
                            rect.left = left;
                            rect.top = top;
                            rect.right = left + dayIcons[iconIndexA].getWidth();
                            rect.bottom = top + dayIcons[iconIndexA].getHeight();
                            canvas.drawBitmap(dayIcons[iconIndexA], null, rect, null);
                        }
                    }

                    if (count == 2) {
                        if (dayIcons.length > 1) {
                            // The left icon starts one gap inside the span's left edge and the
                            // right icon one gap after it: with centre 261, span 32, gap 5 and 8
                            // px icons, they start at 250 and 263.
                            int left = cellCenterX - iconSpan / 2 + iconGap;
                            int top = currentY + iconMargin;

                            RectF rect = new RectF();
                            rect.left = left;
                            rect.top = top;
                            rect.right = left + dayIcons[iconIndexA].getWidth();
                            rect.bottom = top + dayIcons[iconIndexA].getHeight();
                            canvas.drawBitmap(dayIcons[iconIndexA], null, rect, null);

                            int left2 = left + dayIcons[iconIndexA].getWidth() + iconGap;
                            int top2 = currentY + iconMargin;

                            RectF rect2 = new RectF();
                            rect2.left = left2;
                            rect2.top = top2;
                            rect2.right = left2 + dayIcons[iconIndexB].getWidth();
                            rect2.bottom = top2 + dayIcons[iconIndexB].getHeight();
                            canvas.drawBitmap(dayIcons[iconIndexB], null, rect2, null);
                        }
                    }
                }
            }

            dayOfWeek++;
            // After the last column the walk wraps to column 0 and moves down one row.
            if (dayOfWeek == 7) { // end of the week
                currentY += rowHeight;
                dayOfWeek = 0;
            }
        }
    }

    private void drawMonthHeader(Canvas canvas) {
        // Draw the upper border line
        canvas.drawLine(padding, 1, viewWidth - padding, 1, linePaint);

        // Draw the month header label
        canvas.drawText(DateTimeFormats.formatMonthYear(monthCalendar), padding, monthLabelY,
                headerPaint);

        // Lower header line; monthLabelY is placed relative to this same headerHeight - padding
        // position.
        canvas.drawLine(padding, headerHeight - padding, viewWidth - padding,
                headerHeight - padding, linePaint);
    }

    /**
     * Columns follow firstDayOfWeek and use the same centres as drawDayNumbers; only the weekday
     * of the shared dayCalendar is changed before it is formatted with dayLabelFormat and
     * upper-cased.
     */
    private void drawDayLabels(Canvas canvas) {
        int gridWidth = (viewWidth - padding * 2) / 14;
        for (int i = 0; i < 7; i++) {
            int wday = (firstDayOfWeek + i) % 7;
            dayCalendar.set(Calendar.DAY_OF_WEEK, wday);
            String text = dayLabelFormat.format(dayCalendar.getTime()).toUpperCase(
                    Locale.getDefault());
            canvas.drawText(text, (i * 2 + 1) * gridWidth + padding, dayLabelY, dayLabelPaint);
        }
    }

    private static boolean isValidWeekDay(int day) {
        return (day >= Calendar.SUNDAY && day <= Calendar.SATURDAY);
    }

    private static boolean isValidMonth(int month) {
        return (month >= Calendar.JANUARY && month <= Calendar.DECEMBER);
    }

    /**
     * True when the view's year and month plus the given day match the Calendar passed in.
     */
    private boolean isSameDay(int day, Calendar today) {
        return (year == today.get(Calendar.YEAR) && month == today.get(Calendar.MONTH) && day ==
                today.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * Column, 0 to 6, of day 1 counted from firstDayOfWeek: a Sunday 1st (1) with Monday-first
     * weeks (2) gives 1 + 7 - 2 = 6, and a Wednesday 1st (4) with Sunday-first weeks gives 3.
     */
    private int getFirstDayOffset() {
        int dayOffset = firstWeekDayOfMonth;
        if (firstWeekDayOfMonth < firstDayOfWeek) {
            dayOffset += 7;
        }
        return dayOffset - firstDayOfWeek;
    }

    /**
     * Reverses the layout: the row comes from Y below the header and label band, the column from X
     * split into seven equal parts, less the first-day offset. With offset 3, a tap in row 1,
     * column 0 gives -2 + 7 = 5, where day 5 is drawn. Returns -1 inside the side padding or
     * outside 1..daysInMonth.
     */
    private int getDayAt(float x, float y) {
        if (x < padding || x > viewWidth - padding) {
            return -1;
        }
        int row = (int) (y - headerHeight - dayLabelsHeight) / rowHeight;
        int column = (int) (7 * (x - padding) / (viewWidth - padding - padding)) - getFirstDayOffset() + 1;
        int day = column + row * 7;
        if (day < 1 || day > daysInMonth) {
            return -1;
        }
        return day;
    }

    /**
     * Gregorian leap rule, so 1900 gives 28 and 2000 gives 29; any value outside 0 to 11 throws.
     */
    private static int getDaysInMonth(int month, int year) {
        switch (month) {
            case Calendar.JANUARY:
            case Calendar.MARCH:
            case Calendar.MAY:
            case Calendar.JULY:
            case Calendar.AUGUST:
            case Calendar.OCTOBER:
            case Calendar.DECEMBER:
                return 31;
            case Calendar.APRIL:
            case Calendar.JUNE:
            case Calendar.SEPTEMBER:
            case Calendar.NOVEMBER:
                return 30;
            case Calendar.FEBRUARY:
                return (year % 4 == 0) && (year % 100 != 0 || year % 400 == 0) ? 29 : 28;
            default:
                throw new IllegalArgumentException("Invalid Month");
        }
    }

    private void initPaints() {
        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setStrokeWidth(1);
        linePaint.setStyle(Paint.Style.STROKE);

        headerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        headerPaint.setTextSize(monthLabelSize);
        headerPaint.setTypeface(ViewUtils.lightTypeface);
        headerPaint.setTextAlign(Paint.Align.LEFT);
        headerPaint.setStyle(Paint.Style.FILL);

        dayLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dayLabelPaint.setTextSize(dayLabelSize);
        dayLabelPaint.setTypeface(ViewUtils.lightTypeface);
        dayLabelPaint.setTextAlign(Paint.Align.CENTER);
        dayLabelPaint.setStyle(Paint.Style.FILL);
        dayLabelPaint.setFakeBoldText(true);

        selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        selectedPaint.setAlpha(255);
        selectedPaint.setTextAlign(Paint.Align.CENTER);
        selectedPaint.setStyle(Paint.Style.FILL);
        selectedPaint.setFakeBoldText(true);

        dayNumberPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dayNumberPaint.setTextSize(dayNumberSize);
        dayNumberPaint.setTextAlign(Paint.Align.CENTER);
        dayNumberPaint.setStyle(Paint.Style.FILL);
        dayNumberPaint.setFakeBoldText(false);

        // Must run after the paints above exist, because it sets colours on them.
        updateColors();
    }

    private void dispatchDayClick(int day) {
        if (dayClickListener != null) {
            Calendar calendar = Calendar.getInstance();
            calendar.set(year, month, day);
            dayClickListener.onDayClick(this, calendar);
        }
    }

    private void updateColors() {
        Context context = getContext();
        dayNumberColor = ContextCompat.getColor(context, R.color.text_color_dark);
        linePaint.setColor(dayNumberColor);
        headerPaint.setColor(ContextCompat.getColor(context, R.color.calendar_view_header));
        dayLabelPaint.setColor(headerPaint.getColor());
        selectedPaint.setColor(ContextCompat.getColor(context, R.color.selector));
        // Paint.setColor replaces the alpha with the colour's own, so full opacity is applied
        // again afterwards.
        selectedPaint.setAlpha(255);
        todayColor = ContextCompat.getColor(context, R.color.calendar_view_today);
    }

    /**
     * Resets the row count to the standard six rows and requests a layout.
     */
    public void resetRowCount() {
        rowCount = 6;
        requestLayout();
    }

    /**
     * Sets the data for the displayed month and recalculates the number of rows.
     *
     * @param selectedDay The day of the month that should be selected
     * @param month The month, 0 indexing
     * @param year The year
     * @param weekday The first day of the week, starting with 1 as Sunday
     * @param eventRangeMap The event flags per day of this month.
     */
    public void setMonthData(int selectedDay, int month, int year, int weekday,
                             SparseIntArray eventRangeMap) {
        // Keeps rowHeight at least 10, so getDayAt never divides by zero.
        rowHeight = Math.max(10, rowHeight);

        this.eventDays = eventRangeMap;
        this.selectedDay = selectedDay;
        // An out-of-range month keeps the previous one, which is 0 at first, while the year is
        // still taken.
        if (isValidMonth(month)) {
            this.month = month;
        }
        this.year = year;

        Calendar today = Calendar.getInstance(TimeZone.getDefault());

        hasToday = false;
        todayNumber = -1;

        monthCalendar.set(Calendar.MONTH, this.month);
        monthCalendar.set(Calendar.YEAR, this.year);
        monthCalendar.set(Calendar.DAY_OF_MONTH, 1);
        // monthCalendar, set to the 1st, gives the weekday of day 1 here and is also what the
        // header formats.
        firstWeekDayOfMonth = monthCalendar.get(Calendar.DAY_OF_WEEK);

        if (isValidWeekDay(weekday)) {
            firstDayOfWeek = weekday;
        } else {
            // Any weekday outside 1 to 7 falls back to the locale's first day of the week.
            firstDayOfWeek = monthCalendar.getFirstDayOfWeek();
        }

        daysInMonth = getDaysInMonth(this.month, this.year);
        // Today is marked only when the shown year and month are today's.
        for (int i = 0; i < daysInMonth; i++) {
            int day = i + 1;
            if (isSameDay(day, today)) {
                hasToday = true;
                todayNumber = day;
            }
        }

        // rowCount changes the height onMeasure reports on the next measure pass.
        this.rowCount = calculateRowCount();
    }

    public void setOnDayClickListener(OnDayClickListener listener) {
        dayClickListener = listener;
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            final int day = getDayAt(event.getX(), event.getY());
            if (day >= 0) {
                dispatchDayClick(day);
            }
        }
        // Returning true for every action, including ACTION_DOWN, keeps the later events of the
        // gesture, so the ACTION_UP still arrives here.
        return true;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldW, int oldH) {
        // Stored for the drawing methods and getDayAt, which derive all horizontal positions from
        // it.
        viewWidth = w;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width comes from the parent's spec; the height is rows times rowHeight plus the
        // header, the label band and bottom padding, for example 6 * 33 + 60 + 40 + 16 = 314.
        setMeasuredDimension(
                MeasureSpec.getSize(widthMeasureSpec), rowHeight * rowCount + headerHeight +
                dayLabelsHeight + padding);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawMonthHeader(canvas);
        drawDayLabels(canvas);
        drawDayNumbers(canvas);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rebuilt so that weekday names follow a change of locale.
        dayLabelFormat = new SimpleDateFormat("EEE", newConfig.locale);
    }

    /**
     * Extra bitmaps beyond four are ignored; with none given, the array is empty and the icon
     * layout keeps its old values.
     */
    public void setIcons(Bitmap... images) {
        int iconCount = Math.min(4, images.length);
        dayIcons = new Bitmap[iconCount];

        System.arraycopy(images, 0, dayIcons, 0, iconCount);
        updateIconLayout();
    }
}
