/*
 * Drives one libVLC video player inside a list and ties it to a streaming middleware that must
 * start a download before a stream can play. The owner creates it, calls onResume to bind the
 * SurfaceView and start listening for network changes, then calls playUrl. Playback is only set up
 * once middleware registration has succeeded and a network broadcast has reported something other
 * than "unReach". It starts on its own only on wifi. Player events and middleware callbacks become
 * Handler messages for the UI, and onStop or destroyVideo free everything, leaving the player
 * field null.
 */
package com.fenrelia.koocan.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceView;

import com.kb.helper.KBLogger;
import com.kb.helper.KBNetBossUtils;
import com.kb.kbmodule.kbjnic;
import com.kb.moudle.PlayerJniImple;
import com.kb.moudle.PlayerJniInterface;
import com.fenrelia.koocan.app.AppInfoHelper;
import com.fenrelia.koocan.app.CrashApplication;
import com.fenrelia.koocan.utils.CheckNetUtil;
import com.fenrelia.koocan.utils.Logger;

import org.videolan.libvlc.IVLCVout;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;

/**
 * 列表播放器的逻辑
 */
public class RecyclePlayer implements MediaPlayer.EventListener, IVLCVout.Callback {
    private static final String TAG = "HotFragment";
    /**
     * 媒体播放器LibVLC控制
     */
    private LibVLC libVLC;
    /**
     * 媒体文件的播放器控制
     */
    private MediaPlayer mMediaPlayer;
    /**
     * 视频播放的输出控制
     */
    private IVLCVout vlcVout;
    /**
     * 记录信息的 context
     */
    private Context mContext;
    /**
     * 播放的页面
     */
    private SurfaceView mSurfaceView;
    /**
     * 当前页面的播放的 type
     */
    private int mPlayerType;
    /**
     * 媒体文件的权限认证信息
     */
    private String mAuthString = "";
    /**
     * 记录当前播放媒体的路径
     */
    private String mCurPlayUrl;
    /**
     * surface 是否已经装配完成
     */
    private boolean mSurfacesAttached = false;
    /**
     * 网络广播接收的标识内容
     */
    private String netReminderInfo = "unReach";
    /**
     * 网络广播的intent过滤器
     */
    private IntentFilter mIntentFilter;
    /**
     * 是否已经开始播放的标识 网络正常并且数据中间件注册成功
     */
    private boolean isStartPlay = false;
    /**
     * 是否允许播放的标识 用于处理wifi网络可以，2/3G 网络不可以
     */
    private boolean isPreparedPlay = false;
    /**
     * 上次播放节目的播放路径
     * <p>
     * 防止重复连接网络播放
     */
    private String mLastPlayUrl;

    /**
     * 播放界面发送的消息内容
     */
    private Handler mNotifyHandler;
    /**
     * 中间件代理消息对象
     */
    private Handler knJniHandler;
    /**
     * 中间件接口
     */
    private PlayerJniInterface kbjni;
    /**
     * 网络变化的监听器
     */
    private OnNetChangeListener onNetChangeListener = null;

    /**
     * 播放器初始化
     *
     * @param context
     * @param vSurface
     * @param handler
     * @param JniHandler
     * @param playType
     */
    public RecyclePlayer(Context context, SurfaceView vSurface, Handler handler, Handler JniHandler, int playType) {
        KBLogger.d(TAG, "RecyclePlayer");
        mNotifyHandler = handler;
        knJniHandler = JniHandler;
        mContext = context;
        mSurfaceView = vSurface;
        mPlayerType = playType;
        // Middleware state changes come back through monStateChangeLisenser, which turns them into
        // messages on the notify handler.
        kbjni = new PlayerJniImple(monStateChangeLisenser);
        final IntentFilter filter = new IntentFilter("com.kb.kbmodule.udpmessage");
        // The middleware receiver is registered at construction, while the network receiver waits
        // for onResume; onStop and destroyVideo unregister both.
        context.registerReceiver(middlewareMsgReciever, filter);
        // The MediaPlayer is built on this LibVLC instance, which is why teardown releases the
        // player before libVLC.
        libVLC = new LibVLC(mContext);
        mMediaPlayer = new MediaPlayer(libVLC);
        mMediaPlayer.setEventListener(this);
    }

