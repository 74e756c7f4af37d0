package com.fenrelia.koocan.bean;

import java.util.List;

/**
 * A top-level category of the product; sequence tells which home part it feeds.
 */
public class HomeRecommendItemBean {

    private String code;
    private String name;
    private String en_name;
    private int sequence;
    private List<Subcategory> subcategory;

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getEn_name() {
        return en_name;
    }

    public int getSequence() {
        return sequence;
    }

    public List<Subcategory> getSubcategory() {
        return subcategory;
    }
}
