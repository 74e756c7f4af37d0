/*
 * Describes one child category: code, name, description, an ordering number and its images. Unlike
 * ProgramBean it has setters for code, name and webmedia, so code can build or change an entry as
 * well as read parsed data.
 */
package com.fenrelia.koocan.bean;

import com.fenrelia.koocan.utils.ImageSequenceHelper;

import java.io.Serializable;
import java.util.List;

/**
 * A child category of a home category: a tab, a topic or a live channel group.
 */
public class Subcategory implements Serializable, ImageSequenceHelper.ImageType {

    private String code;
    private String name;
    private String description;
    private int sequence;
    private List<WebmediaBean> webmedia;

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

    public String getDescription() {
        return description;
    }

    public int getSequence() {
        return sequence;
    }

    /**
     * Returns the stored list itself, not a copy, so a list passed to setWebmedia and later
     * changed shows those changes here.
     */
    @Override
    public List<WebmediaBean> getWebmedia() {
        return webmedia;
    }

    public void setWebmedia(List<WebmediaBean> webmedia) {
        this.webmedia = webmedia;
    }
}
