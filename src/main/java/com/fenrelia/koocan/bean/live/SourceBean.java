package com.fenrelia.koocan.bean.live;

/**
 * One play address of a live channel, numbered from 1 in the source list.
 */
public class SourceBean {

    private int index;
    private String address;
    private boolean playing;

    public SourceBean(int index, String address, boolean playing) {
        this.index = index;
        this.address = address;
        this.playing = playing;
    }

    public int getIndex() {
        return index;
    }

    public String getAddress() {
        return address;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }
}
