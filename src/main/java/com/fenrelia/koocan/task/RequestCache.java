/*
 * Fetches JSON by URL through Volley and keeps each decoded result in a static map, so later calls
 * for the same URL skip the network. A hit is replayed to the callback on the main thread after a
 * 500 ms timer. A miss sends a GET GsonRequest whose success reaches the callback and then fills
 * the map. Passing a tag first cancels queued requests that carry that tag.
 */
package com.fenrelia.koocan.task;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fenrelia.koocan.app.MyVolley;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class RequestCache extends Request {

    private static HashMap<String, Object> cache = new HashMap<String, Object>();

    public static <T> void request(final String url, Class<T> clazz, final Callback callback) {
        request(url, clazz, callback, null);
    }

    @SuppressWarnings("unchecked")
    public static <T> void request(final String url, Class<T> clazz, final Callback callback, Object volleyTag) {

        if (volleyTag != null) {
            MyVolley.getRequestQueue().cancelAll(volleyTag);
        }

        // A null result never counts as a hit, so a URL whose body decoded to null is fetched
        // again.
        if (cache.get(url) != null) {
            Observable.timer(500, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread()).forEach(new Action1<Long>() {
                @Override
                public void call(Long aLong) {
                    callback.onSuccess((T) cache.get(url));
                }
            });

        } else {
            GsonRequest<T> request = new GsonRequest<T>(com.android.volley.Request.Method.GET, url, clazz,
                    new Response.Listener<T>() {
                        @Override
                        public void onResponse(T response) {
                            callback.onSuccess(response);
                            cache.put(url, response);
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    callback.onFailed(volleyError);
                }
            });
            // Each attempt waits 10000 ms, with up to 3 retries; the 1.0 multiplier keeps the
            // timeout the same between attempts.
            request.setRetryPolicy(new DefaultRetryPolicy(10000, 3, 1.0f));

            if (volleyTag != null) {
                request.setTag(volleyTag);
            }
            MyVolley.getRequestQueue().add(request);
        }

    }

}
