/*
 * Sends one GET request for a ProgramObjectBean and passes its outcome to a single listener. The
 * task is itself Volley's success and error listener, so results come back through onResponse and
 * onErrorResponse. Both attach the isLoadMoreType given at construction. The listener must be set
 * before the response arrives, or the result is dropped.
 */
package com.fenrelia.koocan.task;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fenrelia.koocan.app.MyVolley;
import com.fenrelia.koocan.bean.ProgramObjectBean;
import com.fenrelia.koocan.utils.Logger;

/**
 * Loads a ProgramObjectBean from url and forwards it, or its failure, to the listener together with
 * isLoadMoreType, so the caller knows which kind of load produced it.
 */
public class RequestHotTask implements Response.ErrorListener, Response.Listener<ProgramObjectBean> {
	private final String TAG = "RequestHotTask";
	private String url;

	private boolean isLoadMoreType = false;
	private OnHotVideoInfoListener onHotVideoInfoListener = null;

	public RequestHotTask(String url, boolean isLoadMoreType) {
		this.isLoadMoreType = isLoadMoreType;
		this.url = url;
	}

	public void setHotVideoInfoListener(OnHotVideoInfoListener onHotVideoInfoListener) {
		this.onHotVideoInfoListener = onHotVideoInfoListener;
	}

	/**
	 * Each call queues a fresh request tagged with TAG, so cancelAll on that tag drops them
	 * together; it allows one retry with a 10000 ms timeout.
	 */
	public void starRequest() {
		GsonRequest<ProgramObjectBean> mVodData = new GsonRequest<ProgramObjectBean>(com.android.volley.Request.Method.GET, url,
				ProgramObjectBean.class, this, this);
		Logger.i(TAG, "url:" + url);
		mVodData.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));
		mVodData.setPriority(com.android.volley.Request.Priority.HIGH);
		mVodData.setTag(TAG);
		MyVolley.getRequestQueue().add(mVodData);
	}

	@Override
	public void onErrorResponse(VolleyError volleyError) {
		// Only the error's toString text is forwarded, not the VolleyError itself.
		if (onHotVideoInfoListener != null && volleyError != null) {
			onHotVideoInfoListener.hotVideoInfoError(volleyError.toString(), isLoadMoreType);
		}
	}

	@Override
	public void onResponse(ProgramObjectBean hotProgramObjectBean) {
		if (onHotVideoInfoListener != null && hotProgramObjectBean != null) {
			onHotVideoInfoListener.hotVideoInfoSuccess(hotProgramObjectBean, isLoadMoreType);
		}
	}

	public interface OnHotVideoInfoListener {
		public void hotVideoInfoSuccess(ProgramObjectBean topObjectBean, boolean isLoadingType);

		public void hotVideoInfoError(String errorMsg, boolean isLoadingType);
	}

}