    /**
     * 播放器重启的处理
     */
    public void onResume() {
        KBLogger.d(TAG, "onResume");
        vlcVout = mMediaPlayer.getVLCVout();
        // Any earlier binding is detached first so the output can be re-bound to the SurfaceView
        // on every resume.
        vlcVout.detachViews();
        vlcVout.setVideoView(mSurfaceView);
        vlcVout.attachViews();
        // onPause reads this flag to detach only when views are bound; onSurfacesDestroyed clears
        // it.
        mSurfacesAttached = true;
        vlcVout.addCallback(this);
        mSurfaceView.setKeepScreenOn(true);
        // The first network broadcast is what can open the playback gate, since netReminderInfo
        // starts as "unReach".
        registerNetBroadCast();
    }

    public void pause() {
        KBLogger.d(TAG, "pause");
        if (mMediaPlayer != null)
            mMediaPlayer.pause();
    }

    /**
     * 播放器暂停的处理
     */
    public void onPause() {
        KBLogger.d(TAG, "onPause");
        if (mMediaPlayer != null)
            mMediaPlayer.pause();
        // Views are detached only if onResume bound them and the surface has not been destroyed
        // since.
        if (mSurfacesAttached)
            mMediaPlayer.getVLCVout().detachViews();
    }

    public void onStop() {
        KBLogger.d(TAG, "onStop");
        // The player is stopped and released before the libVLC it depends on, then the middleware
        // download for this play type is stopped.
        mMediaPlayer.stop();
        mMediaPlayer.release();
        libVLC.release();
        kbjni.stopDownload(getKbPlayType(mPlayerType));
        mContext.unregisterReceiver(middlewareMsgReciever);
        // After this, the null-guarded getters below return their fallback values, such as 0, -1
        // or Stopped.
        mMediaPlayer = null;
        mContext.unregisterReceiver(mReceiver);
    }

    /**
     * 销毁
     */
    public void destroyVideo() {
        KBLogger.d(TAG, "onDestroy");
        // Unlike onStop, this pauses and detaches the video output before the same teardown.
        onPause();
        mMediaPlayer.stop();
        mMediaPlayer.release();
        libVLC.release();
        kbjni.stopDownload(getKbPlayType(mPlayerType));
        mContext.unregisterReceiver(middlewareMsgReciever);
        mMediaPlayer = null;
        mContext.unregisterReceiver(mReceiver);
    }

    private void changeSurfaceLayout() {
        // Uses the measured size, so it only takes effect after the SurfaceView has been measured;
        // VLC then renders into a window of that size.
        int sw = mSurfaceView.getMeasuredWidth();
        int sh = mSurfaceView.getMeasuredHeight();
        KBLogger.d(TAG, "width=" + sw + "  height=" + sh);
        if (mMediaPlayer != null) {
            final IVLCVout vlcVout = mMediaPlayer.getVLCVout();
            vlcVout.setWindowSize(sw, sh);
        }
    }

    public void playUrl(String playUrl) {
        KBLogger.d(TAG, "playUrl");
        // Stored before the gate check so the network receiver can retry this URL once playback
        // becomes allowed.
        mCurPlayUrl = playUrl;
        startPlay(playUrl);
    }

    public void startPlay(String playUrl) {
        // When the gate is closed, isStartPlay stays false, so the next network broadcast calls
        // startPlay again.
        if (isCanDown()) {
            KBLogger.d(TAG, "isCanDown:true");
            initDownloadParams(playUrl);
            openVideo(playUrl);
            // Nothing in this class resets it, so after the first successful start, network
            // changes no longer trigger a retry.
            isStartPlay = true;
        } else {
            KBLogger.d(TAG, "isCanDown:false");
        }
    }

