/*
 * Callback hooks for a check: ready, result of type T, error and completion.
 */
package com.fenrelia.callBack;

public interface CheckCallback<T> {
    void onReady();

    void onOver(T ob);

    void onError(Throwable e);

    void onCompleted();
}
