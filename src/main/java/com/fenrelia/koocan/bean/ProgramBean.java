/*
 * Carries one program's details as fields that are only read: codes, titles, episode counts,
 * credits and four nested lists (episodes, images, genres, regions). Through getWebmedia it
 * implements ImageSequenceHelper.ImageType, so code written against that type handles a program's
 * images the same way as a Subcategory's. It is Serializable, like each of its nested bean types.
 */
package com.fenrelia.koocan.bean;

import com.fenrelia.koocan.utils.ImageSequenceHelper;

import java.io.Serializable;
import java.util.List;

/**
 * A program of the EPG server (a video, a series or a hot clip), parsed by Gson; field names are
 * the JSON names.
 */
public class ProgramBean implements Serializable, ImageSequenceHelper.ImageType {

    private String program_code;     // 节目编码
    private String program_type;     // 节目类型
    private String title;
    private String short_title;
    private int current_num;         // 已更新集数
    private int total_num;           // 总集数
    /**
     * Kept as text, so a rating must be parsed before any numeric comparison.
     */
    private String movierate;        // 评分
    private String actor;
    private String director;
    private String releasedate;
    private String description;
    /**
     * Ordering key among sibling programs; nothing in this bean sorts by it.
     */
    private int sequence;
    /**
     * One entry per episode; current_num and total_num are separate counts and are not derived
     * from this list's size.
     */
    private List<StreamingBean> streaming;
    private List<WebmediaBean> webmedia;
    private List<GenreBean> genre;
    private List<LocationBean> location;

    public String getProgram_code() {
        return program_code;
    }

    public String getProgram_type() {
        return program_type;
    }

    public String getTitle() {
        return title;
    }

    public String getShort_title() {
        return short_title;
    }

    public int getCurrent_num() {
        return current_num;
    }

    public int getTotal_num() {
        return total_num;
    }

    public String getMovierate() {
        return movierate;
    }

    public String getActor() {
        return actor;
    }

    public String getDirector() {
        return director;
    }

    public String getReleasedate() {
        return releasedate;
    }

    public String getDescription() {
        return description;
    }

    public int getSequence() {
        return sequence;
    }

    public List<StreamingBean> getStreaming() {
        return streaming;
    }

    /**
     * Satisfies ImageSequenceHelper.ImageType by returning the image list itself, or null when the
     * data carried none.
     */
    @Override
    public List<WebmediaBean> getWebmedia() {
        return webmedia;
    }

    public List<GenreBean> getGenre() {
        return genre;
    }

    public List<LocationBean> getLocation() {
        return location;
    }
}
