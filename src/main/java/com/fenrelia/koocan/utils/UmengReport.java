/*
 * Reports four kinds of channel events to the Umeng analytics SDK through MobclickAgent.onEvent.
 * Each report method builds the same three attributes: the current device-local time formatted as
 * "yyyy-MM-dd HH:mm:ss", the program id, and the program name. The methods differ only in the
 * event id that they send. A new SimpleDateFormat is created on every call, so no formatter
 * instance is shared between threads.
 */
package com.fenrelia.koocan.utils;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class UmengReport {
    /**
     * These are the attribute keys inside each event map, and they must match the keys defined for
     * the events on the analytics side.
     */
    public static final String EVENT_CHANGNEL_ID = "channelID";
    public static final String EVENT_START_TIME = "startTime";
    public static final String EVENT_CHANNEL_NAME = "channelName";

    /**
     * The event ids are the CH_ names sent as the second argument of onEvent; the constant names
     * here do not match them exactly.
     */
    public static final String BUFFERING = "CH_BUFFERING";
    public static final String SAVE = "CH_FAV";
    public static final String PLAY = "CH_PLAY";
    public static final String REPLAY = "CH_REPLAY";


    public static void reportBuffering(Context mContext, String programId, String programName) {
        // The locale only fixes how digits and separators are rendered; the time zone is the
        // device default, so an event at 20:05 local time is sent as, for example, "2020-01-01
        // 20:05:00".
        SimpleDateFormat sDateFormat    =   new    SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        HashMap<String, String> eventMap = new HashMap<>();
        eventMap.put(EVENT_START_TIME, sDateFormat.format(new Date()));
        // A null programId or programName is put into the map unchanged, because HashMap accepts
        // null values.
        eventMap.put(EVENT_CHANGNEL_ID, programId);
        eventMap.put(EVENT_CHANNEL_NAME, programName);
        MobclickAgent.onEvent(mContext, BUFFERING, eventMap);
    }

    public static void reportProgramSave(Context mContext, String programId, String programName) {
        SimpleDateFormat sDateFormat    =   new    SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        HashMap<String, String> eventMap = new HashMap<>();
        eventMap.put(EVENT_START_TIME, sDateFormat.format(new Date()));
        eventMap.put(EVENT_CHANGNEL_ID, programId);
        eventMap.put(EVENT_CHANNEL_NAME, programName);
        MobclickAgent.onEvent(mContext, SAVE, eventMap);
    }

    /**
     * 开始播放上报
     *
     * @param mContext
     */
    public static void reportProgramPlay(Context mContext, String programId, String programName) {
        SimpleDateFormat sDateFormat    =   new    SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        HashMap<String, String> eventMap = new HashMap<>();
        eventMap.put(EVENT_START_TIME, sDateFormat.format(new Date()));
        eventMap.put(EVENT_CHANGNEL_ID, programId);
        eventMap.put(EVENT_CHANNEL_NAME, programName);
        MobclickAgent.onEvent(mContext, PLAY, eventMap);
    }

    /**
     * 回看 开始播放上报
     *
     * @param mContext
     */
    public static void reportProgramRePlay(Context mContext, String programId, String programName) {
        SimpleDateFormat sDateFormat    =   new    SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        HashMap<String, String> eventMap = new HashMap<>();
        eventMap.put(EVENT_START_TIME, sDateFormat.format(new Date()));
        eventMap.put(EVENT_CHANGNEL_ID, programId);
        eventMap.put(EVENT_CHANNEL_NAME, programName);
        MobclickAgent.onEvent(mContext, REPLAY, eventMap);
    }

}
