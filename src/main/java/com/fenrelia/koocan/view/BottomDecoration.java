/*
 * Gives each item of a RecyclerView one fixed bottom offset in pixels.
 */
package com.fenrelia.koocan.view;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Adds the same bottom spacing, in px, under every item.
 */
public class BottomDecoration extends RecyclerView.ItemDecoration {
    private int bottomSize;

    public BottomDecoration(int bottomSize) {
        this.bottomSize = bottomSize;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // No position is checked, so the last item gets the gap too; the other three offsets are
        // left as RecyclerView passes them in.
        outRect.bottom = bottomSize;
    }
}
