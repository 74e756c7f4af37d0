/*
 * A RelativeLayout that holds a video surface and its on-screen controls, and passes user actions
 * to a RecyclePlayer that it creates in initPlay. The owner pushes state in through
 * setControllerState, setProgress, setCurrentTime, setTotalTime, setStreamLength and
 * setBufferingProgress. Clicks and seek-bar drags flow back out to the player. Network changes
 * arrive through onNetChange and can block playback behind a reminder until the user or a Wi-Fi
 * event releases it. A tilt listener and the isClickFullScreen and isClickBack flags decide when
 * the activity's orientation is forced and when it is handed back to the sensor, while a Handler
 * times the auto-hide of the bars and of the hint text.
 */
package com.fenrelia.koocan.view;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.OrientationEventListener;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.fenrelia.koocan.R;
import com.fenrelia.koocan.utils.DateTimeUtils;
import com.fenrelia.koocan.utils.Logger;
import com.fenrelia.koocan.utils.SharedPreferencesUtil;

/**
 * 播放视频控制器
 */
public class HotPlayer extends RelativeLayout implements RecyclePlayer.OnNetChangeListener{
	private final String TAG = "HotFragment";
	private Activity activity;
	private Context context;
	/**
	 * Delay in ms before a playing view auto-hides its control bars. The 3000 ms below is how long
	 * a lock or unlock hint stays on screen.
	 */
	private final int DELAY_TIME_SHADOW = 5000;
	private final int DELAY_LOCK_REMINDER = 3000;
	
	/** 进度条最大值设置为1000 */
	public static final int MAX_PROGRESS = 1000;
	
	/**
	 * Values passed to setControllerState. Each value decides which controls are enabled and
	 * whether the loading panel shows. Only LOADING and BUFFERING show the panel, and both skip it
	 * while a network reminder is up.
	 */
	public interface PlayerState {
		int STATE_NONE = -2;
		int STATE_ERROR = -1;
		int STATE_LOADING = 0;
		int STATE_BUFFERING = 1;
		int STATE_PLAYING = 2;
		int STATE_PAUSE = 3;
	}

	/**
	 * Handler message codes. sendEmptyMsg, the only sender, clears a pending message of the same
	 * code before posting, so at most one of each is queued.
	 */
	private final int HIDE_SHADOW_MSG = 1;
	private final int HIDE_LOCK_REMINDER_MSG = 2;
	
	/**
	 * Starts as LOADING and onDestroy sets it back to LOADING. setBufferingProgress updates the
	 * label only while this is BUFFERING.
	 */
	private int mState = PlayerState.STATE_LOADING;

	private View rootView;
	private SurfaceView surfaceView;
	private View player_loading_rl;
	private TextView mLoadingTv;
	private RelativeLayout play_control_top_rl;
	private RelativeLayout play_control_back, player_controller_video_fav;
	private ImageView iv_play_fav;
	private RelativeLayout re_play_pause;
	private ImageView bt_control_play_pause;
	private TextView tv_control_time_current;//当前播放到的时间
	private TextView tv_control_time_total;//总时间
	private SeekBar seekBar_control;//进度条
	private RelativeLayout re_control_direction;//全屏按钮
	private RelativeLayout re_control_bottom;
	/**影片播放时间总时长（毫秒)*/
	private long streamLength = 0L;
	/** seekbar发生滑动*/
	private boolean isSeeking = false;
	/**
	 * Null until initPlay runs. Most public methods null-check it, but onNetChange, the seek-stop
	 * handler and playByWifi call it directly, so initPlay must have run before they are reached.
	 */
	private RecyclePlayer recyclePlayer;
	
	/** 是否全屏*/
	private boolean isFullScreen = false;

	/** 显示移动网络提示框*/
	private View mobile_net_remind_ll;
	private TextView no_net_remind_tv;
	/** 已显示移动网络提示*/
	private boolean isShowNetRemind = false;
	/**
	 * Last state given to onNetChange. The reminder-box click resumes playback only when this is
	 * "mobile_net".
	 */
	private String netReminderInfo = "unReach";
	private ImageView direction_lock;
	/**
	 * True while the user has locked orientation. In that mode a tap on the surface toggles only
	 * the lock icon, not the control bars.
	 */
	private boolean isDirectionLock = false;
	/**
	 * 当用户点击“全屏”按钮时，屏幕将变成横屏
	 */
	private boolean isClickFullScreen = false;
	/**
	 * 当用户点击“返回”按钮时,屏幕变成竖屏
	 */
	private boolean isClickBack = false;
	
