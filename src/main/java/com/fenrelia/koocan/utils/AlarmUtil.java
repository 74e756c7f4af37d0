/*
 * Schedules and cancels wake-up broadcast reminders for live-programme orders, and filters the
 * stored orders down to those still upcoming. Times are "HH:mm" clock times read in the GMT+08
 * zone. setAlarm joins today's GMT+08 date from getCurDayTime to the order's start time, while
 * getAlarmData deletes through VodDao every order whose start time is not after now. The
 * PendingIntent request code is the order id, and cancelAlarm must receive that id to match the
 * alarm.
 */
package com.fenrelia.koocan.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.fenrelia.koocan.db.LiveOrder;
import com.fenrelia.koocan.db.VodDao;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class AlarmUtil {
	private static final String TAG = "AlarmUtil";

	public static void setAlarm(Context context, AlarmManager aManager, LiveOrder liveOrder) {

		Intent intent = new Intent("live_alarm_reminder");
		intent.putExtra("live_alarm_channel_name", getChannelName(false, liveOrder));
		intent.putExtra("live_alarm_advance_name", liveOrder.getAdvance_name());

		Logger.d(TAG, "advance name:" + liveOrder.getAdvance_name());
		intent.putExtra("live_alarm_start_time", liveOrder.getStart_time());
		intent.putExtra("live_alarm_program_time", liveOrder.getProgram_code());
		// FLAG_UPDATE_CURRENT replaces the extras of an earlier intent with the same id, so
		// rescheduling an order updates its reminder instead of adding a second one.
		PendingIntent pi = PendingIntent.getBroadcast(context, liveOrder.getLive_order_id(), intent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		SimpleDateFormat dff = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		dff.setTimeZone(TimeZone.getTimeZone("GMT+08"));
		Calendar beforeTime = Calendar.getInstance();
		try {
			// If parsing fails, beforeTime keeps the current moment, so the alarm is set for now.
			beforeTime.setTime(dff.parse(getCurDayTime() + " " + liveOrder.getStart_time()));
		} catch (Exception e) {
			e.printStackTrace();
		}

		Logger.d(TAG, "beforeTime:" + beforeTime.getTimeInMillis() + "  curTime:" + System.currentTimeMillis());
		aManager.set(AlarmManager.RTC_WAKEUP, beforeTime.getTimeInMillis(), pi);
	}

	public static String getCurDayTime() {
		Date date = new Date();
		SimpleDateFormat dff = new SimpleDateFormat("yyyy-MM-dd");
		dff.setTimeZone(TimeZone.getTimeZone("GMT+08"));
		return dff.format(date);
	}

	/**
	 * 取消闹钟的方法
	 */
	public static void cancelAlarm(Context context, AlarmManager aManager, int requestCode) {

		Intent intent = new Intent("live_alarm_reminder");
		// Extras are not part of PendingIntent matching, so an intent with only the action and the
		// same request code finds the alarm set by setAlarm.
		PendingIntent pi = PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		aManager.cancel(pi);

	}

	public static ArrayList<LiveOrder> getAlarmData(VodDao vodDao) {
		ArrayList<LiveOrder> temAlarmData = (ArrayList<LiveOrder>) vodDao.queryAllLiveOrder();
		ArrayList<LiveOrder> mData = new ArrayList<LiveOrder>();
		if (temAlarmData != null && temAlarmData.size() > 0) {
			SimpleDateFormat dff = new SimpleDateFormat("HH:mm");
			dff.setTimeZone(TimeZone.getTimeZone("GMT+08"));

			try {
				Calendar currentTime = Calendar.getInstance();
				Calendar beforeTime = Calendar.getInstance();
				// Formatting and then reparsing drops the date, so both calendars fall on the same
				// day and only clock time is compared. For example, 09:00 now against a 09:00
				// start counts as passed, and that order is deleted.
				currentTime.setTime(dff.parse(dff.format(new Date())));
				for (int i = 0; i < temAlarmData.size(); i++) {
					beforeTime.setTime(dff.parse(temAlarmData.get(i).getStart_time()));

					if (currentTime.compareTo(beforeTime) < 0) {
						mData.add(temAlarmData.get(i));
					} else {
						vodDao.deleteLiveOrderByCodeAndTime(temAlarmData.get(i).getProgram_code(),
								temAlarmData.get(i).getStart_time());
					}

				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return mData;
	}

	public static String getChannelName(boolean isMustChina, LiveOrder liveOrder) {
		String temFlag;
		if (isMustChina || Util.isChinaLanguage()) {
			temFlag = liveOrder.getTitle();
			if (temFlag == null || "".equals(temFlag)) {
				temFlag = liveOrder.getChannel_name();// 避免某个字段为null值
			}
		} else {
			temFlag = liveOrder.getAlias();
			if (temFlag == null || "".equals(temFlag)) {
				temFlag = liveOrder.getChannel_name();// 避免某个字段为null值
			}
		}
		return temFlag;
	}

}
