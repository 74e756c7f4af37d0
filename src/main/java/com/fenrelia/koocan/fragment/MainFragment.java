/*
 * Builds the home screen: a toolbar whose history, favorites and search views open their
 * activities, and a seven-tab pager. The pager holds the recommended page followed by six type
 * pages, each given a "type" argument. Tab titles start from string resources. dispatchTypeData
 * and setRecommendTitle later replace them with names from HomeRecommendItemBean, picking the
 * Chinese or English name by locale. dispatchTypeData also passes the bean to the matching type
 * page. When shown, the page forces portrait orientation; when hidden, it closes the loading
 * dialog.
 */
package com.fenrelia.koocan.fragment;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flyco.tablayout.SlidingTabLayout;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.fenrelia.koocan.R;
import com.fenrelia.koocan.activity.CollectionActivity;
import com.fenrelia.koocan.activity.RecordsActivity;
import com.fenrelia.koocan.activity.SearchActivity;
import com.fenrelia.koocan.adapter.MainTabAdapter;
import com.fenrelia.koocan.bean.HomeRecommendItemBean;
import com.fenrelia.koocan.utils.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class MainFragment extends BaseFragment {
    private Toolbar mToolbar;
    /**
     * Public, so code outside this class can reach the pager.
     */
    public ViewPager mViewPager;
    private SlidingTabLayout mTabLayout;
    private List<String> mListTitle;
    private List<Fragment> mFragmentList;
    private MainTabAdapter mMainTabAdapter;
    private RecommendFragment mFragmentRecommend;
    private BaseTypeFragment mFragmentTv;
    private BaseTypeFragment mFragmentMovie;
    private BaseTypeFragment mFragmentVariety;
    private BaseTypeFragment mFragmentChild;
    private BaseTypeFragment mFragmentDocument;
    /**
     * Declared as BaseTypeFragment but holds a SubjectFragment, so it can share the loadData call
     * used for the other type pages.
     */
    private BaseTypeFragment mFragmentSpecial;
    private ImageView mImgHistory;//历史记录
    private ImageView mImgCollection;//我的收藏
    private RelativeLayout mLayoutSearch;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.fragment_main, container, false);
        mToolbar = (Toolbar) view.findViewById(R.id.toolbar);
        mTabLayout = (SlidingTabLayout) view.findViewById(R.id.tab_layout);
        mViewPager = (ViewPager) view.findViewById(R.id.view_pager);
        mImgHistory = (ImageView) view.findViewById(R.id.img_history);
        mImgCollection = (ImageView) view.findViewById(R.id.img_collection);
        mLayoutSearch = (RelativeLayout) view.findViewById(R.id.layout_search);
        // Titles are added in the same order as the pages in mFragmentList, because the adapter
        // pairs them by index.
        mListTitle = new ArrayList<>();
        mListTitle.add(getString(R.string.recommend_selection));
        mListTitle.add(getString(R.string.recommend_tv));
        mListTitle.add(getString(R.string.recommend_movie));
        mListTitle.add(getString(R.string.recommend_variety));
        mListTitle.add(getString(R.string.recommend_child));
        mListTitle.add(getString(R.string.recommend_documentary));
        mListTitle.add(getString(R.string.recommend_special));

        mFragmentTv = new HomeItemFragment();
        mFragmentMovie = new HomeItemFragment();
        mFragmentVariety = new HomeItemFragment();
        mFragmentChild = new HomeItemFragment();
        mFragmentDocument = new HomeItemFragment();
        mFragmentSpecial = new SubjectFragment();

        // These type strings are the same ones dispatchTypeData passes to loadData for each page.
        setFragmentArguments(mFragmentTv, "teleplay");
        setFragmentArguments(mFragmentMovie, "movie");
        setFragmentArguments(mFragmentVariety, "variety");
        setFragmentArguments(mFragmentChild, "cartoon");
        setFragmentArguments(mFragmentDocument, "documentary");
        setFragmentArguments(mFragmentSpecial, "topic");

        mFragmentRecommend = new RecommendFragment();//精选
        mFragmentList = new ArrayList<>();
        mFragmentList.add(mFragmentRecommend);
        mFragmentList.add(mFragmentTv);
        mFragmentList.add(mFragmentMovie);
        mFragmentList.add(mFragmentVariety);
        mFragmentList.add(mFragmentChild);
        mFragmentList.add(mFragmentDocument);
        mFragmentList.add(mFragmentSpecial);

        mMainTabAdapter = new MainTabAdapter(getChildFragmentManager(), mFragmentList, mListTitle);
        mViewPager.setAdapter(mMainTabAdapter);
        // A limit of 7 is larger than the six other pages, so once created, no page is destroyed
        // when swiping between tabs.
        mViewPager.setOffscreenPageLimit(7);
        mTabLayout.setViewPager(mViewPager);
        mImgHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The enter and exit calls bracket the click handler for the tracing library. The
                // same pattern is used in each listener below.
                NBSEventTraceEngine.onClickEventEnter(v, this);
                openHistoryPage();
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        mImgCollection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                openCollectionPage();
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        mLayoutSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                openSearchPage();
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        return view;
    }

    /**
     * Stores the type under the key "type" in a fresh Bundle. This must run before the fragment is
     * added to the pager.
     */
    private void setFragmentArguments(Fragment fragment, String type) {
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        fragment.setArguments(bundle);
    }

    /******************************************************************************
     * 方法名: openCollectionPage
     * 描述: 打开收藏页
     ******************************************************************************/
    private void openCollectionPage() {
        startActivity(new Intent(getContext(), CollectionActivity.class));
    }

    /******************************************************************************
     * 方法名: openHistoryPage
     * 描述: 打开历史记录页
     ******************************************************************************/
    private void openHistoryPage() {
        startActivity(new Intent(getContext(), RecordsActivity.class));
    }

    /******************************************************************************
     * 方法名: openSearchPage
     * 描述: 打开搜索页
     ******************************************************************************/
    private void openSearchPage() {
        Intent intent = new Intent(getActivity(), SearchActivity.class);
        // "type_all" is the value passed to SearchActivity here.
        intent.putExtra("search_type", "type_all");
        startActivity(intent);
    }


    /******************************************************************************
     * 方法名: dispatchTypeData
     * 描述: 根据对应的type传递数据
     ******************************************************************************/
    public void dispatchTypeData(int sorted, HomeRecommendItemBean bean) {
        TextView textView = mTabLayout.getTitleView(sorted);
        if (isChinese()) {
            textView.setText(bean.getName());
        } else if (bean.getEn_name() != null) {
            textView.setText(bean.getEn_name());
        } else {
            textView.setText(bean.getName());
        }
        switch (sorted) {
            case 1:
                mFragmentTv.loadData(bean, "teleplay");
                break;
            case 2:
                mFragmentMovie.loadData(bean, "movie");
                break;
            case 3:
                mFragmentVariety.loadData(bean, "variety");
                break;
            case 4:
                mFragmentChild.loadData(bean, "cartoon");
                break;
            case 5:
                mFragmentDocument.loadData(bean, "documentary");
                break;
            case 6:
                mFragmentSpecial.loadData(bean, "topic");
                break;
        }
    }

    /******************************************************************************
     * 方法名: setRecommendTitle
     * 描述: 设置精品推荐对应的title,这里在精品推荐获取到数据后才调用，为了tab不同时显示多个
     ******************************************************************************/
    public void setRecommendTitle(HomeRecommendItemBean bean) {
        // The title is set through a one-item stream observed on the main thread, so the TextView
        // is updated on the UI thread whatever thread calls this. It applies the same name rule as
        // dispatchTypeData to tab 0.
        Observable.just(bean)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<HomeRecommendItemBean>() {
                    @Override
                    public void call(HomeRecommendItemBean bean) {
                        TextView textView = mTabLayout.getTitleView(0);
                        if (isChinese()) {
                            textView.setText(bean.getName());
                        } else if (bean.getEn_name() != null) {
                            textView.setText(bean.getEn_name());
                        } else {
                            textView.setText(bean.getName());
                        }
                    }
                });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Leaving this page closes any loading dialog it started.
        if (!isVisibleToUser) {//不是当前页
            Util.closeLoading();
        }else{
            //如果切换到MainFragment但是是横屏状态则设置为竖屏状态
            if(getActivity().getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
    }

    /******************************************************************************
     * 方法名: isChinese
     * 描述: 判断当前是否是中文环境
     ******************************************************************************/
    private boolean isChinese() {
        // Locale.getLanguage returns a lowercase code such as "zh" for Chinese, so any Chinese
        // locale matches here.
        String language = Locale.getDefault().getLanguage();
        return language.contains("zh");
    }
}
