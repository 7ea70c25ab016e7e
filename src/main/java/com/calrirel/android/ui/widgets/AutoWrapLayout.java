package com.calrirel.android.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * A Layout that supports wrapping a piece of content conditionally on measured size. For
 * example, you might wrap a text view and a button, and on regular sizes lay the button
 * next to the text on a single line, but on narrow screens put it on a smaller line
 * underneath.
 */
public class AutoWrapLayout extends RelativeLayout {

    /**
     * Both views must be set through setWrappedViews before the first measure that needs wrapping,
     * or onMeasure dereferences null.
     */
    private View firstView;
    private View secondView;

    public AutoWrapLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setWrappedViews(View firstView, View secondView) {
        this.firstView = firstView;
        this.secondView = secondView;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measure with maximum layout space available, then measure again with the actual parent
        // allotment.
        int measureAsWeb = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);

        // First get the wanted single-line width
        if (firstView != null && secondView != null) {
            firstView.setVisibility(VISIBLE);
            secondView.setVisibility(GONE);
        }
        super.onMeasure(measureAsWeb, measureAsWeb);
        // Measuring unconstrained gives the natural single-row width to compare against.
        int wantedWidth = getMeasuredWidth();

        // Now remeasure with the real widthspec
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int measuredWidth = getMeasuredWidth();
        // Changing visibility alters the size, so the result of the second pass is stale and a
        // third measure is needed.
        if (measuredWidth < wantedWidth) {
            // Not enough width for the single row; switch to the wrapped view and measure again
            firstView.setVisibility(GONE);
            secondView.setVisibility(VISIBLE);
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
