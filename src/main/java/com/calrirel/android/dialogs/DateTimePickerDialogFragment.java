/*
 * Shows either a date picker or a time picker, chosen by whichever listener setter was called
 * last, and seeds it from a private Calendar. Picked values are written into that Calendar and
 * then forwarded to the caller's listener, and dismissals are forwarded to the dismiss listener in
 * the same way. Only the picker mode is saved in the instance state; the listeners and the
 * calendar are plain fields.
 */
package com.calrirel.android.dialogs;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.widget.DatePicker;
import android.widget.TimePicker;

import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

public class DateTimePickerDialogFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener,
        TimePickerDialog.OnTimeSetListener {

    private Calendar calendar;

    /**
     * False by default, so a fragment whose setters were never called shows a time picker.
     */
    private boolean isDatePicker;

    private DialogInterface.OnDismissListener dismissListener;

    private DatePickerDialog.OnDateSetListener dateSetListener;

    private TimePickerDialog.OnTimeSetListener timeSetListener;

    /**
     * Default constructor
     */
    public DateTimePickerDialogFragment() {
        // Set default calendar to current time
        calendar = Calendar.getInstance();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (isDatePicker) {
            // Calendar.MONTH is zero-based, which is the form DatePickerDialog takes.
            return new DatePickerDialog(getActivity(), this, calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        } else {
            // Whether the clock is 12-hour or 24-hour follows the device setting for the activity.
            return new TimePickerDialog(getActivity(), this, calendar.get(Calendar.HOUR_OF_DAY),
                    calendar.get(Calendar.MINUTE), DateFormat.is24HourFormat(getActivity()));
        }
    }

    /**
     * Sets the calendar date and time by copying from the specified calendar object
     */
    public void setCalendar(Calendar cal) {
        // Copies into a new Calendar in the same time zone, so later set calls here do not change
        // the caller's object.
        calendar = Calendar.getInstance(cal.getTimeZone());
        calendar.setTimeInMillis(cal.getTimeInMillis());
    }

    public void setOnDateSetListener(DatePickerDialog.OnDateSetListener l) {
        // Clearing the other listener leaves exactly one mode active.
        timeSetListener = null;
        dateSetListener = l;
        isDatePicker = true;
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        dismissListener = listener;
    }

    public void setOnTimeSetListener(TimePickerDialog.OnTimeSetListener l) {
        dateSetListener = null;
        timeSetListener = l;
        isDatePicker = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            // A bundle without the key gives a date picker.
            isDatePicker = savedInstanceState.getBoolean("isDatePicker", true);
        }
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // Sets only year, month and day; the hour and minute stay as they were.
        calendar.set(year, monthOfYear, dayOfMonth);

        if (dateSetListener != null) {
            dateSetListener.onDateSet(view, year, monthOfYear, dayOfMonth);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (dismissListener != null) {
            dismissListener.onDismiss(dialog);
        }

        super.onDismiss(dialog);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("isDatePicker", isDatePicker);
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        // Only the hour and minute change; the date and seconds are kept.
        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        calendar.set(Calendar.MINUTE, minute);

        if (timeSetListener != null) {
            timeSetListener.onTimeSet(view, hourOfDay, minute);
        }
    }

}
