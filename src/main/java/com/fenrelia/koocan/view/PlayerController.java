/*
 * Custom video player control overlay that inflates layout_controller into itself. It routes taps
 * on its buttons to the host through OnButtonClickListener, OnLockOnClickListener and the shared
 * VodMessageManager, and it mirrors the playback state pushed in through setControllerState(int).
 * The shared fields mState, isLock, isSeeking and isFullScreen decide which views are shown or
 * enabled. A Handler message hides the control bar 5 seconds after playback starts or the lock is
 * tapped. A separate prompt asks before playing on a non-WiFi network, depending on a stored
 * switch and on netChange input.
 */
package com.fenrelia.koocan.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.fenrelia.koocan.R;
import com.fenrelia.koocan.bean.ProgramBean;
import com.fenrelia.koocan.fragment.PlayFragment;
import com.fenrelia.koocan.imple.FavMessageManager;
import com.fenrelia.koocan.imple.VodMessageManager;
import com.fenrelia.koocan.utils.CheckNetUtil;
import com.fenrelia.koocan.utils.Logger;
import com.fenrelia.koocan.utils.SharedPreferencesUtil;
import com.fenrelia.koocan.utils.SizeUtil;

/**
 * 自定义播放器界面Controller
 */
@NBSInstrumented
public class PlayerController extends RelativeLayout implements View.OnClickListener, ObserveVisiableLayout.OnVisibleChangedListener {

    /**
     * Log tag used by the Logger.d calls in setControllerState.
     */
    private static final String TAG = "PlayerController";
    /**
     * Delay in milliseconds before the control bar hides; used both by the playing state and by
     * lock taps.
     */
    private final int DELAY_TIME_SHADOW = 5000; //遮罩层延迟隐藏时间
    /**
     * The only code ever posted to mHandler. handleMessage does not check msg.what, so any message
     * it receives hides the bar.
     */
    private final int HIDE_SHADOW_MSG = 1;
    private SeekBar mSeekBar;
    private ObserveVisiableLayout rl_controller;//控制条主体部分布局
    private TextView mCurrentTimeTv, mTotalTimeTv;
    private ImageView mPlayPauseIv, mShareIv, mFavIv, mVideoLockIv, mBackIv;
    private TextView mSelectEposde;
    private PlayerSelectEpisode mEpisodePanel;
    private View mLoadingRl;
    private TextView mLoadingTv;
    private OnButtonClickListener onButtonClickListener;//自定义播放按钮callback
    private boolean isLock = false; //是否锁屏
    /**
     * Starts as LOADING, so the constructor's setControllerState() call disables the seek bar and
     * play/pause and shows the loading text.
     */
    private int mState = PlayerState.STATE_LOADING;
    /**
     * Set from outside while the user drags the seek bar. While true, neither the delayed hide nor
     * a tap can hide the bar.
     */
    private boolean isSeeking;
    private FavMessageManager favLister;
    private ProgramBean vodInfo;
    private String vodType;
    private boolean isFullScreen; //全屏标识
    /**
     * Seek bar range is 0..MAX_PROGRESS. A value passed to setProgress is on this scale, for
     * example 30 s of a 120 s video maps to 250.
     */
    public static final int MAX_PROGRESS = 1000;
    private RelativeLayout mBackRl, mShareRl, mFavRl, mPlayPauseRl, mPlayNextRl, mPlayDirectionRl; //各按钮的父布局，用于放大点击区域
    /**
     * Becomes true once the user taps the mobile-network prompt, and nothing in this class sets it
     * back. After that, later checks skip the prompt.
     */
    private boolean enablePlayInNoWifi = false;//判断是否已允许在非wifi下播放（点击非wifi网络下的提示框后生效）
    private LinearLayout layoutMobileNetNotify;//非WiFi网络环境下播放提示框
    private boolean isShowNetRemind = false;//是否显示了网络提醒文字控件
    /**
     * netChange compares this with "unReach", "mobile_net" and "wifi"; hideNetRemindTV acts only
     * on "mobile_net".
     */
    private String netReminderInfo = "unReach";//网络状态，默认值为“无网络连接”
    private OnBottomViewVisibleChangedListener onBottomViewVisibleChangedListener;
    private TextView net_remind_tv;

