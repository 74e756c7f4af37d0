/*
 * A Volley request that decodes the response body into an instance of a given class with Gson and
 * passes it to a listener. Volley calls parseNetworkResponse on its worker thread and then
 * deliverResponse with the parsed object. Decode failures become ParseError and go to the error
 * listener instead. Optional form parameters and a priority are kept per request.
 */
package com.fenrelia.koocan.task;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.fenrelia.koocan.utils.Logger;

import java.io.UnsupportedEncodingException;
import java.util.Map;

public class GsonRequest<T> extends com.android.volley.Request<T> {
    private final String TAG = GsonRequest.class.getSimpleName();
    private final Gson mGson;
    private final Class<T> mClazz;
    private final Response.Listener<T> mListener;
    private Priority mPriority;
    /**
     * Set only by the third constructor and null otherwise, which Volley reads as no body
     * parameters.
     */
    private Map<String,String> params;

    public GsonRequest(int method, String url, Class<T> clazz, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        mClazz = clazz;
        mListener = listener;
        Logger.i(TAG, "url:" + url);
        mGson = new Gson();
    }

    /**
     * Uses the caller's Gson instance instead of a new default one and, unlike the first
     * constructor, does not log the URL.
     */
    public GsonRequest(int method, String url, Class<T> clazz, Response.Listener<T> listener, Response.ErrorListener errorListener,
                       Gson gson){
        super(method, url, errorListener);
        mClazz = clazz;
        mListener = listener;
        mGson = gson;
    }

    public GsonRequest(int method, String url, Class<T> clazz, Map<String, String> params, Response.Listener<T> listener, Response.ErrorListener errorListener){
        super(method, url, errorListener);
        mClazz = clazz;
        this.params = params;
        mListener = listener;
        mGson = new Gson();
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        return params;
    }

    public void setPriority(Priority priority) {
        this.mPriority = priority;
    }

    @Override
    public Priority getPriority() {
        // Requests stay HIGH unless setPriority was called with a non-null value.
        return (mPriority != null ? mPriority : Priority.HIGH);
    }

    @Override
    protected void deliverResponse(T response) {
        mListener.onResponse(response);
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            // Decodes the bytes with the charset from the Content-Type header; the parsed cache
            // headers let Volley's cache store the result.
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));

            return Response.success(
                    mGson.fromJson(json, mClazz),
                    HttpHeaderParser.parseCacheHeaders(response));

        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JsonSyntaxException e) {
            return Response.error(new ParseError(e));
        }
    }
}
