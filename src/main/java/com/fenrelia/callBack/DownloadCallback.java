/*
 * Progress callback that receives an integer percent and a speed string.
 */
package com.fenrelia.callBack;

public interface DownloadCallback {

    void onPercent(int percent);

    void onSpeed(String speed);
}
