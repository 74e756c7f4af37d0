/*
 * Plays one live channel at a time in a PLVideoView and switches between a portrait layout and a
 * full-screen landscape layout with overlay lists of stream sources, channels and upcoming
 * programmes. Data arrives as an UpdateChannelEvent on EventBus: readyForPlay fills the three
 * adapters and, when asked, calls play, which records currentPlayUrl before handing it to the
 * player. Player callbacks feed back into this state: video rendering start resets the retry delay
 * and runs the mobile-network check, and some errors schedule reconnect. Rotation combines a
 * sensor listener with the isClickFullScreen and isClickBack flags, and onConfigurationChanged
 * resizes the views and swaps panels.
 */
package com.fenrelia.koocan.fragment;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.kb.helper.KBErrorMessageUtil;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.pili.pldroid.player.AVOptions;
import com.pili.pldroid.player.PLMediaPlayer;
import com.pili.pldroid.player.widget.PLVideoView;
import com.fenrelia.koocan.R;
import com.fenrelia.koocan.activity.MainActivity;
import com.fenrelia.koocan.adapter.LiveChannelItemAdapter;
import com.fenrelia.koocan.adapter.LiveForeshowItemAdapter;
import com.fenrelia.koocan.adapter.LiveSourceItemAdapter;
import com.fenrelia.koocan.bean.event.BroadCastEvent;
import com.fenrelia.koocan.bean.event.UpdateChannelEvent;
import com.fenrelia.koocan.bean.event.UpdateHighLightEvent;
import com.fenrelia.koocan.bean.live.LiveProgramBean;
import com.fenrelia.koocan.bean.live.SourceBean;
import com.fenrelia.koocan.db.LiveChannel;
import com.fenrelia.koocan.utils.CheckNetUtil;
import com.fenrelia.koocan.utils.DateTimeUtils;
import com.fenrelia.koocan.utils.Logger;
import com.fenrelia.koocan.utils.SharedPreferencesUtil;
import com.fenrelia.koocan.utils.SizeUtil;
import com.fenrelia.koocan.utils.UmengReport;
import com.fenrelia.koocan.view.AnimatorFrameLayout;
import com.fenrelia.koocan.view.BottomDecoration;
import com.fenrelia.koocan.view.CustomRecyclerView;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * Acts as the click listener for its own views and as every player listener, so nearly all control
 * flow returns to this class.
 */