    //检查是否需要在非WiFi网络下显示播放提示框
    public boolean checkIfAllowPlayingInMobileNetwork() {
        // If the key has never been stored, the default of true keeps the reminder on.
        boolean ifCheckWifi = (boolean) SharedPreferencesUtil
                .get(getContext(), "net_remind_switch", true);
        if (!ifCheckWifi) {//检查wifi的开关关了
            //无需任何提示
            return false;
        }
        //若未曾单次允许播放
        if (!enablePlayInNoWifi && !CheckNetUtil.isWifi(this.getContext())) {
            //播放按钮切为播放图标，提示框显示，返回需要提示的结果
            mPlayPauseIv.setBackgroundResource(R.drawable.btn_play_play_selector);
            // Returning true tells the caller that the prompt is now showing and the play icon has
            // been restored.
            layoutMobileNetNotify.setVisibility(View.VISIBLE);
            return true;
        }
        return false;
    }

    /**
     * Sets the flag first so later checks let playback through, hides the prompt, and calls the
     * listener directly. This skips the null and lock checks in onButtonClick, so a listener must
     * already be registered before the prompt can be tapped.
     */
    private void playInMobileNetworkContinue(int type) {
        enablePlayInNoWifi = true;
        layoutMobileNetNotify.setVisibility(View.GONE);
        onButtonClickListener.onButtonClick(type);
        mPlayPauseIv.setBackgroundResource(R.drawable.btn_play_pause_selector);
    }

    public PlayerController(Context context) {
        this(context, null);
    }

