/*
 * Measures a linear list whose size is not fixed in both dimensions. It fetches each item view
 * from the recycler, measures it, sums item sizes along the orientation axis and takes the
 * cross-axis size from the first item. The loop stops once the sum reaches a bounded size, and
 * padding is added before the result is clamped to that bound. measuredSizes is shared across
 * items: cacheSizes seeds it once, each successful measureChild overwrites it, and it is reused
 * unchanged when a view cannot be fetched.
 */
package com.calrirel.android.ui.controllers;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.reflect.Field;

/**
 * Linear layout manager that measures its children itself when the
 * measure specs are not exact, so the list can wrap its content.
 * If a recycler view is attached and its overscroll mode is "if content scrolls",
 * the overscroll mode is set to Always when the content does not fit and to Never otherwise.
 */
public class ImprovedLinearLayoutManager extends LinearLayoutManager
{
    /**
     * Static, so one failed reflection lookup turns off the insets reset for every instance.
     */
    private static boolean reflectionAllowed = true;

    /**
     * Looked up once and then cached for all instances.
     */
    private static Field insetsDirtyField;

    /**
     * Index 0 holds a width and index 1 a height; once measured, each includes margins and
     * decoration insets.
     */
    private final int[] measuredSizes = new int[2];

    private boolean skipMeasure;

    private int defaultSize = 100; // default; will be measured

    private int overScrollMode = RecyclerView.OVER_SCROLL_ALWAYS;

    private final Rect tempRect = new Rect();
    private final RecyclerView recyclerView = null;

    public ImprovedLinearLayoutManager(Context context, int orientation,
                                       boolean reverseLayout)
    {
        super(context, orientation, reverseLayout);
    }

    private void cacheSizes(int widthMeasure, int heightMeasure,
                            boolean isVertical)
    {
        // Seeds only while both entries are zero, that is, before any child has been measured
        // since creation or the last orientation change. For example, a vertical list with
        // widthSize 300 is seeded with {300, 100}.
        if (measuredSizes[0] != 0 || measuredSizes[1] != 0)
            return;

        if (isVertical)
        {
            measuredSizes[0] = widthMeasure;
            measuredSizes[1] = defaultSize;
        } else
        {
            measuredSizes[0] = defaultSize;
            measuredSizes[1] = heightMeasure;
        }
    }

