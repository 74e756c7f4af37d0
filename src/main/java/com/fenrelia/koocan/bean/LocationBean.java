/*
 * Holds a program's region as one country string, readable only.
 */
package com.fenrelia.koocan.bean;

import java.io.Serializable;

/**
 * 节目地区
 */
public class LocationBean implements Serializable {

    private String country;

    public String getCountry() {
        return country;
    }
}
