/*
 * Full-screen landscape player for a favourite hot video, built around a HotPlayer view added to a
 * container at runtime. One handler turns player events into controller states, times and
 * progress, and the other only logs middleware codes. The screen closes at the end of playback, on
 * a return to portrait, or at once when an auth error is pending. onDestroy then releases the
 * player and sends the sticky broadcast.
 */
package com.fenrelia.koocan.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.kb.helper.KBErrorMessageUtil;
import com.fenrelia.koocan.R;
import com.fenrelia.koocan.utils.DateTimeUtils;
import com.fenrelia.koocan.utils.Logger;
import com.fenrelia.koocan.view.HotPlayer;

import org.videolan.libvlc.MediaPlayer;

/**
 * 热点收藏全屏播放：横屏播放收藏的热点视频（stream_code, stream_title），播放结束、返回或转回竖屏时关闭，
 * 关闭时发送粘性广播 com.android.my.action_hot_FAV，热点收藏页据此显示重播
 */
public class HotFullPlayActivity extends BaseActivity {
    private static final String TAG = "HotFullPlayActivity";
    private HotPlayer hotPlay;
    /**
     * Starts at 1 and takes the real length on Playing; progress is computed only while it is
     * non-zero.
     */
    private long mLength = 1;

    /**
     * Player events, handled as HotFragment does; the end of the video closes the screen.
     */
    private Handler mKbPlayerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MediaPlayer.Event.Opening:
                    // Controller states used here are 0 opening, 1 buffering, 2 playing and 3
                    // paused.
                    hotPlay.setControllerState(0);
                    break;
                case MediaPlayer.Event.Buffering:
                    hotPlay.setControllerState(1);
                    // The buffering value carried by the event is rounded to the nearest int for
                    // the display.
                    hotPlay.setBufferingProgress(Math.round(((MediaPlayer.Event) msg.obj).getBuffering()));
                    break;
                case MediaPlayer.Event.Playing:
                    mLength = hotPlay.getLength();
                    hotPlay.setStreamLength(mLength);
                    hotPlay.setTotalTime(DateTimeUtils.showTime(mLength));
                    hotPlay.setControllerState(2);
                    break;
                case MediaPlayer.Event.Paused:
                    hotPlay.setControllerState(3);
                    break;
                case MediaPlayer.Event.EndReached:
                    Logger.d(TAG, "EndReached..");
                    finish();
                    break;
                case MediaPlayer.Event.TimeChanged:
                    hotPlay.setControllerState(2);
                    hotPlay.setCurrentTime(DateTimeUtils.showTime(hotPlay.getTime()));
                    if (mLength != 0) {
                        // Scaled to the bar's range: time 30000 of length 120000 gives a quarter
                        // of MAX_PROGRESS. Multiplying before dividing keeps short times from
                        // truncating to zero.
                        hotPlay.setProgress((int) (hotPlay.getTime() * HotPlayer.MAX_PROGRESS / mLength));
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Middleware status codes, only logged.
     */
    private Handler knJniHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Logger.d(TAG, "middleware message:" + msg.what);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_hot_full_play);
        // The player is created before the auth check, so onPause and onDestroy, which still run
        // after finish, have a player to release.
        hotPlay = new HotPlayer(this, null, 0, mKbPlayerHandler, knJniHandler, 1);
        ((FrameLayout) findViewById(R.id.hot_full_play_container)).addView(hotPlay);
        hotPlay.initPlay();
        hotPlay.setFullScreen(true);
        // Landscape as the full-screen button forces it. The favourites list keeps the favourite, so
        // the top bar shows no heart.
        hotPlay.dealScreen();
        hotPlay.changeToFullScreenSize();
        hotPlay.setFullScreenTopRlVisibility(View.VISIBLE);
        hotPlay.findViewById(R.id.player_controller_video_fav).setVisibility(View.GONE);
        ((TextView) hotPlay.findViewById(R.id.play_control_title)).setText(getIntent().getStringExtra("stream_title"));
        // With a pending auth error the screen closes before anything plays, and onDestroy still
        // sends the broadcast.
        if (KBErrorMessageUtil.hasEdErrorCode()) {
            Toast.makeText(this, KBErrorMessageUtil.getAuthErrorType() + getString(R.string.product_cannot_use),
                    Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // The stream is fetched from a local port, addressed by the code from the intent.
        hotPlay.playUrl("http://127.0.0.1:10200/" + getIntent().getStringExtra("stream_code") + ".ts");
    }

    /**
     * Back in the player's top bar asks for portrait; turning back to portrait leaves full screen.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            // Any return to portrait ends the activity, whether it comes from the top bar's back
            // or from rotating the device.
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        hotPlay.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        hotPlay.onDestroy();
        // Sent after the player is released; because it is sticky, a receiver registered later
        // still gets it.
        sendStickyBroadcast(new Intent("com.android.my.action_hot_FAV"));
    }
}
