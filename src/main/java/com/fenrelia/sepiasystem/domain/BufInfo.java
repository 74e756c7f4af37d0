/*
 * Serializable grouping of one ak with a list of BufEvtsInfo entries. Both constructors create an
 * empty evts list.
 */
package com.fenrelia.sepiasystem.domain;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BufInfo implements Serializable {
    private String ak;
    private List<BufEvtsInfo> evts;

    public BufInfo() {
        evts = new ArrayList<>();
    }

    public BufInfo(String ak) {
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
    public List<BufEvtsInfo> getEvts() {
        return evts;
    }

    public void setEvts(List<BufEvtsInfo> evts) {
        this.evts = evts;
    }
}