    public boolean isCanDown() {
        // Needs a successful middleware registration and a network state other than "unReach". A
        // null net_type from the broadcast does not equal "unReach", so it passes.
        return CrashApplication.isRegisterSuccess && !"unReach".equals(netReminderInfo);
    }

    /**
     * 启动数据中间件进行下载的操作
     *
     * @param playUrl
     */
    private void initDownloadParams(String playUrl) {
        KBLogger.d(TAG, "mLastPlayUrl:" + mLastPlayUrl);
        // Replaying the same URL skips a new middleware download but still reopens the media in
        // openVideo.
        if (mLastPlayUrl == null || !mLastPlayUrl.equals(playUrl)) {
            mLastPlayUrl = playUrl;
            startJniDownload(playUrl);
        }
    }

    public void setAuthString(String authString) {
        this.mAuthString = authString;
    }

    public void setPosition(float progress) {
        if (mMediaPlayer != null)
            mMediaPlayer.setPosition(progress);
    }

    public boolean isPlaying() {
        return mMediaPlayer != null ? mMediaPlayer.isPlaying() : false;
    }

    public boolean isSeekable() {
        return mMediaPlayer != null ? mMediaPlayer.isSeekable() : false;
    }

    public void play() {
        KBLogger.d(TAG, "play");
        if (mMediaPlayer != null)
            mMediaPlayer.play();
    }

    public int getPlayerState() {
        return mMediaPlayer != null ? mMediaPlayer.getPlayerState() : MediaPlayer.Event.Stopped;
    }

    public MediaPlayer getmMediaPlayer() {
        return mMediaPlayer;
    }

    public int getVolume() {
        return mMediaPlayer != null ? mMediaPlayer.getVolume() : 0;
    }

    public int setVolume(int volumeValue) {
        return mMediaPlayer != null ? mMediaPlayer.setVolume(volumeValue) : 0;
    }

    public float getPosition() {
        if (mMediaPlayer != null) return mMediaPlayer.getPosition();
        return -1.0f;
    }

    public long getLength() {
        return mMediaPlayer != null ? mMediaPlayer.getLength() : 1;
    }

    public long getTime() {
        return mMediaPlayer != null ? mMediaPlayer.getTime() : 0;
    }

    public long setTime(long toTime) {
        return mMediaPlayer != null ? mMediaPlayer.setTime(toTime) : -1;
    }

    /**
     * 媒体文件的播放工作
     *
     * @param mCurPlayUrl
     */
    private void openVideo(String mCurPlayUrl) {
        KBLogger.d(TAG, "openVideo");
        final Media media = new Media(libVLC, Uri.parse(mCurPlayUrl));
        mMediaPlayer.setMedia(media);
        // The local Media reference is released right after it is handed to the player.
        media.release();
        KBLogger.d(TAG, "openVideo:" + isPreparedPlay);
        // Only wifi sets isPreparedPlay, so on other networks the media is loaded but waits for an
        // explicit play().
        if (isPreparedPlay)
            mMediaPlayer.play();
    }

