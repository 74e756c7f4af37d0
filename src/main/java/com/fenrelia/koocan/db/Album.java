/*
 * Holds one saved album row for the afinal FinalDb table "albums". The annotations map the class
 * to the table and mark id as the key column, and every other field is read and written through
 * its getter and setter. VodDao keeps favourites and play records in this one table and tells them
 * apart by typeId. It finds a row by albumCode plus typeId.
 */
package com.fenrelia.koocan.db;

import java.io.Serializable;

import net.tsz.afinal.annotation.sqlite.Id;
import net.tsz.afinal.annotation.sqlite.Table;

/**
 * 专辑表
 */

@Table(name = "albums")
public class Album implements Serializable {

    @Id(column = "id")
    private int id;
    private String streamCode;// 热点视频流程码
    private String albumCode; // 专辑code
    private String albumType; // 专辑类型
    private String albumTitle; // 专辑标题
    private String albumPic; // 专辑图片
    private String movieRate; // 评分
    private int albumUpdate; // 最新集
    private int playIndex; // 播放到第几集
    private int totalNum; //总集数
    private long playTime; //播放时间
    /**
     * Stored as text. VodDao's time-range queries compare it with formatted date strings using SQL
     * string ordering, so the values must come from the same formatter if they are to sort by
     * time.
     */
    private String saveTime; //保存时间
    private String similarCode;//相似视频播放码
    /**
     * Must be one of the VodDao DB_ constants, 0 to 3. The same albumCode may be stored once per
     * typeId, for example once as a favourite (0) and once as a play record (3).
     */
    private int typeId; //保存类型：见VodDao中的DB_FAV_VIDEO、DB_FAV_TOPIC、DB_FAV_NEWS、DB_RECORD_TYPE

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getAlbumCode() {
        return albumCode;
    }

    public void setAlbumCode(String albumCode) {
        this.albumCode = albumCode;
    }

    public String getAlbumType() {
        return albumType;
    }

    public void setAlbumType(String albumType) {
        this.albumType = albumType;
    }

    public String getAlbumTitle() {
        return albumTitle;
    }

    public void setAlbumTitle(String albumTitle) {
        this.albumTitle = albumTitle;
    }

    public String getAlbumPic() {
        return albumPic;
    }

    public void setAlbumPic(String albumPic) {
        this.albumPic = albumPic;
    }

    public String getMovieRate() {
        return movieRate;
    }

    public void setMovieRate(String movieRate) {
        this.movieRate = movieRate;
    }

    public int getAlbumUpdate() {
        return albumUpdate;
    }

    public void setAlbumUpdate(int albumUpdate) {
        this.albumUpdate = albumUpdate;
    }

    public int getPlayIndex() {
        return playIndex;
    }

    public void setPlayIndex(int playIndex) {
        this.playIndex = playIndex;
    }

    public int getTotalNum() {
        return totalNum;
    }

    public void setTotalNum(int totalNum) {
        this.totalNum = totalNum;
    }

    public int getTypeId() {
        return typeId;
    }

    public void setTypeId(int typeId) {
        this.typeId = typeId;
    }

    public long getPlayTime() {
        return playTime;
    }

    public void setPlayTime(long playTime) {
        this.playTime = playTime;
    }

    public String getSaveTime() {
        return saveTime;
    }

    public void setSaveTime(String saveTime) {
        this.saveTime = saveTime;
    }

    public String getSimilarCode() {
        return similarCode;
    }

    public void setSimilarCode(String similarCode) {
        this.similarCode = similarCode;
    }

    public String getStreamCode() {
        return streamCode;
    }

    public void setStreamCode(String streamCode) {
        this.streamCode = streamCode;
    }

    @Override
    public String toString() {
        // Lists every field for debugging, with streamCode appended last rather than in
        // declaration order.
        return "Album{" +
                "id=" + id +
                ", albumCode='" + albumCode + '\'' +
                ", albumType='" + albumType + '\'' +
                ", albumTitle='" + albumTitle + '\'' +
                ", albumPic='" + albumPic + '\'' +
                ", movieRate='" + movieRate + '\'' +
                ", albumUpdate=" + albumUpdate +
                ", playIndex=" + playIndex +
                ", totalNum=" + totalNum +
                ", playTime=" + playTime +
                ", saveTime='" + saveTime + '\'' +
                ", similarCode='" + similarCode + '\'' +
                ", typeId=" + typeId +
                ", streamCode='" + streamCode + '\'' +
                '}';
    }
}
