/*
 * Sets vertical spacing for RecyclerView items. By default, the first skipSize positions (for
 * example, the first row of a grid) get topSize above them, and every item gets bottomSize below
 * it. With setSkipItem(true), position 0 gets no offset and every other item gets only the bottom
 * gap.
 */
package com.fenrelia.koocan.view;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class HomeItemDecoration extends RecyclerView.ItemDecoration{
    private int size;
    private int topSize;
    private int bottomSize;
    private boolean skipFirst = false;

    /**
     * With this constructor topSize stays 0, so the top gap is never added.
     */
    public HomeItemDecoration(int bottomSize, int skipSize) {
        this.bottomSize = bottomSize;
        size = skipSize;
    }

    public HomeItemDecoration(int bottomSize, int topSize, int skipSize) {
        this.bottomSize = bottomSize;
        this.topSize = topSize;
        size = skipSize;
    }

    public void setSkipItem(boolean b) {
        skipFirst = b;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int pos = parent.getChildLayoutPosition(view);
        if (pos != RecyclerView.NO_POSITION) {
            if (skipFirst) {
                if (pos != 0){
                    outRect.bottom = bottomSize;
                }
            }else {
                // For example, with skipSize 3 and topSize 10, positions 0, 1 and 2 get a top of
                // 10 and position 3 gets none.
                if (pos < size) {
                    outRect.top = topSize;
                }
                outRect.bottom = bottomSize;
            }
        }
    }

}
