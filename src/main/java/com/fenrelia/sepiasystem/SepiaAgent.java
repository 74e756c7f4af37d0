/*
 * Collects four kinds of event records (app, channel, buffer, bus) in memory, mirrors each one to
 * local storage through SpSaveInfoUtils, and posts them together as one JSON map to a server. init
 * builds the storage helper and loads or creates each record. It then starts a Timer whose task
 * advances the session end time and, depending on the Strategy, hands a post to the thread pool.
 * The on...Event methods append to the in-memory lists and save them again. A post whose response
 * contains "success" clears both memory and storage. Most methods need init to have run first,
 * because context and save are set there.
 */
package com.fenrelia.sepiasystem;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.fenrelia.sepiasystem.domain.AppEventInfo;
import com.fenrelia.sepiasystem.domain.AppInfo;
import com.fenrelia.sepiasystem.domain.BufEventInfo;
import com.fenrelia.sepiasystem.domain.BufInfo;
import com.fenrelia.sepiasystem.domain.BusEventInfo;
import com.fenrelia.sepiasystem.domain.BusInfo;
import com.fenrelia.sepiasystem.domain.ChnEventInfo;
import com.fenrelia.sepiasystem.domain.ChnEventTime;
import com.fenrelia.sepiasystem.domain.ChnInfo;
import com.fenrelia.sepiasystem.domain.DevInfo;
import com.fenrelia.sepiasystem.domain.EventTime;
import com.fenrelia.sepiasystem.utils.SSBeanCloneUtil;
import com.fenrelia.sepiasystem.utils.SSConstans;
import com.fenrelia.sepiasystem.utils.SSHttpUtils;
import com.fenrelia.sepiasystem.utils.SSLog;
import com.fenrelia.sepiasystem.utils.SSThreadPoolManager;
import com.fenrelia.sepiasystem.utils.SpSaveInfoUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Process-wide singleton reached through getInstance; the fluent setters return the same instance,
 * so configuration can be chained before init.
 */
@NBSInstrumented
public class SepiaAgent {

	private static String TAG = "SepiaAgent";

	/**
	 * Base address passed to SSConstans.getAllPostUrl on every post; being static, setDebugMode
	 * and setServer both overwrite it for all callers, and whichever runs last wins.
	 */
	private static String IP = "http://sepia-server.example:9000";
	/**
	 * Created anew by each init and null before the first one, which is why most methods check it
	 * before use.
	 */
	private SpSaveInfoUtils save;
	private TimerTask mPostTask;
	private Timer mPostTimer;
	// 上传间隔（分钟）
	private int POST_INTERVAL = 15;
	/**
	 * Set true after the first START_SEND post so the timer sends only once; each init resets it
	 * to false.
	 */
	private boolean sendComplete;
	private String appKey;

	/**
	 * init(Context) passes this value through, so setStrategy before that call chooses the mode.
	 */
	private Strategy strategy = Strategy.INTERVAL_SEND;
	/**
	 * Only stored and returned by the two accessors below; nothing else in this class reads it.
	 */
	private long ignoreTime = 1;

	// 内部类实现单例模式
	// 延迟加载，减少内存开销
	private static class LazyHolder {
		/**
		 * Built the first time getInstance touches LazyHolder; JVM class initialization makes that
		 * creation happen once even across threads.
		 */
		private static SepiaAgent INSTANCE = new SepiaAgent();
	}

	public static SepiaAgent getInstance() {
		return LazyHolder.INSTANCE;
	}
	
	private boolean isRegister;
	private Context context;
	/**
	 * Current session span as epoch seconds in strings; stm is fixed at init, and etm is advanced
	 * by each timer tick and by destroySepia.
	 */
	private EventTime eventTime;
	private AppEventInfo appEventInfo;
	private ChnEventInfo chnEventInfo;
	private BufEventInfo bufEventInfo;
	private BusEventInfo busEventInfo;
	private String platform;
	/**
	 * Span saved by the previous session, loaded before the app and channel records so they can
	 * close an entry left open with etm "unkown".
	 */
	private EventTime lastEventTime;

