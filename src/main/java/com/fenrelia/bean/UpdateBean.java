package com.fenrelia.bean;

/**
 * Update document: the newest version and where its apk is downloaded from.
 */
public class UpdateBean {
    private int versionCode;
    private String versionName;
    private String url;

    public int getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getUrl() {
        return url;
    }
}
