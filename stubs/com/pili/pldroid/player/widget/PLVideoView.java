// Stand-in for PLDroidPlayer's PLVideoView: a dark view that plays its path through a PLMediaPlayer stand-in; it draws no video.
package com.pili.pldroid.player.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.pili.pldroid.player.AVOptions;
import com.pili.pldroid.player.PLMediaPlayer;

/**
 * Each setVideoPath starts a new player. The buffering indicator is shown from setVideoPath and on buffering
 * start (701) and hidden when rendering starts (3), on buffering end (702), completion, error and stopPlayback.
 */
public class PLVideoView extends FrameLayout {
    public static final int ASPECT_RATIO_16_9 = 3;
    public static final int ASPECT_RATIO_PAVED_PARENT = 2;

    private final Relay relay = new Relay();
    private AVOptions options = new AVOptions();
    private View bufferingIndicator;
    private int displayAspectRatio = ASPECT_RATIO_16_9;
    private PLMediaPlayer player;
    private PLMediaPlayer.OnPreparedListener onPreparedListener;
    private PLMediaPlayer.OnInfoListener onInfoListener;
    private PLMediaPlayer.OnCompletionListener onCompletionListener;
    private PLMediaPlayer.OnVideoSizeChangedListener onVideoSizeChangedListener;
    private PLMediaPlayer.OnErrorListener onErrorListener;

    public PLVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.rgb(16, 16, 16));
    }

    public void setBufferingIndicator(View view) {
        bufferingIndicator = view;
    }

    public void setAVOptions(AVOptions options) {
        this.options = options;
    }

    public void setDisplayAspectRatio(int ratio) {
        // The ratio is only stored: nothing is drawn, so nothing is scaled by it, while
        // PLDroidPlayer's view lays its video out to this ratio.
        displayAspectRatio = ratio;
    }

    public void setVideoPath(String path) {
        release();
        player = new PLMediaPlayer(options);
        player.setOnPreparedListener(relay);
        player.setOnInfoListener(relay);
        player.setOnCompletionListener(relay);
        player.setOnErrorListener(relay);
        player.setDataSource(path);
        showBuffering(true);
        player.prepareAsync();
    }

    public void start() {
        if (player != null) {
            player.start();
        }
    }

    public void pause() {
        if (player != null) {
            player.pause();
        }
    }

    public void stopPlayback() {
        release();
        showBuffering(false);
    }

    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    public void setOnPreparedListener(PLMediaPlayer.OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnInfoListener(PLMediaPlayer.OnInfoListener listener) {
        onInfoListener = listener;
    }

    public void setOnCompletionListener(PLMediaPlayer.OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    /** Kept for the callers; the stand-in decodes no frames, so no size is reported. */
    public void setOnVideoSizeChangedListener(PLMediaPlayer.OnVideoSizeChangedListener listener) {
        onVideoSizeChangedListener = listener;
    }

    public void setOnErrorListener(PLMediaPlayer.OnErrorListener listener) {
        onErrorListener = listener;
    }

    private void release() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    private void showBuffering(boolean show) {
        if (bufferingIndicator != null) {
            bufferingIndicator.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    /** Keeps the buffering indicator in step, then hands each event on to the listener set on the view. */
    private final class Relay implements PLMediaPlayer.OnPreparedListener, PLMediaPlayer.OnInfoListener,
            PLMediaPlayer.OnCompletionListener, PLMediaPlayer.OnErrorListener {
        @Override
        public void onPrepared(PLMediaPlayer mp) {
            if (onPreparedListener != null) {
                onPreparedListener.onPrepared(mp);
            }
        }

        @Override
        public boolean onInfo(PLMediaPlayer mp, int what, int extra) {
            if (what == 701) {
                showBuffering(true);
            } else if (what == 702 || what == 3) {
                showBuffering(false);
            }
            return onInfoListener != null && onInfoListener.onInfo(mp, what, extra);
        }

        @Override
        public void onCompletion(PLMediaPlayer mp) {
            showBuffering(false);
            if (onCompletionListener != null) {
                onCompletionListener.onCompletion(mp);
            }
        }

        @Override
        public boolean onError(PLMediaPlayer mp, int errorCode) {
            showBuffering(false);
            return onErrorListener != null && onErrorListener.onError(mp, errorCode);
        }
    }
}
