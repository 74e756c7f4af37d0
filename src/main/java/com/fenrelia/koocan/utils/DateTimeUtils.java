/*
 * Formats durations and the current date or time, shifts dates by whole days, and converts
 * programme times between China time and other zones. Clock strings are "HH:mm".
 * currentTimeBeforeTime compares them in GMT+08, while the getCur* formatters use the device zone.
 */
package com.fenrelia.koocan.utils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateTimeUtils {
	private static final String TAG = "DateTimeUtils";
	public static String getPlayerTime(long m) {
		SimpleDateFormat format = new SimpleDateFormat("mm:ss");
		// Only the minutes and seconds of m in the device zone are printed, so durations of an
		// hour or more wrap.
		return format.format(new Date(m));
	}

	public static String getCurTime() {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		return format.format(new Date());
	}

	public static String getCurDate() {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		return format.format(new Date());
	}

	public static String showTime(long time) {
		// Worked case: 3725000 ms gives 3725 s, minute 62, hour 1 and second 5, then minute 2, so
		// "1:02:05"; 65000 ms gives "01:05".
		time /= 1000;
		int minute = (int) time / 60;
		int hour = minute / 60;
		int second = (int) time % 60;
		minute %= 60;
		return (hour == 0 ? "" : hour + ":")
				+ String.format(Locale.US, "%02d", minute) + ":"
				+ String.format(Locale.US, "%02d", second);
	}

	public static Date getDateBefore(Date d, int n) {
		Calendar now = Calendar.getInstance();
		now.setTime(d);
		// The Calendar is lenient, so a day below 1 rolls into the previous month; day 2 minus 5
		// lands on the fourth-last day of that month.
		now.set(Calendar.DAY_OF_MONTH, now.get(Calendar.DAY_OF_MONTH) - n);
		return now.getTime();
	}

	public static Date getDateAfter(Date d, int day) {
		Calendar now = Calendar.getInstance();
		now.setTime(d);
		now.set(Calendar.DATE, now.get(Calendar.DATE) + day);
		return now.getTime();
	}

	public static String ConverToString(Date date) {
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		return df.format(date);
	}

	/**
	 * 按中国区域格式获取当前时间
	 */
	public static String getCurTimeByChina() {
		// Locale.CHINA sets only the formatting symbols; the time zone is still the device
		// default.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);

		Logger.d(TAG,"getCurTimeByChina:"+format.format(new Date()));
		return format.format(new Date());
	}

	/**
	 * 根据中国时间和节目ep的时间，获取节目各地区的时间
	 * 时区采用：GMT+08:00
	 * @param chinaTime 中国时间
	 * @param time_zone_time	ep中的时区时间  例如：23:30-23:49^T+09:00,需要先拆分能用的字段
     */
	public static String getTimeZoneTime(String chinaTime,String time_zone_time){
		Logger.d("getTimeZoneTime:",chinaTime+"  "+time_zone_time);

		final int chinaGMTMin=8*60;
		//china 时间
		int index=chinaTime.indexOf(":");
		int chinaMin=Integer.valueOf(chinaTime.substring(0,index))*60+Integer.valueOf(chinaTime.substring(index+1));

		//get 时区时间 “T” 字符串 的标志位
		index=time_zone_time.indexOf("T");
		//时区时间 前后 的符号
		char zoneTimeFlag=time_zone_time.charAt(index+1);

		String realZoneTime=time_zone_time.substring(index+2);
		index=realZoneTime.indexOf(":");

		int zoneMin=Integer.valueOf(realZoneTime.substring(0,index))*60+Integer.valueOf(realZoneTime.substring(index+1));

		// Worked case: "23:30" with "T+09:00" gives 1410 + (540 - 480) = 1470 minutes, which wraps
		// to 30, so "00:30". "10:00" with "T-05:00" gives 600 - 300 - 480 = -180, which wraps to
		// "21:00".
		if('+'==zoneTimeFlag) {
			chinaMin=chinaMin+(zoneMin-chinaGMTMin);
		}else{
			chinaMin=chinaMin-zoneMin-chinaGMTMin;
		}

		if(chinaMin>=60*24){
			chinaMin=chinaMin-60*24;
		}else if(chinaMin<0){
			chinaMin=60*24+chinaMin;
		}


		String time="";
		if(chinaMin/60<10){
			time="0"+chinaMin/60;
		}else{
			time=""+chinaMin/60;
		}

		if(chinaMin%60<10) {
			time = time + ":0" + chinaMin % 60;
		}else{
			time = time + ":" + chinaMin % 60;
		}
		return time;
	}

	/**
	 * 截取字符串开始时间
     */
	public static String splitToStartTime(String time){
		int index=time.indexOf("-");
		if(index>0){
			return time.substring(0,index).trim().toString();
		}
		return "";
	}

	/**
	 * 截取字符串的结束时间
     */
	public static String splitToEndTime(String time){
		int index=time.indexOf("-");
		if(index>0){
			// Everything after the first dash is kept, so "23:30-23:49^T+09:00" gives
			// "23:49^T+09:00".
			return time.substring(index+1,time.length()).trim().toString();
		}
		return "";
	}
	/**
	 * 判断当前时间是否在输入时间之前
	 * @param time (格式:HH:mm)
	 * @return 如果当前时间在输入时间之前，返回真，反之返回false
	 */
	public static boolean currentTimeBeforeTime(String time){
		boolean flag=false;

		SimpleDateFormat dff = new SimpleDateFormat("HH:mm");
		dff.setTimeZone(TimeZone.getTimeZone("GMT+08"));
		try {
			Calendar currentTime=Calendar.getInstance();
			Calendar beforeTime=Calendar.getInstance();
			// Reparsing the formatted current time drops the date, so only clock times compare; an
			// equal time or an unparsable input returns false.
			currentTime.setTime(dff.parse(dff.format(new Date())));
			beforeTime.setTime(dff.parse(time));
			if(currentTime.compareTo(beforeTime)<0){
				flag=true;
			}else{
				flag=false;
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return flag;
	}

	/**
	 * Whether a "HH:mm-HH:mm" programme range has ended. One that ends before it starts runs past
	 * midnight, and has ended only between its end and its start.
	 */
	public static boolean rangeEnded(String range){
		String start=splitToStartTime(range);
		String end=splitToEndTime(range);
		// For "22:00-01:00", 23:00 is not ended because the end sorts before the start and now is
		// after 22:00. 05:00 is ended because it is past 01:00 and before 22:00. String order
		// holds for zero-padded "HH:mm".
		return !currentTimeBeforeTime(end) && (end.compareTo(start)>=0 || currentTimeBeforeTime(start));
	}

	/**
	 * 获取系统时区
	 */
	public static String getSystemZoneTime(){
		// Standard-time offset of the device zone as "GMT+hh:mm", the form getTimeZoneTime reads;
		// daylight time is ignored.
		int min = TimeZone.getDefault().getRawOffset() / 60000;
		// A raw offset of -12600000 ms gives min -210, so "GMT-03:30".
		return String.format(Locale.US, "GMT%c%02d:%02d", min < 0 ? '-' : '+', Math.abs(min) / 60, Math.abs(min) % 60);
	}
}
