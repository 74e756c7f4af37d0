/*
 * Serializable holder that pairs ak and ver with a list of EventTime entries and an optional
 * DevInfo in pr. Every constructor starts evts as an empty ArrayList, so callers can append events
 * right away without a null check.
 */
package com.fenrelia.sepiasystem.domain;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AppInfo implements Serializable{
    private String ak;//appkey
    private String ver;//app版本号
    private List<EventTime> evts;
    private DevInfo pr;

    /**
     * Leaves ak, ver and pr null.
     */
    public AppInfo(){
        evts = new ArrayList<>();
    }
    public AppInfo(String ak, String ver) {
        this.ak = ak;
        this.ver = ver;
        evts = new ArrayList<>();
    }

    /**
     * The only constructor that sets pr. The other two leave it null until setPr is called.
     */
    public AppInfo(String ak, String ver, DevInfo pr) {
        this.ak = ak;
        this.ver = ver;
        this.pr = pr;
        evts = new ArrayList<>();
    }

    public String getAk() {
        return ak;
    }

    public void setAk(String ak) {
        this.ak = ak;
    }

    public String getVer() {
        return ver;
    }

    public void setVer(String ver) {
        this.ver = ver;
    }

    /**
     * Returns the internal list itself, so adding to it changes this object.
     */
    public List<EventTime> getEvts() {
        return evts;
    }

    public void setEvts(List<EventTime> evts) {
        this.evts = evts;
    }

    public DevInfo getPr() {
        return pr;
    }

    public void setPr(DevInfo pr) {
        this.pr = pr;
    }
}
