/*
 * Serializable grouping of one ak with a list of ChnEvtsInfo entries held in chns. Both
 * constructors create that list empty.
 */
package com.fenrelia.sepiasystem.domain;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ChnInfo implements Serializable {
    private String ak;//appkey
    private List<ChnEvtsInfo> chns;

    public ChnInfo() {
        chns = new ArrayList<>();
    }

    public ChnInfo(String ak) {
        this.ak = ak;
        chns = new ArrayList<>();
    }

    public String getAk() {
        return ak;
    }

    public void setAk(String ak) {
        this.ak = ak;
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<ChnEvtsInfo> getChns() {
        return chns;
    }

    public void setChns(List<ChnEvtsInfo> chns) {
        this.chns = chns;
    }
}
