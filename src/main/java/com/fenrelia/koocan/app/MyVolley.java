/*
 * Holds a single static Volley RequestQueue built on an HttpURLConnection stack. The
 * package-private init must run before getRequestQueue, which otherwise throws
 * IllegalStateException.
 */
package com.fenrelia.koocan.app;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;

public class MyVolley {

	private static final String TAG = "MyVolley";
	private static RequestQueue mRequestQueue;

	private MyVolley() {
		// no instances
	}

	static void init(Context context) {
		// Each call builds a new queue and replaces the stored one.
		mRequestQueue = Volley.newRequestQueue(context, new HurlStack());

	}

	public static RequestQueue getRequestQueue() {
		if (mRequestQueue != null) {
			return mRequestQueue;
		} else {
			throw new IllegalStateException("RequestQueue not initialized");
		}

	}
}
