/*
 * Abstract adapter that implements both the check and the download callbacks with empty bodies, so
 * a subclass overrides only the hooks it needs.
 */
package com.fenrelia.callBack;

public abstract class SimpleCallback<T> implements CheckCallback<T>, DownloadCallback {
    @Override
    public void onReady() {

    }

    @Override
    public void onOver(T ob) {

    }

    @Override
    public void onError(Throwable e) {

    }

    @Override
    public void onCompleted() {

    }

    @Override
    public void onSpeed(String speed) {

    }

    @Override
    public void onPercent(int percent) {

    }
}
