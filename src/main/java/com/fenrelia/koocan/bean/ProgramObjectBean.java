/*
 * One page of programs: page is its number, total_pages the page count, so comparing them tells
 * whether more pages remain.
 */
package com.fenrelia.koocan.bean;

import java.util.List;

/**
 * One page of a category's programs.
 */
public class ProgramObjectBean {

    private int page;
    private int total_pages;
    private List<ProgramBean> objects;

    public int getPage() {
        return page;
    }

    public int getTotal_pages() {
        return total_pages;
    }

    public List<ProgramBean> getObjects() {
        return objects;
    }
}
