/*
 * Adds a checked flag to a RelativeLayout and exposes it as the android state_checked drawable
 * state, so state-list backgrounds can react to checking.
 */
package com.calrirel.android.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.RelativeLayout;

/**
 * A simple RelativeLayout which can be properly checked.
 */
public class CheckableRelativeLayout extends RelativeLayout implements Checkable {

    private static final int[] CHECKED_STATE = { android.R.attr.state_checked };
    /**
     * Starts false and changes only through setChecked or toggle.
     */
    private boolean checked;

    public CheckableRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        // Add the checked state by hand, reserving one extra slot for it
        final int[] drawableState = super.onCreateDrawableState(
                extraSpace + 1);
        if (checked) {
            mergeDrawableStates(drawableState, CHECKED_STATE);
        }
        return drawableState;
    }

    @Override
    public void setChecked(boolean checked) {
        // Skips the refresh when the value is unchanged. refreshDrawableState rebuilds the state
        // through onCreateDrawableState, which adds or omits CHECKED_STATE.
        if (checked != this.checked) {
            this.checked = checked;
            refreshDrawableState();
        }
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }
}
