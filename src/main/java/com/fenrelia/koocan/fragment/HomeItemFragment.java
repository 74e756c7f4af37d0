/*
 * Shows one home category as a tabbed 3-column program grid with paged loading, pull-to-refresh
 * and, on the first tab only, a banner header. When the fragment becomes visible with a category
 * bean and an empty grid, it fetches the banner programs and builds one tab per subcategory.
 * Selecting a tab clears the grid and requests page 1 for that subcategory's code. Responses go
 * through onSuccess and onFailed, which share currentPage, isCanRefresh and similarCode with
 * request, loadNextPage and onRefresh. handleBannerView attaches the banner only when tab 0 is
 * selected, page 1 has loaded and banner data exists.
 */
package com.fenrelia.koocan.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.fenrelia.koocan.R;
import com.fenrelia.koocan.activity.PlayActivity;
import com.fenrelia.koocan.adapter.ProgramAdapter;
import com.fenrelia.koocan.app.MyVolley;
import com.fenrelia.koocan.bean.ProgramBean;
import com.fenrelia.koocan.bean.ProgramObjectBean;
import com.fenrelia.koocan.bean.Subcategory;
import com.fenrelia.koocan.task.Callback;
import com.fenrelia.koocan.task.RequestCache;
import com.fenrelia.koocan.utils.Util;
import com.fenrelia.koocan.view.CustomRecyclerView;
import com.fenrelia.koocan.view.HomeItemDecoration;
import com.fenrelia.koocan.view.RecyclerLoadMoreView;
import com.fenrelia.koocan.view.banner.BannerView;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.functions.Func2;

/**
 * 新主页二级页面recyclerView样式
 */