@NBSInstrumented
public class LivePlayFragment extends BaseLiveFragment implements View.OnClickListener
        , PLMediaPlayer.OnPreparedListener, PLMediaPlayer.OnInfoListener
        , PLMediaPlayer.OnCompletionListener, PLMediaPlayer.OnVideoSizeChangedListener
        , PLMediaPlayer.OnErrorListener, CustomRecyclerView.OnVisibility {

    public static final String TAG = "live_player";

    /**
     * The only player; play, pause and stop all go through it. It exists only after onCreateView,
     * which is why setUserVisibleHint checks it for null.
     */
    private PLVideoView mPLVideoView;
    /**
     * Shown by play before each new path and also registered as the player's buffering indicator.
     */
    private View mBufferView;
    /**
     * Taps on the video land here; changePlayerSize replaces its layout params on each orientation
     * change.
     */
    private FrameLayout videoContainer;

    //===竖屏布局===
    private ViewGroup layoutPanelPortrait;//底层容器
    private ImageView iconPlay;//播放
    /**
     * Its tag holds a Boolean mute flag that silence keeps equal to iconSilenceLand's tag, so
     * either tag can be read to draw the other button.
     */
    private ImageView iconSilence;//静音
    private ImageView iconFullscreen;//全屏
    private ImageView iconShare;//分享
    private ImageView iconSave;//加入收藏
    private ImageView iconCapture;//截屏
    private TextView textSourceChange;//切换源

    //===横屏布局===
    private ImageView iconShareLand;//底层分享
    private ViewGroup layoutPanelLandscape;//横屏层容器
    private TextView textChannel;//顶层频道
    private TextView textForeShow;//顶层预告
    private ImageView iconSilenceLand;//静音
    private ImageView iconBack;//返回
    private TextView textTitle;//直播名称
    /**
     * Dimmed to black at 0.75 alpha by onVisibility while the source or foreshow list is open.
     */
    private ViewGroup layoutPanelLiveControl;
    /**
     * One shared message line: no source, network break, and the lock and unlock hints all use it,
     * and audio rendering start hides it.
     */
    private TextView textNetNotify;
    /**
     * Shown when playback is stopped on a mobile network; tapping it calls handleNoWifiNotify.
     */
    private LinearLayout layoutMobileNetNotify;
    /**
     * While the screen is locked, taps on the video only show or hide this icon instead of the
     * panels.
     */
    private ImageView direction_lock;//锁屏

    //频道布局
    private AnimatorFrameLayout layoutChannel;
    private CustomRecyclerView recyclerChannel;
    /**
     * Holds the same LiveProgramBean objects as mChannelList, so setPlaying on a bean shows in
     * both.
     */
    private LiveChannelItemAdapter adapterChannel;

    //直播源布局
    private CustomRecyclerView recyclerSource;
    private LiveSourceItemAdapter adapterSource;

    //预告布局
    private CustomRecyclerView recyclerForeshow;
    private LiveForeshowItemAdapter adapterForeshow;

    /**
     * Can hold the literal text "null" when a channel has no sources. Retries, visibility restarts
     * and the mobile-network resume all replay this value.
     */
    private String currentPlayUrl;//当前播放Url

    /**
     * Set by readyForSource and null until the first event. play reads its code and title for
     * reporting, so it must be set before play runs.
     */
    private LiveProgramBean mChannel;//当前播放的频道信息
    /**
     * Becomes true once the user taps the mobile-network notice; this class never sets it back to
     * false.
     */
    private boolean enableNoWifiPlay = false;
    /**
     * Set only in onConfigurationChanged, from the orientation the system actually applied rather
     * than the one requested.
     */
    private boolean isFullScreen = false;
    /**
     * The pending reconnect timer; onPause unsubscribes it so no retry fires while paused.
     */
    private Subscription retrySubscription;
    private Subscription lockScreenSubscription;

    /**
     * The list from the last UpdateChannelEvent; showChannel searches it to scroll to the current
     * channel.
     */
    private List<LiveProgramBean> mChannelList;//所有的可播放频道

    /**
     * Milliseconds before the next retry; reconnect raises it and video rendering start in onInfo
     * sets it back to 0.
     */
    private long retryDelay = 0;
    private MyOrientationEventListener myOrientationEventListener;//传感器

    /**
     * Mirrors the visibility hint, but only once the view exists; onInfo reads it to stop a stream
     * that starts while hidden.
     */
    private boolean isVisibleToUser;//当前界面是否用户可见

    private AudioManager manager;  //音频管理器对象
    /**
     * Music volume saved just before muting. A value of 0 means there is nothing to restore in
     * onDestroy.
     */
    private int streamVolumeValue; //记录当前音量

    /**
     * Set when the user asks for landscape. It keeps startVOrientationChanged from handing
     * rotation back to the sensor until a sideways reading clears it.
     */
    private boolean isClickFullScreen = false;//是否手动点击了切换全屏
    /**
     * Set when the user returns to portrait. It keeps startOrientation and
     * startHOrientationChanged from letting the sensor rotate back, until an upright reading
     * clears it.
     */
    private boolean isClickBack = false;//是否点击了返回
    /**
     * True while the screen is locked in landscape; onClick, the unlock path and changeScreen read
     * or reset it.
     */
    private boolean isDirectionLock=false;

    /**
     * Binds views, builds the three lists, configures the player, then calls
     * setUserVisibleHint(true). That call runs its full body only because mPLVideoView now exists;
     * with no channel yet, it stops playback and enables the sensor.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_live_play, container, false);

        mPLVideoView = (PLVideoView) view.findViewById(R.id.video_view_live);
        mBufferView = view.findViewById(R.id.buffer_view);
        // The player shows and hides mBufferView on its own while buffering.
        mPLVideoView.setBufferingIndicator(mBufferView);
        videoContainer = (FrameLayout) view.findViewById(R.id.video_container);

        layoutPanelPortrait = (ViewGroup) view.findViewById(R.id.live_control_panel_portrait);
        iconPlay = (ImageView) view.findViewById(R.id.icon_play);
        iconSilence = (ImageView) view.findViewById(R.id.icon_silence);
        iconFullscreen = (ImageView) view.findViewById(R.id.icon_fullscreen);
        iconShare = (ImageView) view.findViewById(R.id.icon_share);
        iconSave = (ImageView) view.findViewById(R.id.icon_save);
        iconCapture = (ImageView) view.findViewById(R.id.icon_capture);
        iconShareLand = (ImageView) view.findViewById(R.id.icon_share_land);
        textSourceChange = (TextView) view.findViewById(R.id.text_source_change);
        textChannel = (TextView) view.findViewById(R.id.text_channel);
        textForeShow = (TextView) view.findViewById(R.id.text_foreshow);
        iconSilenceLand = (ImageView) view.findViewById(R.id.icon_silence_land);
        iconBack = (ImageView) view.findViewById(R.id.icon_back);
        textTitle = (TextView) view.findViewById(R.id.text_title);
        layoutPanelLandscape = (ViewGroup) view.findViewById(R.id.live_control_panel_landscape);
        layoutPanelLiveControl = (ViewGroup) view.findViewById(R.id.live_control);

        //频道
        layoutChannel = (AnimatorFrameLayout) view.findViewById(R.id.layout_channel_list);
        recyclerChannel = (CustomRecyclerView) view.findViewById(R.id.recycler_channel);
        adapterChannel = new LiveChannelItemAdapter(getContext());
        recyclerChannel.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerChannel.addItemDecoration(new BottomDecoration(SizeUtil.dp2px(getContext(), 37)));
        recyclerChannel.setAdapter(adapterChannel);

        //直播源
        recyclerSource = (CustomRecyclerView) view.findViewById(R.id.recycler_source);
        adapterSource = new LiveSourceItemAdapter(getContext());
        recyclerSource.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerSource.addItemDecoration(new BottomDecoration(SizeUtil.dp2px(getContext(), 10)));
        recyclerSource.setAdapter(adapterSource);

        //预告
        recyclerForeshow = (CustomRecyclerView) view.findViewById(R.id.recycler_foreshow);
        adapterForeshow = new LiveForeshowItemAdapter();
        recyclerForeshow.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerForeshow.addItemDecoration(new BottomDecoration(SizeUtil.dp2px(getContext(), 28)));
        recyclerForeshow.setAdapter(adapterForeshow);
        // Shown when adapterForeshow has no rows, for example when every advance entry has already
        // ended.
        adapterForeshow.setEmptyView(inflater.inflate(R.layout.layout_advance_no_hint, (ViewGroup) recyclerForeshow.getParent(), false));

        layoutMobileNetNotify = (LinearLayout) view.findViewById(R.id.mobile_net_reminder_ll);
        textNetNotify = (TextView) view.findViewById(R.id.text_net_notify);
        direction_lock = (ImageView) view.findViewById(R.id.direction_lock);
        direction_lock.setOnClickListener(this);

        //配置播放控件
        setPlayerListener();
        // Options are applied here, before any setVideoPath, so every stream opens with them.
        mPLVideoView.setAVOptions(configureOptions());
        mPLVideoView.setDisplayAspectRatio(PLVideoView.ASPECT_RATIO_16_9);
        mPLVideoView.setKeepScreenOn(true);

        // Both tags start as false so the (boolean) casts in onConfigurationChanged never meet a
        // null tag.
        iconSilence.setTag(false);
        iconSilenceLand.setTag(false);

        manager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        // Created but not enabled here; startOrientation or changeScreen(true) turns it on.
        myOrientationEventListener = new MyOrientationEventListener(context);
        setUserVisibleHint(true);
        // A view made again for the same fragment finds it still registered from the first.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        return view;
    }

    /**
     * The framework can call this before onCreateView; the null check then skips everything,
     * including the isVisibleToUser update. When the page becomes visible with a channel and url,
     * play sets the path again; any other case stops playback. The sensor then follows the hint.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (null != mPLVideoView) {
            this.isVisibleToUser = isVisibleToUser;
            if (isVisibleToUser && mChannel != null && null != currentPlayUrl) {
                play(currentPlayUrl);
            } else {
                mPLVideoView.stopPlayback();
            }
            dealOrientationSensor();
        }
    }

    /**
     * Reads the hint that super just stored, so the choice matches the value passed to
     * setUserVisibleHint.
     */
    private void dealOrientationSensor() {
        if (getUserVisibleHint()) {
            startOrientation();
        } else {
            stopOrientation();
        }
    }

    /**
     * Used when the page is hidden and in onDestroy. It stops sensor rotation for the activity and
     * turns the listener off.
     */
    private void stopOrientation() {
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
        myOrientationEventListener.disable();
    }

    /**
     * After the user has pressed back to portrait, only the listener is enabled and the requested
     * orientation stays put, so an upright reading must first clear isClickBack.
     */
    private void startOrientation() {
        if (!isClickBack)
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
        myOrientationEventListener.enable();
    }

    /**
     * Resumes only when visible, while onPause pauses in every case.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (getUserVisibleHint()) {
            mPLVideoView.start();
        }
    }


    /**
     * Cancels both timers, so neither a retry nor the lock-hint timeout fires on a paused
     * fragment.
     */
    @Override
    public void onPause() {
        super.onPause();
        mPLVideoView.pause();
        if (null != retrySubscription) {
            retrySubscription.unsubscribe();
        }
        if (null != lockScreenSubscription) {
            lockScreenSubscription.unsubscribe();
        }
    }

    /**
     * Unregisters from EventBus, stops the stream, puts back the volume saved by silence when one
     * was saved, and releases sensor rotation.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        mPLVideoView.stopPlayback();
        if (streamVolumeValue != 0) {
            manager.setStreamVolume(AudioManager.STREAM_MUSIC, streamVolumeValue, 0);
        }
        stopOrientation();
    }

    /**
     * Order matters: readyForSource sets mChannel first, and readyForChannel compares every bean
     * against it. The event's position must index into its list, or get throws.
     */
    @Subscribe
    public void readyForPlay(UpdateChannelEvent event) {
        Logger.d(TAG, "readyForPlay");
        int position = event.getPosition();
        boolean isPlay = event.isPlay();
        List<LiveProgramBean> listChannel = event.getListChannel();
        LiveProgramBean playBean=listChannel.get(position);
        String liveType = event.getLiveType();
        // A new selection starts with the notice hidden; the network check runs again once video
        // renders.
        layoutMobileNetNotify.setVisibility(View.GONE);
        //交给源
        readyForSource(playBean, isPlay);
        //交给频道
        readyForChannel(listChannel, isPlay);
        //交给预告
        readyForForeshow(playBean, liveType);
    }

    /**
     * Rebuilds the source list for bean, updates title and favourite icon, and either starts the
     * first source or only remembers it, depending on play.
     */
    private void readyForSource(LiveProgramBean bean, boolean play) {
        if (bean.getLiveStream() == null || bean.getLiveStream().size() == 0) {
            textNetNotify.setVisibility(View.VISIBLE);
            textNetNotify.setText(R.string.no_play_source);
        } else {
            textNetNotify.setVisibility(View.GONE);
        }
        //底部标题显示
        mChannel = bean;
        textTitle.setText(bean.getTitle());
        // Cleared and notified before refilling, so rows from the previous channel never stay on
        // screen.
        adapterSource.getData().clear();
        adapterSource.notifyDataSetChanged();
        //收藏界面显示
        if(checkSaveState()){
            iconSave.setImageResource(R.drawable.icon_full_like_selected);
        }else{
            iconSave.setImageResource(R.drawable.icon_full_like_normal);
        }
        //直播源赋值播放
        if (bean.getLiveStream() == null || bean.getLiveStream().size() == 0) {
            // With no sources, the literal text "null" is still passed to play, which records it
            // as currentPlayUrl, and the source list stays empty.
            play("null");
            return;
        }
        // Sources are numbered from 1 for display. Only the first is marked playing, and it starts
        // only when the event asked to play; otherwise it is kept as the url to play, unless the
        // saved url is already one of this channel's.
        for (int i = 0; i < bean.getLiveStream().size(); i++) {
            SourceBean sourceBean = new SourceBean(i + 1, bean.getLiveStream().get(i), false);
            if (i == 0) {
                sourceBean.setPlaying(true);
            }
            if (play && sourceBean.isPlaying()) {
                play(sourceBean.getAddress());
            } else if (sourceBean.isPlaying() && !bean.getLiveStream().contains(currentPlayUrl)) {
                // Not played now, but the saved url must be this channel's when the page shows
                // again.
                currentPlayUrl = sourceBean.getAddress();
            }
            adapterSource.addData(sourceBean);
        }
    }

    /**
     * Marks exactly the beans whose program_code equals the current channel's. It needs mChannel
     * set and a non-null program_code on every bean, since equals is called on each.
     */
    private void readyForChannel(List<LiveProgramBean> listChannel, boolean play) {
        mChannelList = listChannel;
        for (LiveProgramBean bean : listChannel) {
            if (bean.getProgram_code().equals(mChannel.getProgram_code())) {
                bean.setPlaying(true);
            } else {
                bean.setPlaying(false);
            }
        }
        // The adapter receives the same bean objects, so the playing marks set above are what the
        // rows show.
        adapterChannel.getData().clear();
        adapterChannel.notifyDataSetChanged();
        adapterChannel.addData(listChannel);
    }

    /**
     * Changes the bean's advance list in place, removing ended entries only from the front and
     * stopping at the first one not ended. Example: [ended, ended, live, ended] becomes [live,
     * ended]. The i-- undoes the loop's i++, so i stays 0; the size check stops get on an empty
     * list.
     */
    private void readyForForeshow(LiveProgramBean bean) {
        adapterForeshow.setLiveBean(bean);
        adapterForeshow.getData().clear();
        adapterForeshow.notifyDataSetChanged();
        // 移除已结束的预告
        for (int i = 0; bean.getAdvance().size() > 0 && DateTimeUtils.rangeEnded(bean.getAdvance().get(i).getRange()); i++) {
            bean.getAdvance().remove(i);
            i--;
        }
        adapterForeshow.addData(bean.getAdvance());
    }

    /**
     * Used by readyForPlay. A channel tap calls the one-argument version, so the live type from
     * the last event stays in place.
     */
    private void readyForForeshow(LiveProgramBean bean, String type) {
        adapterForeshow.setLiveType(type);
        readyForForeshow(bean);
    }

    /**
     * Records the url even when the auth check fails, so later restarts try the same address. The
     * buffer view is shown before the path is set, and each accepted play is reported through
     * UmengReport.
     */
    public void play(String url) {
        //保存当前播放的地址
        currentPlayUrl = url;
        mBufferView.setVisibility(View.VISIBLE);
        if (!checkHasEdError()) {
            mPLVideoView.setVideoPath(url);
            UmengReport.reportProgramPlay(getContext(), mChannel.getProgram_code(), mChannel.getTitle());
        } else {
            //提示产品授权失效
            showAuthErrorInfo();
        }
    }

    /**
     * A true result blocks every call to setVideoPath in play.
     */
    private boolean checkHasEdError() {
        return KBErrorMessageUtil.hasEdErrorCode();
    }

    /**
     * The toast text is the auth error type from KBErrorMessageUtil followed by the
     * product_cannot_use string.
     */
    private void showAuthErrorInfo() {
        Toast.makeText(context, KBErrorMessageUtil.getAuthErrorType() + context.getString(R.string.product_cannot_use), Toast.LENGTH_SHORT).show();
    }

    /**
     * Works as a back step: if any overlay list is open, this closes them all and does nothing
     * else. Only with none open does it request portrait, stop the sensor and set isClickBack, the
     * same way rotateScreen leaves full screen.
     */
    public void handleFullScreen() {
        if (recyclerSource.getVisibility() == View.VISIBLE || layoutChannel.getVisibility() == View.VISIBLE || recyclerForeshow.getVisibility() == View.VISIBLE) {
            recyclerForeshow.setVisibility(View.GONE);
            recyclerSource.setVisibility(View.GONE);
            layoutChannel.setVisibility(View.GONE);
        } else {
            myOrientationEventListener.disable();
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            isClickBack=true;
        }
    }

    /**
     * MEDIACODEC 0 selects software decoding. The 20 s prepare and frame timeouts are what end in
     * the prepare and read frame timeout errors that onError retries. Buffering targets 2000 ms
     * with a 4000 ms cap, and KEY_START_ON_PREPARED lets the player start by itself.
     */
    private AVOptions configureOptions() {
        AVOptions avOptions = new AVOptions();
        avOptions.setInteger(AVOptions.KEY_MEDIACODEC, 0);
        avOptions.setInteger(AVOptions.KEY_PREPARE_TIMEOUT, 20 * 1000);
        avOptions.setInteger(AVOptions.KEY_GET_AV_FRAME_TIMEOUT, 20 * 1000);
        avOptions.setInteger(AVOptions.KEY_LIVE_STREAMING, 1);
        avOptions.setInteger(AVOptions.KEY_DELAY_OPTIMIZATION, 1);
        avOptions.setInteger(AVOptions.KEY_CACHE_BUFFER_DURATION, 2000);
        avOptions.setInteger(AVOptions.KEY_MAX_CACHE_BUFFER_DURATION, 4000);
        avOptions.setInteger(AVOptions.KEY_START_ON_PREPARED, 1);
        return avOptions;
    }

    /**
     * 设置播放控制事件
     */
    private void setPlayerListener() {
        //面板
        videoContainer.setOnClickListener(this);

        //===标题栏===
        iconPlay.setOnClickListener(this);
        iconSilence.setOnClickListener(this);
        iconFullscreen.setOnClickListener(this);
        iconShare.setOnClickListener(this);
        iconShareLand.setOnClickListener(this);
        iconSave.setOnClickListener(this);
        iconCapture.setOnClickListener(this);
        iconBack.setOnClickListener(this);
        iconSilenceLand.setOnClickListener(this);
        textSourceChange.setOnClickListener(this);
        textChannel.setOnClickListener(this);
        textForeShow.setOnClickListener(this);

        recyclerSource.setOnVisibilityListener(this);
        recyclerForeshow.setOnVisibilityListener(this);
        layoutChannel.setOnVisibilityListener(this);

        //===直播源列表===
        recyclerSource.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void SimpleOnItemClick(BaseQuickAdapter adapter, View view, int position) {
                SourceBean bean = (SourceBean) adapter.getItem(position);
                handleSourceChange(bean);
            }
        });

        //===频道列表===
        recyclerChannel.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void SimpleOnItemClick(BaseQuickAdapter adapter, View view, int position) {
                LiveProgramBean bean = (LiveProgramBean) adapter.getItem(position);
                handleChannelChange(bean, position);
            }
        });

        //移动网络点击继续提示播放
        layoutMobileNetNotify.setOnClickListener(this);

        //播放控件设置
        mPLVideoView.setOnPreparedListener(this);
        mPLVideoView.setOnInfoListener(this);
        mPLVideoView.setOnCompletionListener(this);
        mPLVideoView.setOnVideoSizeChangedListener(this);
        mPLVideoView.setOnErrorListener(this);

    }

    /**
     * Plays currentPlayUrl again and raises the delay only after that call. Each call stores a new
     * timer in retrySubscription.
     */
    private void reconnect() {
        // Backoff grows by 1000 ms per retry: the first retry fires immediately, then after 1000,
        // 2000, 3000 ms and so on, until a picture shows again. The subscription is kept so
        // onPause can cancel a pending retry.
        retrySubscription = Observable.timer(retryDelay, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread()).subscribe(new Action1<Long>() {
            @Override
            public void call(Long aLong) {
                Logger.e(TAG, "live resources try to reconnect");
                play(currentPlayUrl);
                retryDelay += 1000;
            }
        });
    }

    /**
     * The NBSEventTraceEngine enter and exit calls bracket the switch, and every case ends in
     * break, so exit runs after each handled click.
     */
    @Override
    public void onClick(View view) {
        NBSEventTraceEngine.onClickEventEnter(view, this);
        switch (view.getId()) {
            // While the screen is locked, a tap only toggles the lock icon and leaves the panels
            // unchanged.
            case R.id.video_container:
                if(!isDirectionLock) {
                    showOrHiddenPanel();
                }else{
                    if(direction_lock.getVisibility()==View.VISIBLE){
                        direction_lock.setVisibility(View.GONE);
                    }else {
                        direction_lock.setVisibility(View.VISIBLE);
                    }
                }
                break;
            // The back arrow and the full-screen icon share rotateScreen, which picks the
            // direction from isFullScreen.
            case R.id.icon_back:
                rotateScreen();
                break;
            case R.id.icon_save:
                saveOrCancel();
                break;
            case R.id.icon_share_land:
            case R.id.icon_share:
                share();
                break;
            case R.id.icon_capture:
                capture();
                break;
            case R.id.text_foreshow:
                showFore();
                break;
            case R.id.text_channel:
                showChannel();
                break;
            case R.id.text_source_change:
                showSource();
                break;
            case R.id.icon_silence_land:
                silence();
                break;
            case R.id.direction_lock:
                if(!isDirectionLock) {
                    dealDirectionLockScreen();
                }else{
                    dealDirectionUnlockScreen();
                }
                break;
            case R.id.icon_play:
                playOrPause();
                break;
            case R.id.icon_silence:
                silence();
                break;
            case R.id.icon_fullscreen:
                rotateScreen();
                break;
            case R.id.mobile_net_reminder_ll:
                handleNoWifiNotify();
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    /**
     * Playback was stopped rather than paused, so it restarts from currentPlayUrl. The flag lets
     * later playback on a mobile network continue for the life of this fragment.
     */
    private void handleNoWifiNotify() {
        layoutMobileNetNotify.setVisibility(View.GONE);
        enableNoWifiPlay = true;
        play(currentPlayUrl);
    }

    /**
     * Fixes the activity to landscape and disables the listener, so tilting cannot rotate it. The
     * landscape panel is hidden while locked.
     */
    private void dealDirectionLockScreen() {
        direction_lock.setImageResource(R.drawable.ic_lock);
        isDirectionLock=true;
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        myOrientationEventListener.disable();
        showLockScreenHint(context.getString(R.string.play_lock_screen));
        layoutPanelLandscape.setVisibility(View.GONE);
    }

    /**
     * Hands rotation back through startOrientation, which allows the full sensor unless
     * isClickBack is set.
     */
    private void dealDirectionUnlockScreen() {
        direction_lock.setImageResource(R.drawable.ic_unlock);
        isDirectionLock=false;
        startOrientation();
        showLockScreenHint(context.getString(R.string.play_unlock_screen));
        layoutPanelLandscape.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the text for 3 s. The timer ticks on RxJava's default scheduler and the hide runs on
     * the main thread. Because textNetNotify is shared, it hides whatever message the line shows
     * at that moment.
     */
    private void showLockScreenHint(String reminderInfo) {
        textNetNotify.setVisibility(View.VISIBLE);
        textNetNotify.setText(reminderInfo);
        lockScreenSubscription = Observable.timer(3, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Long>() {
                    @Override
                    public void call(Long aLong) {
                        textNetNotify.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * Notifies before showing so the rows are bound again with current data. The lock icon is
     * hidden so it does not sit over the list.
     */
    private void showFore() {
        if (recyclerForeshow.getVisibility() == View.VISIBLE) {
            recyclerForeshow.setVisibilityAnimate(View.GONE);
        } else {
            adapterForeshow.notifyDataSetChanged();
            recyclerForeshow.setVisibilityAnimate(View.VISIBLE);
            direction_lock.setVisibility(View.GONE);
        }
    }

    /**
     * Opens only when there are channels, then scrolls to the row whose bean equals mChannel. If
     * none matches, the list opens without scrolling.
     */
    private void showChannel() {
        if (layoutChannel.getVisibility() == View.VISIBLE) {
            layoutChannel.setVisibility(View.GONE);
        } else {
            if (adapterChannel.getData().size() != 0) {
                layoutChannel.setVisibility(View.VISIBLE);

                direction_lock.setVisibility(View.GONE);
                for (int i = 0; i < mChannelList.size(); i++) {
                    if (mChannelList.get(i).equals(mChannel)) {
                        recyclerChannel.scrollToPosition(i);
                        break;
                    }
                }
            }

        }
    }

    /**
     * Opens only when the current channel has at least one source.
     */
    private void showSource() {
        if (recyclerSource.getVisibility() == View.VISIBLE) {
            recyclerSource.setVisibilityAnimate(View.GONE);
        } else {
            if (adapterSource.getData().size() != 0) {
                recyclerSource.setVisibilityAnimate(View.VISIBLE);
                direction_lock.setVisibility(View.GONE);
            }
        }
    }

    /**
     * A tap on the source already playing does nothing. Otherwise the list closes, the new address
     * plays and the playing mark moves to this row; the channel stays the same.
     */
    private void handleSourceChange(SourceBean bean) {
        if (!bean.isPlaying()) {
            recyclerSource.setVisibility(View.GONE);
            play(bean.getAddress());
            for (SourceBean source : adapterSource.getData()) {
                source.setPlaying(false);
            }
            bean.setPlaying(true);
            adapterSource.notifyDataSetChanged();
        }
    }

    /**
     * A tap on the channel already playing does nothing. Otherwise its first source starts at
     * once, and the programme list is rebuilt with the live type kept from the last event.
     */
    private void handleChannelChange(LiveProgramBean bean, int position) {
        if (!bean.isPlaying()) {
            layoutMobileNetNotify.setVisibility(View.GONE);
            layoutChannel.setVisibility(View.GONE);
            for (LiveProgramBean channel : adapterChannel.getData()) {
                channel.setPlaying(false);
            }
            bean.setPlaying(true);
            adapterChannel.notifyDataSetChanged();
            readyForSource(bean, true);
            readyForForeshow(bean);
            // Posts the program code and row index so other subscribers can move their highlight,
            // then stores the code in LiveFragment.lastPlayLiveChannel.
            EventBus.getDefault().post(new UpdateHighLightEvent(bean.getProgram_code(), position));
            LiveFragment.lastPlayLiveChannel=bean.getProgram_code();
        }
    }

    /**
     * Reflects the last applied configuration, not the orientation last requested.
     */
    public boolean isFullScreen() {
        return isFullScreen;
    }

    /**
     * The icon shows the next available action: the play icon while paused, the pause icon while
     * playing.
     */
    private void playOrPause() {
        if (mPLVideoView.isPlaying()) {
            mPLVideoView.pause();
            iconPlay.setImageResource(R.drawable.icon_live_play);
        } else {
            mPLVideoView.start();
            iconPlay.setImageResource(R.drawable.icon_live_pause);
        }
    }

    /**
     * Favourites are keyed by program_code. The sticky "live_fav" broadcast is posted after both
     * adding and removing; isOnClickFav is set only when adding. Before the first channel there is
     * nothing to add.
     */
    private void saveOrCancel() {
        // checkSaveState is false when there is no channel, so the first branch never meets a null
        // mChannel.
        if(checkSaveState()){
            vodDao.deleteLiveChannelByCode(mChannel.getProgram_code());
            iconSave.setImageResource(R.drawable.icon_full_like_normal);
        }else if(mChannel!=null){
            // Copies the current channel's fields into a new LiveChannel entity, stamped with the
            // current time as its save time.
            LiveChannel liveChannel=new LiveChannel();
            liveChannel.setProgram_code(mChannel.getProgram_code());
            liveChannel.setCHID(mChannel.getCHID());
            liveChannel.setTitle(mChannel.getTitle());
            liveChannel.setAlias(mChannel.getAlias());
            liveChannel.setMediacode(mChannel.getMediacode());
            liveChannel.setSequence(mChannel.getSequence());
            liveChannel.setSaveTime(DateTimeUtils.getCurTime());
            vodDao.saveLiveChannel(liveChannel);
            LiveFragment.isOnClickFav=true;
            iconSave.setImageResource(R.drawable.icon_full_like_selected);
        }
        EventBus.getDefault().postSticky(new BroadCastEvent("live_fav"));

    }

    /**
     * False before the first channel arrives; otherwise it asks vodDao whether this program_code
     * is stored.
     */
    private boolean checkSaveState() {
        return mChannel!=null&&vodDao.queryLiveChannelByCode(mChannel.getProgram_code());
    }

    private void capture() {
    }

    /**
     * Delegates to notifyUnSupportShare from the base class.
     */
    public void share() {
        notifyUnSupportShare();
    }

    /**
     * Decides by the current system music volume, not by the tags. Example: at volume 7, a tap
     * saves 7 and sets 0, and the next tap sets 7 again. If the volume is already 0 and nothing
     * was saved, the restore writes 0.
     */
    private void silence() {
        int volume = manager.getStreamVolume(AudioManager.STREAM_MUSIC); //获取当前音量
        if (volume != 0) {
            iconSilence.setTag(true);
            iconSilenceLand.setTag(true);
            iconSilence.setImageResource(R.drawable.icon_live_silence);
            iconSilenceLand.setImageResource(R.drawable.icon_live_silence);
            streamVolumeValue = manager.getStreamVolume(AudioManager.STREAM_MUSIC);
            // FLAG_VIBRATE is passed only when muting; the restore passes no flags.
            manager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, AudioManager.FLAG_VIBRATE);
        } else {
            iconSilence.setTag(false);
            iconSilenceLand.setTag(false);
            iconSilence.setImageResource(R.drawable.icon_live_normal);
            iconSilenceLand.setImageResource(R.drawable.icon_live_normal);
            manager.setStreamVolume(AudioManager.STREAM_MUSIC, streamVolumeValue, 0);
        }
    }


    /**
     * In full screen, each tap closes one open overlay, in the order source, foreshow, channel.
     * Only when none is open does it toggle the landscape panel and lock icon together. In
     * portrait, the panel switches between VISIBLE and INVISIBLE, so it keeps its space.
     */
    private void showOrHiddenPanel() {
        if (isFullScreen()) {
            if (recyclerSource.getVisibility() == View.VISIBLE) {
                recyclerSource.setVisibilityAnimate(View.GONE);
            } else if (recyclerForeshow.getVisibility() == View.VISIBLE) {
                recyclerForeshow.setVisibilityAnimate(View.GONE);
            } else if (layoutChannel.getVisibility() == View.VISIBLE) {
                layoutChannel.setVisibility(View.GONE);
            } else {
                if (layoutPanelLandscape.getVisibility() == View.VISIBLE) {
                    recyclerForeshow.setVisibility(View.GONE);
                    recyclerSource.setVisibility(View.GONE);
                    layoutPanelLandscape.setVisibility(View.GONE);
                    direction_lock.setVisibility(View.GONE);
                } else {
                    layoutPanelLandscape.setVisibility(View.VISIBLE);
                    direction_lock.setVisibility(View.VISIBLE);
                }
            }
        } else {
            if (layoutPanelPortrait.getVisibility() == View.VISIBLE) {
                layoutPanelPortrait.setVisibility(View.INVISIBLE);
            } else {
                layoutPanelPortrait.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Leaving full screen requests portrait, stops the sensor and sets isClickBack. Entering it
     * requests landscape and sets isClickFullScreen while the listener stays on. Upright readings
     * then change nothing until the device is turned sideways, when startHOrientationChanged hands
     * rotation back to the sensor.
     */
    private void rotateScreen() {
        if (isFullScreen) {
            myOrientationEventListener.disable();
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            isClickBack=true;
        } else {
            isClickFullScreen=true;
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    /**
     * Acts only while visible and assumes the host is MainActivity. Portrait gives the video and
     * parent container a 203 dp height, copies the mute icon from the landscape tag, clears the
     * lock and closes the overlays. Landscape refreshes the favourite icon, hides the navigation
     * buttons and fills the parent.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Logger.d(TAG, " live onConfigurationChanged");
        if (getUserVisibleHint()) {
            if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                isFullScreen = false;
                MainActivity activity = (MainActivity) getActivity();
                activity.showNavButtons();
                changePlayerSize(ViewGroup.LayoutParams.MATCH_PARENT, SizeUtil.dp2px(getContext(), 203), ViewGroup.LayoutParams.MATCH_PARENT, SizeUtil.dp2px(getContext(), 203));
                //隐藏横屏工具栏
                layoutPanelLandscape.setVisibility(View.GONE);
                // The two tags are kept equal by silence, so reading the landscape tag gives the
                // same mute state.
                if((boolean)iconSilenceLand.getTag()){
                    iconSilence.setImageResource(R.drawable.icon_live_silence);
                }else{
                    iconSilence.setImageResource(R.drawable.icon_live_normal);
                }
                direction_lock.setImageResource(R.drawable.ic_unlock);
                isDirectionLock=false;
                changeScreen(isFullScreen);
                recyclerSource.setVisibility(View.GONE);
                layoutChannel.setVisibility(View.GONE);
                recyclerForeshow.setVisibility(View.GONE);
            } else {
                isFullScreen = true;
                //收藏界面显示
                if(checkSaveState()){
                    iconSave.setImageResource(R.drawable.icon_full_like_selected);
                }else{
                    iconSave.setImageResource(R.drawable.icon_full_like_normal);
                }
                MainActivity activity = (MainActivity) getActivity();
                activity.hiddenNavButtons();
                changePlayerSize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                layoutPanelPortrait.setVisibility(View.GONE);
                if((boolean)iconSilence.getTag()){
                    iconSilenceLand.setImageResource(R.drawable.icon_live_silence);
                }else{
                    iconSilenceLand.setImageResource(R.drawable.icon_live_normal);
                }
                changeScreen(isFullScreen);
            }
        }
    }

    /**
     * The two parameter types must match the parents: a FrameLayout around videoContainer, and a
     * RelativeLayout around the play container of the parent fragment, which must be a
     * LiveFragment.
     */
    private void changePlayerSize(int videoWidth, int videoHeight, int panelWidth, int panelHeight) {
        FrameLayout.LayoutParams videoLp = new FrameLayout.LayoutParams(videoWidth, videoHeight);
        videoContainer.setLayoutParams(videoLp);

        LiveFragment parent= (LiveFragment) getParentFragment();
        FrameLayout parentContainer=parent.getPlayContainer();
        RelativeLayout.LayoutParams panelLp = new RelativeLayout.LayoutParams(panelWidth, panelHeight);
        parentContainer.setLayoutParams(panelLp);
    }

    /**
     * Entering full screen sets FLAG_FULLSCREEN on the window and enables the sensor listener.
     * Leaving it ends with the flag cleared, then resets the lock, hides its icon and calls
     * startOrientation.
     */
    private void changeScreen(boolean isFullScreen) {
        if (isFullScreen) {
            WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
            lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getActivity().getWindow().setAttributes(lp);
            myOrientationEventListener.enable();
        } else {
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            WindowManager.LayoutParams attr = getActivity().getWindow().getAttributes();
            attr.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getActivity().getWindow().setAttributes(attr);
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            isDirectionLock=false;
            direction_lock.setVisibility(View.GONE);
            startOrientation();
        }
    }

    /**
     * Any overlay becoming visible hides the landscape panel. Only the source and foreshow lists
     * dim the control layer; the channel list leaves it as it is. Hiding any overlay resets the
     * layer to transparent and alpha 1.
     */
    @Override
    public void onVisibility(int visibility, int viewId) {
        if (visibility == View.VISIBLE) {
            layoutPanelLandscape.setVisibility(View.GONE);
            if (viewId != R.id.layout_channel_list) {
                layoutPanelLiveControl.setBackgroundColor(Color.BLACK);
                layoutPanelLiveControl.setAlpha(0.75f);
            }
        } else {
            layoutPanelLiveControl.setBackgroundColor(Color.TRANSPARENT);
            layoutPanelLiveControl.setAlpha(1);
        }
    }

    /**
     * Nothing to do here, since KEY_START_ON_PREPARED in configureOptions has the player start on
     * its own once prepared.
     */
    @Override
    public void onPrepared(PLMediaPlayer plMediaPlayer) {
    }

    /**
     * The log text in each case names the event. The method returns false in every case.
     */
    @Override
    public boolean onInfo(PLMediaPlayer plMediaPlayer, int what, int extra) {
        switch (what) {
            case 701:
                Logger.e(TAG, "live info buffering start");
                // Reads mChannel, so it runs only after a channel has been set.
                UmengReport.reportBuffering(getContext(), mChannel.getProgram_code(), mChannel.getTitle());
                break;
            case 702:
                Logger.e(TAG, "live info buffering end");
                break;
            case 3:
                Logger.e(TAG, "live info video rendering start");
                // The stream plays again, so a later reconnect starts over without delay.
                retryDelay = 0;
                //如果当前不可见 立即停止
                if (!isVisibleToUser) {
                    mPLVideoView.stopPlayback();
                } else {
                    checkIfAllowPlayingInMobileNetwork();
                }
                break;
            case 10002:
                Logger.e(TAG, "live info audio rendering start");
                // Audio rendering start clears any message on the shared line, such as a network
                // break, and switches the icon to pause.
                textNetNotify.setVisibility(View.GONE);
                iconPlay.setImageResource(R.drawable.icon_live_pause);
                break;
            case 10001:
                Logger.e(TAG, "live info rotation changed");
                break;
            case 1:
                Logger.e(TAG, "live info unknown");
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * The net_remind_switch preference defaults to true. When it is on, the user has not agreed to
     * mobile playback and the device is not on WiFi, the stream stops after its first video frame
     * and the notice appears in place of the message line.
     */
    private void checkIfAllowPlayingInMobileNetwork() {
        //检查播放时是否需要提示
        boolean ifCheckWifi = (boolean) SharedPreferencesUtil.get(context, "net_remind_switch", true);
        if (ifCheckWifi) {
            //检查启动播放的网络是否是wifi
            if (!enableNoWifiPlay && !CheckNetUtil.isWifi(getContext())) {
                mPLVideoView.stopPlayback();
                iconPlay.setImageResource(R.drawable.icon_live_play);
                layoutMobileNetNotify.setVisibility(View.VISIBLE);
                textNetNotify.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onCompletion(PLMediaPlayer plMediaPlayer) {
    }

    /**
     * A ratio above 1.5 fills the parent, otherwise 16:9 is kept. Example: 1920x1080 is 1.78 and
     * fills; 720x576 is 1.25 and stays 16:9. Height 0 gives Infinity, which fills, while 0x0 gives
     * NaN, which keeps 16:9.
     */
    @Override
    public void onVideoSizeChanged(PLMediaPlayer plMediaPlayer, int width, int height) {
        Logger.e(TAG, "size changed :" + width + ":" + height);
        if ((float) width / height > 1.5) {
            mPLVideoView.setDisplayAspectRatio(PLVideoView.ASPECT_RATIO_PAVED_PARENT);
        } else {
            mPLVideoView.setDisplayAspectRatio(PLVideoView.ASPECT_RATIO_16_9);
        }
    }

    /**
     * Only the cases logged as connection timeout, disconnected, io error, prepare timeout and
     * read frame timeout call reconnect; the rest only log. Returning true tells the player the
     * error is handled.
     */
    @Override
    public boolean onError(PLMediaPlayer plMediaPlayer, int errorCode) {
        boolean isNeedReconnect = false;
        Logger.e(TAG, "error code is  " + errorCode);
        switch (errorCode) {
            case -2:
                Logger.e(TAG, "error happened invalid uri");
                break;
            case -875574520:
                Logger.e(TAG, "error happened 404 not found");
                break;
            case -111:
                Logger.e(TAG, "error happened connection refused");
                break;
            case -110:
                Logger.e(TAG, "error happened connection timeout");
                isNeedReconnect = true;
                break;
            case -541478725:
                Logger.e(TAG, "error happened empty playlist");
                break;
            case -11:
                Logger.e(TAG, "error happened disconnected");
                isNeedReconnect = true;
                break;
            case -5:
                Logger.e(TAG, "error happened io error");
                isNeedReconnect = true;
                // Also puts the network break message on the shared line until audio rendering
                // start hides it.
                textNetNotify.setText(R.string.net_remind_net_break);
                textNetNotify.setVisibility(View.VISIBLE);
                break;
            case -825242872:
                Logger.e(TAG, "error happened unauthorized");
                break;
            case -2001:
                Logger.e(TAG, "error happened prepare timeout");
                isNeedReconnect = true;
                break;
            case -2002:
                Logger.e(TAG, "error happened read frame timeout");
                isNeedReconnect = true;
                break;
            case -1:
                Logger.e(TAG, "error happened unknown");
                break;
            default:
                break;
        }
        if (isNeedReconnect) {
            reconnect();
        }
        return true;
    }

    /**
     * Receives sensor angles only while enabled; the fragment enables and disables it as rotation
     * is handed over.
     */
    public class MyOrientationEventListener extends OrientationEventListener {

        public MyOrientationEventListener(Context context) {
            super(context);
        }

        @Override
        public void onOrientationChanged(int orientation) {
            // Angles are in degrees. 0–30, 330–359 and 150–210 count as upright (either way up);
            // 60–120 and 240–300 count as sideways. Angles between these bands do nothing, so a
            // slight tilt never flips the screen. The "device flat" value of -1 matches no band
            // and is ignored.
            if ((orientation >= 0 && orientation <= 30) || (orientation >= 330) || (orientation >= 150 && orientation <= 210)) {
                startVOrientationChanged();
            } else if ((orientation >= 60 && orientation <= 120) || (orientation >= 240 && orientation <= 300)) {
                startHOrientationChanged();
            }
        }
    }

    /**
     * An upright reading clears isClickBack. Unless the user has just asked for landscape, it
     * disables the listener and lets the sensor set the orientation. The listener stays off until
     * startOrientation or changeScreen(true) enables it again.
     */
    public void startVOrientationChanged() {
        isClickBack=false;
        if(!isClickFullScreen){
            myOrientationEventListener.disable();
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }
    }

    /**
     * Posts the sticky cancel_pop broadcast on every sideways reading while enabled and clears
     * isClickFullScreen. Unless the user has just returned to portrait, it disables the listener
     * and lets the sensor rotate the screen.
     */
    public void startHOrientationChanged() {
        EventBus.getDefault().postSticky(new BroadCastEvent("cancel_pop"));
        isClickFullScreen=false;
        if(!isClickBack) {
            myOrientationEventListener.disable();
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }
    }


}
