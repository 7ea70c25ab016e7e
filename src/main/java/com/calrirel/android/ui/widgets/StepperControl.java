/*
 * An integer stepper whose minus and plus buttons step once per tap and repeat while held,
 * speeding up the longer the hold lasts. Touch listeners start and stop a self-rescheduling
 * Runnable on a shared Handler, and the runnables, nextRepeatDelay and the listeners share
 * repeating and repeatCount. The listener hears about a change once per press, on release or
 * cancel, by comparing currentValue with reportedValue; setValue reports at once.
 */
package com.calrirel.android.ui.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calrirel.android.AppStyleables;
import com.calrirel.android.R;

import java.util.Locale;

public class StepperControl extends RelativeLayout {

    /**
     * Created with the constructing thread's Looper, so the runnables run on the thread that built
     * the view.
     */
    private final Handler handler = new Handler();
    /**
     * Steps down and reschedules itself while repeating is true; clearing the flag or removing the
     * callback ends the loop.
     */
    private final Runnable decrementRunnable = new Runnable() {

        @Override
        public void run() {
            if (repeating) {
                decrementValue();
                handler.postDelayed(this, nextRepeatDelay());
            }
        }

    };

    private final Runnable incrementRunnable = new Runnable() {

        @Override
        public void run() {
            if (repeating) {
                incrementValue();
                StepperControl.this.handler.postDelayed(this, nextRepeatDelay());
            }
        }

    };

    /**
     * Both are derived from maxValue in initViews and drive nextRepeatDelay.
     */
    private long baseRepeatDelay;
    private long maxRepeatCount;

    private int repeatCount = 0;
    private boolean repeating;

    private int currentValue;
    private int maxValue;
    private int minValue;
    /**
     * Last value given to the listener, or the value when the current press began.
     */
    private int reportedValue;

    private TextView valueText;
    private OnValueChangeListener valueListener;

    /**
     * Callback interface for handling value change events
     */
    public interface OnValueChangeListener {

        /**
         * Gets called whenever the value changes
         *
         * @param newValue The new value
         */
        public abstract void onValueChanged(int newValue);

    }

    public StepperControl(Context context, AttributeSet attrs) {
        super(context, attrs);

        initViews(context, attrs);
    }

    // the first repeat waits 600 ms, later ones get shorter the longer the button is held
    private long nextRepeatDelay() {
        long repeatDelay;
        // Later delays fall toward a floor. With maxValue 100 the base is 133, so count 1 gives
        // (133 - 1) * 200 / 133 = 198 ms, count 5 gives 162 ms, and any count of 10 or more gives
        // 49 ms.
        final long previousCount = repeatCount;
        // repeatCount stops growing at maxRepeatCount, which caps how short the delay can get.
        if (repeatCount < maxRepeatCount) {
            ++repeatCount;
        }

        if (previousCount == 0) {
            repeatDelay = 600;
        } else {
            repeatDelay = Math.min(maxRepeatCount, previousCount * previousCount);
            repeatDelay = (baseRepeatDelay - repeatDelay) * 200 / baseRepeatDelay;
        }

        return repeatDelay;
    }

    /**
     * Reports only when the value differs from the last report, so a press that ends where it
     * began causes no callback.
     */
    private void notifyValueIfChanged() {
        if (reportedValue != currentValue) {
            reportedValue = currentValue;
            if (valueListener != null) {
                valueListener.onValueChanged(currentValue);
            }
        }
    }

    private void decrementValue() {
        int valueAux = currentValue;
        // At or below minValue the value is set to minValue, which pulls an out-of-range value
        // back to the bound.
        if (valueAux > minValue) {
            --valueAux;
            setValueInternal(valueAux);
        } else {
            setValueInternal(minValue);
        }
    }

    private void incrementValue() {
        int valueAux = currentValue;
        if (valueAux < maxValue) {
            ++valueAux;
            setValueInternal(valueAux);
        } else {
            setValueInternal(maxValue);
        }
    }

    private void initViews(Context context, AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.stepper_control, this);

