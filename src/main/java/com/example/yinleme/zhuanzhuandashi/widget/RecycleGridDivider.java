/*
 * Gives every grid cell the same inset on all four sides.
 */
package com.example.yinleme.zhuanzhuandashi.widget;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Even spacing around grid cells: half the space on every side, so neighbours are one space
 * apart.
 */
public class RecycleGridDivider extends RecyclerView.ItemDecoration {
    private final int space;

    public RecycleGridDivider(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Integer halving drops an odd pixel: space 5 gives 2 per side, so neighbours sit 4 apart.
        int half = space / 2;
        outRect.set(half, half, half, half);
    }
}
