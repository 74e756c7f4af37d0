/*
 * Adds a gap in front of every RecyclerView item except position 0. In vertical lists the gap is
 * added above the item, and in horizontal lists it is added on the left.
 */
package com.fenrelia.koocan.view;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class LinerItemDecoration extends RecyclerView.ItemDecoration {
    private int topSpace = 0;
    private int leftSpace = 0;
    private boolean isVertical;

    public LinerItemDecoration(int topSpace, int leftSpace, boolean isVertical) {
        this.topSpace = topSpace;
        this.leftSpace = leftSpace;
        this.isVertical = isVertical;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // NO_POSITION is -1, not 0, so a view with no layout position still receives the gap.
        int pos = parent.getChildLayoutPosition(view);
        if (isVertical) {
            if (pos != 0) {
                outRect.top = topSpace;
            }
        } else {
            if (pos != 0) {
                outRect.left = leftSpace;
            }
        }
    }

}
