/*
 * Serializable grouping of one cuid with a list of BusInfo entries. Both constructors create an
 * empty apps list, so entries can be appended at once.
 */
package com.fenrelia.sepiasystem.domain;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BusEventInfo implements Serializable{
    private String cuid;
    private List<BusInfo> apps;

    public BusEventInfo() {
        apps = new ArrayList<>();
    }

    public BusEventInfo(String cuid) {
        this.cuid = cuid;
        apps = new ArrayList<>();
    }

    public String getCuid() {
        return cuid;
    }

    public void setCuid(String cuid) {
        this.cuid = cuid;
    }

    /**
     * Returns the live list, not a copy, so changes made through it show up in this object.
     */
    public List<BusInfo> getApps() {
        return apps;
    }

    public void setApps(List<BusInfo> apps) {
        this.apps = apps;
    }
}
