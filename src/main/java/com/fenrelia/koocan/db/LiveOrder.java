/*
 * Maps one live-broadcast reservation row of the afinal "live_order" table. Each row copies the
 * channel's identifying fields and adds the reserved programme's id and time window. VodDao saves
 * these rows and finds, counts or deletes them by program_code, optionally narrowed by start_time.
 * A reservation is therefore identified by that pair rather than by id or live_order_id.
 */
package com.fenrelia.koocan.db;

import java.io.Serializable;

import net.tsz.afinal.annotation.sqlite.Id;
import net.tsz.afinal.annotation.sqlite.Table;

/**
 * 直播预约表
 */
@Table(name = "live_order")
public class LiveOrder implements Serializable{
    @Id(column = "id")
    private int     id;
    /**
     * Not used by any VodDao lookup; reservations are matched by program_code and start_time.
     */
    private int     live_order_id;    //被预约节目的节目ID
    private int     CHID;             //频道号
    private String  title;            //频道标题
    private String  alias;            //频道简称
    private String  saveTime;         //保存的时间:年月日
    private String  channel_name;     //频道名
    private String  channel_type;     //频道类型
    private String  program_code;     //互联网直播码
    private String  advance_name;     //提前提醒的时间
    /**
     * Compared by exact string equality in VodDao, so the value used to count or delete must be
     * formatted exactly as it was when saved. A reservation saved with one start_time string is
     * not found with a differently formatted version of the same time.
     */
    private String  start_time;       //直播开始时间
    /**
     * Stored only; no VodDao condition reads it.
     */
    private String  end_time;         //直播结束时间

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

    public String getChannel_type() {
        return channel_type;
    }

    public void setChannel_type(String channel_type) {
        this.channel_type = channel_type;
    }

    public String getAdvance_name() {
        return advance_name;
    }

    public void setAdvance_name(String advance_name) {
        this.advance_name = advance_name;
    }

    public String getStart_time() {
        return start_time;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public String getEnd_time() {
        return end_time;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public int getLive_order_id() {
        return live_order_id;
    }

    public void setLive_order_id(int live_order_id) {
        this.live_order_id = live_order_id;
    }

    @Override
    public String toString() {
        // Lists every field in declaration order, for logging.
        return "LiveOrder{" +
                "id=" + id +
                ", live_order_id=" + live_order_id +
                ", CHID=" + CHID +
                ", title='" + title + '\'' +
                ", alias='" + alias + '\'' +
                ", saveTime='" + saveTime + '\'' +
                ", channel_name='" + channel_name + '\'' +
                ", channel_type='" + channel_type + '\'' +
                ", program_code='" + program_code + '\'' +
                ", advance_name='" + advance_name + '\'' +
                ", start_time='" + start_time + '\'' +
                ", end_time='" + end_time + '\'' +
                '}';
    }
}
