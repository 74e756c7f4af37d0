/*
 * One row of the live_channel_title table, mapped through the afinal annotations: id is the key
 * column and code, name and sequence hold the category itself. Only those three fields have
 * getters and setters.
 */
package com.fenrelia.koocan.db;

import java.io.Serializable;

import net.tsz.afinal.annotation.sqlite.Id;
import net.tsz.afinal.annotation.sqlite.Table;

/**
 * 直播频道分类表: the live category and its subcategories, the tabs of the live page.
 */
@Table(name = "live_channel_title")
public class LiveChannelTitle implements Serializable {

    /**
     * Key column with no getter or setter; toString is the only method here that reads it.
     */
    @Id(column = "id")
    private int id;
    private String code;             // 分类编码
    private String name;             // 分类名
    private int sequence;            // 分类顺序

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getSequence() {
        return sequence;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    @Override
    public String toString() {
        return "LiveChannelTitle{" + "id=" + id + ", code='" + code + '\'' + ", name='"
                + name + '\'' + ", sequence=" + sequence + '}';
    }
}
