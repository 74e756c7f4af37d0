/*
 * Builds the home recommendation page: a banner, seven child recommendation sections and a
 * pull-to-refresh wrapper. Creating the view adds the sections and immediately requests the home
 * data. On success, one pipeline maps the sequence-1 entry's subcategories onto the banner and the
 * six listed sections and fills the topic section from sequence 7. A second pipeline stores
 * ranking and live channel codes and hands the remaining entries to the parent MainFragment.
 * Cached banner and section data is shown before network results arrive, and requests are tagged
 * so onDestroy can cancel them.
 */
package com.fenrelia.koocan.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.android.volley.VolleyError;
import com.fenrelia.koocan.R;
import com.fenrelia.koocan.activity.PlayActivity;
import com.fenrelia.koocan.app.MyVolley;
import com.fenrelia.koocan.bean.HomeRecommendBean;
import com.fenrelia.koocan.bean.HomeRecommendItemBean;
import com.fenrelia.koocan.bean.ProgramBean;
import com.fenrelia.koocan.bean.ProgramObjectBean;
import com.fenrelia.koocan.bean.Subcategory;
import com.fenrelia.koocan.db.LiveChannelTitle;
import com.fenrelia.koocan.db.VodDao;
import com.fenrelia.koocan.task.Callback;
import com.fenrelia.koocan.task.RequestCache;
import com.fenrelia.koocan.utils.SaveListMapInfoUtil;
import com.fenrelia.koocan.utils.SharedPreferencesUtil;
import com.fenrelia.koocan.utils.Util;
import com.fenrelia.koocan.view.banner.BannerView;
import com.fenrelia.utils.RxSchedulerHelper;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.functions.Func2;

/**
 * 推荐模块
 */
