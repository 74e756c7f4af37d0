/*
 * A linear layout manager whose single flag gates scrolling in both directions; RecyclerView asks
 * these two methods before it scrolls, so clearing the flag stops it.
 */
package com.fenrelia.koocan.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * LinearLayoutManager whose scrolling can be switched off, e.g. while a row plays full screen.
 */
public class CustomLinearLayoutManager extends LinearLayoutManager {
    /**
     * Starts true, so scrolling behaves as in a plain LinearLayoutManager until
     * setScrollEnabled(false) is called.
     */
    private boolean isScrollEnabled = true;

    public CustomLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public void setScrollEnabled(boolean flag) {
        this.isScrollEnabled = flag;
    }

    public boolean isScrollEnabled() {
        return isScrollEnabled;
    }

    @Override
    public boolean canScrollVertically() {
        // Both must hold: a horizontal manager returns false here whatever the flag is.
        return isScrollEnabled && super.canScrollVertically();
    }

    @Override
    public boolean canScrollHorizontally() {
        return isScrollEnabled && super.canScrollHorizontally();
    }
}
