/*
 * Binds a NoteService to one TextView: the service's messages arrive at mHandler, which shows the
 * matched channel notice or else the system notice, and then hides the view after that notice's
 * duration. The Handler is built without a Looper argument, so it runs on the thread that creates
 * this object. CheckChannelNotice forwards channel changes to the service, and CloseNotice stops
 * polling and drops both the service and the Handler.
 */
package org.model.notice;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

public class NoticeManager {

	private TextView tv_notice; // tv对象
	/**
	 * Display time in seconds of the last notice shown; it keeps its value between messages.
	 */
	private long time;
	private int tvHideMode = View.INVISIBLE; // 公告隐藏时tv的状态(默认不可见，占位)
	NoteService notice = null;
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case NoteService.MSG_SHOW_NOTICE: // 显示公告
				// Nothing is shown unless the system notice status is "1", even when a channel
				// notice matched.
				if (notice == null || !notice.hasSystemNote()
						|| tv_notice == null) {
					if (tv_notice != null) {
						tv_notice.setVisibility(tvHideMode);
					}
					break;
				} else {
					tv_notice.setVisibility(View.VISIBLE);
				}
				// A matched channel notice takes precedence over the system notice text.
				if (notice.hasChannelNote()) {
					NoteInner inner = notice.getChannelNote();
					if (inner != null && !inner.getInfo().equals("")) {
						tv_notice.setText(inner.getInfo());
						time = inner.getDuration();
					} else {
						tv_notice.setVisibility(tvHideMode);
					}
				} else {
					if (!notice.getSystemNote().getInfo().equals("")) {
						tv_notice.setText(notice.getSystemNote().getInfo());
						time = notice.getSystemNote().getDuration();
					} else {
						tv_notice.setVisibility(tvHideMode);
					}
				}
				// 显示时长(秒)到达后隐藏公告
				if (time > 0) {
					// Removing first restarts the countdown, e.g. a duration of 15 posts the hide
					// 15,000 ms after the latest show.
					mHandler.removeCallbacks(runnable);
					mHandler.postDelayed(runnable, time * 1000);
				}
				break;
			case NoteService.MSG_HIDE_NOTICE: // 隐藏公告
				if (tv_notice != null) {
					tv_notice.setVisibility(tvHideMode);
				}
				break;
			default:
				break;
			}
		}
	};

	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// Exceptions here are printed, which covers mHandler having been set to null by
			// CloseNotice.
			try {
				Message msMessage = mHandler.obtainMessage(NoteService.MSG_HIDE_NOTICE);
				mHandler.sendMessage(msMessage);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * 构造函数
	 * 
	 * @param textView
	 *            滚动公告TextView对象
	 * @param mPackageName
	 *            当前包名
	 * @param mAppVerCode
	 *            当前版本号
	 */
	public NoticeManager(TextView textView, String mPackageName, int mAppVerCode) {
		tv_notice = textView;		
		// -1 is not positive, so the service keeps its 20-minute poll interval.
		notice = new NoteService(-1, mPackageName, mAppVerCode, mHandler);
	}
	
	/**
	 * 检测当前频道是否有公告
	 * 
	 * @param ChannelName
	 */
	public void CheckChannelNotice(String ChannelName) {
		if (notice != null) {
			notice.CheckChannelNote(ChannelName);
		}
	}

	/**
	 * 关闭
	 */
	public void CloseNotice() {
		if (notice != null) {
			notice.NoticeClose();
			notice = null;
			mHandler = null;
		}
	}

	/**
	 * 设置Tv滚动结束时隐藏模式
	 * 
	 * @param tvMode
	 */
	public void setTvHidMode(int tvMode) {
		// Any value other than GONE, VISIBLE or INVISIBLE is ignored and the previous mode stays.
		if (tvMode == View.GONE || tvMode == View.VISIBLE
				|| tvMode == View.INVISIBLE) {
			tvHideMode = tvMode;
		} else {
			Log.d("NoticeManager", "tvHideMode user default !!");
		}
	}
}
