/*
 * Relays playback-screen events between components through one shared instance that holds at most
 * one listener for each of six event kinds. Each notify method forwards its argument to the
 * current listener of its kind and does nothing when none is set. A set call replaces any earlier
 * listener of that kind and the remove calls clear it, so a component must register before the
 * events it needs and clear its listener when torn down to stop receiving them.
 */
package com.fenrelia.koocan.imple;

public class VodMessageManager {

    /**
     * Created lazily by getInstance on first use and never reset, so listeners set on it stay
     * until they are removed or replaced.
     */
    private static VodMessageManager instance;

    private OnActivityExitListener onActivityExitListener;
    private OnEpisodeSelectedListener onEpisodeSelectedListener;//选集
    private onCurrentPlayingListener onCurrentPlayingListener;//当前播放集数
    private OnFragmentSetFullScreenChangedListener onFragmentSetFullScreenChangedListener;//fragment的全屏事件
    private OnActivitySetFullScreenChangedListener onActivitySetFullScreenChangedListener;//activity的全屏事件
    private OnPlayingBottomViewVisibleChangedListener onPlayingBottomViewVisibleChangedListener;//PlayingBottom的可视事件

    /**
     * Every call after the first returns the same instance, so a listener set through one caller
     * receives events notified by any other.
     */
    public static VodMessageManager getInstance() {
        if (instance == null) {
            instance = new VodMessageManager();
        }
        return instance;
    }

    /**
     * Events sent while no listener is set are dropped, not queued, so an event sent before
     * registration is lost.
     */
    public void notifyActivityExit(boolean isExit) {
        if (onActivityExitListener != null)
            onActivityExitListener.OnActivityExit(isExit);
    }

    public void notifyEpisodeSected(int episodePosition) {
        if (onEpisodeSelectedListener != null)
            onEpisodeSelectedListener.onEpisodeSelected(episodePosition);
    }

    /**
     * Passes the position through unchanged to the current-playing listener.
     */
    public void notifyPlayingPosition(int affterSelectPosition) {
        if (onCurrentPlayingListener !=null) onCurrentPlayingListener.onPlayingPosition(affterSelectPosition);
    }

    public void notifyFragmentSetFullScreenChanged(boolean showFullScreen) {
        if (onFragmentSetFullScreenChangedListener != null)
            onFragmentSetFullScreenChangedListener.onFragmentSetFullScreenChanged(showFullScreen);
    }

    public void notifyActivitySetFullScreenChanged(boolean fullScreen) {
        if (onActivitySetFullScreenChangedListener != null)
            onActivitySetFullScreenChangedListener.onActivitySetFullScreenChanged(fullScreen);
    }

    /**
     * The int is passed through as given, with no range check.
     */
    public void notifyPlayingBottomViewVisibleChanged(int visibilityValue) {
        if (onPlayingBottomViewVisibleChangedListener != null) onPlayingBottomViewVisibleChangedListener.onPlayingBottomViewVisibleChanged(visibilityValue);
    }


//Activity退出事件

    public interface OnActivityExitListener {
        void OnActivityExit(boolean isExit);
    }

    public void setOnActivityExitListener(OnActivityExitListener onActivityExitListener) {
        this.onActivityExitListener = onActivityExitListener;
    }

    /**
     * Clears whatever listener is held, even one that another caller set after this one.
     */
    public void removeOnActivityExitListener() {
        onActivityExitListener = null;
    }

//选集事件

    public interface OnEpisodeSelectedListener {
        void onEpisodeSelected(int episodePosition);
    }

    /**
     * Replaces any earlier episode listener; only the latest one receives onEpisodeSelected.
     */
    public void setOnEpisodeSelectedListener(OnEpisodeSelectedListener onEpisodeSelectedListener) {
        this.onEpisodeSelectedListener = onEpisodeSelectedListener;
    }

    public void removeOnEpisodeSelectedListener() {
        onEpisodeSelectedListener = null;
    }


//当前播放位置

    public interface onCurrentPlayingListener {
        void onPlayingPosition(int affterSelectPosition);
    }

    /**
     * Pair with removeOnCurrentPlayingListener, passing the same object that was set here.
     */
    public void setOnCurrentPlayingListener(onCurrentPlayingListener onCurrentPlayingListener) {
        this.onCurrentPlayingListener = onCurrentPlayingListener;
    }

    /**
     * Lets go of the listener only while it is still the one held, so a newer owner keeps its own.
     */
    public void removeOnCurrentPlayingListener(onCurrentPlayingListener listener) {if (onCurrentPlayingListener == listener) onCurrentPlayingListener = null;}

//fragment的全屏事件

    public interface OnFragmentSetFullScreenChangedListener {
        void onFragmentSetFullScreenChanged(boolean showFullScreen);
    }

    public void setOnFragmentSetFullScreenChangedListener(OnFragmentSetFullScreenChangedListener onFragmentSetFullScreenChangedListener) {
        this.onFragmentSetFullScreenChangedListener = onFragmentSetFullScreenChangedListener;
    }

    /**
     * Clears the fragment full-screen listener unconditionally, whoever set it.
     */
    public void removeOnFragmentSetFullScreenChangedListener() {
        onFragmentSetFullScreenChangedListener = null;
    }

//activity的全屏事件

    public interface OnActivitySetFullScreenChangedListener {
        void onActivitySetFullScreenChanged(boolean fullScreen);
    }

    public void setOnActivitySetFullScreenChangedListener(OnActivitySetFullScreenChangedListener onActivitySetFullScreenChangedListener) {
        this.onActivitySetFullScreenChangedListener = onActivitySetFullScreenChangedListener;
    }

    /**
     * Clears the activity full-screen listener unconditionally, whoever set it.
     */
    public void removeOnActivitySetFullScreenChangedListener() {
        onActivitySetFullScreenChangedListener = null;
    }

//PlayingBottom的可视事件

    public interface OnPlayingBottomViewVisibleChangedListener {
        void onPlayingBottomViewVisibleChanged(int visibilityValue);
    }

    public void setOnPlayingBottomViewVisibleChangedListener(OnPlayingBottomViewVisibleChangedListener onPlayingBottomViewVisibleChangedListener) {
        this.onPlayingBottomViewVisibleChangedListener = onPlayingBottomViewVisibleChangedListener;
    }

    /**
     * Clears the bottom-view visibility listener unconditionally, whoever set it.
     */
    public void removeOnPlayingBottomViewVisibleChangedListener() {
        onPlayingBottomViewVisibleChangedListener = null;
    }
}
