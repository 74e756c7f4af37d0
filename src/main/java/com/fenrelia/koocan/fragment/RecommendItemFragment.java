/*
 * Shows one recommendation section: an icon and title header, a three-column grid of at most six
 * programs, an optional "more" link and a divider. The parent RecommendFragment fixes the icon,
 * title, page, type and flags through arguments, then calls setTitle and request with a code.
 * request replays cached data for the section's type before fetching, and this fragment is its own
 * callback. Each result replaces the grid, is cached again and makes the hosting frame visible.
 */
package com.fenrelia.koocan.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.fenrelia.koocan.R;
import com.fenrelia.koocan.activity.PlayActivity;
import com.fenrelia.koocan.adapter.ProgramAdapter;
import com.fenrelia.koocan.bean.ProgramBean;
import com.fenrelia.koocan.bean.ProgramObjectBean;
import com.fenrelia.koocan.task.Callback;
import com.fenrelia.koocan.task.RequestCache;
import com.fenrelia.koocan.utils.SaveListMapInfoUtil;
import com.fenrelia.koocan.utils.SizeUtil;
import com.fenrelia.koocan.view.HomeItemDecoration;

import java.util.List;

public class RecommendItemFragment extends BaseFragment implements Callback<ProgramObjectBean> {
    private TextView mTextTitle;
    private ImageView mImgIcon;
    private LinearLayout mLayoutMore;
    private RecyclerView mRecyclerView;
    private View mLine;

    private GridLayoutManager mGridLayoutManager;
    private ProgramAdapter mAdapter;

    public static final String BUNDLE_TITLE = "title";
    public static final String BUNDLE_ICON = "icon";
    public static final String BUNDLE_MORE = "more";
    public static final String BUNDLE_LAST = "last";
    public static final String BUNDLE_PAGE = "page";
    public static final String BUNDLE_TYPE = "type";

    /**
     * Stays -1 until the arguments are read; -1 is also the value that stops the "more" link from
     * switching pages.
     */
    private int presenterPage = -1;
    private String vodType;
    /**
     * Code of the last request; it is sent to PlayActivity as similarCode, and RecommendFragment
     * reads it for banner items.
     */
    private String similarCode;

    private SaveListMapInfoUtil cacheUtil;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recommend_item, container, false);
        mImgIcon = (ImageView) view.findViewById(R.id.img_icon);
        mTextTitle = (TextView) view.findViewById(R.id.text_title);
        mLayoutMore = (LinearLayout) view.findViewById(R.id.layout_more);
        mLine = view.findViewById(R.id.line);

        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler);

        // Three columns; onSuccess caps items at six, so the grid has at most two rows.
        mGridLayoutManager = new GridLayoutManager(getContext(), 3);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setLayoutManager(mGridLayoutManager);
        mAdapter = new ProgramAdapter(getContext());
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.addItemDecoration(new HomeItemDecoration(SizeUtil.dp2px(getContext(), 12), 3));
        // Disabled so the parent NestedScrollView handles all vertical scrolling.
        mRecyclerView.setNestedScrollingEnabled(false);
        mRecyclerView.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void SimpleOnItemClick(BaseQuickAdapter baseQuickAdapter, View view, int i) {
                enterPlayActivity((ProgramBean) baseQuickAdapter.getItem(i));
            }
        });

        mLayoutMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The trace calls bracket the click handler.
                NBSEventTraceEngine.onClickEventEnter(view, this);
                launchMorePage();
                NBSEventTraceEngine.onClickEventExit();
            }
        });

        // Arguments must be set before the view is created, otherwise getArguments returns null
        // here.
        Bundle b = getArguments();
        int iconId = b.getInt(BUNDLE_ICON);
        String titleId = b.getString(BUNDLE_TITLE);
        presenterPage = b.getInt(BUNDLE_PAGE);
        vodType = b.getString(BUNDLE_TYPE);

        mImgIcon.setImageResource(iconId);
        mTextTitle.setText(titleId);

        cacheUtil = new SaveListMapInfoUtil();

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The tag is rebuilt from the current title text, so it matches the one used in request
        // only if the title has not changed since.
        RequestCache.cancelRequest("recommendItem" + mTextTitle.getText());
    }

    public String getSimilarCode() {
        return similarCode;
    }

    private void launchMorePage() {
        RecommendFragment recommendFragment = (RecommendFragment) getParentFragment();
        MainFragment mainFragment = (MainFragment) recommendFragment.getParentFragment();
        // The newest section is given page -1, so its link, which is never shown, would switch
        // nothing.
        if (-1 != presenterPage)
            mainFragment.mViewPager.setCurrentItem(presenterPage);
    }

    public void request(String code) {
        // Cached data for this type is shown before the network call; similarCode is assigned only
        // after the replay.
        ProgramObjectBean bean = cacheUtil.getRecommendInfo(getContext(), vodType);
        if (bean != null) onSuccess(bean);
        similarCode = code;
        // The request is tagged with the title text, the same string onDestroy cancels.
        RequestCache.request(getProgramRequestUrl(code), ProgramObjectBean.class, this, "recommendItem" + mTextTitle.getText());
    }

    public void setTitle(String title) {
        mTextTitle.setText(title);
    }

    private String checkVodType(ProgramBean item) {
        // "recommend" sections mix program types, so each item's own type is used.
        return vodType.equals("recommend") ? item.getProgram_type() : vodType;
    }

    private void enterPlayActivity(ProgramBean item) {
        Intent intent = new Intent(getActivity(), PlayActivity.class);
        intent.putExtra("info", item);
        intent.putExtra("type", checkVodType(item));
        intent.putExtra("similarCode", similarCode);
        intent.putExtra("enterType", 0);
        startActivity(intent);
    }

    @Override
    public void onSuccess(ProgramObjectBean data) {

        // Every result, including a cached replay, is written back under the type key.
        cacheUtil.saveRecommendInfo(getContext(), vodType, data);

        // showSelf passes getId(), the id of the frame this fragment was placed into.
        showSelf();
        List<ProgramBean> list = data.getObjects();
        // subList is a view of the response list; addAll below copies its items into the adapter.
        if (list.size() > 6) {
            list = list.subList(0, 6);
        }
        // Clearing in place and notifying redraws the whole grid, so each result fully replaces
        // the previous one.
        mAdapter.getData().clear();
        mAdapter.getData().addAll(list);
        mAdapter.notifyDataSetChanged();

        // With an empty list the header and divider keep their current visibility.
        if (0 != mAdapter.getData().size()) {
            mImgIcon.setVisibility(View.VISIBLE);
            mTextTitle.setVisibility(View.VISIBLE);
            boolean showMore = getArguments().getBoolean(BUNDLE_MORE, false);
            if (showMore) {
                mLayoutMore.setVisibility(View.VISIBLE);
            } else {
                // Sections without a "more" link switch the adapter to short titles.
                mAdapter.showShortTitle(true);
            }
            boolean isLast = getArguments().getBoolean(BUNDLE_LAST, false);
            // Every section except the last draws a divider below itself.
            if (!isLast) {
                mLine.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onFailed(VolleyError e) {
        e.printStackTrace();
    }

    private void showSelf() {
        // The parent must be a RecommendFragment, or the cast fails.
        RecommendFragment f = (RecommendFragment) getParentFragment();
        f.showMode(getId());
    }

}
