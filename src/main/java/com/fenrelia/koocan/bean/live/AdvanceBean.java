package com.fenrelia.koocan.bean.live;

/**
 * One EPG entry of a live channel: range is "HH:mm-HH:mm" (GMT+8), name the program's name.
 */
public class AdvanceBean {

    private String range;
    private String name;

    public String getRange() {
        return range;
    }

    public String getName() {
        return name;
    }
}