	/**
	 * Turns device tilt into calls to startVOrientationChanged or startHOrientationChanged. It is
	 * enabled and disabled throughout the class as orientation is forced or released.
	 */
	private MyOrientationEventListener myOrientationEventListener;
	private Handler mNotifyHandler;
	/**
	 * Both handlers and playerType are only stored here and later passed to the RecyclePlayer
	 * built in initPlay.
	 */
	private Handler jniHandler;
	private int playerType;

	/**
	 * The context is cast to Activity, so this view must be created with an Activity context or
	 * the constructor throws ClassCastException. Field initialisers such as onClickListener and
	 * mHandler run before this body, so they already exist when initView attaches them.
	 */
	public HotPlayer(Context context, AttributeSet attrs, int defStyle, Handler mNotifyHandler, Handler jniHandler, int playerType) {
		super(context, attrs, defStyle);
		this.context = context;
		this.activity = (Activity) context;
		this.mNotifyHandler = mNotifyHandler;
		this.jniHandler = jniHandler;
		this.playerType = playerType;
		initView();
	}

	/**
	 * Inflates the control layout into this view and wires each clickable child to the shared
	 * onClickListener, which dispatches on the view id. The seek bar's max is MAX_PROGRESS, so its
	 * progress is per-mille of the stream.
	 */
	public void initView() {
		rootView = View.inflate(context, R.layout.layout_hot_play_control, this);
		surfaceView = (SurfaceView) rootView.findViewById(R.id.surfaceView);
		surfaceView.setOnClickListener(onClickListener);
		player_loading_rl = rootView.findViewById(R.id.player_loading_rl);
		mLoadingTv = (TextView) rootView.findViewById(R.id.player_controller_tv_loading);
		play_control_top_rl = (RelativeLayout) rootView.findViewById(R.id.play_control_top_rl);
		play_control_back = (RelativeLayout) rootView.findViewById(R.id.play_control_back);
		play_control_back.setOnClickListener(onClickListener);
		player_controller_video_fav = (RelativeLayout) rootView.findViewById(R.id.player_controller_video_fav);
		player_controller_video_fav.setOnClickListener(onClickListener);
		iv_play_fav = (ImageView) rootView.findViewById(R.id.iv_play_fav);
		re_play_pause = (RelativeLayout) rootView.findViewById(R.id.re_play_pause);
		re_play_pause.setOnClickListener(onClickListener);
		bt_control_play_pause = (ImageView) rootView.findViewById(R.id.bt_control_play_pause);
		tv_control_time_current = (TextView) rootView.findViewById(R.id.tv_control_time_current);
		tv_control_time_total = (TextView) rootView.findViewById(R.id.tv_control_time_total);
		seekBar_control = (SeekBar) rootView.findViewById(R.id.seekBar_control);
		seekBar_control.setMax(MAX_PROGRESS);
		seekBar_control.setOnSeekBarChangeListener(onSeekBarChangeListener);
		re_control_direction = (RelativeLayout) rootView.findViewById(R.id.re_control_direction);
		re_control_direction.setOnClickListener(onClickListener);
		re_control_bottom = (RelativeLayout) rootView.findViewById(R.id.re_control_bottom);
		no_net_remind_tv = (TextView) rootView.findViewById(R.id.no_net_remind_tv);
		mobile_net_remind_ll = rootView.findViewById(R.id.mobile_net_remind_ll);
		mobile_net_remind_ll.setOnClickListener(onClickListener);
		direction_lock = (ImageView) rootView.findViewById(R.id.direction_lock);
		direction_lock.setOnClickListener(onClickListener);
		myOrientationEventListener = new MyOrientationEventListener(context);
	}

	/**
	 * 重力感应
	 */
	public class MyOrientationEventListener extends OrientationEventListener{
		public MyOrientationEventListener(Context context) {
			super(context);
		}
		/**
		 * Orientation is in degrees from 0 to 359, or -1 when the device lies flat, which matches
		 * no branch. Readings near 0 or 180 count as vertical and readings near 90 or 270 count as
		 * horizontal. Angles in the gaps between bands, such as 45, do nothing, so a half-tilted
		 * device does not flip back and forth.
		 */
		@Override
		public void onOrientationChanged(int orientation) {
			//垂屏改变方向
			if (orientation >=0 && orientation <= 30 || orientation >= 330) {
				startVOrientationChanged();
			//90度
			} else if (orientation >= 60 && orientation <= 120) {
				startHOrientationChanged();
			//180度
			}else if (orientation >= 150 && orientation <= 210) {
				startVOrientationChanged();
			//270度
			} else if (orientation >= 240 && orientation <= 300) {
				startHOrientationChanged();
			}
		}
	}
	