	/**
	 * The level chosen here decides whether LogCat dumps JSON, since LogCat compares it with
	 * SSLog.INFO; it also overwrites the server address, so a custom setServer must come after
	 * this call.
	 */
	public SepiaAgent setDebugMode(boolean isDebug) {
		if (isDebug) {
			SSLog.LOG_LEVEL = 6;
			IP = "http://sepia-server.example:9000";//test
		} else {
			SSLog.LOG_LEVEL = 2;
			IP = "http://sepia-server.example:9110";
		}
		return this;
	}

	// 输出平台标识版本，默认输出android 例如：android，winphone or ios
	public SepiaAgent setPlatform(String platform) {
		this.platform = platform;
		return this;
	}

	public SepiaAgent setStrategy(Strategy strategy) {
		this.strategy = strategy;
		return this;
	}

	public SepiaAgent setServer(String path) {
		IP = path;
		return this;
	}

	/**
	 * Only has effect after init, because save is created in initObject; before that the size is
	 * dropped, and each new init builds a fresh SpSaveInfoUtils that would need the size set
	 * again.
	 */
	public SepiaAgent setDataMaxSize(long size) {
		if (save != null) {
			save.setFileMaxSize(size);
		}
		return this;
	}

	/**
	 * getAppKey may later replace this value with the manifest meta-data key.
	 */
	public SepiaAgent setAppKey(String key) {
		this.appKey = key;
		return this;
	}
	
	public void setIgnoreTime(long time) {
		this.ignoreTime = time;
	}

	public long getIgnoreTime() {
		return ignoreTime ;
	}

	/**
	 * 销毁sepia
	 */
	public void destroySepia() {
		// Saving the end time first lets the next init read it back as lastEventTime and use it to
		// close entries that were still open.
		SSLog.d(TAG,"destroySepia");
		//更新并保存eventTime的结束时间
		updateAppEventTime();
		//停止定时器
		stopPostTimer();
		//清空ip缓存
		SSDataCollection.clearIpCache();
	}

    /**
     * 初始化
     */
	public SepiaAgent init(Context context) {

		init(context, strategy);

		return this;
	}

	/**
	 * A second init rebuilds save and every record from storage and restarts the timer; because
	 * the first tick has delay 0, a post can happen right after init.
	 */
	public SepiaAgent init(Context context, Strategy strategy) {
		this.context = context;
		this.strategy = strategy;
		SSLog.d(TAG, "strategy: " + this.strategy);
		sendComplete = false;
		this.isRegister = true;
		// Records must exist before the timer starts, since its first run is immediate and reads
		// them.
		initObject();
		//postEvent Info
		postEventInfo();

		return this;
	}

	private void initObject() {
		// Must come first because every creat* method reads from save.
		save = new SpSaveInfoUtils(); //记录本地数据
		// Runs before the app and channel records because they depend on lastEventTime loaded
		// here.
		creatEventTime();//创建eventTime（包含stm、etm）
		creatAppEventInfo();
		creatChnEventInfo();
		creatBufEventInfo();
		creatBusEventInfo();
	}

	/**
	 * POST_INTERVAL is read only when init schedules the timer, so a change takes effect at the
	 * next init.
	 */
	public SepiaAgent setDefalutPostInterval(int minutes) {
		POST_INTERVAL = minutes;
		return this;
	}

	private void postEventInfo() {
		// A second init replaces the timer of the first one, so only one posts.
		stopPostTimer();
		//开定时器，定时上传
		mPostTimer = new Timer();
		mPostTask = new PostTimerTask();
		// Period in milliseconds, e.g. the default 15 minutes gives 15 * 60 * 1000 = 900000.
		mPostTimer.schedule(mPostTask, 0, getMillisecond(POST_INTERVAL));
	}

	/**
	 * Runs on the Timer's own thread; the actual post is handed to SSThreadPoolManager, so the
	 * timer thread does not wait on the network.
	 */
	class PostTimerTask extends TimerTask {
		public void run() {
			SSLog.v(TAG, "间隔时间到，开始收集app时间...");
			updateAppEventTime();
			// INTERVAL_SEND posts on every tick; START_SEND posts only on the first tick after
			// init, and later ticks just save the end time.
			if (strategy == Strategy.INTERVAL_SEND) {//间隔发送
				SSLog.v(TAG, "间隔时间到，开始发送数据...");
				postAllEventInfo();
            } else if (strategy == Strategy.START_SEND && !sendComplete) {
            	//启动时发送
				sendComplete = true;
				SSLog.v(TAG, "启动时发送数据...");
				postAllEventInfo();
			}
		}
	}