    /**
     * 启动中间件下载，失败时重新初始化中间件后再试一次
     *
     * @param url
     * @return 下载结果，小于0表示失败
     */
    private int startJniDownload(String url) {
        KBLogger.d(TAG, "startJniDownload .." + url);
        int mid_index = url.lastIndexOf("/");
        int last_index = url.lastIndexOf(".ts");
        // The media code is the text after the last '/', up to ".ts" when ".ts" comes after that
        // slash, or to the end otherwise. Example: ".../live/abc123.ts" and ".../live/abc123" both
        // give "abc123". A URL with no '/' starts from index 0.
        String mediaCode = url.substring(mid_index + 1, last_index > mid_index ? last_index : url.length());
        KBLogger.d(TAG, "mediaCode = " + mediaCode);
        int downResult = kbjni.startDownload(getKbPlayType(mPlayerType), mediaCode);
        KBLogger.d(TAG, "startDownload result ----->" + downResult);
        // A negative result leads to one recovery attempt: load the auth string if it is still
        // empty, initialise the module with this play type and its port, then try the download
        // once more.
        if (downResult < 0) {
            // A value given through setAuthString is kept; only the empty default causes the
            // encrypted copy to be read from shared preferences and decrypted.
            if ("".equals(mAuthString)) {
                SharedPreferences sp = AppInfoHelper.getSharedPre();
                String encodeString = sp.getString("authString", "");
                mAuthString = KBNetBossUtils.decrypt(encodeString, "<DECRYPT_KEY>");
                Logger.i(TAG, "mAuthString loaded");
            }
            int initResult = kbjni.initJniModule(getKbPlayType(mPlayerType), getKbPlayPort(mPlayerType), mAuthString);
            KBLogger.d(TAG, "initResult----->" + initResult);
            downResult = kbjni.startDownload(getKbPlayType(mPlayerType), mediaCode);
            KBLogger.d(TAG, "startDownload result again----->" + downResult);
        }
        // If the retry also fails, message 21010 goes to the middleware handler, and the negative
        // result is still returned.
        if (downResult < 0) {
            Message logMsg = knJniHandler.obtainMessage(21010);
            knJniHandler.sendMessage(logMsg);
        }
        return downResult;
    }

    /**
     * 播放器入口参数读取
     *
     * @param type
     * @return
     */
    private int getKbPlayType(int type) {
        // The play type is passed to the middleware unchanged.
        return type;
    }

    /**
     * 播放中间件端口处理
     *
     * @param type
     * @return
     */
    private int getKbPlayPort(int type) {
        int playPort = 10200;
        // Type 2 uses port 9997; every other type uses 10200.
        switch (type) {
            case 2:
                playPort = 9997;
                break;
            default:
                break;
        }
        return playPort;
    }

    @Override
    public void onEvent(MediaPlayer.Event event) {
        KBLogger.d(TAG, "onEvent");
        // Every VLC event goes to the UI handler with what set to the event type and obj holding
        // the event itself.
        final Message msg = mNotifyHandler.obtainMessage(event.type, event);
        mNotifyHandler.sendMessage(msg);
    }

    @Override
    public void onNewLayout(IVLCVout vlcVout, int width, int height, int visibleWidth, int visibleHeight, int sarNum, int sarDen) {
        KBLogger.d(TAG, "onNewLayout");
        // The reported sizes are ignored; any layout change just resizes the VLC window to the
        // SurfaceView's current measured size.
        changeSurfaceLayout();
    }

    @Override
    public void onSurfacesCreated(IVLCVout vlcVout) {
        KBLogger.d(TAG, "onSurfacesCreated");
    }