        final View decrementBtn = findViewById(R.id.stepper_control_decrement);
        final View incrementBtn = findViewById(R.id.stepper_control_increment);
        valueText = (TextView) findViewById(R.id.stepper_control_value);

        // Index 2 is the minimum (default 0), 1 the maximum (default 100) and 0 the start value
        // (default 10); the array is recycled even if reading fails.
        final TypedArray ta = context.getTheme().obtainStyledAttributes(attrs, AppStyleables.StepperControl, 0, 0);

        int initialValue;
        try {
            minValue = ta.getInt(2, 0);
            maxValue = ta.getInt(1, 100);
            initialValue = ta.getInt(0, 10);
        } finally {
            ta.recycle();
        }

        // The width in ems and the input length follow the digit count of maxValue; 100 gives 3.
        final int maxValueLength = Integer.toString(maxValue).length();
        valueText.setText(String.format(Locale.getDefault(), "%d", initialValue));

        // Starting reportedValue at initialValue keeps the first press from reporting a change
        // that did not happen.
        currentValue = initialValue;
        reportedValue = initialValue;

        valueText.setMinEms(maxValueLength);
        valueText.setMaxEms(maxValueLength);
        valueText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxValueLength)});
        maxRepeatCount = maxValue;
        baseRepeatDelay = 4 * maxRepeatCount / 3;

        decrementBtn.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        // The first repeat starts 200 ms after the press; a release before then
                        // cancels it, and ACTION_UP applies a single step instead.
                        repeating = true;
                        handler.postDelayed(decrementRunnable, 200);
                        v.setPressed(true);
                        // Marks the start of this press so the release reports only the net
                        // change.
                        reportedValue = currentValue;
                        return true;

                    case MotionEvent.ACTION_UP:
                        if (repeating) {
                            repeating = false;
                            handler.removeCallbacks(decrementRunnable);
                            // Every release while repeating applies one more step, so a quick tap
                            // moves the value by one within the bounds.
                            decrementValue();
                        }
                        v.setPressed(false);
                        repeatCount = 0;
                        notifyValueIfChanged();
                        return true;

                    case MotionEvent.ACTION_CANCEL: //fallthrough
                    case MotionEvent.ACTION_OUTSIDE:
                        // Cancel applies no final step but reports any change made while repeating.
                        repeating = false;
                        handler.removeCallbacks(decrementRunnable);
                        v.setPressed(false);
                        repeatCount = 0;
                        notifyValueIfChanged();
                        return true;

                    default:
                        break;
                }

                // Other actions, such as ACTION_MOVE, are not consumed.
                return false;
            }
        });
        incrementBtn.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        repeating = true;
                        StepperControl.this.handler.postDelayed(incrementRunnable, 200);
                        v.setPressed(true);
                        reportedValue = currentValue;
                        return true;

                    case MotionEvent.ACTION_UP:
                        if (repeating) {
                            repeating = false;
                            StepperControl.this.handler.removeCallbacks(incrementRunnable);
                            incrementValue();
                        }
                        v.setPressed(false);
                        repeatCount = 0;
                        notifyValueIfChanged();
                        return true;

                    case MotionEvent.ACTION_CANCEL: //fallthrough
                    case MotionEvent.ACTION_OUTSIDE:
                        repeating = false;
                        StepperControl.this.handler.removeCallbacks(incrementRunnable);
                        repeatCount = 0;
                        v.setPressed(false);
                        notifyValueIfChanged();
                        return true;

                    default:
                        break;
                }

                return false;
            }
        });
    }

    /**
     * Refreshes the text only on a real change and reports nothing; callers decide when to notify.
     */
    private void setValueInternal(int value) {
        if (currentValue != value) {
            currentValue = value;
            valueText.setText(String.format(Locale.getDefault(), "%d", currentValue));
        }
    }

    /**
     * Sets the callback for the value change events
     */
    public void setOnValueChangeListener(OnValueChangeListener listener) {
        valueListener = listener;
    }

    /**
     * Sets new value
     *
     * @param value The desired value
     */
    public void setValue(int value) {
        // The value is applied as given and reported at once if it differs from the last report.
        setValueInternal(value);
        notifyValueIfChanged();
    }
}
