/*
 * Computes each cell's offsets from its adapter position alone. The column is the position modulo
 * the span count, the first row gets the edge padding plus the extra offset on top, and cells in
 * the last row get the edge padding at the bottom. A positive span count from the constructor is
 * used as given; otherwise it is read from the layout manager on every call.
 */
package com.calrirel.android.decoration;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Spacing for a grid: the horizontal and vertical gaps between cells, a padding on the outer
 * edges, and an extra top offset for the first row. Without a span count, the span count of the
 * GridLayoutManager is used.
 */
public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {
    private final int horizontalSpacing;
    private final int verticalSpacing;
    private final int edgePadding;
    private final int firstRowOffset;
    private final int spanCount;

    public GridSpacingItemDecoration(int spacing, int edgePadding) {
        // Same gap in both directions, no first-row offset, and span count 0 so it is read from
        // the layout manager.
        this(spacing, spacing, edgePadding, 0, 0);
    }

    public GridSpacingItemDecoration(int horizontalSpacing, int verticalSpacing, int edgePadding, int firstRowOffset, int spanCount) {
        this.horizontalSpacing = horizontalSpacing;
        this.verticalSpacing = verticalSpacing;
        this.edgePadding = edgePadding;
        this.firstRowOffset = firstRowOffset;
        this.spanCount = spanCount;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        int spans = spanCount;
        if (spans <= 0) {
            RecyclerView.LayoutManager manager = parent.getLayoutManager();
            spans = manager instanceof GridLayoutManager ? ((GridLayoutManager) manager).getSpanCount() : 1;
        }
        int column = position % spans;
        outRect.left = column == 0 ? edgePadding : horizontalSpacing / 2;
        // Example: a 9 px gap gives 5 px to the left cell's right side and 4 px to the right
        // cell's left side, so the gap totals 9 px.
        outRect.right = column == spans - 1 ? edgePadding : horizontalSpacing - horizontalSpacing / 2;
        outRect.top = position < spans ? edgePadding + firstRowOffset : verticalSpacing;
        int itemCount = state.getItemCount();
        // Example: 10 items in 3 spans leave 1 in the last row, so only position 9 gets bottom
        // padding; with 9 items, positions 6 to 8 do.
        int lastRowSize = itemCount % spans == 0 ? spans : itemCount % spans;
        if (position >= itemCount - lastRowSize) {
            outRect.bottom = edgePadding;
        }
    }
}
