package com.fenrelia.koocan.bean.live;

import java.util.List;

/**
 * A live channel of the EPG server, with its coming programs (advance) and play addresses
 * (liveStream).
 */
public class LiveProgramBean {

    private String program_code;     // 直播码
    private int CHID;                // 频道号
    private String title;            // 频道标题
    private String alias;            // 频道简称
    private String channel_name;     // 频道名
    private String mediacode;
    private int sequence;            // 频道顺序
    private List<AdvanceBean> advance;
    private List<String> liveStream; // 直播源地址
    /**
     * Not in the JSON: marks the channel now playing in the lists.
     */
    private transient boolean playing;

    public String getProgram_code() {
        return program_code;
    }

    public int getCHID() {
        return CHID;
    }

    public String getTitle() {
        return title;
    }

    public String getAlias() {
        return alias;
    }

    public String getChannel_name() {
        return channel_name;
    }

    public String getMediacode() {
        return mediacode;
    }

    public int getSequence() {
        return sequence;
    }

    public List<AdvanceBean> getAdvance() {
        return advance;
    }

    public List<String> getLiveStream() {
        return liveStream;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }
}
