/*
 * Maps one episode row of the afinal "links" table, tying an episode's mediaCode to its album's
 * albumCode. VodDao inserts or updates a row matched by mediaCode alone, and deletes rows either
 * all at once or by albumCode.
 */
package com.fenrelia.koocan.db;

import java.io.Serializable;

import net.tsz.afinal.annotation.sqlite.Id;
import net.tsz.afinal.annotation.sqlite.Table;

/**
 * 每个专辑对应多集数据
 */
@Table(name = "links")
public class Links implements Serializable {

    @Id(column="id")
    private int id;
    private String albumCode; // 专辑code
    /**
     * Used as the lookup key in VodDao.addLinks, so two episodes that share a mediaCode overwrite
     * each other even when they belong to different albums.
     */
    private String mediaCode; // 集数code
    private String mediaName; //专辑名称及集数
    private String short_title;
    /**
     * Set by callers; no VodDao query filters or sorts on it.
     */
    private long recordTime;

    public String getAlbumCode() {
        return albumCode;
    }

    public void setAlbumCode(String albumCode) {
        this.albumCode = albumCode;
    }

    public String getMediaCode() {
        return mediaCode;
    }

    public void setMediaCode(String mediaCode) {
        this.mediaCode = mediaCode;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getMediaName() {
        return mediaName;
    }

    public void setMediaName(String mediaName) {
        this.mediaName = mediaName;
    }


    public String getShort_title() {
        return short_title;
    }

    public void setShort_title(String short_title) {
        this.short_title = short_title;
    }

    public long getRecordTime() {
        return recordTime;
    }

    public void setRecordTime(long recordTime) {
        this.recordTime = recordTime;
    }
}
