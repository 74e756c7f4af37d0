package com.fenrelia.koocan.bean;

import java.io.Serializable;

/**
 * One image of a program or topic: media_type names its kind ("poster", "icon", ...) and imageurl
 * is a path on the EPG server.
 */
public class WebmediaBean implements Serializable {

    private String media_type;
    private String imageurl;

    public String getMedia_type() {
        return media_type;
    }

    public void setMedia_type(String media_type) {
        this.media_type = media_type;
    }

    public String getImageurl() {
        return imageurl;
    }

    public void setImageurl(String imageurl) {
        this.imageurl = imageurl;
    }
}
