/*
 * Maps one live channel row of the afinal "live_channel" table, with id as the key column and
 * every other column exposed by a getter and setter. VodDao saves these rows, lists them all or by
 * channel_type, and checks for or deletes them by program_code.
 */
package com.fenrelia.koocan.db;

import java.io.Serializable;

import net.tsz.afinal.annotation.sqlite.Id;
import net.tsz.afinal.annotation.sqlite.Table;

/**
 * 直播频道表
 */
@Table(name = "live_channel")
public class LiveChannel implements Serializable {

    @Id(column = "id")
    private int id;
    private int CHID;                // 频道号
    private String channel_name;     // 频道名
    private String title;            // 频道标题
    private String alias;            // 频道简称
    private String saveTime;         // 保存的时间：年月日
    /**
     * VodDao checks existence and deletes by this column, so every row sharing a code is affected
     * together.
     */
    private String program_code;     // 媒体播放码
    private int sequence;            // 频道顺序
    private String mediacode;        // 互联网码率播放地址
    /**
     * Held as text, but VodDao's type queries take an int and quote it. A channel of type 2
     * therefore matches only the stored string "2".
     */
    private String channel_type;     // 频道类型

    public int getCHID() {
        return CHID;
    }

    public void setCHID(int CHID) {
        this.CHID = CHID;
    }

    public String getChannel_name() {
        return channel_name;
    }

    public void setChannel_name(String channel_name) {
        this.channel_name = channel_name;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getSaveTime() {
        return saveTime;
    }

    public void setSaveTime(String saveTime) {
        this.saveTime = saveTime;
    }

    public String getProgram_code() {
        return program_code;
    }

    public void setProgram_code(String program_code) {
        this.program_code = program_code;
    }

    public int getSequence() {
        return sequence;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public String getMediacode() {
        return mediacode;
    }

    public void setMediacode(String mediacode) {
        this.mediacode = mediacode;
    }

    public String getChannel_type() {
        return channel_type;
    }

    public void setChannel_type(String channel_type) {
        this.channel_type = channel_type;
    }

    @Override
    public String toString() {
        // Omits channel_type, so two rows that differ only in type print the same.
        return "LiveChannel{" + "id=" + id + ", CHID=" + CHID + ", channel_name='"
                + channel_name + '\'' + ", title='" + title + '\'' + ", alias='"
                + alias + '\'' + ", saveTime='" + saveTime + '\''
                + ", program_code='" + program_code + '\'' + ", sequence="
                + sequence + ", mediacode='" + mediacode + '\'' + '}';
    }
}
