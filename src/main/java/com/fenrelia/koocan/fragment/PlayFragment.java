/*
 * Plays the episodes of one program inside a fragment through a VLC-based player on a surface
 * view, and drives a PlayerController overlay from the player's event messages. initView reads the
 * program, type and similar code from the arguments. processLogic creates the player and starts
 * episode 0, and each Stopped event while resumed advances to the next episode. Each episode
 * change and each destroy writes a watch-history album and link through VodDao. Full-screen and
 * orientation state are kept in step by the controller, double taps, the orientation sensor and
 * configuration changes. A network-status broadcast starts, pauses or resumes playback. Touch
 * gestures in full screen adjust volume, brightness or a seek target.
 */
package com.fenrelia.koocan.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Toast;

import com.kb.helper.KBErrorMessageUtil;
import com.kb.helper.KBNetBossUtils;
import com.kb.moudle.NewVLCPlayer;
import com.fenrelia.koocan.R;
import com.fenrelia.koocan.app.AppInfoHelper;
import com.fenrelia.koocan.app.CrashApplication;
import com.fenrelia.koocan.bean.ProgramBean;
import com.fenrelia.koocan.bean.WebmediaBean;
import com.fenrelia.koocan.db.Album;
import com.fenrelia.koocan.db.Links;
import com.fenrelia.koocan.db.VodDao;
import com.fenrelia.koocan.imple.FavMessageManager;
import com.fenrelia.koocan.imple.VodMessageManager;
import com.fenrelia.koocan.utils.DateTimeUtils;
import com.fenrelia.koocan.utils.Logger;
import com.fenrelia.koocan.utils.SharedPreferencesUtil;
import com.fenrelia.koocan.utils.UmengReport;
import com.fenrelia.koocan.view.PlayerController;
import com.fenrelia.koocan.view.SCCustomTextView;

import org.videolan.libvlc.MediaPlayer;

/**
 * 播放器
 */

