/*
 * Delivers either a request's parsed result or its Volley failure to the caller.
 */
package com.fenrelia.koocan.task;

import com.android.volley.VolleyError;

public interface Callback<T> {

    void onSuccess(T t);
    void onFailed(VolleyError volleyError);

}
