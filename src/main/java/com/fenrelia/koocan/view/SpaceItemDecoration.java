/*
 * Item decoration for a grid with sizeLen items per row. It adds topSpace above every item outside
 * the first row, and rightSpace to the right of every item except the last one in each row.
 */
package com.fenrelia.koocan.view;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * RecycleView 的间距设置
 */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * 顶部间距
     */
    private int topSpace;
    /**
     * 右侧间距
     */
    private int rightSpace;

    /**
     * 每行的条目数
     */
    private int sizeLen;

    public SpaceItemDecoration(int topSpace, int rightSpace, int sizeLen) {
        this.topSpace = topSpace;
        this.rightSpace = rightSpace;
        this.sizeLen = sizeLen;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildLayoutPosition(view);
        if (RecyclerView.NO_POSITION == position)
            return;
        // With sizeLen 3, positions 0 to 2 get no top gap and positions 2, 5 and 8 get no right
        // gap. sizeLen must be above zero, or the modulo below throws.
        if (position + 1 > sizeLen)
            outRect.top = topSpace;
        if ((position + 1) % sizeLen != 0)
            outRect.right = rightSpace;
    }
}