public class HomeItemFragment extends BaseTypeFragment implements SwipeRefreshLayout.OnRefreshListener, TabLayout.OnTabSelectedListener,
        Callback<ProgramObjectBean>, BaseQuickAdapter.RequestLoadMoreListener, BannerView.OnItemClick{

    /**
     * Same key as in BaseTypeFragment; onCreate reads the vod type from getArguments() under it,
     * so the creator must supply arguments.
     */
    public static final String BUNDLE_TYPE = "type";

    // 主页默认请求数量
    public static final int DEFAULT_REQUEST_SIZE = 18;
    private TabLayout mTabLayoutType;
    private ProgramAdapter mRecommendAdapter;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private CustomRecyclerView mRecyclerMain;
    private List<ProgramBean> mBannerList;
    private GridLayoutManager mLayoutManager;
    private BannerView mBannerView;
    private View headerView;
    private View mEmptyView;
    private HomeItemDecoration mItemDecoration;

    /**
     * Page number of the last successful response; loadNextPage asks for the page after it.
     */
    private int currentPage = 1;
    /**
     * Cleared while a request is in flight so load-more can't start a second one; onSuccess and
     * onFailed set it back.
     */
    private boolean isCanRefresh = true;
    /**
     * Code of the subcategory requested last; it is used to drop stale replies and is passed on to
     * PlayActivity.
     */
    private String similarCode;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        vodType = getArguments().getString(BUNDLE_TYPE);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home_item, container, false);
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refreshLayout);
        mSwipeRefreshLayout.setOnRefreshListener(this);         //设置刷新监听器

        mTabLayoutType = (TabLayout) view.findViewById(R.id.tab_layout_type) ;
        mTabLayoutType.setTabMode(TabLayout.MODE_SCROLLABLE);
        mTabLayoutType.setOnTabSelectedListener(this);

        mRecyclerMain = (CustomRecyclerView) view.findViewById(R.id.recycler_main);
        mLayoutManager = new GridLayoutManager(getContext(), 3);
        mRecommendAdapter = new ProgramAdapter(getContext());
        mRecyclerMain.setLayoutManager(mLayoutManager);
        mRecyclerMain.setAdapter(mRecommendAdapter);

        mRecyclerMain.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void SimpleOnItemClick(BaseQuickAdapter baseQuickAdapter, View view, int position) {
                ProgramBean bean = (ProgramBean) baseQuickAdapter.getItem(position);
                enterPlayActivity(bean);
            }
        });

        // Spacing sizes are scaled by AutoUtils for the 3-column grid; handleBannerView re-adds
        // this decoration whenever the header state may change.
        mItemDecoration = new HomeItemDecoration(AutoUtils.getPercentHeightSize(24), AutoUtils.getPercentHeightSize(40), 3);

        // The banner layout is inflated without a parent so it can be attached as the adapter
        // header only when needed.
        headerView = inflater.inflate(R.layout.layout_banner, null);
        mBannerView = (BannerView) headerView.findViewById(R.id.home_recommended_banner);
        mBannerView.setOnItemClickListener(this);
        mBannerList = new ArrayList<>();

        mRecommendAdapter.setOnLoadMoreListener(this);
        mRecommendAdapter.setLoadMoreView(new RecyclerLoadMoreView());

        mEmptyView = view.findViewById(R.id.no_net_remind_rl);

        // While the banner is dragged, refresh and the grid are disabled so a sideways swipe isn't
        // taken as pull-to-refresh or a scroll; up or cancel re-enables them.
        mBannerView.getViewPager().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        mSwipeRefreshLayout.setEnabled(true);
                        mRecyclerMain.setEnabled(true);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        mSwipeRefreshLayout.setEnabled(false);
                        mRecyclerMain.setEnabled(false);
                        break;
                }
                // Returning false leaves the event for the ViewPager to handle.
                return false;
            }
        });

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Util.closeLoading();
        // Cancels every pending request under the tag that request() uses.
        MyVolley.getRequestQueue().cancelAll("itemRequest");
        mBannerView.destroy();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // When hidden, drop any loading dialog this page may have shown.
        if (!isVisibleToUser){
            Util.closeLoading();
            return;
        }

        if (mHomeRecommendItemBean == null ) {
            Util.closeLoading();
            mEmptyView.setVisibility(View.VISIBLE);
            return;
        }

        // Loads only on first showing; a grid that is already filled is kept when the user swipes
        // back.
        if (mRecommendAdapter.getData().size() == 0 ) {
            loadBannerData();
            loadSecondTabs();
        }

    }

    /* 加载轮播图数据 */
    private void loadBannerData() {
        if (mHomeRecommendItemBean != null) {
            String bannerCode = mHomeRecommendItemBean.getCode();
            RequestCache.request(getProgramRequestUrl(bannerCode), ProgramObjectBean.class, new Callback<ProgramObjectBean>() {
                @Override
                public void onSuccess(ProgramObjectBean data) {
                    mBannerList.clear();
                    mBannerList.addAll( data.getObjects() );
                    // The banner may arrive after page 1, so page 1 is requested again to run
                    // handleBannerView and add the header.
                    if (mTabLayoutType.getSelectedTabPosition() == 0
                            && mBannerList.size() != 0){
                        request(1, false, mTabLayoutType.getTabAt(0));
                    }
                }

                @Override
                public void onFailed(VolleyError e) {

                }
            });
        }
    }

    private void loadSecondTabs() {
        if (mHomeRecommendItemBean == null){
            mEmptyView.setVisibility(View.VISIBLE);
            return;
        }
        // Clearing first keeps a refresh from duplicating tabs. The first tab added becomes
        // selected, which fires onTabSelected and so the first page request.
        mTabLayoutType.removeAllTabs();
        Observable.from(mHomeRecommendItemBean.getSubcategory()).toSortedList(new Func2<Subcategory, Subcategory, Integer>() {
            @Override
            public Integer call(Subcategory sub1, Subcategory sub2) {
                // Orders tabs by ascending sequence, e.g. sequences 3, 1, 2 give tabs in the order
                // 1, 2, 3.
                return sub1.getSequence() > sub2.getSequence() ? 1 : -1;
            }
        }).flatMap(new Func1<List<Subcategory>, Observable<Subcategory>>() {
            @Override
            public Observable<Subcategory> call(List<Subcategory> subcategories) {
                return Observable.from(subcategories);
            }
        }).forEach(new Action1<Subcategory>() {
            @Override
            public void call(Subcategory subcategory) {
                mTabLayoutType.addTab(mTabLayoutType.newTab().setCustomView(R.layout.layout_second_tab)
                        .setText(subcategory.getName())
                        .setTag(subcategory));
            }
        });

    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        TextView view = (TextView) tab.getCustomView();
        view.setBackgroundResource(R.drawable.border_home_type);
        view.setTextColor(getResources().getColor(R.color.color_selected));
        mRecommendAdapter.getData().clear();
        mRecommendAdapter.notifyDataSetChanged();
        // Banner and header are torn down on every switch; handleBannerView puts them back only
        // for tab 0.
        mBannerView.destroy();
        mRecommendAdapter.removeHeaderView(headerView);
        mEmptyView.setVisibility(View.GONE);
        request(1, true, tab);
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        TextView view = (TextView) tab.getCustomView();
        view.setBackgroundResource(0);
        view.setTextColor(getResources().getColor(R.color.color_main_title));
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    private void request(int page, boolean isTabChanged, TabLayout.Tab tab) {
        // Page 1 (a tab switch or refresh) always goes through; later pages go only when no
        // request is pending.
        if (page == 1 || isCanRefresh){
            isCanRefresh = false;
            // The loading dialog is shown only for tab switches, since refresh has its own spinner
            // and load-more has its footer.
            if (isTabChanged){
                Util.showLoading(getContext());
            }

            final Subcategory sub = (Subcategory) tab.getTag();
            this.similarCode = sub.getCode();
            // The answer of a tab left since (a cached one comes late) is dropped.
            RequestCache.request(getProgramRequestUrl(sub.getCode(), page, DEFAULT_REQUEST_SIZE), 
                    ProgramObjectBean.class, new Callback<ProgramObjectBean>() {
                        @Override
                        public void onSuccess(ProgramObjectBean data) {
                            if (sub.getCode().equals(similarCode)) HomeItemFragment.this.onSuccess(data);
                        }

                        @Override
                        public void onFailed(VolleyError e) {
                            if (sub.getCode().equals(similarCode)) HomeItemFragment.this.onFailed(e);
                        }
                    }, "itemRequest");
        }
    }

    @Override
    public void onSuccess(ProgramObjectBean programObjectBean) {
        // The page number comes from the response, not the request, so paging follows what the
        // server answered.
        currentPage = programObjectBean.getPage();
        List<ProgramBean> programBeanList = programObjectBean.getObjects();
        handleBannerView();
        // An empty page ends paging through the load-more footer.
        if (programBeanList.size() == 0){
            mRecommendAdapter.loadMoreEnd();
        }else{
            // Page 1 replaces the grid and later pages append: e.g. after 18 items on page 1,
            // another 18 on page 2 gives 36.
            if (currentPage == 1){
                mRecommendAdapter.getData().clear();
                mRecommendAdapter.getData().addAll(programBeanList);
                mRecommendAdapter.notifyDataSetChanged();
            }else{
              mRecommendAdapter.addData(programBeanList);
            }
            mRecommendAdapter.loadMoreComplete();
        }

        mSwipeRefreshLayout.setRefreshing(false);
        isCanRefresh = true;
        Util.closeLoading();
        mEmptyView.setVisibility(View.GONE);
    }



    @Override
    public void onFailed(VolleyError e) {
        mSwipeRefreshLayout.setRefreshing(false);
        Util.closeLoading();
        isCanRefresh = true;
        // With nothing shown, the empty view appears; otherwise the footer offers a retry.
        if (mRecommendAdapter.getData().size() == 0){
            mEmptyView.setVisibility(View.VISIBLE);
        }else{
            mRecommendAdapter.loadMoreFail();
        }
    }

    @Override
    public void onRefresh() {
        // With no tabs, the tabs are rebuilt, and selecting the first tab then issues the request.
        if (mTabLayoutType.getTabCount() == 0 ){
            loadSecondTabs();
            mSwipeRefreshLayout.setRefreshing(false);
        }else{
            TabLayout.Tab tab = mTabLayoutType.getTabAt(mTabLayoutType.getSelectedTabPosition());
            currentPage = 1;
            request(currentPage, false, tab);
            // The banner is reloaded too; if it arrives while tab 0 is selected it triggers
            // another page-1 request.
            loadBannerData();
        }

    }

    private void loadNextPage() {
        TabLayout.Tab tab = mTabLayoutType.getTabAt(mTabLayoutType.getSelectedTabPosition());
        // An empty grid means the last load failed, so the same page is retried; otherwise the
        // next one, e.g. currentPage 2 with data asks for page 3.
        if (mRecommendAdapter.getData().size() == 0){
            request(currentPage, false, tab);
        }else{
            request(currentPage + 1, false, tab);
        }
    }

    private void handleBannerView() {
        if (mTabLayoutType.getSelectedTabPosition() == 0
                && mBannerList.size() != 0
                && 1 == currentPage) {
            // A view can have only one parent, so the header is detached from any earlier host
            // before it is added again.
            if (headerView.getParent() != null){
                ViewGroup parent = (ViewGroup) headerView.getParent();
                mBannerView.destroy();
                parent.removeView(headerView);
            }
            mRecommendAdapter.addHeaderView(headerView);
            mBannerView.build(mBannerList);
        }

        // The decoration is removed before it is added so it is never stacked twice; setSkipItem
        // is set to whether a header is present.
        if ( mTabLayoutType.getSelectedTabPosition() == 0
                &&  mRecommendAdapter.getHeaderLayoutCount() != 0 ) {
            mRecommendAdapter.setHasHeader(true);
            mRecyclerMain.removeItemDecoration(mItemDecoration);
            mItemDecoration.setSkipItem(true);
            mRecyclerMain.addItemDecoration(mItemDecoration);
        } else {
            mRecommendAdapter.setHasHeader(false);
            mRecyclerMain.removeItemDecoration(mItemDecoration);
            mItemDecoration.setSkipItem(false);
            mRecyclerMain.addItemDecoration(mItemDecoration);
        }

    }

    @Override
    public void onLoadMoreRequested() {
        loadNextPage();
    }

    @Override
    public void onItemClick(ProgramBean entity) {
        enterPlayActivity(entity);
    }

    private void enterPlayActivity(ProgramBean entity) {
        Intent intent = new Intent(getActivity(), PlayActivity.class);
        intent.putExtra("info", entity);
        intent.putExtra("type", vodType);
        // For banner clicks too, this is the code of the current tab's subcategory.
        intent.putExtra("similarCode", similarCode);
        startActivity(intent);
    }
}
