/*
 * Shared base for the app's fragments. It builds the EPG request URLs from the server and product
 * code held by AppInfoHelper, shows a short toast when sharing isn't supported, and hooks the
 * lifecycle into NBS tracing. Each URL method reads AppInfoHelper on every call, so a changed
 * server or product code applies to the next request. Subclasses keep the tracing only by calling
 * super in their lifecycle overrides.
 */
package com.fenrelia.koocan.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.fenrelia.koocan.R;
import com.fenrelia.koocan.app.AppInfoHelper;

import java.util.Locale;

@NBSInstrumented
public abstract class BaseFragment extends Fragment {

    /**
     * Flag for subclasses; nothing in this class reads or sets it.
     */
    protected boolean isPrepared;

    /**
     * Category list for the product in ascending order, up to 100 per page, over plain HTTP.
     */
    public String getMainRequestUrl() {
        String mEpgServer = AppInfoHelper.getmEpgServer();
        String mProductCode = AppInfoHelper.getmProductCode();
        return String.format(Locale.US, "http://%s/api/epg/product/%s/category?direction=asc&results_per_page=100",
                mEpgServer, mProductCode);
    }

    public String getProgramRequestUrl(String categoryCode) {
        // -100 as page marks "no paging", so this overload builds the URL without a page query.
        return getProgramRequestUrl(categoryCode, -100, -100);
    }

    public String getProgramRequestUrl(String categoryCode, int page, int pageSize) {
        String mEpgServer = AppInfoHelper.getmEpgServer();
        String mProductCode = AppInfoHelper.getmProductCode();
        String url;
        // Only page is checked for the marker, and pageSize is then ignored. E.g. ("abc", -100,
        // -100) gives .../category/abc/program with no query, while ("abc", 2, 18) adds
        // ?page=2&results_per_page=18.
        if (page == -100) {
            url = String.format(Locale.US, "http://%s/api/epg/product/%s/category/%s/program",
                    mEpgServer, mProductCode, categoryCode);
        } else {
            url = String.format(Locale.US, "http://%s/api/epg/product/%s/category/%s/program?page=%d&results_per_page=%d",
                    mEpgServer, mProductCode, categoryCode, page, pageSize);
        }
        return url;
    }

    public void notifyUnSupportShare() {
        Toast.makeText(getContext(), R.string.no_share, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The trace is named after the concrete subclass, so each screen traces under its own
        // class name.
        NBSTraceEngine.startTracing(this.getClass().getName());
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionStopped(this.getClass().getName(), isVisible());
        super.onPause();
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(this.getClass().getName());
        super.onStart();
    }

}
