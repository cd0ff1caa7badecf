/*
 * Adds spacing around grid items: the outer edges get the margins, and the gap between neighbours
 * is split in half between them. Every shorter constructor fills in the missing values and ends at
 * the full constructor, so one space and one margin apply to both axes and all four edges. Column
 * and row are worked out from the adapter position, which assumes items fill each row from left to
 * right in order.
 */
package com.dalrira.magazine.category;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class GridSpaceItemDecoration extends RecyclerView.ItemDecoration {
    private int mMarginBottom;
    private int mMarginRight;
    private int mMarginTop;
    private int mMarginLeft;


    private int mSpaceVertical;
    private int mSpaceHorizontal;
    private int mSpanCount;

    /**
     * For example, (2, 20) gives a space of 20 and a margin of 20 on every edge.
     */
    public GridSpaceItemDecoration(int spanCount, int space) {
        this(spanCount, space, space);
    }

    public GridSpaceItemDecoration(int spanCount, int space, int margin) {
        this(spanCount, space, margin, margin);
    }

    public GridSpaceItemDecoration(int spanCount, int space, int marginLeft, int marginTop) {
        this(spanCount, space, space, marginLeft, marginTop);
    }

    public GridSpaceItemDecoration(int spanCount, int spaceHorizontal, int spaceVertical,
                                   int marginLeft, int marginTop) {
        this(spanCount, spaceHorizontal, spaceVertical, marginLeft, marginTop, marginLeft, marginTop);
    }

    public GridSpaceItemDecoration(int spanCount, int spaceHorizontal, int spaceVertical,
                                   int marginLeft, int marginTop, int marginRight, int marginBottom) {
        this.mSpaceHorizontal = spaceHorizontal;
        this.mSpaceVertical = spaceVertical;
        this.mSpanCount = spanCount;

        this.mMarginLeft = marginLeft;
        this.mMarginTop = marginTop;
        this.mMarginRight = marginRight;
        this.mMarginBottom = marginBottom;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                               RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        super.getItemOffsets(outRect, view, parent, state);

        final int childAdapterPos = parent.getChildAdapterPosition(view);
        // With 2 spans, position 5 is column 1 in row 2.
        final int column = childAdapterPos % mSpanCount;
        final int row = childAdapterPos / mSpanCount;
        // Rounds the row count up and takes the last index: 5 items in 2 spans give 2.5 + 0.99,
        // cast to 3, so maxRow is 2.
        final int maxRow = (int) ((parent.getAdapter().getItemCount() * 1.0f)
                / mSpanCount + 0.99) - 1;
        int maxColumn = mSpanCount - 1;
        // Half the gap goes on each side of a shared edge, so a space of 20 gives 10 from each
        // item. With one span the first branch wins, and the right side gets half the gap rather
        // than the right margin.
        if (column == 0) {
            outRect.left = mMarginLeft;
            outRect.right = mSpaceHorizontal >> 1;
        } else if (column == maxColumn) {
            outRect.left = mSpaceHorizontal >> 1;
            outRect.right = mMarginRight;
        } else {
            outRect.right = mSpaceHorizontal >> 1;
            outRect.left = mSpaceHorizontal >> 1;
        }

        if (row == 0) {
            outRect.top = mMarginTop;
            // A grid with a single row takes both the top and the bottom margin.
            outRect.bottom = row == maxRow ? mMarginBottom : mSpaceVertical >> 1;
        } else if (row == maxRow) {
            outRect.top = mSpaceVertical >> 1;
            outRect.bottom = mMarginBottom;
        } else {
            outRect.top = mSpaceVertical >> 1;
            outRect.bottom = mSpaceVertical >> 1;
        }
    }
}
