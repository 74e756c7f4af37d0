package com.fenrelia.koocan.task;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fenrelia.koocan.app.MyVolley;

/**
 * Fetches a URL through the shared Volley queue and hands the Gson-parsed object to the callback,
 * with no caching (RequestCache adds that).
 */
public class Request {

    @SuppressWarnings("unchecked")
    public static <T> void request(final String url, Class<T> clazz, final Callback callback, Object volleyTag) {
        // A newer request with the same tag replaces the older one still pending.
        if (volleyTag != null) {
            MyVolley.getRequestQueue().cancelAll(volleyTag);
        }
        GsonRequest<T> request = new GsonRequest<T>(com.android.volley.Request.Method.GET, url, clazz,
                new Response.Listener<T>() {
                    @Override
                    public void onResponse(T response) {
                        callback.onSuccess(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                callback.onFailed(volleyError);
            }
        });
        request.setRetryPolicy(new DefaultRetryPolicy(10000, 3, 1.0f));
        if (volleyTag != null) {
            request.setTag(volleyTag);
        }
        MyVolley.getRequestQueue().add(request);
    }

    /**
     * Cancels the pending requests sent with this tag; their callbacks are not called.
     */
    public static void cancelRequest(String tag) {
        if (tag != null) {
            MyVolley.getRequestQueue().cancelAll(tag);
        }
    }
}