public class PlayFragment extends BasePlayActivityFragment implements PlayerController.OnButtonClickListener,
        VodMessageManager.OnActivitySetFullScreenChangedListener, VodMessageManager.OnEpisodeSelectedListener, PlayerController.OnBottomViewVisibleChangedListener, FavMessageManager, PlayerController.OnLockOnClickListener {

    private VodDao vodDao;
    /**
     * Static, so every instance and any outside reader share one value, the index into the
     * program's streaming list that is playing now; initView resets it to 0.
     */
    public static int playIndex;

    private NewVLCPlayer mPlayer;
    private PlayerController mPlayerController;
    private SurfaceView mSurfaceView;

    // Info
    private ProgramBean vodInfo;
    /**
     * Type and similar code come from the arguments or from the setters and are copied into every
     * saved album row.
     */
    private String vodType;
    private String similarCode;
    private String mediaCode;
    /**
     * Time taken in vlcOnPause and sought back to in vlcOnResume, so a pause and resume keeps the
     * playback point.
     */
    private long onLastPlayerPosition;

    //Fullscreen
    private boolean isFullScreen = false;
    /**
     * Starts at 1 rather than 0, so progress and seek arithmetic never divides by zero before the
     * first Playing event sets the real length.
     */
    private long mLength = 1;

    private static final String TAG = "PlayFragment";

    /**
     * The orientation listener must be created before setUserVisibleHint(true), because that call
     * runs startOrientation, which enables the listener. getArgumentsData must also run before
     * setControllerData, which reads vodInfo.
     */
    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.fragment_play);
        mSurfaceView = (SurfaceView) mContentView.findViewById(R.id.surface_view);
        mPlayerController = (PlayerController) mContentView.findViewById(R.id.fragment_play_pc);
        mPlayerController.setControllerState(-2);
        mPlayerController.setOnTouchListener(touchListener);
        mPlayerController.setOnLockOnClickListener(this);
        mVolumeBrightnessLayout = (View) mContentView.findViewById(R.id.operation_volume_brightness);
        mOperationBg = (ImageView) mContentView.findViewById(R.id.operation_bg);
        mOperationPercent = (ImageView) mContentView.findViewById(R.id.operation_percent);
        operation_full = (ImageView) mContentView.findViewById(R.id.operation_full);
        mOperationTv = (SCCustomTextView) mContentView.findViewById(R.id.operation_tv);
        myOrientationEventListener = new MyOrientationEventListener(context);
        setUserVisibleHint(true);
        vodDao = new VodDao(context);
        playIndex = 0;
        getArgumentsData();
        setControllerData();
    }

    /**
     * Without arguments all three fields stay null; playVod then does nothing and shows no toast.
     */
    private void getArgumentsData() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            vodInfo = (ProgramBean) bundle.getSerializable("info");
            vodType = bundle.getString("type");
            similarCode = bundle.getString("similarCode");
        }
    }

    /**
     * The controller gets streams and the favourite listener only when the program has a streaming
     * list.
     */
    public void setControllerData() {
        if (vodInfo != null && vodInfo.getStreaming() != null) {
            mPlayerController.setVideoStream(vodInfo, vodType);
            mPlayerController.setFavLister(this);
        }
    }

    /**
     * Registers this fragment with the shared VodMessageManager for full-screen and episode
     * callbacks and wires the controller. It also reads the maximum music-stream volume that
     * onVolumeSlide scales against.
     */
    @Override
    protected void setListener() {

        VodMessageManager.getInstance().setOnActivitySetFullScreenChangedListener(this);
        VodMessageManager.getInstance().setOnEpisodeSelectedListener(this);
        mPlayerController.setOnButtonClickListener(this);
        mPlayerController.setOnSeekBarChangeListener(onSeekBarChangeListener);
        mPlayerController.setIsFullScreen(isFullScreen);
        mPlayerController.setOnBottomViewVisibleChangedListener(this);
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        mMaxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        mGestureDetector = new GestureDetector(getActivity(), new MyGestureListener());

    }

    /**
     * The player must exist before playVod, because startPlay skips playback when mPlayer is null.
     */
    @Override
    protected void processLogic(Bundle savedInstanceState) {
        initVodPlayer();
        playVod(0);
    }

    /**
     * 初始化播放器
     */
    private void initVodPlayer() {
        Log.d(TAG, "initVodPlayer");
        mPlayer = new NewVLCPlayer(mActivity, mSurfaceView, mPlayerHandler, knJniHander, 1);
        // The stored auth string is decrypted before it is handed to the player; an empty stored
        // value is passed to the decrypt call as it is.
        mPlayer.setAuthString(KBNetBossUtils.decrypt(AppInfoHelper.getSharedPre().getString("authString", ""), "<DECRYPT_KEY>"));
        // The receiver registered here is unregistered in onDestroy.
        registerNetBroadCast();
    }

    /**
     * 播放
     *
     * @param index 集数
     */
    private void playVod(int index) {
        Logger.d(TAG, "playVod....");
        // An index outside the streaming list plays nothing and only drops the full-screen flag; a
        // program without streams shows a toast, and a null program does nothing.
        if (vodInfo != null && vodInfo.getStreaming() != null) {
            if (vodInfo.getStreaming().size() > index && index >= 0) {
                playIndex = index;
                mediaCode = vodInfo.getStreaming().get(index).getMediacode();
                // The stream is fetched from a local port by media code with a .ts suffix;
                // startPlay may still refuse it, but the URL stays in mCurPlayUrl for later
                // retries from the network receiver and the play button.
                mCurPlayUrl = "http://127.0.0.1:10200/" + mediaCode + ".ts";
                startPlay(mCurPlayUrl);
                // 数据统计
                UmengReport.reportProgramPlay(getContext(), mediaCode, vodInfo.getTitle());
            } else {
                // 切换到竖屏
                if (isFullScreen) {
                    // Only the flag and controller are changed here; the requested orientation is
                    // not touched.
                    isFullScreen = !isFullScreen;
                    mPlayerController.setIsFullScreen(isFullScreen);
                }
            }
        } else {
            if (vodInfo != null)
                Toast.makeText(context, getString(R.string.stream_valid), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Order matters: the history is saved while playIndex still points at the old episode.
     * isStartPlay is cleared so a later network broadcast can retry startPlay if this attempt is
     * refused.
     */
    private void playNext(int index) {
        Logger.d(TAG, "playNext....");
        mPlayerController.resetSeekBarTime();
        restoreElapseMsec(vodInfo);
        isStartPlay = false;
        playVod(index);
        VodMessageManager.getInstance().notifyPlayingPosition(index);
    }

    private void restoreElapseMsec(ProgramBean vod) {
        // News programs never get a history entry.
        if (vod == null || "news".equals(vod.getProgram_type())) {
            return;
        }
        // The size check keeps playIndex inside the streaming list before get(playIndex) is
        // called.
        if (mPlayer != null && vod.getStreaming() != null && vod.getStreaming().size() > playIndex) {
            Logger.e(TAG, "restoreElapseMsec..sccuess");
            long position = mPlayer.getTime();
            Logger.e(TAG, "restoreElapseMsec..time=" + position);
            // The album row is stored with the record type id, so it belongs to the history list
            // rather than favourites, and it holds the episode index and play time.
            Album al = new Album();
            al.setAlbumCode(vod.getProgram_code());
            al.setAlbumPic(getImgBigUrl(vod));
            al.setAlbumTitle(vod.getTitle());
            al.setAlbumType(vod.getProgram_type());
            al.setAlbumUpdate(vod.getCurrent_num());
            al.setMovieRate(vod.getMovierate());
            al.setTotalNum(vod.getTotal_num());
            al.setPlayIndex(playIndex);
            al.setPlayTime(mPlayer.getTime());
            al.setSaveTime(DateTimeUtils.getCurTime());
            al.setTypeId(VodDao.DB_RECORD_TYPE);
            al.setSimilarCode(similarCode);
            vodDao.addAlbums(al);

            // The link row ties the album code to the current episode's media code and the time
            // reached, so a position is kept per episode.
            Links link = new Links();
            link.setAlbumCode(vod.getProgram_code());
            link.setMediaCode(vod.getStreaming().get(playIndex).getMediacode());
            link.setRecordTime(position);
            link.setMediaName(vod.getStreaming().get(playIndex).getStreaming_name());
            link.setShort_title(vod.getStreaming().get(playIndex).getShort_title());
            vodDao.addLinks(link);
        } else {
            Logger.e(TAG, "restoreElapseMsec..mPlayer=null||vod=null");
        }
    }

    /**
     * A poster image wins over an icon wherever each sits in the list, because the list is scanned
     * twice in that order; null is returned when neither exists or the list is empty.
     */
    private String getImgBigUrl(ProgramBean vodInfo) {
        if (vodInfo.getWebmedia() == null || vodInfo.getWebmedia().size() <= 0) {
            return null;
        }
        for (WebmediaBean web : vodInfo.getWebmedia()) {
            if ("poster".equals(web.getMedia_type())) {
                return web.getImageurl();
            }
        }
        for (WebmediaBean web : vodInfo.getWebmedia()) {
            if ("icon".equals(web.getMedia_type())) {
                return web.getImageurl();
            }
        }
        return null;
    }

    /**
     * 设置播放状态
     *
     * @param state 状态
     */
    private void setPlayerState(int state) {
        mPlayerController.setControllerState(state);
    }

    /**
     * 设置缓冲
     */
    private void setPlayerBuffer(Message msg) {
        // The buffering percentage from the VLC event is rounded to an int, and the controller is
        // put in state 1 before the value is shown.
        MediaPlayer.Event event = (MediaPlayer.Event) msg.obj;
        int bufferingProgress = Math.round(event.getBuffering());
        Log.d(TAG, "Buffering..% = " + bufferingProgress);
        mPlayerController.setControllerState(1);
        mPlayerController.setBufferingProgress(bufferingProgress);
    }

    /**
     * 设置视频时长
     */
    private void setVideoLength(long length) {
        // The length is stored for every later progress and seek calculation, and the controller
        // is switched to state 2.
        mLength = length;
        mPlayerController.setTotalTime(DateTimeUtils.showTime(mLength));
        mPlayerController.setControllerState(2);
    }

    private void setCurrentPostion(long time) {
        mPlayerController.setControllerState(2);
        mPlayerController.setCurrentTime(DateTimeUtils.showTime(mPlayer.getTime()));
        int progress = 0;
        // Progress scales the time to the bar's range, for example 150000 ms of a 600000 ms video
        // gives a quarter of MAX_PROGRESS.
        if (mLength != 0) {
            progress = (int) (PlayerController.MAX_PROGRESS * time / mLength);
        }
        mPlayerController.setProgress(progress);
    }

    /**
     * VLC Handler
     */
    private Handler mPlayerHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // VLC events map onto controller states: Opening gives 0, Buffering 1, Playing and
            // TimeChanged 2, and Paused 3. The other events are only logged.
            switch (msg.what) {
                case MediaPlayer.Event.MediaChanged:
                    Log.d(TAG, "MediaChanged..");
                    break;
                case MediaPlayer.Event.Opening:
                    Log.d(TAG, "Opening..");
                    setPlayerState(0);
                    break;
                case MediaPlayer.Event.Buffering:
                    Log.d(TAG, "Buffering..");
                    // This reads vodInfo's title on every buffering event.
                    UmengReport.reportBuffering(getContext(), mediaCode, vodInfo.getTitle());
                    setPlayerBuffer(msg);
                    break;
                case MediaPlayer.Event.Playing:
                    Log.d(TAG, "Playing..length = " + mPlayer.getLength());
                    setVideoLength(mPlayer.getLength());
                    break;
                case MediaPlayer.Event.Paused:
                    Log.d(TAG, "Paused..");
                    setPlayerState(3);
                    break;
                case MediaPlayer.Event.Stopped:
                    Log.d(TAG, "Stopped..");
                    // A stop moves on to the next episode. Past the last one, playVod leaves full
                    // screen instead of playing. The stop of onStop (screen left) moves on to nothing.
                    if (isResumed()) playNext(playIndex + 1);
                    break;
                case MediaPlayer.Event.EndReached:
                    Log.d(TAG, "EndReached..");
                    break;
                case MediaPlayer.Event.EncounteredError:
                    Log.d(TAG, "EncounteredError..");
                    break;
                case MediaPlayer.Event.TimeChanged:
                    Log.d(TAG, "TimeChanged..time = " + mPlayer.getTime());
                    setCurrentPostion(mPlayer.getTime());
                    break;
                // These numeric codes are only logged under the names in their messages; no state
                // changes.
                case 268:
                    Log.d(TAG, "PositionChanged.. = " + mPlayer.getPosition());
                    break;
                case 269:
                    Log.d(TAG, "SeekableChanged..");
                    break;
                case 274:
                    Log.d(TAG, "Vout..");
                    break;
                case 276:
                    Log.d(TAG, "ESAdded..");
                    break;
                case 277:
                    Log.d(TAG, "ESDeleted");
                    break;
                default:
                    break;
            }

        }
    };


    /**
     * KB JNI Handler
     */
    private Handler knJniHander = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Every code from the native layer is only logged; none changes playback or the
            // controller.
            switch (msg.what) {
                case 20600:
                    Log.d(TAG, "盒子与EMS超时");
                    break;
                case 20700:
                    Log.d(TAG, "盒子与EMS失联");
                    break;
                case 20800:
                    Log.d(TAG, "EMS服务器资源不足连接更多用户");
                    break;
                case 20900:
                    Log.d(TAG, "GSLB未查询到系统存在该节目");
                    break;
                case 21000:
                    Log.d(TAG, "中间件分配内存失败");
                    break;
                case 21010:
                    Log.d(TAG, "中间件异常");
                    break;
                case 21100:
                    Log.d(TAG, "用户上行带宽不足，与EMS服务器失联");
                    break;
                case 21500:
                    Log.d(TAG, "KBMSG_UNAUTH_ERROR");
                    break;
                case 21600:
                    Log.d(TAG, "KBMSG_LICENSE_EXPIRED");
                    break;

                case 21700:
                    Log.d(TAG, "资源未找到");
                    break;
                default:
                    break;
            }

        }
    };


    @Override
    public void onResume() {
        Log.d(TAG, "onResume..");
        super.onResume();
        // The player resumes at the time saved by onPause and starts playing.
        vlcOnResume();
    }

    @Override
    public void onPause() {
        Log.d(TAG, "onPause..");
        super.onPause();
        vlcOnPause();
    }

    @Override
    public void onStop() {
        Log.d(TAG, "onPause..");
        super.onStop();
        // Because the fragment is no longer resumed after onStop, the Stopped event this produces
        // does not advance to the next episode.
        vlcOnStop();
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy..");
        super.onDestroy();
        // History is saved before the player is destroyed, because restoreElapseMsec reads the
        // player's time.
        releasePlayer();
        if (mPlayerHandler != null)
            mPlayerHandler.removeCallbacksAndMessages(null);
        if (knJniHander != null)
            knJniHander.removeCallbacksAndMessages(null);
        mGestureDetector = null;
        stopOrientation();
        // The receiver registered in initVodPlayer is removed here.
        context.unregisterReceiver(mReceiver);
    }

    public void releasePlayer() {
        restoreElapseMsec(vodInfo);
        vlcOnDestroy();
    }

    public void vlcOnPause() {
        if (mPlayer != null) {
            mPlayer.onPause();
            // The time is read after pausing, so it is the point where playback stopped.
            onLastPlayerPosition = mPlayer.getTime();
        }
    }

    public void vlcOnStop() {
        if (mPlayer != null) {
            mPlayer.onStop();
        }
    }

    public void vlcOnResume() {
        if (mPlayer != null) {
            mPlayer.onResume();
            mPlayer.setTime(onLastPlayerPosition);
            mPlayer.play();
        }
    }

    public void vlcOnDestroy() {
        if (mPlayer != null) {
            mPlayer.onDestory();
            // Clearing the reference makes later lifecycle calls and the network handlers skip the
            // player.
            mPlayer = null;
        }
    }

    /**
     * Toggles on the player's own playing state; with no player it does nothing.
     */
    public void pauseAndPlay() {
        if (mPlayer != null) {
            if (mPlayer.isPlaying()) {
                mPlayer.pause();
            } else {
                mPlayer.play();
            }
        }
    }

    public void justStartPlay() {
        // Unlike startPlay, this plays the current URL without checking network, registration or
        // auth, and marks playback as started.
        mPlayer.playUrl(mCurPlayUrl);
        isStartPlay = true;
    }

    public void justResumePlay() {
        mPlayer.play();
    }

    @Override
    public void onButtonClick(int whichButton) {
        // Button codes from the controller: 0 toggles play and pause, 1 toggles full screen, 2
        // starts the current URL and 3 resumes.
        switch (whichButton) {
            case 0:
                pauseAndPlay();
                break;
            case 1:
                isFullScreen = !isFullScreen;
                rotateScreen();
                mPlayerController.setIsFullScreen(isFullScreen);
                break;
            case 2:
                justStartPlay();
                break;
            case 3:
                justResumePlay();
                break;
            default:
                break;
        }
    }

    /**
     * Each forced rotation sets a flag for the orientation listener and disables it, so sensor
     * readings cannot undo the forced landscape or portrait at once.
     */
    private void rotateScreen() {
        if (isFullScreen) {
            isClickFullScreen = true;
            // 切换到横屏
            myOrientationEventListener.disable();
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            isClickBack = true;
            // 切换到竖屏
            myOrientationEventListener.disable();
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }


    /**
     * Called from the activity through VodMessageManager; only the flag and controller are
     * updated, with no rotation.
     */
    @Override
    public void onActivitySetFullScreenChanged(boolean isFullScreen) {
        this.isFullScreen = isFullScreen;
        mPlayerController.setIsFullScreen(isFullScreen);
    }

    /**
     * An episode picked elsewhere goes through playNext, so the old episode's history is saved
     * first.
     */
    @Override
    public void onEpisodeSelected(int position) {
        playNext(position);
    }


    @Override
    public void onBottomViewVisibleChanged(int visibility) {
        VodMessageManager.getInstance().notifyPlayingBottomViewVisibleChanged(visibility);
    }

    /**
     * Set by onSeekTo during a horizontal swipe and used on finger lift by endToSeekTime to seek
     * to mTargetSeekTime.
     */
    private boolean mProgressUserChange;//进度被用户更改
    private long mTargetSeekTime;//快进快退目标时间

    private SeekBar.OnSeekBarChangeListener onSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (fromUser) {
                mPlayerController.setIsSeeking(true);
                // While dragging, only the shown time follows the thumb; the player seeks when
                // tracking stops.
                long progressTime = progress * (mLength / PlayerController.MAX_PROGRESS);
                mPlayerController.setCurrentTime(DateTimeUtils.showTime(progressTime));
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            mPlayerController.setIsSeeking(true);
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            mPlayerController.setIsSeeking(false);
            // The length per progress step is computed first with integer division, then
            // multiplied by the thumb's progress.
            long position = seekBar.getProgress() * (mLength / PlayerController.MAX_PROGRESS);
            Log.d(TAG, "seek.position = " + position);
            mPlayer.setTime(position);
        }

    };


    /**
     * The seek from a horizontal swipe is applied only once, on finger lift, and only if a swipe
     * set a target.
     */
    public void endToSeekTime() {
        if (mProgressUserChange) {
            mPlayer.setTime(mTargetSeekTime);
            mProgressUserChange = false;
        }
    }

    private void endGesture() {
        // Resetting to -1 makes the next gesture read the current volume and brightness again as
        // its baseline.
        mVolume = -1;
        mBrightness = -1f;
        // Removing pending messages first means only the last lift schedules the overlay to hide,
        // 500 ms later.
        mDismissHandler.removeMessages(0);
        mDismissHandler.sendEmptyMessageDelayed(0, 500);
    }

    /**
     * Seek bar progress captured at finger down; onSeekTo adds swipe offsets to it.
     */
    private int progress;

    private GestureDetector mGestureDetector;

    // 触屏手势
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            boolean result = false;
            // When the detector does not consume the event, a finger lift hides the overlay and
            // applies any pending seek.
            if (mGestureDetector != null && mGestureDetector.onTouchEvent(motionEvent)) {
                result = true;
            } else {
                switch (motionEvent.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_UP:
                        endGesture();
                        endToSeekTime();
                        break;
                    default:
                        break;
                }
            }
            return result;
        }
    };

    /**
     * Double tap, down and scroll drive full screen, seek baseline and slides; none act while the
     * controller is locked.
     */
    private class MyGestureListener extends GestureDetector.SimpleOnGestureListener {
        // 双击切换全屏
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            if (!mPlayerController.getIsLock()) {
                isFullScreen = !isFullScreen;
                rotateScreen();
                mPlayerController.setIsFullScreen(isFullScreen);
            }
            return true;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            // Returning false leaves the down event unconsumed, so the touch listener's own
            // handling still sees the event.
            if (!mPlayerController.getIsLock()) {
                progress = mPlayerController.getSeekBar().getProgress();
            }
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Volume, brightness and seek gestures only work in full screen.
            if (isFullScreen && !mPlayerController.getIsLock()) {
                adjustVolumeBrightness(e1, e2);
            }
            return super.onScroll(e1, e2, distanceX, distanceY);
        }
    }

    /**
     * e1 is the gesture's first down and e2 the current event, so the distances are totals since
     * the touch began, not steps.
     */
    private void adjustVolumeBrightness(MotionEvent e1, MotionEvent e2) {
        float beginX = e1.getX();
        float endX = e2.getX();
        float beginY = e1.getY();
        float endY = e2.getY();
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        int windowWidth = display.getWidth();
        int windowHeight = display.getHeight();

        // A mostly vertical swipe changes volume in the right quarter of the screen and brightness
        // in the left quarter, and does nothing in the middle half; a mostly horizontal swipe
        // previews a seek.
        if (Math.abs(endX - beginX) < Math.abs(beginY - endY)) {
            if (beginX > (windowWidth * 3.0 / 4.0)) {
                onVolumeSlide((beginY - endY) / windowHeight);
            } else if (beginX < (windowWidth * 1.0 / 4.0)) {
                onBrightnessSlide((beginY - endY) / windowHeight);
            }
        } else {
            // Every 5 pixels of horizontal travel is one progress unit, so a 100 px swipe to the
            // right adds 20 units.
            onSeekTo((endX - beginX) / 5);
        }
    }

    private void onSeekTo(float percent) {

        mProgressUserChange = true;
        // The change is truncated toward zero, so less than 5 px of travel counts as 0 and shows
        // the rewind background.
        int change = (int) percent;
        if (change > 0) {
            mOperationBg.setBackgroundResource(R.drawable.bg_video_speed);
        } else {
            mOperationBg.setBackgroundResource(R.drawable.bg_video_foward);
        }
        mVolumeBrightnessLayout.setVisibility(View.VISIBLE);
        mOperationTv.setVisibility(View.VISIBLE);
        // The target progress is clamped to 0 through MAX_PROGRESS before it is turned into a
        // time.
        if ((progress + change) > 0) {
            if ((progress + change) < PlayerController.MAX_PROGRESS) {
                mOperationTv.setText(setSeekBarChange(progress + change) + "/" + DateTimeUtils.showTime(mLength));
            } else {
                mOperationTv.setText(setSeekBarChange(PlayerController.MAX_PROGRESS) + "/" + DateTimeUtils.showTime(mLength));
            }
        } else {
            mOperationTv.setText(setSeekBarChange(0) + "/" + DateTimeUtils.showTime(mLength));
        }
        ViewGroup.LayoutParams lp = mOperationPercent.getLayoutParams();
        // The fill bar's width is the full bar's width times the fraction of the video the target
        // reaches.
        lp.width = (int) (operation_full.getLayoutParams().width * getSeekPercent());
        mOperationPercent.setLayoutParams(lp);
    }

    /**
     * Also stores the target time for endToSeekTime. For example, half of MAX_PROGRESS with
     * mLength 600000 ms gives 300000 ms.
     */
    public String setSeekBarChange(int progress) {
        mTargetSeekTime = mLength * progress / PlayerController.MAX_PROGRESS;
        return DateTimeUtils.showTime(mTargetSeekTime);
    }

    /**
     * Float ratio of target time to length; 300000 of 600000 gives 0.5.
     */
    private float getSeekPercent() {
        return mTargetSeekTime / 1.0f / mLength;
    }

    private AudioManager mAudioManager;

    /**
     * 最大声音
     */
    private int mMaxVolume;
    /**
     * 当前声音
     */
    private int mVolume = -1;
    /**
     * 当前亮度
     */
    private float mBrightness = -1f;

    /**
     * 滑动改变声音大小
     */
    private void onVolumeSlide(float percent) {
        // The baseline volume is read once per gesture and kept until endGesture resets it.
        if (mVolume == -1) {
            mVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            if (mVolume < 0)
                mVolume = 0;
        }

        mOperationBg.setBackgroundResource(R.drawable.bg_video_volumn);
        mVolumeBrightnessLayout.setVisibility(View.VISIBLE);
        mOperationTv.setVisibility(View.GONE);

        // The swipe fraction scales the maximum volume and is added to the baseline; with a
        // maximum of 15, a baseline of 5 and a third of the screen height upward, 15 * 0.333
        // truncates to 4, giving 9, then clamped to 0 through the maximum.
        int index = (int) (mMaxVolume * percent) + mVolume;
        if (index > mMaxVolume)
            index = mMaxVolume;
        else if (index < 0)
            index = 0;
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, index, 0);
        ViewGroup.LayoutParams lp = mOperationPercent.getLayoutParams();
        // Integer arithmetic, so the fill width is the full width times index over the maximum,
        // rounded down.
        lp.width = operation_full.getLayoutParams().width * index / mMaxVolume;
        mOperationPercent.setLayoutParams(lp);
    }

    private void onBrightnessSlide(float percent) {
        // The window's screenBrightness is negative when no override is set, and then 0.5 is taken
        // as the start; a positive value below 0.01 is raised to 0.01.
        if (mBrightness < 0) {
            mBrightness = getActivity().getWindow().getAttributes().screenBrightness;
            if (mBrightness <= 0.00f) {
                mBrightness = 0.50f;
            }
            if (mBrightness < 0.01f) {
                mBrightness = 0.01f;
            }
        }
        mOperationBg.setBackgroundResource(R.drawable.bg_video_brightness);
        mVolumeBrightnessLayout.setVisibility(View.VISIBLE);
        mOperationTv.setVisibility(View.GONE);
        WindowManager.LayoutParams lpa = getActivity().getWindow().getAttributes();
        // The upward swipe fraction is added to the baseline, so from 0.5 a quarter-height swipe
        // gives 0.75, clamped to 0.01 through 1.0.
        lpa.screenBrightness = mBrightness + percent;
        if (lpa.screenBrightness > 1.0f)
            lpa.screenBrightness = 1.0f;
        else if (lpa.screenBrightness < 0.01f)
            lpa.screenBrightness = 0.01f;
        getActivity().getWindow().setAttributes(lpa);

        ViewGroup.LayoutParams lp = mOperationPercent.getLayoutParams();
        lp.width = (int) (operation_full.getLayoutParams().width * lpa.screenBrightness);
        mOperationPercent.setLayoutParams(lp);

    }

    /**
     * 使结束声音改变效果消失
     */
    private Handler mDismissHandler = new Handler() {
        // Any message hides the overlay; endGesture sends the only one, with a delay.
        @Override
        public void handleMessage(Message msg) {
            mVolumeBrightnessLayout.setVisibility(View.GONE);
        }
    };

    private View mVolumeBrightnessLayout;
    private ImageView mOperationBg;
    private ImageView mOperationPercent;
    private ImageView operation_full;
    private SCCustomTextView mOperationTv;

    /**
     * True when a favourite row with this program code exists.
     */
    @Override
    public boolean queryAlbumFav(ProgramBean bean) {
        //type=0 收藏列表
        return vodDao.queryZJByAlbumCode(bean.getProgram_code(), VodDao.DB_FAV_VIDEO);
    }


    @Override
    public void setFavState(ProgramBean bean, String vodType, boolean isFav) {
        // Marking stores an album row with the favourite type id; unmarking deletes the favourite
        // row for the program code only.
        if (isFav) {
            Album album = new Album();
            album.setAlbumType(vodType);
            album.setAlbumCode(bean.getProgram_code());
            album.setAlbumPic(getImgBigUrl(bean));
            album.setMovieRate(bean.getMovierate());
            album.setAlbumTitle(bean.getTitle());
            album.setTotalNum(bean.getTotal_num());
            album.setAlbumUpdate(bean.getCurrent_num());
            album.setTypeId(VodDao.DB_FAV_VIDEO);
            album.setSaveTime(DateTimeUtils.getCurTime());
            album.setSimilarCode(similarCode);
            vodDao.addAlbums(album);
            Logger.d(TAG, "fav sucess..");

        } else {
            vodDao.deleteByAlbum(bean.getProgram_code(), VodDao.DB_FAV_VIDEO);
            Logger.d(TAG, "unfav sucess..");
        }
    }

    /**
     * Replacing the program reloads the controller's streams and starts its first episode without
     * saving history for the old one.
     */
    @Override
    public void setVideoInfo(ProgramBean info) {
        this.vodInfo = info;
        mPlayerController.setVideoStream(vodInfo, vodType);
        mPlayerController.setFavLister(this);
        playVod(0);
    }

    @Override
    public void setVideoType(String vodType) {
        this.vodType = vodType;
    }

    @Override
    public void setSimilarCode(String similarCode) {
        this.similarCode = similarCode;
    }


    //////////////////////////////////////////////////////横竖屏播放处理逻辑//////////////////////////////////////////////////////////////////////

    // 方向Listener
    private MyOrientationEventListener myOrientationEventListener;
    /**
     * Set by rotateScreen when full screen is forced and cleared when the sensor reads sideways;
     * while set, an upright reading does not give control back to the sensor.
     */
    private boolean isClickFullScreen = false;    // 判断全屏键是否被点击
    /**
     * Set by rotateScreen or setClickBack when portrait is forced and cleared when the sensor
     * reads upright; while set, sideways readings and startOrientation leave the orientation
     * alone.
     */
    private boolean isClickBack = false;    // 判断返回键是否被点击

    public class MyOrientationEventListener extends OrientationEventListener {

        public MyOrientationEventListener(Context context) {
            super(context);
        }

        @Override
        public void onOrientationChanged(int orientation) {
            // Near 0°/360° or 180° counts as upright and within 30° of 90° or 270° counts as
            // sideways. Angles in the gaps, and -1 when the device lies flat, trigger nothing.
            if ((orientation >= 0 && orientation <= 30) || orientation >= 330 || (orientation >= 150 && orientation <= 210)) {
                startVOrientationChanged();
            } else if ((orientation >= 60 && orientation <= 120) || (orientation >= 240 && orientation <= 300)) {
                startHOrientationChanged();
            }
        }
    }

    /**
     * An upright reading clears the back flag and, unless full screen was just forced, hands
     * orientation to the sensor and disables the listener, so that happens once per enable.
     */
    public void startVOrientationChanged() {
        isClickBack = false;
        if (!isClickFullScreen) {
            myOrientationEventListener.disable();
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }
    }

    /**
     * A sideways reading clears the full-screen flag and, unless portrait was just forced, hands
     * orientation to the sensor and disables the listener.
     */
    public void startHOrientationChanged() {
        isClickFullScreen = false;
        if (!isClickBack) {
            myOrientationEventListener.disable();
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }
    }

    public void setClickBack(boolean clickBack) {
        isClickBack = clickBack;
    }

    /**
     * Fixes the orientation so it ignores the sensor and stops listening; used when the fragment
     * is hidden or destroyed.
     */
    public void stopOrientation() {
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
        myOrientationEventListener.disable();
    }

    /**
     * The listener is always enabled again, but the full-sensor request is skipped while a forced
     * portrait is pending.
     */
    public void startOrientation() {
        if (!isClickBack)
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
        myOrientationEventListener.enable();
    }

    public MyOrientationEventListener getMyOrientationEventListener() {
        return myOrientationEventListener;
    }

    /**
     * Locking keeps landscape and stops the listener, so turning the device cannot rotate the
     * screen.
     */
    private void dealDirectionLockScreen() {
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        myOrientationEventListener.disable();
    }

    private void dealDirectionUnlockScreen() {
        startOrientation();
    }

    @Override
    public void onLockOnClickListener(boolean isLock) {
        if (isLock) {
            dealDirectionLockScreen();
        } else {
            dealDirectionUnlockScreen();
        }
    }

    //////////////////////////////////////////////////////////  广播  ///////////////////////////////////////////////////////////////////////

    private boolean isStartPlay = false;
    private String mCurPlayUrl = "";

    /**
     * 网络状态广播接收器
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        // Only the network-status action is handled; its net_type extra is stored before startPlay
        // runs, so isCanDownloadVideo sees the new state.
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Logger.i(TAG, "action:" + action);
            if ("com.android.my.action_net_status_change".equals(action)) {
                netReminderInfo = intent.getStringExtra("net_type");
                Logger.i(TAG, "netReminderInfo:  " + netReminderInfo);
                Logger.i(TAG, "isStartPlay:  " + isStartPlay);

                // Playback refused earlier, such as at first while the state was still "unReach",
                // is retried on each broadcast until playUrl succeeds.
                if (!isStartPlay) {
                    Logger.i(TAG, "startPlay");
                    startPlay(mCurPlayUrl);
                }

                if (mPlayerController != null) {
                    mPlayerController.netChange(netReminderInfo);
                }

                // No network pauses and sets the play button to its paused look; mobile data
                // pauses only while the "net_remind_switch" preference is on, which it is by
                // default; Wi-Fi resumes.
                if ("unReach".equals(netReminderInfo)) {
                    netChangPause();
                    if (mPlayerController != null) {
                        mPlayerController.setPlayPauseBg(false);
                    }
                } else if ("mobile_net".equals(netReminderInfo)) {

                    if ((boolean) SharedPreferencesUtil.get(getContext(), "net_remind_switch", true)) {
                        netChangPause();
                    } else {
                        netChangPlay();
                    }
                } else if ("wifi".equals(netReminderInfo)) {
                    netChangPlay();
                }
            }
        }
    };
    /**
     * Starts as "unReach", so no playback is allowed until a broadcast reports a network.
     */
    private String netReminderInfo = "unReach";

    private IntentFilter mIntentFilter;

    private void registerNetBroadCast() {
        mIntentFilter = new IntentFilter();
        mIntentFilter.addAction("com.android.my.action_net_status_change");
        context.registerReceiver(mReceiver, mIntentFilter);
    }

    /**
     * Both network actions do nothing until playUrl has been issued, so they never start a stream
     * that was not opened.
     */
    public void netChangPlay() {
        if (isStartPlay && mPlayer != null) {
            mPlayer.play();
            Logger.i(TAG, "onReceive:play");
        }
    }

    /**
     * Pauses only when the player is actually playing.
     */
    public void netChangPause() {
        if (isStartPlay && mPlayer != null && mPlayer.isPlaying()) {
            mPlayer.pause();
            Logger.i(TAG, "onReceive:play");
        }
    }

    /**
     * Playback starts only when registration succeeded, a network broadcast has reported something
     * other than "unReach", a player and URL exist, no auth error is pending and the controller
     * does not hold playback for the mobile-network prompt. isStartPlay turns true only when
     * playUrl is actually issued. An auth error (which fails the registration) is told by its toast.
     */
    public void startPlay(String videoUrl) {
        // A pending auth error lets the call through even without registration or a network, so
        // the error toast is still shown.
        if (isCanDownloadVideo() || checkHasEdError()) {
            if (mPlayer != null && !TextUtils.isEmpty(videoUrl)) {
                if (checkHasEdError()) {
                    showAuthErrorInfo();
                } else {
                    // Playback is skipped while the controller holds it for the mobile-network
                    // prompt; isStartPlay stays false, so the next network broadcast retries.
                    if (!mPlayerController.checkIfAllowPlayingInMobileNetwork()) {
                        mPlayer.playUrl(videoUrl);
                        isStartPlay = true;
                    }
                }
            }
        }
    }

    private boolean checkHasEdError() {
        return KBErrorMessageUtil.hasEdErrorCode();
    }

    private void showAuthErrorInfo() {
        Toast.makeText(context, KBErrorMessageUtil.getAuthErrorType() + context.getString(R.string.product_cannot_use), Toast.LENGTH_SHORT).show();
    }

    /**
     * Playback needs a successful registration, held in a static application flag, and a reported
     * network other than "unReach".
     */
    public boolean isCanDownloadVideo() {
        return CrashApplication.isRegisterSuccess && !"unReach".equals(netReminderInfo);
    }

    /**
     * 屏幕变化
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only a visible fragment reacts. Portrait ends full screen and unlocks the controller;
        // any other orientation counts as full screen, and the state is sent to the manager and
        // the controller.
        if (getUserVisibleHint()) {
            if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                isFullScreen = false;
                mPlayerController.setLock(false);
            } else {
                isFullScreen = true;
            }
            VodMessageManager.getInstance().notifyFragmentSetFullScreenChanged(isFullScreen);
            mPlayerController.setIsFullScreen(isFullScreen);
        }
    }

    /**
     * 该FragmentListView切换或者ViewPager切换,都会调用此方法
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Visibility switches orientation tracking: visible enables the listener and the sensor
        // request, hidden fixes the orientation and stops the listener.
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            //监听屏幕翻转
            startOrientation();
        } else {
            stopOrientation();
        }
    }


}