public class RecommendFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Pull-to-refresh wrapper; a swipe calls onRefresh, and it is disabled while the banner is
     * being dragged.
     */
    SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Shown only after the home request fails, and hidden again on the next success.
     */
    View mEmptyView;
    NestedScrollView mScrollView;
    BannerView mBannerView;
    LinearLayout mContainer;

    /**
     * Sections filled from the sequence-1 subcategories, in the order they are added in
     * instantiateFragment; the topic section is left out because it is filled from the sequence-7
     * entry instead.
     */
    List<RecommendItemFragment> listRecommend;
    RecommendItemFragment fragmentMovie;
    RecommendItemFragment fragmentTV;
    RecommendItemFragment fragmentVariety;//综艺
    RecommendItemFragment fragmentSubject;
    RecommendItemFragment fragmentNewest;
    RecommendItemFragment fragmentChildRecommend;//少儿推荐
    RecommendItemFragment fragmentDocument;//纪录片

    SaveListMapInfoUtil cacheUtil;//保存缓存首页展示列表项

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recommend, container, false);

        cacheUtil = new SaveListMapInfoUtil();

        mScrollView = (NestedScrollView) view.findViewById(R.id.scrollView);
        mBannerView = (BannerView) view.findViewById(R.id.home_recommended_banner);
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refreshLayout);
        mEmptyView = view.findViewById(R.id.no_net_remind_rl);
        mContainer = (LinearLayout) view.findViewById(R.id.container);

        mSwipeRefreshLayout.setOnRefreshListener(RecommendFragment.this);
        mBannerView.setOnItemClickListener(new BannerView.OnItemClick() {
            @Override
            public void onItemClick(ProgramBean entity) {
                enterPlayActivity(entity);
            }
        });
        // While a finger moves across the banner, pull-to-refresh and the scroll view are disabled
        // so a horizontal swipe is not taken as a refresh or a vertical scroll; lifting or
        // cancelling restores both.
        mBannerView.getViewPager().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_MOVE:
                        mSwipeRefreshLayout.setEnabled(false);
                        mScrollView.setEnabled(false);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        mSwipeRefreshLayout.setEnabled(true);
                        mScrollView.setEnabled(true);
                        break;
                }
                // Returning false leaves the event unconsumed, so the pager still pages normally.
                return false;
            }
        });

        // Must run after the views are bound, because the home request it starts writes to
        // mEmptyView and mSwipeRefreshLayout.
        instantiateFragment();
        return view;
    }

    /**
     * Packs the argument keys read by RecommendItemFragment; page is the MainFragment pager index
     * opened by the "more" link, with -1 meaning none, and type is both the cache key and the play
     * type.
     */
    private Bundle buildBundle(String title, int icon, boolean showMore, boolean isLast, int page, String type) {
        Bundle b = new Bundle();
        b.putInt(RecommendItemFragment.BUNDLE_ICON, icon);
        b.putString(RecommendItemFragment.BUNDLE_TITLE, title);
        b.putBoolean(RecommendItemFragment.BUNDLE_MORE, showMore);
        b.putBoolean(RecommendItemFragment.BUNDLE_LAST, isLast);
        b.putInt(RecommendItemFragment.BUNDLE_PAGE, page);
        b.putString(RecommendItemFragment.BUNDLE_TYPE, type);
        return b;
    }

    private void instantiateFragment() {
        listRecommend = new ArrayList<>();
        fragmentNewest = new RecommendItemFragment();
        fragmentSubject = new RecommendItemFragment();
        fragmentMovie = new RecommendItemFragment();
        fragmentTV = new RecommendItemFragment();
        fragmentVariety = new RecommendItemFragment();
        fragmentChildRecommend = new RecommendItemFragment();
        fragmentDocument = new RecommendItemFragment();

        listRecommend.add(fragmentNewest);
        listRecommend.add(fragmentTV);
        listRecommend.add(fragmentMovie);
        listRecommend.add(fragmentVariety);
        listRecommend.add(fragmentChildRecommend);
        listRecommend.add(fragmentDocument);

        // Newest has no "more" link and page -1, and its "recommend" type makes each played item
        // use its own program type. Documentary is the only section flagged last, so it alone
        // draws no divider.
        Bundle bundleNewest = buildBundle(getString(R.string.recommend_item_newest), R.drawable.content_icon_new, false, false, -1, "recommend");
        Bundle bundleSubject = buildBundle(getString(R.string.recommend_item_special), R.drawable.content_icon_theme, true, false, 6, "topic");
        Bundle bundleMovie = buildBundle(getString(R.string.recommend_item_movie), R.drawable.content_icon_movie, true, false, 2, "movie");
        Bundle bundleTV = buildBundle(getString(R.string.recommend_tv), R.drawable.content_icon_tv, true, false, 1, "teleplay");
        Bundle bundleVariety = buildBundle(getString(R.string.recommend_item_variety), R.drawable.content_icon_zongyi, true, false, 3, "variety");
        Bundle childRecommendBundle = buildBundle(getString(R.string.recommend_item_child), R.drawable.content_icon_animation, true, false, 4, "cartoon");
        Bundle bundleDocument = buildBundle(getString(R.string.recommend_item_documentary), R.drawable.content_icon_documentary, true, true, 5, "documentary");

        fragmentNewest.setArguments(bundleNewest);
        fragmentSubject.setArguments(bundleSubject);
        fragmentMovie.setArguments(bundleMovie);
        fragmentTV.setArguments(bundleTV);
        fragmentVariety.setArguments(bundleVariety);
        fragmentChildRecommend.setArguments(childRecommendBundle);
        fragmentDocument.setArguments(bundleDocument);

        // Each section replaces the content of its own frame; that frame id becomes the fragment's
        // id, which it passes to showMode when data arrives.
        getChildFragmentManager().beginTransaction().replace(R.id.frame_newest, fragmentNewest).commit();
        getChildFragmentManager().beginTransaction().replace(R.id.frame_special, fragmentSubject).commit();
        getChildFragmentManager().beginTransaction().replace(R.id.frame_movie, fragmentMovie).commit();
        getChildFragmentManager().beginTransaction().replace(R.id.frame_tv, fragmentTV).commit();
        getChildFragmentManager().beginTransaction().replace(R.id.frame_variety, fragmentVariety).commit();
        getChildFragmentManager().beginTransaction().replace(R.id.frame_child, fragmentChildRecommend).commit();
        getChildFragmentManager().beginTransaction().replace(R.id.frame_document, fragmentDocument).commit();

        // The spinner is shown only for this first request; pull-to-refresh relies on the refresh
        // indicator instead.
        requestMainData(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Util.closeLoading();
        // Cancels both request tags so no pending home or banner response is delivered after the
        // fragment is destroyed.
        MyVolley.getRequestQueue().cancelAll("home_main");
        MyVolley.getRequestQueue().cancelAll("banner");
        mBannerView.destroy();
    }

    //首页推荐请求
    private void requestMainData(boolean isShowLoading) {
        // The spinner is closed on both the success and the failure path.
        if (isShowLoading)
            Util.showLoading(getContext());
        RequestCache.request(getMainRequestUrl(), HomeRecommendBean.class, new Callback<HomeRecommendBean>() {
            @Override
            public void onSuccess(HomeRecommendBean data) {
                // Results that arrive after the host activity starts finishing are dropped,
                // leaving the spinner and the refresh indicator as they are.
                if (!getActivity().isFinishing()) {
                    List<HomeRecommendItemBean> list = data.getObjects();
                    // Both handlers read the same list: handleRecommendData fills the banner and
                    // sections, and handleTypeData stores ranking and live codes and forwards
                    // category entries to MainFragment.
                    handleRecommendData(list);
                    handleTypeData(list);
                    Util.closeLoading();

                    mEmptyView.setVisibility(View.GONE);
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            }

            @Override
            public void onFailed(VolleyError e) {
                e.printStackTrace();
                Util.closeLoading();
                mSwipeRefreshLayout.setRefreshing(false);
                // The no-network view is shown on any failure, even when the sections still hold
                // earlier data.
                mEmptyView.setVisibility(View.VISIBLE);
            }
        }, "home_main");
    }


    //首页banner请求，先显示缓存
    private void requestBannerData(String code) {
        // Cached banner data, if any, is shown first; the network result then rebuilds the banner
        // and overwrites the cache, so the banner may be built twice.
        Observable.just(cacheUtil.getRecommendInfo(getContext(), "banner")).filter(new Func1<ProgramObjectBean, Boolean>() {
            @Override
            public Boolean call(ProgramObjectBean bean) {
                return bean != null;
            }
        }).observeOn(AndroidSchedulers.mainThread()).forEach(new Action1<ProgramObjectBean>() {
            @Override
            public void call(ProgramObjectBean bean) {
                handleBannerData(bean);
            }
        });
        // Failures are only printed; a cached banner that was already shown stays.
        RequestCache.request(getProgramRequestUrl(code), ProgramObjectBean.class, new Callback<ProgramObjectBean>() {
            @Override
            public void onSuccess(ProgramObjectBean data) {
                handleBannerData(data);
            }

            @Override
            public void onFailed(VolleyError e) {
                e.printStackTrace();
            }
        }, "banner");
    }

    @Override
    public void onRefresh() {
        // Refresh reruns the full home request without the spinner, and the banner and sections
        // are requested again from its result.
        requestMainData(false);
    }

    private void handleBannerData(ProgramObjectBean bean) {
        if (!getActivity().isFinishing()) {
            // Saving happens on every build, so cached data replayed by requestBannerData is
            // written back unchanged.
            mBannerView.build(bean.getObjects());
            cacheUtil.saveRecommendInfo(getContext(), "banner", bean);
        }
    }


    private void handleTypeData(List<HomeRecommendItemBean> list) {
        // The filter has side effects on every entry: sequences 8 to 11 store ranking codes and 12
        // rewrites the live channel titles. All entries except sequence 1 pass through.
        Observable.from(list)
                .filter(new Func1<HomeRecommendItemBean, Boolean>() {
                    @Override
                    public Boolean call(HomeRecommendItemBean bean) {
                        if (bean.getSequence() == 8 || bean.getSequence() == 9 || bean.getSequence() == 10 || bean.getSequence() == 11) {
                            handleRankingList(bean);
                        }
                        if (bean.getSequence() == 12) {
                            handleLiveCodeData(bean);
                        }
                        return bean.getSequence() != 1;
                    }
                })
                .toSortedList(new Func2<HomeRecommendItemBean, HomeRecommendItemBean, Integer>() {
                    @Override
                    public Integer call(HomeRecommendItemBean bean1, HomeRecommendItemBean bean2) {
                        // Ascending by sequence; the comparator never returns 0, so entries with
                        // equal sequence have no defined order.
                        return bean1.getSequence() > bean2.getSequence() ? 1 : -1;
                    }
                })
                .flatMap(new Func1<List<HomeRecommendItemBean>, Observable<HomeRecommendItemBean>>() {
                    @Override
                    public Observable<HomeRecommendItemBean> call(List<HomeRecommendItemBean> homeRecommendItemBeen) {
                        return Observable.from(homeRecommendItemBeen);
                    }
                })
                .compose(RxSchedulerHelper.computation2main())
                .zipWith(Observable.range(1, 6), new Func2<HomeRecommendItemBean, Integer, Object>() {
                    @Override
                    public Object call(HomeRecommendItemBean homeRecommendItemBean, Integer value) {
                        // The parent must be a MainFragment, or the cast fails.
                        MainFragment mainFragment = (MainFragment) getParentFragment();
                        mainFragment.dispatchTypeData(value, homeRecommendItemBean);
                        return null;
                    }
                })
                .subscribe();

    }

    /**
     * Sequence 8 stores its code under HotFragment.HOT_CODE, and 9, 10 and 11 store theirs under
     * "tv", "movie" and "variety"; any other sequence stores nothing.
     */
    private void handleRankingList(HomeRecommendItemBean bean) {
        if (bean.getSequence() == 8) {
            SharedPreferencesUtil.put(getContext(), HotFragment.HOT_CODE, bean.getCode());
        } else if (bean.getSequence() == 9) {
            SharedPreferencesUtil.put(getContext(), "tv", bean.getCode());
        } else if (bean.getSequence() == 10) {
            SharedPreferencesUtil.put(getContext(), "movie", bean.getCode());
        } else if (bean.getSequence() == 11) {
            SharedPreferencesUtil.put(getContext(), "variety", bean.getCode());
        }
    }

    private void handleRecommendData(List<HomeRecommendItemBean> list) {
        // Keeps only sequence 1. Along the way, a sequence-7 entry's first subcategory fills the
        // topic section, titled with the special prefix, a colon and the subcategory name.
        Observable.from(list).filter(new Func1<HomeRecommendItemBean, Boolean>() {
            @Override
            public Boolean call(HomeRecommendItemBean bean) {
                if (bean.getSequence() == 7) {
                    // get(0) requires the sequence-7 entry to have at least one subcategory.
                    Subcategory sub = bean.getSubcategory().get(0);
                    handleRecommendItemData(fragmentSubject, sub.getCode(), getString(R.string.recommend_special) + ":" + sub.getName());
                }
                return bean.getSequence() == 1;
            }
        }).map(new Func1<HomeRecommendItemBean, List<Subcategory>>() {
            @Override
            public List<Subcategory> call(HomeRecommendItemBean homeRecommendItemBean) {
                MainFragment mainFragment = (MainFragment) getParentFragment();
                // The parent's recommend title comes from the sequence-1 entry.
                mainFragment.setRecommendTitle(homeRecommendItemBean);
                return homeRecommendItemBean.getSubcategory();
            }
        }).flatMap(new Func1<List<Subcategory>, Observable<Subcategory>>() {
            @Override
            public Observable<Subcategory> call(List<Subcategory> homeTypeBeen) {
                return Observable.from(homeTypeBeen);
            }
        }).toSortedList(new Func2<Subcategory, Subcategory, Integer>() {
            @Override
            public Integer call(Subcategory homeTypeBean, Subcategory homeTypeBean2) {
                // Sorting by subcategory sequence fixes which section each subcategory lands in
                // below.
                return homeTypeBean.getSequence() > homeTypeBean2.getSequence() ? 1 : -1;
            }
        }).flatMap(new Func1<List<Subcategory>, Observable<Subcategory>>() {
            @Override
            public Observable<Subcategory> call(List<Subcategory> homeTypeBeen) {
                return Observable.from(homeTypeBeen);
            }
        }).filter(new Func1<Subcategory, Boolean>() {
            @Override
            public Boolean call(Subcategory homeTypeBean) {

                // The subcategory with sequence 1 carries the banner code and is removed from the
                // section stream.
                if (1 == homeTypeBean.getSequence()) {
                    requestBannerData(homeTypeBean.getCode());
                    return false;
                }
                return true;
            }
        }).compose(RxSchedulerHelper.computation2main())
                .zipWith(Observable.from(listRecommend), new Func2<Subcategory, RecommendItemFragment, Object>() {
                    @Override
                    public Object call(Subcategory sub, RecommendItemFragment fragment) {
                        handleRecommendItemData(fragment, sub.getCode(), sub.getName());
                        return null;
                    }
                })
                .subscribe();
    }

    private void handleRecommendItemData(final RecommendItemFragment itemFragment, final String code, final String title) {
        // setTitle and request touch views, so they run on the main thread whatever thread the
        // caller is on.
        Observable.just(itemFragment).observeOn(AndroidSchedulers.mainThread()).doOnNext(new Action1<RecommendItemFragment>() {
            @Override
            public void call(RecommendItemFragment itemFragment) {
                // The title is set before request because the request tag is built from the title
                // text.
                itemFragment.setTitle(title);
                itemFragment.request(code);
            }
        }).subscribe();
    }

    private void enterPlayActivity(ProgramBean item) {
        Intent intent = new Intent(getActivity(), PlayActivity.class);
        intent.putExtra("info", item);
        intent.putExtra("enterType", 0);
        intent.putExtra("type", item.getProgram_type());
        // Banner items borrow the newest section's similarCode, which stays null until that
        // section has been requested.
        intent.putExtra("similarCode", fragmentNewest.getSimilarCode());
        startActivity(intent);
    }

    /**
     * Makes a section's frame visible; each RecommendItemFragment calls this with its own id when
     * data arrives. The id is looked up in the whole activity, an id that is not found does
     * nothing, and exceptions are only printed.
     */
    public void showMode(int frameChildId) {
        try {
            FrameLayout frameChild = (FrameLayout) getActivity().findViewById(frameChildId);
            if (frameChild != null) {
                if (frameChild.getVisibility() != View.VISIBLE) {
                    frameChild.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void handleLiveCodeData(HomeRecommendItemBean bean) {
        // All stored live channel titles are deleted first, so after each home response the table
        // holds only this entry and its subcategories.
        VodDao vodDao = new VodDao(getActivity().getApplicationContext());
        vodDao.deleteAllLiveChannelTitles();
        LiveChannelTitle liveChannelAll = new LiveChannelTitle();
        liveChannelAll.setCode(bean.getCode());
        liveChannelAll.setName(bean.getName());
        liveChannelAll.setSequence(bean.getSequence());
        vodDao.saveLiveChannelTitle(liveChannelAll);
        ArrayList<Subcategory> liveCodes = (ArrayList<Subcategory>) bean.getSubcategory();
        // A null or empty subcategory list leaves only the entry's own title stored.
        if (liveCodes != null && liveCodes.size() > 0) {
            for (Subcategory ele : liveCodes
                    ) {
                LiveChannelTitle liveChannelTitle = new LiveChannelTitle();
                liveChannelTitle.setCode(ele.getCode());
                liveChannelTitle.setName(ele.getName());
                liveChannelTitle.setSequence(ele.getSequence());
                vodDao.saveLiveChannelTitle(liveChannelTitle);
            }
        }

    }


}