    @Override
    public void setOrientation(int orientation)
    {
        if (measuredSizes != null && getOrientation() != orientation)
        {
            measuredSizes[0] = 0;
            measuredSizes[1] = 0;
        }
        super.setOrientation(orientation);
    }

    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state,
                          int widthSpec, int heightSpec)
    {
        final int widthMode = View.MeasureSpec.getMode(widthSpec);
        final int heightMode = View.MeasureSpec.getMode(heightSpec);
        final int widthSize = View.MeasureSpec.getSize(widthSpec);
        final int heightSize = View.MeasureSpec.getSize(heightSpec);
        final boolean hasWidthSpec = widthMode != View.MeasureSpec.UNSPECIFIED;
        final boolean hasHeightSpec = heightMode != View.MeasureSpec.UNSPECIFIED;
        final boolean exactWidthSpec = widthMode == View.MeasureSpec.EXACTLY;
        final boolean exactHeightSpec = heightMode == View.MeasureSpec.EXACTLY;
        // A size of 0 with UNSPECIFIED lets items take their natural size along the scroll axis.
        final int unspecified = unspecifiedSpec();

        // When both specs are exact, the content does not need measuring, so the base class
        // handles it.
        if (exactWidthSpec && exactHeightSpec)
        {
            super.onMeasure(recycler, state, widthSpec, heightSpec);
            return;
        }

        final boolean isVertical = getOrientation() == VERTICAL;
        cacheSizes(widthSize, heightSize, isVertical);

        recycler.clear();

        int width = 0, height = 0;
        int itemCount = state.getItemCount();
        // childCount comes from the adapter and itemCount from the layout state. Positions past
        // the state's count go to fillPlaceholder, which leaves measuredSizes unchanged, so they
        // add the previous item's size again.
        int childCount = getItemCount();

        for (int i = 0; i < childCount; i++)
        {
            if (isVertical)
            {
                if (!skipMeasure)
                {
                    if (i < itemCount)
                        measureChild(recycler, i, widthSize, unspecified,
                                measuredSizes);
                    else
                        fillPlaceholder(i);
                }
                height += measuredSizes[1];
                if (i == 0)
                    width = measuredSizes[0];
                // Example: a vertical list with AT_MOST 500 and items 120 tall sums 120, 240, 360,
                // 480, 600 and stops after the fifth item. Padding of 16 then makes 616, which is
                // clamped to 500 below.
                if (hasHeightSpec && height >= heightSize)
                    break;
            } else
            {
                if (!skipMeasure)
                {
                    if (i < itemCount)
                        measureChild(recycler, i, unspecified, heightSize,
                                measuredSizes);
                    else
                        fillPlaceholder(i);
                }
                width += measuredSizes[0];
                if (i == 0)
                    height = measuredSizes[1];
                if (hasWidthSpec && width >= widthSize)
                    break;
            }
        }

        if (!exactWidthSpec)
        {
            width += getPaddingLeft()
                    + getPaddingRight();
            // Without an exact spec, the size is content plus padding, capped by an AT_MOST bound;
            // UNSPECIFIED leaves it uncapped.
            if (hasWidthSpec)
                width = Math.min(width, widthSize);
        } else
            width = widthSize;
        if (!exactHeightSpec)
        {
            height += getPaddingTop()
                    + getPaddingBottom();
            if (hasHeightSpec)
                height = Math.min(height, heightSize);
        } else
            height = heightSize;
        setMeasuredDimension(width, height);

        if (recyclerView != null && overScrollMode == RecyclerView.OVER_SCROLL_IF_CONTENT_SCROLLS)
        {
            boolean rvIsLargerThanParent = false;
            if (isVertical)
                rvIsLargerThanParent = hasHeightSpec && height >= heightSize;
            else
                rvIsLargerThanParent = hasWidthSpec && width >= widthSize;

            androidx.core.view.ViewCompat.setOverScrollMode(recyclerView, rvIsLargerThanParent
                    ? View.OVER_SCROLL_ALWAYS
                    : View.OVER_SCROLL_NEVER);
        }
    }

    private void disableReflection()
    {
        reflectionAllowed = false;
    }

    private void fillPlaceholder(int i)
    {
    }

    private static int unspecifiedSpec()
    {
        return View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
    }

    // Sets the layout params' private flag "c" through reflection
    private void forceInsetsDirty(RecyclerView.LayoutParams lp)
    {
        if (!reflectionAllowed)
            return;

        try
        {
            if (insetsDirtyField == null)
            {
                insetsDirtyField = RecyclerView.LayoutParams.class
                        .getDeclaredField("mInsetsDirty");
                insetsDirtyField.setAccessible(true);
            }
            // Setting this flag makes calculateItemDecorationsForChild recompute the child's
            // decoration insets instead of reusing cached ones.
            insetsDirtyField.set(lp, true);
        } catch (NoSuchFieldException e)
        {
            disableReflection();
        } catch (IllegalAccessException e)
        {
            disableReflection();
        }
    }

    private void measureChild(RecyclerView.Recycler recycler,
                              int i,
                              int widthSize,
                              int heightSize,
                              int[] measuredSizes)
    {
        View child;
        try
        {
            // If the recycler cannot supply a position, measuredSizes is left untouched and the
            // caller reuses the previous values.
            child = recycler.getViewForPosition(i);
        } catch (IndexOutOfBoundsException e)
        {
            return;
        }

        RecyclerView.LayoutParams p = (RecyclerView.LayoutParams) child.getLayoutParams();
        int hPadding = getPaddingLeft() + getPaddingRight();
        int vPadding = getPaddingTop() + getPaddingBottom();
        int hMargin = p.leftMargin + p.rightMargin;
        int vMargin = p.topMargin + p.bottomMargin;

        forceInsetsDirty(p);

        // Get the insets
        calculateItemDecorationsForChild(child, tempRect);
        final int hInsets = getRightDecorationWidth(child) + getLeftDecorationWidth(child);
        final int vInsets = getTopDecorationHeight(child) + getBottomDecorationHeight(child);

        // Update the new width and height specs
        int newWidthSpec = RecyclerView.LayoutManager.getChildMeasureSpec(
                widthSize,
                hPadding + hMargin + hInsets,
                p.width,
                canScrollHorizontally());
        int newHeightSpec = RecyclerView.LayoutManager.getChildMeasureSpec(
                heightSize,
                vPadding + vMargin + vInsets,
                p.height,
                canScrollVertically());

        child.measure(newWidthSpec, newHeightSpec);
        // The stored sizes add margins to the decorated size. For example, a 100 px child with 8
        // px top and bottom margins and a 1 px divider inset records 117.
        measuredSizes[0] = getDecoratedMeasuredWidth(child) + p.leftMargin + p.rightMargin;
        measuredSizes[1] = getDecoratedMeasuredHeight(child) + p.bottomMargin + p.topMargin;

        // Marked dirty again so the next real layout recomputes the insets rather than trusting
        // the values from this measurement.
        forceInsetsDirty(p);
        // The view goes back to the recycler; nothing measured here is laid out.
        recycler.recycleView(child);
    }
}