    @Override
    public void onSurfacesDestroyed(IVLCVout vlcVout) {
        KBLogger.d(TAG, "onSurfacesDestroyed");
        // Playback is stopped only if the surface disappears while playing. The flag is always
        // cleared so onPause does not detach a second time.
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
            mMediaPlayer.stop();
        }
        mSurfacesAttached = false;
    }

    /**
     * 中间件消息
     */
    private BroadcastReceiver middlewareMsgReciever = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.kb.kbmodule.udpmessage")) {
                String receiver_msg = intent.getStringExtra("udp_message");
                Log.d(TAG, "播放器中间件发送过来的消息 ：receiver_msg = " + receiver_msg);
                if (receiver_msg == null) {
                    return;
                }
                // The message type is the text between the first '=' and the first space. Example:
                // in "type=3 info" the space is at 6 and '=' at 4, so substring(5, 6) gives "3".
                // With no space, or a space at index 0, the text runs to the end. With no '=', it
                // starts at index 0. If '=' comes after the space, the message is dropped.
                int what_begin = receiver_msg.indexOf(" ");
                int msg_begin = receiver_msg.indexOf("=") + 1;
                if (what_begin <= 0) {
                    what_begin = receiver_msg.length();
                }
                if (msg_begin > what_begin) {
                    return;
                }
                String temp = receiver_msg.substring(msg_begin, what_begin).trim();
                Log.d(TAG, "播放器中间件发送过来的消息 ：type = " + temp);
                // Text that is not a number leaves type at 0, and a type of 0 is never forwarded.
                int type = 0;
                try {
                    type = Integer.parseInt(temp);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                if (type != 0) {
                    final Message message = knJniHandler.obtainMessage(type);
                    knJniHandler.sendMessage(message);
                }
            }
        }
    };

    /**
     * 中间件的消息处理接口类
     */
    private kbjnic.onStateChangeLisenser monStateChangeLisenser = new kbjnic.onStateChangeLisenser() {

        @Override
        public void StateChanged(int msg, int ext1, int ext2, int ext3) {
            KBLogger.d(TAG, "get Msg:" + msg + "ext1:" + ext1 + "ext2:" + ext2 + "ext3:" + ext3);
            // msg becomes what, ext1 and ext2 fill the two int args, and ext3 is put in the data
            // bundle under "ext3".
            Message newMsg = mNotifyHandler.obtainMessage(msg);
            newMsg.arg1 = ext1;
            newMsg.arg2 = ext2;
            Bundle bundle = new Bundle();
            bundle.putInt("ext3", ext3);
            newMsg.setData(bundle);
            mNotifyHandler.sendMessage(newMsg);
        }
    };

    /**
     * 注册网络变化的广播接收器
     */
    private void registerNetBroadCast() {
        // Each call builds a new filter and registers the receiver again.
        mIntentFilter = new IntentFilter();
        mIntentFilter.addAction("com.android.my.action_net_status_change");
        mContext.registerReceiver(mReceiver, mIntentFilter);
    }


    public void setOnNetChangeListener(OnNetChangeListener onNetChangeListener) {
        this.onNetChangeListener = onNetChangeListener;
    }

    /**
     * Receives the network state after this class has resolved it; a raw "3A_OK" arrives as the
     * value returned by CheckNetUtil.checkNetStates.
     */
    public interface OnNetChangeListener {
        void onNetChange(String netInfo);
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(final Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.android.my.action_net_status_change".equals(action)) {
                // The raw net_type overwrites the state that isCanDown checks.
                netReminderInfo = intent.getStringExtra("net_type");
                Logger.i(TAG, "netReminderInfo:  " + netReminderInfo);
                if ("3A_OK".equals(netReminderInfo)) {
                    // "3A_OK" is replaced by the checked state, and the branches below test that
                    // result against "mobile_net" and "wifi".
                    netReminderInfo = CheckNetUtil.checkNetStates(context);
                }
                // Only "wifi" lets openVideo start playing on its own; "mobile_net" and every
                // other state leave the media waiting for a manual play.
                if ("mobile_net".equals(netReminderInfo)) {//wifi网络时才进行自动播放  其它网络等待手动播放
                    isPreparedPlay = false;
                } else if ("wifi".equals(netReminderInfo)) {
                    isPreparedPlay = true;
                } else {
                    isPreparedPlay = false;
                }
                // Retries a URL that playUrl stored while the gate was closed; isCanDown still
                // decides whether it goes ahead.
                if (!isStartPlay && mCurPlayUrl != null) {
                    startPlay(mCurPlayUrl);
                }

                // The listener runs last, so it sees the final state and the outcome of any retry.
                if (onNetChangeListener != null) {
                    onNetChangeListener.onNetChange(netReminderInfo);
                }

            }
        }
    };
}