	private void stopPostTimer() {
		if (mPostTimer != null) {
			mPostTimer.cancel();
			mPostTimer = null;
		}
		if (mPostTask != null) {
			mPostTask.cancel();
			mPostTask = null;
		}
	}

	/**
	 * Can also be called directly at any time; the work runs on the pool, not on the caller's
	 * thread.
	 */
	public void postAllEventInfo() {

		SSThreadPoolManager.startExecute(new Runnable() {
			@Override
			public void run() {
				doPostAllEvent();
			}
		});
	}

	private void doPostAllEvent() {

		// getAllEventInfo returns an empty map rather than null when nothing is pending, so an
		// empty map means there is nothing to send.
		HashMap<String, Object> infoMap = getAllEventInfo();
		if (infoMap != null && infoMap.size() > 0) {
			SSLog.v("doPostAllEvent", "All Event data is'nt Empty");
			try {

				LogCat("doPostAllEvent", infoMap);
				//http request post
				SSLog.v("doPostAllEvent", "url = " + SSConstans.getAllPostUrl(IP));
				// The body is the JSON of the whole map, keyed "app", "chn", "buf" and "bus" for
				// each section present; any exception is caught below and the data stays for the
				// next post.
				String result = SSHttpUtils.doPost(
						SSConstans.getAllPostUrl(IP), getJsonString(infoMap));
				SSLog.v("doPostAllEvent", "result = " + result);
				// Only a response containing "success" clears the data; otherwise memory and
				// storage are kept and the same events go out again next time.
				if (result.contains("success")) {
					SSLog.v("doPostAllEvent", "post envet success !");
					clearAllEventData();
				}else {
					SSLog.v("doPostAllEvent", "post envet failed !");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else {
			SSLog.v("doPostAllEvent", "All Event data is Empty");
		}

	}

	/**
	 * Empties each list in place, keeping the objects so later on...Event calls still work, and
	 * then clears the stored copies through save.
	 */
	public void clearAllEventData() {

		if (appEventInfo != null && appEventInfo.getApps().size() > 0) {
			appEventInfo.getApps().clear();
			SSLog.v("doPostAllEvent", "appEventInfo.getApps().clear()!");
		}else {
			SSLog.v("doPostAllEvent", "appEventInfo.getApps() is empty");
		}
		if (chnEventInfo != null && chnEventInfo.getApps().size() > 0) {
			chnEventInfo.getApps().clear();
			SSLog.v("doPostAllEvent", "chnEventInfo.getChns().clear()!");
		}else {
			SSLog.v("doPostAllEvent", "chnEventInfo.getChns() is empty");
		}
		if (bufEventInfo != null && bufEventInfo.getApps().size() > 0) {
			bufEventInfo.getApps().clear();
			SSLog.v("doPostAllEvent", "bufEventInfo.getApps().clear()!");
		}else {
			SSLog.v("doPostAllEvent", "bufEventInfo.getApps() is empty");
		}
		if (busEventInfo != null && busEventInfo.getApps().size() > 0) {
			busEventInfo.getApps().clear();
			SSLog.v("doPostAllEvent", "busEventInfo.getApps().clear()!");
		}else {
			SSLog.v("doPostAllEvent", "busEventInfo.getApps() is empty");
		}

		if (save != null) {
			save.clearAllEventInfo(context);
			SSLog.v("doPostAllEvent", "save.clearAllEventInfo()!");
		}
	}

	
	private String getJsonString(Object object) {
		Gson gson = new Gson();
		//还原被转义的 = 和 &
		String str = (gson instanceof Gson ? NBSGsonInstrumentation.toJson(gson, object) : gson.toJson(object)).replace(
				"\\u003d", "=").replace("\\u0026", "&");
		return str;
	}

	/**
	 * For app and channel, the ongoing entry from SSDataCollection is added to a clone; buf and
	 * bus go in as they are. An exception is caught, and whatever sections were added before it
	 * are still returned. Example: an empty app list plus a current app entry gives "app" holding
	 * one entry.
	 */
	public HashMap<String, Object> getAllEventInfo() {

		HashMap<String, Object> tempHashMap = new HashMap<String, Object>();

		try{
			if (appEventInfo != null && appEventInfo.getApps() != null) {
				AppInfo appinfo = getTempAppEvent();
				if (appinfo != null && appinfo.getEvts() != null) {
					// Adding to a clone keeps repeated posts from piling copies of the same
					// ongoing entry into the persistent list.
					AppEventInfo temp = SSBeanCloneUtil.cloneTo(appEventInfo);
					temp.getApps().add(appinfo);
					LogCat("appEventInfo", temp);
					tempHashMap.put("app", temp);
					SSLog.v("doPostAllEvent", "appEventInfo.getApps() is'nt Empty");
				}else if (appEventInfo.getApps().size() > 0){
					// Puts the live object, not a copy; it is serialized later on the same pool
					// thread in doPostAllEvent.
					tempHashMap.put("app", appEventInfo);
					SSLog.v("doPostAllEvent", "appEventInfo.getApps() is'nt Empty***");
				}else {
					SSLog.v("doPostAllEvent", "appEventInfo.getApps() is Empty");
				}
			}else {
				SSLog.v("doPostAllEvent", "appEventInfo.getApps() is Empty");
			}

			if (chnEventInfo != null && chnEventInfo.getApps() != null) {
				ChnInfo tempChn = getTempChnEvent();
				if (chnEventInfo.getApps() != null) {
					SSLog.v("doPostAllEvent", "chnEventInfo.getApps().size: " + chnEventInfo.getApps().size());
				}
				if (tempChn != null && tempChn.getChns() != null) {
					ChnEventInfo temp = SSBeanCloneUtil.cloneTo(chnEventInfo);
					temp.getApps().add(tempChn);
					LogCat("chnEventInfo", temp);
					tempHashMap.put("chn", temp);
					SSLog.v("doPostAllEvent", "chnEventInfo.getChns() is'nt Empty");
				}else if (chnEventInfo.getApps().size() > 0){
					tempHashMap.put("chn", chnEventInfo);
					SSLog.v("doPostAllEvent", "chnEventInfo.getChns() is'nt Empty");
				}else {
					SSLog.v("doPostAllEvent", "chnEventInfo.getChns() is Empty****");
				}
			}else {
				SSLog.v("doPostAllEvent", "chnEventInfo.getApps() is Empty");
			}

			if (bufEventInfo != null && bufEventInfo.getApps().size() > 0 ) {
				tempHashMap.put("buf", bufEventInfo);
				SSLog.v("doPostAllEvent", "bufEventInfo.getApps() is'nt Empty");
			}else {
				SSLog.v("doPostAllEvent", "bufEventInfo.getApps() is Empty");
			}

			if (busEventInfo != null && busEventInfo.getApps().size() > 0) {
				tempHashMap.put("bus", busEventInfo);
				SSLog.v("doPostAllEvent", "busEventInfo.getApps() is'nt Empty");
			}else {
				SSLog.v("doPostAllEvent", "busEventInfo.getApps() is Empty");
			}

		}catch(Exception e){
			e.printStackTrace();
		}
		return tempHashMap;
	}

	//app_event
	private AppInfo getTempAppEvent() {
		// Takes the current app entry and sets its first event's etm to now in seconds, so the
		// posted entry covers the time so far.
		AppInfo appInfo = SSDataCollection.getAppInfo();
		if (appInfo != null && appInfo.getEvts() != null) {
			String currentTime = String.valueOf(System.currentTimeMillis() / 1000);
			appInfo.getEvts().get(0).setEtm(currentTime);
			SSLog.d(TAG, "getTempAppEvent != null");
			LogCat("getTempAppEvent", appInfo);
		} else {
			appInfo = null;
			SSLog.d(TAG, "getTempAppEvent == null");
		}
		return appInfo;
	}

	//chn_event
	private ChnInfo getTempChnEvent() {
		ChnInfo chnInfo = SSDataCollection.getChnInfo();
		// Requires at least one event in the first channel; otherwise it returns null, and the chn
		// section falls back to the stored list alone.
		if (chnInfo != null && chnInfo.getChns() != null && chnInfo.getChns().get(0).getEvts() != null
				&& chnInfo.getChns().get(0).getEvts().size() > 0) {
			String currentTime = String.valueOf(System.currentTimeMillis() / 1000);
			chnInfo.getChns().get(0).getEvts().get(0).setEtm(currentTime);
			SSLog.d(TAG, "getTempChnEvent != null");
			LogCat("getTempChnEvent", chnInfo);
		} else {
			chnInfo = null;
			SSLog.d(TAG, "getTempChnEvent == null");
		}
		return chnInfo;
	}

	private void creatEventTime() {
		SSLog.v(TAG, "creatEventTime");
		// Milliseconds divided by 1000 give whole seconds, e.g. 12345678 ms becomes "12345".
		String currentTime = String.valueOf(System.currentTimeMillis() / 1000);
		eventTime = new EventTime(currentTime, currentTime);
		// Reads the span the previous session last wrote through saveEventTime.
		lastEventTime = save.getEventTimeInfo(context);//再取最后一次缓存的测试上报数据的eventTime
	}



	/**
	 * Called once for each record that has to be created fresh, so an init can do up to four
	 * lookups.
	 */
	private String getCustomId() {
		// getDeviceId needs the READ_PHONE_STATE permission (and on Android 10 a privileged app);
		// without it the platform throws SecurityException, and the id stays null.
		TelephonyManager t = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String imei = null;
		try {
			imei = t.getDeviceId();
		} catch (SecurityException e) {
			e.printStackTrace();
		}
		return imei;
	}


//=================================================AppEvent================================================================//
	//app_event
	private void creatAppEventInfo() {
		// A stored list from an earlier session is reused, so events that were never sent carry
		// over to the next session.
		appEventInfo = save.getAppEventInfo(context);//先取最后所有缓存的测试上报数据
		if (appEventInfo == null) {
			SSLog.v(TAG, "get save AppEventInfo is empty");
			appEventInfo = new AppEventInfo(getCustomId());
		}else {
			SSLog.v(TAG, "get save AppEventInfo is'nt empty");
		}

		AppInfo tempApp = save.getTempAppEventInfo(context);//再取最后一次缓存的测试上报数据的app
		// An entry whose etm is still "unkown" was left open; it gets the last saved end time if
		// it started earlier. Example: stm "100" with last etm "160" becomes 100 to 160 and joins
		// the list, while stm "200" is dropped. The temp record is cleared either way.
		if (lastEventTime != null && tempApp != null) {//删除本地数据，
			save.clearTempAppEventInfo(context);
			List<EventTime> evts = tempApp.getEvts();
			if (evts != null && evts.get(0).getEtm().equals("unkown")) {
				if( Integer.valueOf(evts.get(0).getStm()) < Integer.valueOf(lastEventTime.getEtm())) {
					evts.get(0).setEtm(lastEventTime.getEtm());//将老版本的etm值赋到新的etm中
					appEventInfo.getApps().add(tempApp);
				}else {
					SSLog.v(TAG,"appInfo temp etm < stm");
				}
			}else {
				SSLog.v(TAG,"appInfo temp etm not equal unkown");
			}
		}
		LogCat("appEventInfo", appEventInfo);
	}
//=================================================ChnEvent================================================================//

	//chn_event
	private void creatChnEventInfo() {
		chnEventInfo = save.getChnEventInfo(context);//先取最后所有缓存的测试上报数据
		if (chnEventInfo == null) {
			SSLog.v(TAG, "get save ChnEventInfo is empty");
			chnEventInfo = new ChnEventInfo(getCustomId());
		}else {
			SSLog.v(TAG, "get save ChnEventInfo is'nt empty");
		}

		ChnInfo tempChn = save.getTempChnEventInfo(context);//再取最后一次缓存的测试上报数据的chn
		// Same rule as for the app entry, applied to the first event of the first channel.
		if (lastEventTime != null && tempChn != null) {//删除本地数据，
			save.clearTempChnEventInfo(context);
			if (tempChn.getChns() != null && tempChn.getChns().size() > 0) {
				List<ChnEventTime> chnEvts = tempChn.getChns().get(0).getEvts();
				if (chnEvts != null && chnEvts.size() > 0 && chnEvts.get(0).getEtm().equals("unkown")) {
					if( Integer.valueOf(chnEvts.get(0).getStm()) < Integer.valueOf(lastEventTime.getEtm())) {
						chnEvts.get(0).setEtm(lastEventTime.getEtm());//将老版本的etm值赋到新的etm中
						chnEventInfo.getApps().add(tempChn);
					}else {
						SSLog.v(TAG,"chnInfo temp etm < stm");
					}
				}else {
					SSLog.v(TAG,"chnInfo temp etm not equal unkown");
				}
			}else {
				SSLog.v(TAG,"chnInfo temp etm not equal unkown");
			}
		}

		LogCat("chnEventInfo", chnEventInfo);
	}

	//buf_event
	private void creatBufEventInfo() {
		// Buffer events have no open-entry handling; the stored list is only loaded, or created
		// empty.
		bufEventInfo = save.getBufEventInfo(context);//先取最后所有缓存的测试上报数据
		if (bufEventInfo == null) {
			SSLog.v(TAG, "get save BufEventInfo is empty");
			bufEventInfo = new BufEventInfo(getCustomId());
		}else {
			SSLog.v(TAG, "get save BufEventInfo is'nt empty");
		}
		LogCat("bufEventInfo", bufEventInfo);
	}

	//bus_event
	private void creatBusEventInfo() {
		busEventInfo = save.getBusEventInfo(context);
		if (busEventInfo == null) {
			SSLog.v(TAG, "get save BusEventInfo is empty");
			busEventInfo = new BusEventInfo(getCustomId());
		}else {
			SSLog.v(TAG, "get save BusEventInfo is'nt empty");
		}

		LogCat("busEventInfo", busEventInfo);
	}

	/**
	 * Platform falls back to "android" when setPlatform was never called.
	 */
	protected DevInfo getDevInfo(String uid, String vipType) {
		String strCustomerName = android.os.Build.MODEL;
		String strOsVer = android.os.Build.VERSION.RELEASE;
		String strDevVer = platform != null ? platform:"android";
		DevInfo devInfo = new DevInfo(uid, vipType, strOsVer, strCustomerName, strDevVer);
		return devInfo;
	}

	/**
	 * Runs on every tick and in destroySepia, so if destroySepia is skipped the saved end time can
	 * trail the real exit by up to one interval.
	 */
	protected void updateAppEventTime() {//defalut
		if (eventTime != null) {
			eventTime.setEtm(String.valueOf(System.currentTimeMillis() / 1000));
			saveEventTime(eventTime);//每隔一定时间保存eventTime
		}
	}

	private void saveEventTime(EventTime eventTime) {
			LogCat("eventTime", eventTime);
		if (save != null) {
			save.saveEventTimeInfo(context, eventTime);
		}
	}

//=================================================onAppEvent================================================================//

	public void onAppEvent(AppInfo appInfo) {//默认
		// Appends and then saves the whole list, so storage matches memory after each event;
		// before init the record is null and the event is only logged as an error, and a null
		// argument is ignored.
		if (appEventInfo != null && appEventInfo.getApps() != null) {
			if (appInfo != null) {
				SSLog.v(TAG, "add onAppEvent");
				appEventInfo.getApps().add(appInfo);
				LogCat("onAppEvent", appEventInfo);
				if (save != null) {
					save.saveAppEventInfo(context, appEventInfo);
				}
			}
		} else {
			SSLog.e(TAG, "SepiaAgent is not init..");
		}
	}

	/**
	 * Stores the open entry in storage only, not in the list; the next init closes it with the
	 * saved end time if its etm is still "unkown".
	 */
	public void onTempAppEvent(AppInfo appInfo) {//临时
		if (appInfo != null) {
			SSLog.v(TAG, "add onTempAppEvent");
			LogCat("onTempAppEvent", appInfo);
			if (save != null) {
				save.saveTempAppEventInfo(context, appInfo);
			}
		}
	}

	/**
	 * Removes the stored open entry so the next init will not add it.
	 */
	public void clearTempAppEvent() {//临时
		SSLog.v(TAG, "clearTempAppEvent...");
		if (save != null) {
			save.clearTempAppEventInfo(context);
		}
	}
//=================================================onChannelEvent================================================================//

	public void onChannelEvent(ChnInfo chnInfo) {//默认
		// Same pattern as onAppEvent: append, then save the whole channel list.
		if (chnEventInfo != null && chnEventInfo.getApps() != null) {
			if (chnInfo != null) {
				SSLog.v(TAG, "add onChannelEvent");
				chnEventInfo.getApps().add(chnInfo);
				LogCat("onChannelEvent", chnEventInfo);
				if (save != null) {
					SSLog.v(TAG, "save onChannelEvent isn't null");
					save.saveChnEventInfo(context, chnEventInfo);
				}else {
					SSLog.v(TAG, "save onChannelEvent is null");
				}
			}
		} else {
			SSLog.e(TAG, "SepiaAgent is not init..");
		}
	}

	/**
	 * Channel counterpart of onTempAppEvent; closed by the next init under the same "unkown" rule.
	 */
	public void onTempChnEvent(ChnInfo chnInfo) {//临时
		if (chnInfo != null) {
			SSLog.v(TAG, "add onTempChnEvent");
			LogCat("onTempChnEvent", chnInfo);
			if (save != null) {
				save.saveTempChnEventInfo(context, chnInfo);
				SSLog.v(TAG, "save TempChnEventInfo");
			}
		}
	}

	/**
	 * Removes the stored open channel entry so the next init will not add it.
	 */
	public void clearTempChnEvent() {//临时
		SSLog.v(TAG, "clearTempChnEvent...");
		if (save != null) {
			save.clearTempChnEventInfo(context);
		}
	}

//=================================================onBufferEvent================================================================//

	public void onBufferEvent(BufInfo bufInfo) {//默认
		// Append and save; buffer events have no temporary variant.
		if (bufEventInfo != null && bufEventInfo.getApps() != null) {
			if (bufInfo != null) {
				SSLog.v(TAG, "add onBufferEvent");
				bufEventInfo.getApps().add(bufInfo);
				LogCat("onBufferEvent", bufEventInfo);
				if (save != null) {
					save.saveBufEventInfo(context, bufEventInfo);
				}
			}
		} else {
			SSLog.e(TAG, "SepiaAgent is not init..");
		}
	}
//=================================================onBusEvent================================================================//

	public void onBusEvent(BusInfo busInfo) {//默认
		// Append and save; bus events have no temporary variant.
		if (busEventInfo != null && busEventInfo.getApps() != null) {
			if (busInfo != null) {
				SSLog.v(TAG, "add onBusEvent");
				busEventInfo.getApps().add(busInfo);
				LogCat("onBusEvent", busEventInfo);

				if (save != null) {
					save.saveBusEventInfo(context, busEventInfo);
				}
			}
		} else {
			SSLog.e(TAG, "SepiaAgent is not init..");
		}
	}

//======================================================================================================================================================================================//

	private void LogCat(String tag, Object object) {
		// Serializes only when the level is above SSLog.INFO, so low levels skip the JSON work; it
		// applies the same unescaping as getJsonString.
		if (SSLog.LOG_LEVEL > SSLog.INFO) {
			Gson gson = new Gson();
			//还原被转义的 = 和 &
			String str = (gson instanceof Gson ? NBSGsonInstrumentation.toJson(gson, object) : gson.toJson(object)).replace(
					"\\u003d", "=").replace("\\u0026", "&");
			SSLog.i(TAG, tag + "=" + str);
		}
	}

	/**
	 * Minutes to milliseconds, e.g. 15 gives 900000.
	 */
	private long getMillisecond(int minute) {
		int second = 60;
		int millisecond = 1000;
		return minute * second * millisecond;
	}

	public String getAppKey() {
		ApplicationInfo appInfo = null;
		try {
			appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			// A successful lookup replaces any value given to setAppKey. A missing key yields
			// null; with no meta-data at all the value given to setAppKey stays. Needs init first
			// for context.
			if (appInfo.metaData != null) {
				appKey = appInfo.metaData.getString("sepia_appkey");
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return appKey;
	}

	/**
	 * Returns the package versionCode as a string, or "unkown" when the lookup fails.
	 */
	protected String getDefalutVersionCode() {
		String version = "unkown";
		try {
			version = "" + context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;
	}

	/**
	 * Starts a new span: both stm and etm are set to now and saved.
	 */
	private void checkEventTime() {//defalut
		if (eventTime != null) {
			String currentTime = String.valueOf(System.currentTimeMillis() / 1000);
			eventTime.setStm(currentTime);
			eventTime.setEtm(currentTime);
			saveEventTime(eventTime);
		}
	}



}
