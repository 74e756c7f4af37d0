/*
 * Serializable grouping of one ak with a list of BusEvtsInfo entries. Both constructors create an
 * empty evts list.
 */
package com.fenrelia.sepiasystem.domain;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BusInfo implements Serializable{
    private String ak;
    private List<BusEvtsInfo> evts;

    public BusInfo() {
        evts = new ArrayList<>();
    }

    public BusInfo(String ak) {
        this.ak = ak;
        evts = new ArrayList<>();
    }

    public String getAk() {
        return ak;
    }

    public void setAk(String ak) {
        this.ak = ak;
    }

    /**
     * Returns the live list, not a copy, so callers append to it in place.
     */
    public List<BusEvtsInfo> getEvts() {
        return evts;
    }

    public void setEvts(List<BusEvtsInfo> evts) {
        this.evts = evts;
    }
}
