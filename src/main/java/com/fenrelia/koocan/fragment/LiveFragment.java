/*
 * Hosts the live tab: a sliding tab strip over a ViewPager with one LiveItemFragment per channel
 * title stored locally, followed by a favourites page and an order page, plus a LivePlayFragment
 * placed in the play container. onCreateView only inflates and stores the root view. The first
 * setUserVisibleHint call that finds the view present and the tab visible runs initLiveInfoView,
 * which builds everything and sets isInitLiveInfoView so it runs once. Static fields hold shared
 * state, including the channel data map reset on each build and the last played channel read from
 * SharedPreferences. Visibility hints are forwarded to the player fragment.
 */
package com.fenrelia.koocan.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.flyco.tablayout.SlidingTabLayout;
import com.fenrelia.koocan.R;
import com.fenrelia.koocan.adapter.MainTabAdapter;
import com.fenrelia.koocan.bean.live.LiveProgramBean;
import com.fenrelia.koocan.db.LiveChannelTitle;
import com.fenrelia.koocan.db.VodDao;
import com.fenrelia.koocan.utils.Logger;
import com.fenrelia.koocan.utils.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Description:直播界面
 */
public class LiveFragment extends BaseFragment {
    private final String TAG = "LiveFragment";

    /**
     * Null until initLiveInfoView, which replaces it with a new empty map each time it runs.
     */
    public static HashMap<String,LiveProgramBean> allChannelData;   //全部频道数据
    /**
     * Loaded from the "live_last_play_chanel" preference, defaulting to "".
     */
    public static String lastPlayLiveChannel = ""; //SharedPreferences  记录最后一次播放的频道
    public static boolean isOnClickFav = false; //点击直播收藏的锁定标识
    public static boolean isOnClickOrder = false; //点击直播规划的锁定标识
    public static boolean isReminderToPlay = false ;//是否是从定时预约中跳转;


    private View view;
    private SlidingTabLayout mTabLayout;
    private ViewPager view_pager_live;
    private List<String> mListTitle;
    private List<Fragment> mFragmentList;
    private MainTabAdapter mMainTabAdapter;
    private ArrayList<LiveChannelTitle> liveChannelTitles;
    private FrameLayout livePlayContainer;//直播播放器容器

    private BaseLiveFragment liveFavFragment;//直播收藏
    private BaseLiveFragment liveOrderFragment;//直播预约

    private LivePlayFragment livePlayFragment;//直播播放器
    private boolean isInitLiveInfoView = false;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The root view is needed because setUserVisibleHint can arrive before onCreateView has
        // run.
        if (getUserVisibleHint()&&view!=null&&!isInitLiveInfoView) {
            initLiveInfoView(view);
        }
        if(livePlayFragment!=null){
            // Forwarded on every call; before initialisation the player does not exist yet and
            // nothing is forwarded.
            livePlayFragment.setUserVisibleHint(isVisibleToUser);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_live,container,false);
        return view;
    }

    public void initLiveInfoView(View view){
        allChannelData = new HashMap<>();
        lastPlayLiveChannel = (String) SharedPreferencesUtil.get(getActivity().getApplicationContext(),"live_last_play_chanel","");
        mTabLayout = (SlidingTabLayout) view.findViewById(R.id.tab_layout);
        view_pager_live = (ViewPager) view.findViewById(R.id.view_pager_live);
        livePlayContainer = (FrameLayout) view.findViewById(R.id.play_fl);
        //获取本地的livetitle数据，传入到相应的fragment中
        VodDao vodDao = new VodDao(getActivity().getApplicationContext());
        liveChannelTitles = (ArrayList<LiveChannelTitle>) vodDao.queryAllLiveChannelTitle();
        Logger.d(TAG,"liveChannelTitles size:"+liveChannelTitles.size());
        mListTitle = new ArrayList<>();
        mFragmentList = new ArrayList<>();
        if(liveChannelTitles != null) {
            for (LiveChannelTitle ele : liveChannelTitles) {
                mListTitle.add(ele.getName());
            }
        }

        // Titles and fragments are appended in the same order (channels, then favourites, then
        // order), so title i labels fragment i in the adapter.
        mListTitle.add(getString(R.string.live_fav));
        mListTitle.add(getString(R.string.live_order));

        if(liveChannelTitles!=null){
            for(int i=0;i<liveChannelTitles.size();i++){
                BaseLiveFragment baseLiveFragment = new LiveItemFragment();
                // Channel pages get their index as the type plus the channel code and name; the
                // two fixed pages get "live_fav" or "live_order" with empty code and name.
                setFragmentArguments(baseLiveFragment,""+i,liveChannelTitles.get(i).getCode(),liveChannelTitles.get(i).getName());
                mFragmentList.add(baseLiveFragment);
            }
        }

        liveFavFragment = new LiveItemFragment();
        liveOrderFragment = new LiveOrderFragment();
        livePlayFragment = new LivePlayFragment();

        setFragmentArguments(liveFavFragment,"live_fav","","");
        setFragmentArguments(liveOrderFragment,"live_order","","");

        mFragmentList.add(liveFavFragment);
        mFragmentList.add(liveOrderFragment);

        mMainTabAdapter = new MainTabAdapter(getChildFragmentManager(), mFragmentList, mListTitle);
        view_pager_live.setAdapter(mMainTabAdapter);
        // The limit equals the page count, e.g. 4 channels give 6 pages and a limit of 6, so no
        // page is destroyed while swiping.
        view_pager_live.setOffscreenPageLimit(mListTitle.size());
        mTabLayout.setViewPager(view_pager_live);

        // Committed at once, so the player is listening before the first tab's channels arrive.
        // Allowing state loss lets this run after state has been saved, but the transaction may
        // be lost if the fragment state is restored.
        getChildFragmentManager().beginTransaction().replace(R.id.play_fl, livePlayFragment).commitNowAllowingStateLoss();
        isInitLiveInfoView = true;
    }

    public FrameLayout getPlayContainer(){
        return livePlayContainer;
    }

    public boolean isFullScreen(){
        // Reports false before initialisation, while no player exists.
        return livePlayFragment==null?false:livePlayFragment.isFullScreen();
    }

    public void handleFullScreen(){
        livePlayFragment.handleFullScreen();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * The keys "type", "stream_code" and "live_channel_name" are set on every page, even where the
     * values are empty.
     */
    private void setFragmentArguments(Fragment fragment,String type,String streamCode,String streamName) {
        Bundle bundle = new Bundle();
        bundle.putString("type",type);
        bundle.putString("stream_code",streamCode);
        bundle.putString("live_channel_name",streamName);
        fragment.setArguments(bundle);
    }
}
