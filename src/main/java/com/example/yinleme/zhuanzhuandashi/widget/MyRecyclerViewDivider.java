/*
 * getItemOffsets reserves space after each item and onDraw paints that same space, and both skip
 * the last item through isLast. orientation is only compared with LinearLayoutManager.HORIZONTAL,
 * and any other value takes the right-hand branch.
 */
package com.example.yinleme.zhuanzhuandashi.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A coloured divider after every item but the last. orientation names the line:
 * HORIZONTAL draws a line of the given height under each item (for vertical lists), VERTICAL a
 * line of that width to the right of each item (for horizontal lists).
 */
public class MyRecyclerViewDivider extends RecyclerView.ItemDecoration {
    private final int orientation;
    private final int size;
    private final Paint paint = new Paint();

    public MyRecyclerViewDivider(Context context, int orientation, int height, int color) {
        this.orientation = orientation;
        // The height argument also serves as the line's width when the line is drawn to the right
        // of items.
        this.size = height;
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
    }

    private boolean isLast(View view, RecyclerView parent) {
        RecyclerView.Adapter adapter = parent.getAdapter();
        int pos = parent.getChildAdapterPosition(view);
        // No adapter, or a view without an adapter position such as one being removed, counts as
        // last, so that view gets no gap and no line.
        return adapter == null || pos == RecyclerView.NO_POSITION || pos == adapter.getItemCount() - 1;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (isLast(view, parent)) {
            outRect.set(0, 0, 0, 0);
        } else if (orientation == LinearLayoutManager.HORIZONTAL) {
            outRect.set(0, 0, 0, size);
        } else {
            outRect.set(0, 0, size, 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (isLast(child, parent)) {
                continue;
            }
            if (orientation == LinearLayoutManager.HORIZONTAL) {
                // The line starts at the child's bottom edge, so it fills the gap getItemOffsets
                // left below it.
                int top = child.getBottom();
                c.drawRect(child.getLeft(), top, child.getRight(), top + size, paint);
            } else {
                int left = child.getRight();
                c.drawRect(left, child.getTop(), left + size, child.getBottom(), paint);
            }
        }
    }
}