	private final OnClickListener onClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			NBSEventTraceEngine.onClickEventEnter(v, this);
			switch (v.getId()) {
			case R.id.surfaceView:
				// With the lock on, the bars stay hidden and a tap only shows or hides the lock
				// icon, so the user can still reach unlock.
				if (!isDirectionLock) {
					showOrHideTopBelowView();
				}else {
					if (direction_lock.getVisibility() == View.VISIBLE) {
						direction_lock.setVisibility(View.GONE);
					}else {
						direction_lock.setVisibility(View.VISIBLE);
					}
				}
				break;
			case R.id.re_play_pause:
				// Ignored while a network reminder is up, so the button cannot bypass it. The icon
				// shows the next action: after a pause it shows play.
				if (recyclePlayer != null && !isShowNetRemind) {
					if (recyclePlayer.isPlaying()) {
						Logger.i(TAG,"re_play_pause:pause");
						recyclePlayer.pause();
						bt_control_play_pause.setBackgroundResource(R.drawable.ic_play_play);
					} else {
						Logger.i(TAG,"re_play_pause:play");
						recyclePlayer.play();
						bt_control_play_pause.setBackgroundResource(R.drawable.ic_play_pause);
					}
				}
				break;
			case R.id.re_control_direction:
				dealScreen();
				break;
			// Acts only in full screen. It forces portrait and disables the tilt listener, and
			// isClickBack keeps startOrientation and startHOrientationChanged from handing
			// rotation back to the sensor until a vertical reading clears it.
			case R.id.play_control_back:
				if(isFullScreen) {
					myOrientationEventListener.disable();
					activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					isClickBack=true;
				}
				break;
			case R.id.player_controller_video_fav:
				if (onImageViewOnClickListener != null) {
					// The icon is looked up inside the clicked container. Its Boolean tag holds
					// the current favourite state and must be non-null, for example set by
					// setFullScreenCollBg. The listener receives the state from before setHotSate
					// toggles it.
					ImageView iv_play_fav = (ImageView) v.findViewById(R.id.iv_play_fav);
					
					if(iv_play_fav !=  null) {
						// 通知播放界面收藏
						onImageViewOnClickListener.onImageViewOnClickListener((Boolean) iv_play_fav.getTag());
						// 设置收藏图标
						setHotSate(iv_play_fav);
					}
				}
				
				break;
			case R.id.mobile_net_remind_ll:
				// Only the mobile-data reminder can be dismissed here. A tap does nothing when no
				// reminder is showing or when the break notice is showing. Dismissing clears
				// isShowNetRemind first and then toggles play or pause; resuming shows the
				// buffering panel until the next state arrives.
				if (isShowNetRemind 
						&& "mobile_net".equals(netReminderInfo)) {
					no_net_remind_tv.setVisibility(View.GONE);
					mobile_net_remind_ll.setVisibility(View.GONE);
					isShowNetRemind = false;
					// 继续播放
					if (recyclePlayer != null) {
						if (recyclePlayer.isPlaying()) {
							Logger.i(TAG,"mobile_net_remind_ll:pause");
							recyclePlayer.pause();
							bt_control_play_pause.setBackgroundResource(R.drawable.ic_play_play);
						} else {
							Logger.i(TAG,"mobile_net_remind_ll:play");
							recyclePlayer.play();
							// 当加载弹出移动网络提示时，切换直接btn状态为正在加载状态
							mLoadingTv.setText(R.string.player_buffering);
							player_loading_rl.setVisibility(View.VISIBLE);
							
							bt_control_play_pause.setBackgroundResource(R.drawable.ic_play_pause);
						}
					}
				}
				break;
			case R.id.direction_lock:
				// Locking forces landscape and hides both bars. Unlocking restores the bars and
				// re-enables the sensor.
				if (!isDirectionLock) {
					dealDirectionLockScreen();
				}else {
					dealDirectionUnlockScreen();
				}
				break;
			default:
				break;
			}
			NBSEventTraceEngine.onClickEventExit();
		}
	};

	/**
	 * While the thumb is being dragged, isSeeking blocks showOrHideTopBelowView, so the auto-hide
	 * timer cannot remove the bar mid-drag.
	 */
	private SeekBar.OnSeekBarChangeListener onSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// The bar stays disabled until a later state call re-enables it, so a second seek
			// cannot start while this one is pending. Position is progress times
			// streamLength/MAX_PROGRESS, with the division done first on longs. For example,
			// streamLength 120000 ms and progress 250 give 120000/1000 = 120, and 250 × 120 =
			// 30000 ms.
			seekBar_control.setEnabled(false);
			isSeeking = false;
			float position = (float) seekBar.getProgress()
					* (streamLength / MAX_PROGRESS);
			Logger.d(TAG, "seek.position = " + position);
			recyclePlayer.setTime(Math.round(position));
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			seekBar_control.setEnabled(true);
			isSeeking = true;
		}
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
			// Only user drags update the time label live, using the same per-mille formula as the
			// seek. Programmatic setProgress calls leave the label to setCurrentTime.
			if(fromUser == true) {
				//进度条可拖动
				seekBar_control.setEnabled(true);
				isSeeking = true;
				long position = (long) progress * (streamLength / MAX_PROGRESS);
				setCurrentTime(DateTimeUtils.showTime(position));
			}
		}
	};

	/**
	 * 初始化影片
	 */
	public void initPlay() {
		// Creates the player on this view's surface and registers this view for network changes.
		// It then runs onResume, which resumes a ready media player and enables the tilt listener.
		recyclePlayer = new RecyclePlayer(context, surfaceView, mNotifyHandler, jniHandler, playerType);
		recyclePlayer.setOnNetChangeListener(this);
		onResume();
	}
	
	/**
	 * Clears both network reminders and resumes playback. The buffering panel and pause icon
	 * appear immediately rather than waiting for a state callback.
	 */
	public void playByWifi()
	{
		no_net_remind_tv.setVisibility(View.GONE);
		mobile_net_remind_ll.setVisibility(View.GONE);
		isShowNetRemind = false;
		recyclePlayer.play();
		
		// 当加载弹出移动网络提示时，切换直接btn状态为正在加载状态
		mLoadingTv.setText(R.string.player_buffering);
		player_loading_rl.setVisibility(View.VISIBLE);
		
		bt_control_play_pause.setBackgroundResource(R.drawable.ic_play_pause);
	}
	
	/**
	 * 方向锁屏
	 */
	private void dealDirectionLockScreen(){
		// Pins landscape and disables the tilt listener, so neither the sensor nor the startV/H
		// handlers can rotate the screen until unlock.
		direction_lock.setImageResource(R.drawable.ic_lock);
		isDirectionLock = true;
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		myOrientationEventListener.disable();
		showLockScreenHint(context.getString(R.string.play_lock_screen));
		//隐藏topRl和bottomRl
		re_control_bottom.setVisibility(View.GONE);
		play_control_top_rl.setVisibility(View.GONE);
		
	}
	/**
	 * 方向解锁屏幕
	 */
	private void dealDirectionUnlockScreen(){
		direction_lock.setImageResource(R.drawable.ic_unlock);
		isDirectionLock = false;
		// startOrientation re-enables the listener and, unless isClickBack is set, returns the
		// activity to FULL_SENSOR.
		startOrientation();
		showLockScreenHint(context.getString(R.string.play_unlock_screen));
		//显示topRl和bottomRl
		re_control_bottom.setVisibility(View.VISIBLE);
		play_control_top_rl.setVisibility(View.VISIBLE);
	}
	
	private void showLockScreenHint(String showScreenType){
		no_net_remind_tv.setVisibility(View.VISIBLE);
		no_net_remind_tv.setText(showScreenType);
		// no_net_remind_tv is reused for the lock hint and is hidden again after
		// DELAY_LOCK_REMINDER (3 s) from the newest hint.
		sendEmptyMsg(HIDE_LOCK_REMINDER_MSG,DELAY_LOCK_REMINDER);
	}
	
	/**
	 * Flips the favourite icon and its Boolean tag; the tag must be non-null. A tag of true
	 * becomes false with the normal icon, and false becomes true with the highlighted icon.
	 */
	private void setHotSate(ImageView iv) {
		if((Boolean) iv.getTag()) {
			//当前已被收藏
			iv.setImageResource(R.drawable.icon_collect_normal);
			iv.setTag(false);
		}else {
			//当前未被收藏
			iv.setImageResource(R.drawable.icon_collect_click);
			iv.setTag(true);
		}
	}
	
	/**
	 * 设置当前播放的进度
	 * 
	 * @param current
	 */
	public void setCurrentTime(String current) {
		tv_control_time_current.setText(current);
	}

	/**
	 * 设置总时间
	 * 
	 * @param total
	 */
	public void setTotalTime(String total) {
		// The leading slash makes the pair read as current/total, for example 00:00/00:00 after
		// resetInitValue.
		tv_control_time_total.setText("/"+total);
	}

	/**
	 * 设置拖动条的进度
	 * 
	 * @param progress
	 */
	public void setProgress(int progress) {
		seekBar_control.setProgress(progress);
	}

	/**
	 * Stores the state and then applies it. mState is also read later by setBufferingProgress.
	 */
	public void setControllerState(int state) {
		mState = state;
		setControllerState();
	}

	/**
	 * An unknown value matches no case and changes nothing. LOADING disables the seek bar and the
	 * play button, BUFFERING, PLAYING and PAUSE enable them, and NONE and ERROR leave them as they
	 * are.
	 */
	private void setControllerState() {
		switch (mState) {
		case PlayerState.STATE_NONE:
			Logger.d(TAG,"none...");
			player_loading_rl.setVisibility(View.GONE);
			break;
		case PlayerState.STATE_ERROR:
			Logger.d(TAG,"error...");
			player_loading_rl.setVisibility(View.GONE);
			break;
		case PlayerState.STATE_LOADING:
			Logger.d(TAG,"loading...");
			seekBar_control.setEnabled(false);
			bt_control_play_pause.setEnabled(false);
			// 检测是否需要弹出移动网络提示框
			if (!isShowNetRemind) {
				mLoadingTv.setText(R.string.player_loading);
				player_loading_rl.setVisibility(View.VISIBLE);
			}
			break;
		case PlayerState.STATE_BUFFERING:
			Logger.d(TAG,"buffering...");
			bt_control_play_pause.setEnabled(true);
			seekBar_control.setEnabled(true);
			// 检测是否需要弹出移动网络提示框
			if (!isShowNetRemind) {
				mLoadingTv.setText(R.string.player_buffering);
				player_loading_rl.setVisibility(View.VISIBLE);
			}
			break;
		case PlayerState.STATE_PLAYING:
			Logger.d(TAG,"playing...");
			bt_control_play_pause.setEnabled(true);
			seekBar_control.setEnabled(true);
			player_loading_rl.setVisibility(View.GONE);
			// Schedules the bars to hide after DELAY_TIME_SHADOW, but only if the bottom bar is
			// showing and no seek is in progress.
			delayHideTopBelowLayout();
			break;
		case PlayerState.STATE_PAUSE:
			Logger.d(TAG,"pause...");
			bt_control_play_pause.setEnabled(true);
			seekBar_control.setEnabled(true);
			player_loading_rl.setVisibility(View.GONE);
			break;
		}
	}

	/**
	 * These getters fall back when no player exists: length 1, time 0 and position -1.
	 */
	public long getLength() {
		return recyclePlayer != null ? recyclePlayer.getLength() : 1;
	}

	public long getTime() {
		return recyclePlayer != null ? recyclePlayer.getTime() : 0;
	}

	public float getPosition() {
		return recyclePlayer != null ? recyclePlayer.getPosition() : -1;
	}

	/**
	 * False unless both the player and its media player exist.
	 */
	public boolean isPlaying() {
		return (recyclePlayer != null && recyclePlayer.getmMediaPlayer() != null) ? recyclePlayer.isPlaying()
				: false;
	}

	public void playUrl(String url) {
		if (recyclePlayer != null) {
			recyclePlayer.playUrl(url);
		}
	}

	/**
	 * * 操作播放器
	 * 
	 */

	/**
	 * 显示播放器
	 * 
	 * @param viewId
	 * @param playId
	 * @param shadowViewId
	 */

	public void showView(int viewId, int playId, int shadowViewId) {
		// getParentView empties this view's parent before returning, so showView also detaches
		// this controller. The target view is shown, its play child is shown and its shadow child
		// is hidden; missing children are skipped.
		View showView = getParentView(viewId);
		if (showView != null) {
			showView.setVisibility(View.VISIBLE);
			if (showView.findViewById(playId) != null
					&& showView.findViewById(playId).getVisibility() != View.VISIBLE) {
				showView.findViewById(playId).setVisibility(View.VISIBLE);
			}
			if (showView.findViewById(shadowViewId) != null
					&& showView.findViewById(shadowViewId).getVisibility() == View.VISIBLE) {
				showView.findViewById(shadowViewId).setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 隐藏播放器
	 * 
	 * @param viewId
	 * @param playId
	 * @param shadowViewId
	 */
	public void hideView(int viewId, int playId, int shadowViewId) {
		View showView = getParentView(viewId);
		if (showView != null) {
			showView.setVisibility(View.GONE); // 隐藏播放器
			if (showView.findViewById(playId) != null
					&& showView.findViewById(playId).getVisibility() == View.VISIBLE) {
				showView.findViewById(playId).setVisibility(View.GONE); // 隐藏播放器menu
			}
			if (showView.findViewById(shadowViewId) != null
					&& showView.findViewById(shadowViewId).getVisibility() == View.VISIBLE) {
				showView.findViewById(shadowViewId).setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 获取弹出的播放器view
	 * 
	 */
	public View getParentView(int viewId) {
		// Looks up viewId in the grandparent. As a side effect, every child of the direct parent
		// is removed, this view included. With no parent nothing is removed and null is returned.
		ViewGroup vgHot = (ViewGroup) this.getParent();
		if (vgHot != null) {
			vgHot.removeAllViews();
			View vSingle = (View) vgHot.getParent();
			if (vSingle != null) {
				return vSingle.findViewById(viewId);
			}
		}
		return null;
	}

	/**
	 * 停止播放
	 */
	public void onStop() {
		// Stops playback only when a media player exists. It then pins the activity to NOSENSOR
		// and disables the tilt listener.
		if (recyclePlayer != null && recyclePlayer.getmMediaPlayer() != null) {
			recyclePlayer.onStop();
		}
		stopOrientation();
	}

	/**
	 * 销毁播放器
	 */
	public void onDestroy() {
		if (recyclePlayer != null && recyclePlayer.getmMediaPlayer() != null) {
			recyclePlayer.destroyVideo();

		}
		// Returning to LOADING means setBufferingProgress does nothing until a BUFFERING state is
		// set again.
		mState = PlayerState.STATE_LOADING;
		
		stopOrientation();
	}

	/**
	 * 恢复播放
	 */
	public void onResume() {
		if (recyclePlayer != null && recyclePlayer.getmMediaPlayer() != null) {
			recyclePlayer.onResume();
			recyclePlayer.play();
		}
		startOrientation();
	}
	
	private void stopOrientation(){
		// NOSENSOR stops automatic rotation while the player is stopped or destroyed.
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
		myOrientationEventListener.disable();
	}
	
	
	private void startOrientation(){
		// After the back button has forced portrait, FULL_SENSOR is withheld so the screen stays
		// portrait. The listener is still enabled, so a vertical reading can clear isClickBack.
		if(!isClickBack){
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
		}
		//开启重力感应
		myOrientationEventListener.enable();
	}

	/**
	 * 暂停播放
	 */
	public void onPause() {
		if (recyclePlayer != null && recyclePlayer.getmMediaPlayer() != null) {
			recyclePlayer.onPause();
		}

	}
	
	public void setBufferingProgress(int bufferingProgress)
	{
		// Appends the percentage only while buffering; for example, 42 shows the buffering text
		// followed by 42%.
		if (mState == PlayerState.STATE_BUFFERING && mLoadingTv != null)
		{
			mLoadingTv.setText(getResources().getString(R.string.player_buffering) 
					+ bufferingProgress + "%");
		}
	}

	/**
	 * 重置View
	 */
	public void resetInitValue() {
		Logger.d(TAG, "resetInitValue");
		seekBar_control.setProgress(0);
		setCurrentTime("00:00");
		setTotalTime("00:00");
		// With streamLength at zero, every seek maps to position 0 until setStreamLength is called
		// again.
		streamLength = 0;
	}
	
	public void setStreamLength(long streamLength)
	{
		this.streamLength = streamLength;
	}
	
	public void showOrHideTopBelowView(){
		// Does nothing during a seek. The bottom bar toggles in every mode, but the top bar
		// toggles only in full screen, and the lock icon takes the top bar's new visibility.
		if(!isSeeking){
			if(re_control_bottom.getVisibility() == View.VISIBLE){
				re_control_bottom.setVisibility(View.GONE);
			}else{
				re_control_bottom.setVisibility(View.VISIBLE);
			}
			if(isFullScreen){
				if(play_control_top_rl.getVisibility() == View.VISIBLE){
					play_control_top_rl.setVisibility(View.GONE);
					//隐藏rotation_lock
					direction_lock.setVisibility(View.GONE);
				}else{
					play_control_top_rl.setVisibility(View.VISIBLE);
					//显示rotation_lock
					direction_lock.setVisibility(View.VISIBLE);
				}
			}
		}
	}
	
	/**
	 * 延迟隐藏上下控制栏
	 */
	private void delayHideTopBelowLayout(){
		if(!isSeeking && re_control_bottom.getVisibility() == View.VISIBLE){
			// An already queued hide is left alone, so repeated PLAYING states do not push the
			// timer back. When the timer fires it calls showOrHideTopBelowView, which toggles the
			// bars.
			if (!mHandler.hasMessages(HIDE_SHADOW_MSG)) {
				sendEmptyMsg( HIDE_SHADOW_MSG,DELAY_TIME_SHADOW);// 5秒后隐藏阴影
			}
		}
	}
	
	private void sendEmptyMsg(int what,int time){
		// Removing first means a repeated call restarts the delay instead of queueing a second
		// message.
		mHandler.removeMessages(what);
		mHandler.sendEmptyMessageDelayed(what, time);
	}
	
	/**
	 * Created with the looper of the thread that builds this view. Both messages change views, so
	 * that thread must be the UI thread.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// HIDE_SHADOW_MSG uses the same toggle as a surface tap. HIDE_LOCK_REMINDER_MSG hides
			// the shared hint text.
			if(HIDE_SHADOW_MSG == msg.what){
				showOrHideTopBelowView();
			}else if(HIDE_LOCK_REMINDER_MSG == msg.what){
				no_net_remind_tv.setVisibility(View.GONE);
			}
		}
	};
	
	/**
	 * 横竖屏切换
	 */
	public void dealScreen() {
		// Records that landscape came from the button and disables the tilt listener, so vertical
		// readings cannot undo it. The next horizontal reading in startHOrientationChanged clears
		// the flag.
		isClickFullScreen = true;
		myOrientationEventListener.disable();
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	}
	
	/**
	 * 横屏时更换视频大小
	 */
	public void changeToFullScreenSize(){
		// Enlarges the bottom bar, play button, time labels and seek bar for landscape using
		// dimension resources. The layout params are cast to the parent types the layout uses:
		// RelativeLayout for the bar and button, LinearLayout for the labels and seek bar.
		RelativeLayout.LayoutParams params_bottom_ll = (LayoutParams) re_control_bottom
				.getLayoutParams();
		/** 长度为92px*/
		params_bottom_ll.height = (int) getContext().getResources().getDimension(
				R.dimen.px2dp_92px);
		re_control_bottom.setLayoutParams(params_bottom_ll);

		RelativeLayout.LayoutParams params_play_pause = (LayoutParams) bt_control_play_pause
				.getLayoutParams();
		/** 长度分别为36px*/
		params_play_pause.height = (int) getContext().getResources().getDimension(
				R.dimen.px2dp_36px);
		params_play_pause.width = (int) getContext().getResources().getDimension(
				R.dimen.px2dp_36px);
		params_play_pause.leftMargin = (int) getContext().getResources().getDimension(
				R.dimen.px2dp_48px);
		bt_control_play_pause.setLayoutParams(params_play_pause);
		
		LinearLayout.LayoutParams params_time_current = (LinearLayout.LayoutParams) tv_control_time_current
				.getLayoutParams();
		params_time_current.leftMargin = (int) getContext().getResources().getDimension(
				R.dimen.px2dp_48px);
		tv_control_time_current.setTextSize(11);
		tv_control_time_total.setTextSize(11);
		tv_control_time_current.setLayoutParams(params_time_current);

		LinearLayout.LayoutParams params_seekBar_control = (LinearLayout.LayoutParams) seekBar_control
				.getLayoutParams();
		params_seekBar_control.leftMargin = (int) getContext()
				.getResources().getDimension(R.dimen.px2dp_48px);
		seekBar_control.setMinimumHeight((int) getContext().getResources()
				.getDimension(R.dimen.px2dp_8px)); // 进度条长度
		seekBar_control.setThumb(getContext().getResources().getDrawable(
				R.drawable.thumb_image));
		seekBar_control.setLayoutParams(params_seekBar_control);
		// The full-screen button is made invisible but keeps its space. The lock is reset to
		// unlocked and the tilt listener is re-enabled, so a later tilt can return rotation to the
		// sensor.
		re_control_direction.setVisibility(View.INVISIBLE);
		isDirectionLock = false;
		
		direction_lock.setImageResource(R.drawable.ic_unlock);
		myOrientationEventListener.enable();
	}
	
	/**
	 * 竖屏时更换视频到半屏大小
	 */
	public void changeToHalfScreenSize(){
		// Mirror of changeToFullScreenSize with the smaller portrait dimensions and text size 10
		// instead of 11.
		RelativeLayout.LayoutParams params_bottom_ll = (LayoutParams) re_control_bottom
				.getLayoutParams();
		/** 高度为68px*/
		params_bottom_ll.height = (int) getContext().getResources().getDimension(
				R.dimen.px2dp_68px);
		re_control_bottom.setLayoutParams(params_bottom_ll);

		RelativeLayout.LayoutParams params_play_pause = (LayoutParams) bt_control_play_pause
				.getLayoutParams();
		/** 长度都为28px*/
		params_play_pause.height = (int) getContext().getResources().getDimension(
				R.dimen.px2dp_28px);
		params_play_pause.width = (int) getContext().getResources().getDimension(
				R.dimen.px2dp_28px);
		params_play_pause.leftMargin = (int) getContext().getResources().getDimension(
				R.dimen.px2dp_32px);
		bt_control_play_pause.setLayoutParams(params_play_pause);
		
		LinearLayout.LayoutParams params_time_current = (LinearLayout.LayoutParams) tv_control_time_current
				.getLayoutParams();
		params_time_current.leftMargin = (int) getContext().getResources().getDimension(
				R.dimen.px2dp_32px);
		tv_control_time_current.setTextSize(10);
		tv_control_time_total.setTextSize(10);
		tv_control_time_current.setLayoutParams(params_time_current);

		LinearLayout.LayoutParams params_seekBar_control = (LinearLayout.LayoutParams) seekBar_control
				.getLayoutParams();
		params_seekBar_control.leftMargin = (int) getContext()
				.getResources().getDimension(R.dimen.px2dp_32px);
		seekBar_control.setMinimumHeight((int) getContext().getResources()
				.getDimension(R.dimen.px2dp_4px)); // 进度条长度
		seekBar_control.setThumb(getContext().getResources().getDrawable(
				R.drawable.ic_play_thumbar));
		seekBar_control.setLayoutParams(params_seekBar_control);
		// Shows the full-screen button again and clears the lock. startOrientation re-enables the
		// listener and restores FULL_SENSOR unless isClickBack pins portrait.
		re_control_direction.setVisibility(View.VISIBLE);
		isDirectionLock = false;
		
		startOrientation();
	}
	
	public boolean isFullScreen() {
		return isFullScreen;
	}
	public void setFullScreen(boolean isFullScreen) {
		this.isFullScreen = isFullScreen;
	}

	public void setFullScreenTopRlVisibility(int visibility){
		if (play_control_top_rl != null) {
            // The lock icon always takes the same visibility as the top bar.
            play_control_top_rl.setVisibility(visibility);
            direction_lock.setVisibility(visibility);
		}
	}
	
	/**
	 * Sets the icon and the Boolean tag that the favourite click and setHotSate read, so isHot
	 * should be non-null.
	 */
	public void setFullScreenCollBg(int resId,Boolean isHot) {
		if (iv_play_fav != null)
		{
			iv_play_fav.setImageResource(resId);
			iv_play_fav.setTag(isHot);
		}
	}
	
	/**
	 * While this is null, favourite clicks do nothing, not even toggle the icon.
	 */
	private OnImageViewOnClickListener onImageViewOnClickListener = null;
	
	public void setOnImageViewOnClickListener(OnImageViewOnClickListener l) {
		onImageViewOnClickListener = l;
	}
	
	/**
	 * 点击收藏回调方法
	 */
	public interface OnImageViewOnClickListener {
		public void onImageViewOnClickListener(boolean isHot);
	}

	@Override
	public void onNetChange(String netWorkState) 
	{
		// The state is stored first so the reminder-box click can check it later. Any value other
		// than the three handled ones is stored but changes nothing on screen.
		netReminderInfo = netWorkState;
		if ("unReach".equals(netWorkState)) {
			// 断网操作
			player_loading_rl.setVisibility(View.GONE);
			// A pending lock hint timer must not hide the break notice.
			mHandler.removeMessages(HIDE_LOCK_REMINDER_MSG);
			
			// 收起外部WIFI播放处理
			mobile_net_remind_ll.setVisibility(View.GONE);
			
			// The break notice reuses no_net_remind_tv and sets isShowNetRemind. That blocks the
			// play button and stops LOADING and BUFFERING from showing the loading panel over the
			// notice.
			no_net_remind_tv.setText(context.getString(R.string.net_remind_net_break));
			no_net_remind_tv.setVisibility(View.VISIBLE);
			isShowNetRemind = true;
			recyclePlayer.pause();
			bt_control_play_pause.setBackgroundResource(R.drawable.ic_play_play);
		} else if ("mobile_net".equals(netWorkState)) {
			// The reminder switch is read from shared preferences with a default of true, so the
			// prompt appears unless it was turned off. When it is off, mobile data plays the same
			// way as Wi-Fi.
			boolean isShowRemind = (Boolean) SharedPreferencesUtil.get(context,
					"net_remind_switch", true);
			if (isShowRemind) {
				// 显示移动网络提示消息框
				player_loading_rl.setVisibility(View.GONE);
				no_net_remind_tv.setVisibility(View.GONE);
				mobile_net_remind_ll.setVisibility(View.VISIBLE);
				// 禁止播放
				isShowNetRemind = true;
				
				recyclePlayer.pause();
				Logger.d(TAG, "移动网络：暂停");
				bt_control_play_pause.setBackgroundResource(R.drawable.ic_play_play);
			} else {
				// 外部WIFI播放处理
				playByWifi();
			}
		} else if ("wifi".equals(netWorkState)) {
			/** 外部WIFI播放处理*/
			playByWifi();
		}
	}

	public void setClickBack(boolean isClickBack) {
		this.isClickBack = isClickBack;
	}

	/**
	 * A vertical reading ends any back-button portrait pin. Unless the full-screen button forced
	 * landscape, the listener is disabled and rotation is handed to SENSOR.
	 */
	public void startVOrientationChanged() {
		//垂直
		isClickBack = false;
		if(!isClickFullScreen){
			myOrientationEventListener.disable();
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);	
		}
	}

	/**
	 * A horizontal reading ends any button-forced landscape. Unless back pinned portrait, the
	 * listener is disabled and rotation goes to SENSOR. For example, after back a sideways tilt
	 * keeps portrait until a vertical reading clears isClickBack.
	 */
	public void startHOrientationChanged() {
		isClickFullScreen = false;
		if(!isClickBack){
			myOrientationEventListener.disable();
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		}
	}

}
