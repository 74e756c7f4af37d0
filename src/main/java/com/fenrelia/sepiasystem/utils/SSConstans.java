/*
 * Shared string values for business types, play kinds and channel CP names, plus a builder for the
 * upload address. The fields are public static and not final, so any code can reassign them.
 */
package com.fenrelia.sepiasystem.utils;

public class SSConstans {
    // 业务类型
    public static String BUS_TYPE_3A = "3a";
    public static String BUS_TYPE_EPG = "epg";
    public static String BUS_TYPE_GSLB = "gslb";

    /**
     * 所有数据请求url
     */
    public static String getAllPostUrl(String baseDomain) {
        // Appends the fixed path exactly as written, so a baseDomain ending in "/" produces a
        // doubled slash.
        return baseDomain + "/sepia/v2/statis/upload/mobile";
    }

    public static String SEPIA_PLAY_VOD = "vod";
    public static String SEPIA_PLAY_LIVE = "live";
    public static String SEPIA_PLAY_PB = "pb";
    public static String SEPIA_PLAY_YOUTUBE = "u2b";

    /** 第三方CP服务 */
    public static String CHN_CP_CIBN = "cibn";
    public static String CHN_CP_MGTV = "mgtv";
}
