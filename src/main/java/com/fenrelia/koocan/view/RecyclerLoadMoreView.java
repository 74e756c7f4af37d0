/*
 * Load-more footer for the BaseRecyclerViewAdapter library. It supplies its own layout and the ids
 * of the loading, failed and end views inside it. It returns false from isLoadEndGone so the end
 * view still shows.
 */
package com.fenrelia.koocan.view;

import com.chad.library.adapter.base.loadmore.LoadMoreView;
import com.fenrelia.koocan.R;

/**
 * 列表加载更多的显示框
 */
public class RecyclerLoadMoreView extends LoadMoreView {

    @Override
    public int getLayoutId() {
        return R.layout.layout_recycler_load_more;
    }

    @Override
    public boolean isLoadEndGone() {
        return false;
    }

    @Override
    protected int getLoadingViewId() {
        return R.id.layout_loading_view;
    }

    @Override
    protected int getLoadFailViewId() {
        return R.id.layout_failed_view;
    }

    @Override
    protected int getLoadEndViewId() {
        return R.id.layout_over_view;
    }
}
