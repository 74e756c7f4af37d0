package com.fenrelia.koocan.bean.event;

import com.fenrelia.koocan.bean.live.LiveProgramBean;

import java.util.List;

/**
 * EventBus notice from a channel list to the live player: the list, the chosen position, whether
 * to start playing, and the list's live type.
 */
public class UpdateChannelEvent {

    private List<LiveProgramBean> listChannel;
    private int position;
    private boolean isPlay;
    private String liveType;

    public UpdateChannelEvent(List<LiveProgramBean> listChannel, int position, boolean isPlay, String liveType) {
        this.listChannel = listChannel;
        this.position = position;
        this.isPlay = isPlay;
        this.liveType = liveType;
    }

    public List<LiveProgramBean> getListChannel() {
        return listChannel;
    }

    public int getPosition() {
        return position;
    }

    public boolean isPlay() {
        return isPlay;
    }

    public String getLiveType() {
        return liveType;
    }
}
