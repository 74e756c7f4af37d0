/*
 * Holds the home category list in objects and hands back that same list from getObjects.
 */
package com.fenrelia.koocan.bean;

import java.util.List;

/**
 * The product's category list.
 */
public class HomeRecommendBean {

    private List<HomeRecommendItemBean> objects;

    public List<HomeRecommendItemBean> getObjects() {
        return objects;
    }
}
