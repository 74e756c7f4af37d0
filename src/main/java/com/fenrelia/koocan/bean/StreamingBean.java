package com.fenrelia.koocan.bean;

import java.io.Serializable;

/**
 * One episode of a program; mediacode names its stream on the local stream module.
 */
public class StreamingBean implements Serializable {

    private String mediacode;        // 媒体播放码
    private String streaming_name;   // 剧集名, e.g. "第12集"
    private String short_title;
    private int sequence;            // 剧集顺序

    public String getMediacode() {
        return mediacode;
    }

    public String getStreaming_name() {
        return streaming_name;
    }

    public String getShort_title() {
        return short_title;
    }

    public int getSequence() {
        return sequence;
    }
}
