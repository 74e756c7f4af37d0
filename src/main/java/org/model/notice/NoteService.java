/*
 * Polls a notice server on a Timer, parses the JSON reply into a NoteInfo and sends
 * MSG_SHOW_NOTICE to the caller's Handler so the display can refresh. The timer task runs on the
 * Timer's own thread, once at start and then every mLoopTime minutes. The Handler side reads the
 * result back through hasSystemNote, hasChannelNote, getSystemNote and getChannelNote.
 * CheckChannelNote picks the current channel's entry from the last parsed NoteInfo, and
 * NoticeClose stops polling and clears both.
 */
package org.model.notice;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.model.utils.HttpUtils;

/**
 * 系统公告服务类
 */
@NBSInstrumented
public class NoteService {

	public final String TAG = "NoteService";
	/**
	 * Minutes between polls; the constructor keeps 20 unless it is given a positive value.
	 */
	public int mLoopTime = 20; // 默认20分钟一次
	public final static String NOTICE_SERVER = "notice.example:8000";
	public final static String TEST_SERVER = "192.168.1.16:7000";
	public final static String NOTICE_URL = "http://%s/notice/api/get_notice?pkg=%s&v=%s";
	public final static String NOTICE_URL_EN = "http://%s/notice/api/get_notice?pkg=%s&v=%s&language=en";
	/**
	 * Only MSG_SHOW_NOTICE is sent from this class; MSG_HIDE_NOTICE is sent by NoticeManager's own
	 * hide runnable.
	 */
	public final static int MSG_SHOW_NOTICE = 0x40;
	public final static int MSG_HIDE_NOTICE = 0X50;
	public Timer mTimer = null;
	private NoteInfo noteInfo = new NoteInfo();
	private Handler mHandler = null;

	public NoteService(int loopTime, String mPackageName, int mAppVerCode,
			Handler handler) {
		if (loopTime > 0) {
			mLoopTime = loopTime;
		}
		mHandler = handler;
		mTimer = new Timer();
		TimerTask timerTask = new TimerTask() {

			@Override
			public void run() {
				String language = Locale.getDefault().getLanguage();
				String url = null;
				if (!TextUtils.isEmpty(language)) {
					// Only the language code "zh" selects the URL without language=en; every other
					// non-empty language asks for English.
					if (language.equals("zh")) {
						// 中文简体
						url = NOTICE_URL;
					} else {
						// ALL English
						url = NOTICE_URL_EN;
					}
				}

				url = String.format(Locale.US, url, NOTICE_SERVER, mPackageName,
						mAppVerCode);
				downloadNoteInfo(url);
			}
		};

		// Delay 0 runs the first fetch at once; the period is in ms, so 20 minutes gives 20 * 60 *
		// 1000 = 1,200,000.
		mTimer.schedule(timerTask, 0, mLoopTime * 60 * 1000);
	}

	/**
	 * 暴露的接口,接收NoteInfo对象
	 */
	public interface OnNoteInfoDataListener {
		public void OnNoteInfoDataReceived(NoteInfo info);
	}

	/**
	 * 下载公告信息并解析为NoteInfo对象
	 */
	private void downloadNoteInfo(String url) {
		String respJson = HttpUtils.doGet(url);

		Gson gson = new Gson();
		try {
			// A parse exception skips both this assignment and executeInfo, so the previous
			// noteInfo stays and no message is sent; a null or empty reply makes Gson return null,
			// so hasSystemNote then reports false.
			noteInfo = NBSGsonInstrumentation.fromJson(gson, respJson, NoteInfo.class);
			executeInfo();
		} catch (JsonSyntaxException e) {

		} catch (IllegalStateException e) {

		} catch (Exception e) {

		}
	}

	/**
	 * Set only by CheckChannelNote and NoticeClose; a new download replacing noteInfo leaves it
	 * unchanged.
	 */
	private NoteInner CurChannelNotice = null;

	// 判断系统服务公告是否开启
	public boolean hasSystemNote() {
		boolean mflag = false;
		// Status must be exactly "1"; a null noteInfo, as after NoticeClose, gives false.
		if (noteInfo != null && noteInfo.getStatus().equals("1"))
			mflag = true;
		return mflag;
	}

	// 判断当前IPTV/频道是否包含服务公告
	public boolean hasChannelNote() {
		return CurChannelNotice != null;
	}

	// 检测当前IPTV/频道是否开启了滚动公告功能
	public void CheckChannelNote(String ChannelName) {
		if (noteInfo == null)
			return;
		List<NoteInner> noteInner = noteInfo.getInner();
		if (noteInner == null)
			return;
		// Entries whose channel list is null or empty are skipped and leave CurChannelNotice as it
		// was. The first entry that lists the channel is its notice.
		for (int i = 0; i < noteInner.size(); i++) {
			List<String> noteChannels = noteInner.get(i).getChannels();
			if (noteChannels != null && noteChannels.size() > 0) {
				// 为了更好的比较,将Channels字符串集合转换加入到数组中，并进行排序
				String[] str = new String[noteChannels.size()];
				for (int j = 0; j < noteChannels.size(); j++) {
					str[j] = noteChannels.get(j);
				}
				// 排序后才能进行二分查找
				Arrays.sort(str);
				// 返回指定属性(当前Channel）所在的数组中的位置
				int channelIndex = Arrays.binarySearch(str, ChannelName);
				// E.g. channels ["B","A"] sort to ["A","B"] and searching "B" returns 1, so this
				// entry is taken; a miss returns a negative insertion point and drops a match left
				// from an earlier call.
				if (channelIndex >= 0) {
					CurChannelNotice = noteInner.get(i);
					break;
				} else
					CurChannelNotice = null;
			}
		}
		//提醒主UI去获取公告,并播放滚动
		executeInfo();
	}

	// 获取系统的公告内容
	public NoteInfo getSystemNote() {
		return noteInfo;
	}

	// 获取当前频道公告内容
	public NoteInner getChannelNote() {
		return CurChannelNotice;
	}

	// 关闭公告
	public void NoticeClose() {		
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		noteInfo = null;
		CurChannelNotice = null;
	}

	private void executeInfo() {
		if (mHandler != null) {
			// The Handler processes this on its own thread, so the view is updated off the Timer
			// thread.
			Message MsgNote = mHandler.obtainMessage(MSG_SHOW_NOTICE);
			mHandler.sendMessage(MsgNote);
		}
	}

}