    public PlayerController(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    //延迟隐藏控制栏
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            hideBottmLayout();
        }
    };

    /**
     * The order matters: initView must assign every view before regitserListener and
     * setControllerState dereference them.
     */
    public PlayerController(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
        regitserListener();
        setControllerState();
    }

    private void hideBottmLayout() {
        // When a hide fires during a seek, the message is consumed and the bar stays up until
        // another hide is posted.
        if (!isSeeking) {
            rl_controller.setVisibility(GONE);
        }
    }

    /**
     * Removing first keeps a single pending hide, so each call restarts the full countdown.
     */
    private void sendEmptyMsg(int msg, int time) {
        mHandler.removeMessages(msg);
        mHandler.sendEmptyMessageDelayed(msg, time);
    }

    private void postBottomLayoutHide() {
        // Posts only when the bar is showing and no hide is already pending. Unlike sendEmptyMsg,
        // this does not restart a running countdown.
        if (rl_controller.getVisibility() != GONE && !mHandler.hasMessages(HIDE_SHADOW_MSG)) {
            sendEmptyMsg(HIDE_SHADOW_MSG, DELAY_TIME_SHADOW);
        }
    }

    /**
     * Ignored outside the buffering state. For example, what = 45 shows the buffering string
     * followed by "45%".
     */
    public void setBufferingProgress(int what) {
        if (mState == PlayerState.STATE_BUFFERING) {
            if (mLoadingTv != null) {
                mLoadingTv.setText(getResources().getString(R.string.player_buffering) + what + "%");
            }
        }
    }

    /**
     * Applies mState to the views. ERROR changes nothing. PAUSE, PLAYING and BUFFERING enable
     * controls only when unlocked, while LOADING always disables them.
     */
    private void setControllerState() {
        switch (mState) {
            case PlayerState.STATE_ERROR:
                break;
            case PlayerState.STATE_PAUSE:
                Logger.d(TAG, "pause...");
                hideNetRemindTV();
                mPlayPauseRl.setEnabled(!isLock);
                mSeekBar.setEnabled(!isLock);
                mPlayPauseIv.setBackgroundResource(R.drawable.btn_play_play_selector);
                mLoadingRl.setVisibility(View.GONE);
                break;

            case PlayerState.STATE_PLAYING:
                Logger.d(TAG, "playing...");
                hideNetRemindTV();
                mPlayPauseIv.setBackgroundResource(R.drawable.btn_play_pause_selector);
                mPlayPauseRl.setEnabled(!isLock);
                mSeekBar.setEnabled(!isLock);
                mLoadingRl.setVisibility(View.GONE);
                // Entering playback starts the auto-hide countdown if the bar is visible.
                postBottomLayoutHide();
                break;

            case PlayerState.STATE_NONE:
                Logger.d(TAG, "none...");
                mLoadingRl.setVisibility(View.GONE);
                break;

            case PlayerState.STATE_BUFFERING:
                Logger.d(TAG, "buffering...");
                mPlayPauseRl.setEnabled(!isLock);
                mSeekBar.setEnabled(!isLock);
                // Resets the text to the bare buffering string; setBufferingProgress later appends
                // the percentage.
                mLoadingTv.setText(R.string.player_buffering);
                mLoadingRl.setVisibility(View.VISIBLE);
                break;
            case PlayerState.STATE_LOADING:
                Logger.d(TAG, "loading...");
                mSeekBar.setEnabled(false);
                mPlayPauseRl.setEnabled(false);
                mLoadingTv.setText(R.string.player_loading);
                mLoadingRl.setVisibility(View.VISIBLE);
                break;
        }
    }

    //隐藏网络提醒控件
    public void hideNetRemindTV() {
        // Acts only when the last netChange value was "mobile_net". If the last value was
        // "unReach", the network-break text stays up through play and pause.
        if (isShowNetRemind && "mobile_net".equals(netReminderInfo)) {
            net_remind_tv.setVisibility(GONE);
            isShowNetRemind = false;
        }
    }

    /**
     * Swaps only the icon; mState and the views governed by it are left unchanged.
     */
    public void setPlayPauseBg(boolean isPlay) {
        if (isPlay) {
            mPlayPauseIv.setBackgroundResource(R.drawable.btn_play_pause_selector);
        } else {
            mPlayPauseIv.setBackgroundResource(R.drawable.btn_play_play_selector);
        }
    }

    /**
     * Listeners go on the enlarging parent layouts rather than the icons, so the tap targets are
     * bigger.
     */
    private void regitserListener() {
        mPlayDirectionRl.setOnClickListener(this);
        mPlayPauseRl.setOnClickListener(this);
        // mContentView is this view itself, so taps on any area not claimed by a button reach the
        // default branch and toggle the bar.
        mContentView.setOnClickListener(this);
        mVideoLockIv.setOnClickListener(this);
        mBackRl.setOnClickListener(this);
        mFavRl.setOnClickListener(this);
        mShareRl.setOnClickListener(this);
        mPlayNextRl.setOnClickListener(this);
        mSelectEposde.setOnClickListener(this);
        rl_controller.setOnVisibleChangedListener(this);
        layoutMobileNetNotify.setOnClickListener(this);
    }


    public void setIsSeeking(boolean isSeeking) {
        this.isSeeking = isSeeking;
    }

    public void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener l) {
        mSeekBar.setOnSeekBarChangeListener(l);
    }

    /**
     * LayoutInflater.inflate with attachToRoot true returns the root passed in, so this field
     * holds this PlayerController.
     */
    private View mContentView;

    private void initView() {
        mContentView = LayoutInflater.from(getContext()).inflate(R.layout.layout_controller, this, true);
        rl_controller = (ObserveVisiableLayout) mContentView.findViewById(R.id.sdk_media_controller);
        mBackIv = (ImageView) mContentView.findViewById(R.id.player_controller_back);
        mPlayPauseIv = (ImageView) mContentView.findViewById(R.id.player_controller_play_pause);
        mCurrentTimeTv = (TextView) mContentView.findViewById(R.id.player_controller_time_current);
        mTotalTimeTv = (TextView) mContentView.findViewById(R.id.player_controller_time_total);
        mSeekBar = (SeekBar) mContentView.findViewById(R.id.sdk_media_controller_seek);
        mLoadingRl = mContentView.findViewById(R.id.player_loading_rl);
        mLoadingTv = (TextView) mContentView.findViewById(R.id.player_controller_tv_loading);
        mVideoLockIv = (ImageView) mContentView.findViewById(R.id.player_lock);
        mEpisodePanel = (PlayerSelectEpisode) mContentView.findViewById(R.id.player_poside_shar);
        mShareIv = (ImageView) mContentView.findViewById(R.id.player_controller_video_shar);
        mFavIv = (ImageView) mContentView.findViewById(R.id.player_controller_video_fav);
        mSelectEposde = (TextView) mContentView.findViewById(R.id.player_controller_eposode);

        //各按钮区域的父View，放大点击区域
        mBackRl = (RelativeLayout) mContentView.findViewById(R.id.controller_back_rl);
        mShareRl = (RelativeLayout) mContentView.findViewById(R.id.controller_share_rl);
        mFavRl = (RelativeLayout) mContentView.findViewById(R.id.controller_fav_rl);
        mPlayPauseRl = (RelativeLayout) mContentView.findViewById(R.id.controller_play_pause_rl);
        mPlayNextRl = (RelativeLayout) mContentView.findViewById(R.id.controller_play_next_rl);
        mPlayDirectionRl = (RelativeLayout) mContentView.findViewById(R.id.controller_direction_rl);

        // Fixes the seek bar scale that setProgress and the host's listener values use.
        mSeekBar.setMax(MAX_PROGRESS);
        net_remind_tv = (TextView) mContentView.findViewById(R.id.net_remind_tv);
        layoutMobileNetNotify = (LinearLayout) mContentView.findViewById(R.id.mobile_net_reminder_ll);
    }

    public SeekBar getSeekBar() {
        return mSeekBar;
    }

    public boolean getIsLock() {
        return isLock;
    }

    @Override
    public void onClick(View v) {
        // The trace engine brackets every click; the exit call at the end runs on all branches
        // because every case falls through with break.
        NBSEventTraceEngine.onClickEventEnter(v, this);
        switch (v.getId()) {
            //返回按钮
            case R.id.controller_back_rl:
                onBackBtnClick();
                break;
            //分享按钮
            case R.id.controller_share_rl:
                break;
            //收藏按钮
            case R.id.controller_fav_rl:
                onFavBtnClick();
                break;
            //播放暂停按钮
            case R.id.controller_play_pause_rl:
                setPlayerState();
                break;
            //下一个视频
            case R.id.controller_play_next_rl:
                startNextPlay();
                break;
            //屏幕切换按钮
            case R.id.controller_direction_rl:
                onButtonClick(OnButtonClickListener.BUTTON_DIRECTION);
                break;

            case R.id.player_controller_eposode:
                startEpisodePanelInAnime(mEpisodePanel);
                break;
            //控件锁
            case R.id.player_lock:
                // setLockImage flips isLock, so the check below reads the new lock state.
                setLockImage();
                if (isLock) {
                    rl_controller.setVisibility(GONE);
                } else {
                    rl_controller.setVisibility(VISIBLE);
                }
                if (onLockOnClickListener != null) {
                    onLockOnClickListener.onLockOnClickListener(isLock);
                }
                // Restarts the 5 s countdown. The hide it triggers affects rl_controller only, not
                // the lock icon.
                sendEmptyMsg(HIDE_SHADOW_MSG, DELAY_TIME_SHADOW);
                break;
            //点击了mobile net remind的提示框（包括按钮）
            case R.id.mobile_net_reminder_ll:
                //若已有播放进度则继续播放，否则开始播放
                if (mSeekBar.getProgress() != 0) {
                    playInMobileNetworkContinue(OnButtonClickListener.BUTTON_RESUME_PLAY);
                } else {
                    playInMobileNetworkContinue(OnButtonClickListener.BUTTON_START_PLAY);
                }
                // After the prompt is handled, the tap also toggles the bar or closes the episode
                // panel, like any background tap.
                controllerOnClick();
                break;
            default:
                controllerOnClick();
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    /**
     * Ignored while locked. It toggles the selected state, persists it through favLister, and
     * shows a toast layout only outside full screen.
     */
    private void onFavBtnClick() {
        if (!isLock) {
            if (mFavIv.isSelected()) {
                mFavIv.setSelected(false);
                setFavState(false);
                if (!isFullScreen) {
                    showFavStateToast(R.layout.layout_unfav_sucess);
                }
            } else {
                mFavIv.setSelected(true);
                setFavState(true);
                if (!isFullScreen) {
                    showFavStateToast(R.layout.layout_fav_sucess);
                }
            }
        }
    }

    /**
     * In full screen, back is sent as a direction-change request; otherwise the activity is told
     * to exit. Both are ignored while locked.
     */
    private void onBackBtnClick() {
        if (!isLock) {
            if (isFullScreen) {
                onButtonClick(OnButtonClickListener.BUTTON_DIRECTION);
            } else {
                VodMessageManager.getInstance().notifyActivityExit(true);
            }
        }
    }

    /**
     * A background tap first closes an open episode panel; only when the panel is not visible does
     * it toggle the bar.
     */
    private void controllerOnClick() {
        //如果选集界面显示的话,点击隐藏
        if (mEpisodePanel.getVisibility() == View.VISIBLE) {
            startEpisodePanelOutAnime(mEpisodePanel);
        } else {
            //切换控制栏的显示状态
            exChangeViewState();
            postBottomLayoutHide();
        }
    }

    /**
     * Keeps the program and type for favorite updates and passes its stream list to the episode
     * panel.
     */
    public void setVideoStream(ProgramBean programBean, String vodType) {
        this.vodInfo = programBean;
        this.vodType = vodType;
        // checkHasNextEpisode reads vodInfo set here, so episode buttons reflect the latest
        // program only on the next setIsFullScreen call.
        mEpisodePanel.setData(programBean.getStreaming(), vodType);
    }

    public void setFavLister(FavMessageManager l) {
        this.favLister = l;
        // Syncs the favorite icon with the stored state for the vodInfo last set by
        // setVideoStream.
        if (l.queryAlbumFav(vodInfo)) {
            mFavIv.setSelected(true);
        } else {
            mFavIv.setSelected(false);
        }
    }

    private void setFavState(boolean isFav) {
        if (favLister != null) {
            favLister.setFavState(vodInfo, vodType, isFav);
        }
    }

    public void resetSeekBarTime() {
        mSeekBar.setProgress(0);
        setCurrentTime("00:00");
        setTotalTime("00:00");
    }


    /**
     * Unlocked: a visible bar hides together with the lock icon unless a seek is in progress;
     * otherwise the bar shows, with the lock icon only in full screen. Locked: the bar is left
     * alone and only the lock icon toggles, so the user can reach unlock.
     */
    private void exChangeViewState() {
        if (!isLock) {
            if (rl_controller.getVisibility() == VISIBLE && !isSeeking) {
                rl_controller.setVisibility(GONE);
                mVideoLockIv.setVisibility(GONE);
            } else {
                rl_controller.setVisibility(VISIBLE);
                if (isFullScreen) {
                    mVideoLockIv.setVisibility(VISIBLE);
                }
            }
        } else {
            if (mVideoLockIv.getVisibility() == VISIBLE) {
                mVideoLockIv.setVisibility(GONE);
            } else {
                mVideoLockIv.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Main entry for the host to push player state; it stores the state and then redraws.
     */
    public void setControllerState(int state) {
        mState = state;
        setControllerState();
    }

    /**
     * Reads isLock before flipping it. Unlocking re-enables the seek bar, and locking disables it.
     * Play/pause is re-gated by isLock only on the next setControllerState call.
     */
    public void setLockImage() {
        if (isLock) {
            mSeekBar.setEnabled(true);
            mVideoLockIv.setBackgroundResource(R.drawable.ic_unlock);
            showLockToast(getResources().getString(R.string.play_unlock_screen));
        } else {
            mSeekBar.setEnabled(false);
            mVideoLockIv.setBackgroundResource(R.drawable.ic_lock);
            showLockToast(getResources().getString(R.string.play_lock_screen));
        }
        isLock = !isLock;
    }

    private void showLockToast(String lockOrUnlock) {
        CustomToast exitToast = new CustomToast(this.getContext(), R.layout.layout_custom_toast);
        exitToast.setText(lockOrUnlock);
        exitToast.show();
    }

    private void showFavStateToast(int resoureId) {
        CustomToast exitToast = new CustomToast(this.getContext(), resoureId);
        exitToast.show();
    }

    /**
     * Ignored while locked. PLAYING becomes PAUSE, and any other state, including LOADING or
     * BUFFERING, becomes PLAYING. The views update before the listener hears BUTTON_PLAY_PAUSE.
     */
    public void setPlayerState() {
        if (!isLock) {
            setControllerState(mState == PlayerState.STATE_PLAYING ? PlayerState.STATE_PAUSE : PlayerState.STATE_PLAYING);
            onButtonClick(OnButtonClickListener.BUTTON_PLAY_PAUSE);
            // Checks the state just set, so the mobile prompt closes only when this tap starts
            // playback.
            if (mState == PlayerState.STATE_PLAYING) {
                layoutMobileNetNotify.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The single gate for host callbacks: nothing is sent while locked or with no listener.
     */
    private void onButtonClick(int what) {
        if (!isLock && onButtonClickListener != null) {
            onButtonClickListener.onButtonClick(what);
        }
    }

    //开始播放下一集
    private void startNextPlay() {
        if (!isLock) {
            // Requests the index after PlayFragment's static current index through the shared
            // message manager.
            VodMessageManager.getInstance().notifyEpisodeSected(PlayFragment.playIndex + 1);
        }
    }

    /**
     * Shows the panel first, then slides it from 265 dp right of its place to 0 over 500 ms,
     * slowing toward the end.
     */
    private void startEpisodePanelInAnime(final PlayerSelectEpisode episodePanel) {
        if (!isLock) {
            episodePanel.setVisibility(View.VISIBLE);
            episodePanel.setCurrentPlayIndex(PlayFragment.playIndex);
            ObjectAnimator slideAnimation = ObjectAnimator.ofFloat(episodePanel, "translationX", SizeUtil.dp2px(getContext(), 265), 0).setDuration(500);
            slideAnimation.setInterpolator(new DecelerateInterpolator());
            slideAnimation.start();
        }
    }

    /**
     * The reverse slide. GONE is set only when the animation ends, so the panel still reports
     * VISIBLE during the 500 ms slide.
     */
    private void startEpisodePanelOutAnime(final FrameLayout episodePanel) {
        ObjectAnimator slideAnimation = ObjectAnimator.ofFloat(episodePanel, "translationX", 0, SizeUtil.dp2px(getContext(), 265)).setDuration(500);
        slideAnimation.setInterpolator(new DecelerateInterpolator());
        slideAnimation.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                episodePanel.setVisibility(View.GONE);
            }

        });
        slideAnimation.start();
    }

    public void setCurrentTime(String timeBuff) {
        mCurrentTimeTv.setText(timeBuff);
    }

    public void setTotalTime(String timeBuff) {
        // The leading slash lets the two labels read as a pair, for example "00:12" then "/45:00".
        mTotalTimeTv.setText("/" + timeBuff);
    }

    public void setProgress(int progress) {
        mSeekBar.setProgress(progress);
    }

    /**
     * Episode controls appear only with more than one stream. With a null program, null list or a
     * single stream, the select text is INVISIBLE, which keeps its space, and next is GONE.
     */
    private void checkHasNextEpisode() {
        if (vodInfo != null && vodInfo.getStreaming() != null && vodInfo.getStreaming().size() > 1) {
            mSelectEposde.setVisibility(View.VISIBLE);
            mPlayNextRl.setVisibility(View.VISIBLE);
        } else {
            mSelectEposde.setVisibility(View.INVISIBLE);
            mPlayNextRl.setVisibility(View.GONE);
        }
    }

    /**
     * Full screen hides the direction button, shows the lock icon and episode controls as
     * available, and enlarges the icons. Small mode hides all of those and shrinks the icons. Both
     * close the episode panel without animation.
     */
    public void setIsFullScreen(boolean isFullScreen) {
        this.isFullScreen = isFullScreen;

        if (isFullScreen) {
            mPlayDirectionRl.setVisibility(GONE);
            checkHasNextEpisode();
            mVideoLockIv.setVisibility(VISIBLE);
            mEpisodePanel.setVisibility(GONE);
            setViewScale();
        } else {
            mPlayDirectionRl.setVisibility(View.VISIBLE);
            mSelectEposde.setVisibility(GONE);
            mVideoLockIv.setVisibility(GONE);
            mEpisodePanel.setVisibility(GONE);
            mPlayNextRl.setVisibility(GONE);
            setViewSmall();
        }
    }

    //切换到全屏设置界面大小
    private void setViewScale() {
        // Icon sizes come from dimension resources. The casts assume each icon sits directly in a
        // RelativeLayout.
        RelativeLayout.LayoutParams params_play = (RelativeLayout.LayoutParams) mPlayPauseIv.getLayoutParams();
        params_play.width = (int) getContext().getResources().getDimension(R.dimen.px2dp_36px);
        params_play.height = (int) getContext().getResources().getDimension(R.dimen.px2dp_36px);
        mPlayPauseIv.setLayoutParams(params_play);

        // Text sizes are in sp, because setTextSize(float) uses scaled pixels.
        mCurrentTimeTv.setTextSize(14.0f);
        mTotalTimeTv.setTextSize(14.0f);

        RelativeLayout.LayoutParams params_back = (RelativeLayout.LayoutParams) mBackIv.getLayoutParams();
        params_back.width = (int) getContext().getResources().getDimension(R.dimen.px2dp_20px);
        params_back.height = (int) getContext().getResources().getDimension(R.dimen.px2dp_36px);
        mBackIv.setLayoutParams(params_back);

        RelativeLayout.LayoutParams params_share = (RelativeLayout.LayoutParams) mShareIv.getLayoutParams();
        params_share.width = (int) getContext().getResources().getDimension(R.dimen.px2dp_36px);
        params_share.height = (int) getContext().getResources().getDimension(R.dimen.px2dp_36px);
        mShareIv.setLayoutParams(params_share);

        RelativeLayout.LayoutParams params_fav = (RelativeLayout.LayoutParams) mFavIv.getLayoutParams();
        params_fav.width = (int) getContext().getResources().getDimension(R.dimen.px2dp_36px);
        params_fav.height = (int) getContext().getResources().getDimension(R.dimen.px2dp_36px);
        mFavIv.setLayoutParams(params_fav);
    }

    //切换到竖屏设置界面大小
    private void setViewSmall() {
        RelativeLayout.LayoutParams params_play = (RelativeLayout.LayoutParams) mPlayPauseIv.getLayoutParams();
        params_play.width = (int) getContext().getResources().getDimension(R.dimen.px2dp_28px);
        params_play.height = (int) getContext().getResources().getDimension(R.dimen.px2dp_28px);
        mPlayPauseIv.setLayoutParams(params_play);

        mCurrentTimeTv.setTextSize(11.0f);
        mTotalTimeTv.setTextSize(11.0f);

        RelativeLayout.LayoutParams params_back = (RelativeLayout.LayoutParams) mBackIv.getLayoutParams();
        params_back.width = (int) getContext().getResources().getDimension(R.dimen.px2dp_14px);
        params_back.height = (int) getContext().getResources().getDimension(R.dimen.px2dp_24px);
        mBackIv.setLayoutParams(params_back);

        RelativeLayout.LayoutParams params_share = (RelativeLayout.LayoutParams) mShareIv.getLayoutParams();
        params_share.width = (int) getContext().getResources().getDimension(R.dimen.px2dp_24px);
        params_share.height = (int) getContext().getResources().getDimension(R.dimen.px2dp_24px);
        mShareIv.setLayoutParams(params_share);

        RelativeLayout.LayoutParams params_fav = (RelativeLayout.LayoutParams) mFavIv.getLayoutParams();
        params_fav.width = (int) getContext().getResources().getDimension(R.dimen.px2dp_24px);
        params_fav.height = (int) getContext().getResources().getDimension(R.dimen.px2dp_24px);
        mFavIv.setLayoutParams(params_fav);
    }

    public void setOnButtonClickListener(OnButtonClickListener l) {
        this.onButtonClickListener = l;
    }

    /**
     * Codes passed to onButtonClick. RESUME_PLAY and START_PLAY come only from the mobile-network
     * prompt.
     */
    public interface OnButtonClickListener {
        int BUTTON_PLAY_PAUSE = 0;
        int BUTTON_DIRECTION = 1;
        int BUTTON_RESUME_PLAY = 3;
        int BUTTON_START_PLAY = 2;

        void onButtonClick(int what);
    }

    /**
     * Values for mState. NONE and ERROR are negative, and the rest are ordered from LOADING to
     * PAUSE.
     */
    public interface PlayerState {
        int STATE_NONE = -2;
        int STATE_ERROR = -1;
        int STATE_LOADING = 0;
        int STATE_BUFFERING = 1;
        int STATE_PLAYING = 2;
        int STATE_PAUSE = 3;
    }

    @Override
    public void onVisibleChanged(int visibility) {
        if (onBottomViewVisibleChangedListener != null) {
            onBottomViewVisibleChangedListener.onBottomViewVisibleChanged(visibility);
        }
    }

    public interface OnBottomViewVisibleChangedListener {
        void onBottomViewVisibleChanged(int visibility);
    }

    public void setOnBottomViewVisibleChangedListener(OnBottomViewVisibleChangedListener onBottomViewVisibleChangedListener) {
        this.onBottomViewVisibleChangedListener = onBottomViewVisibleChangedListener;
    }

    /**
     * Stores the status and then reacts. "unReach" hides loading and shows the network-break text.
     * "mobile_net" may show the prompt, and its result is unused here. "wifi" hides both the text
     * and the prompt. Any other string is only stored.
     */
    public void netChange(String net_info) {
        netReminderInfo = net_info;
        if ("unReach".equals(net_info)) {
            mLoadingRl.setVisibility(View.GONE);
            net_remind_tv.setText(getContext().getString(com.fenrelia.koocan.R.string.net_remind_net_break));
            net_remind_tv.setVisibility(VISIBLE);
            isShowNetRemind = true;
        } else if ("mobile_net".equals(net_info)) {
            checkIfAllowPlayingInMobileNetwork();
        } else if ("wifi".equals(net_info)) {
            net_remind_tv.setVisibility(GONE);
            isShowNetRemind = false;
            layoutMobileNetNotify.setVisibility(View.GONE);
        }
    }

    public interface OnLockOnClickListener {
        void onLockOnClickListener(boolean isLock);
    }

    /**
     * Told the new lock state after each lock tap.
     */
    private OnLockOnClickListener onLockOnClickListener = null;

    public void setOnLockOnClickListener(OnLockOnClickListener onLockOnClickListener) {
        this.onLockOnClickListener = onLockOnClickListener;
    }

    //设置是否点击锁
    public void setLock(boolean isLock) {
        this.isLock = isLock;
    }
}
