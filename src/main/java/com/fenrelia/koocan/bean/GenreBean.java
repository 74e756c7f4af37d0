/*
 * Holds one genre title of a program, readable only through getTitle.
 */
package com.fenrelia.koocan.bean;

import java.io.Serializable;

/**
 * 节目类型
 */
public class GenreBean implements Serializable {

    private String title;

    public String getTitle() {
        return title;
    }
}
