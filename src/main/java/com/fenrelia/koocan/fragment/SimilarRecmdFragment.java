/*
 * Fetches up to nine programs of one category from the EPG server and shows them as a grid;
 * tapping one reopens PlayActivity with that program. initView reads type and similarCode from the
 * arguments before it builds the adapter. processLogic sends the first request, and setSimilarCode
 * sends another whenever the host supplies a new code. Each response replaces the contents of the
 * list the adapter already holds.
 */
package com.fenrelia.koocan.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.android.volley.VolleyError;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.fenrelia.koocan.R;
import com.fenrelia.koocan.activity.PlayActivity;
import com.fenrelia.koocan.adapter.SimilarRecommendAdapter;
import com.fenrelia.koocan.app.AppInfoHelper;
import com.fenrelia.koocan.bean.ProgramBean;
import com.fenrelia.koocan.bean.ProgramObjectBean;
import com.fenrelia.koocan.task.Callback;
import com.fenrelia.koocan.task.Request;
import com.fenrelia.koocan.view.FullyGridView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@NBSInstrumented
public class SimilarRecmdFragment extends BasePlayActivityFragment
        implements AdapterView.OnItemClickListener, Callback<ProgramObjectBean> {
    private final String TAG = "SimilarRecmdFragment";
    private FullyGridView similar_gv;// 相似推荐列表控件
    private SimilarRecommendAdapter mAdapter;
    private List<ProgramBean> mList;
    private String vodType;
    private String similarCode;
    private final int RECOMMAND_SIZE = 9;

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.fragment_similar_recmd);
        findViewById();
        // Must run before setGridViewParams, because the adapter is built with vodType.
        takeOutIntent();
        setGridViewParams();
    }

    private void findViewById() {
        similar_gv = (FullyGridView) mContentView.findViewById(R.id.similar_gv);
    }

    private void setGridViewParams() {
        // The same list object stays with the adapter for the fragment's life. onSuccess refills
        // it in place and onItemClick indexes into it, so grid positions and list positions match.
        mList = new ArrayList<>();
        mAdapter = new SimilarRecommendAdapter(context, mList, vodType);
        similar_gv.setAdapter(mAdapter);
    }

    private void takeOutIntent() {
        Bundle bulder = getArguments();
        if (bulder != null) {
            vodType = bulder.getString("type");
            similarCode = bulder.getString("similarCode");
        }
    }

    @Override
    protected void setListener() {
        similar_gv.setOnItemClickListener(this);
    }

    @Override
    protected void processLogic(Bundle savedInstanceState) {
        setData(similarCode);
    }

    @Override
    public void setVideoInfo(ProgramBean vodInfo) {}

    @Override
    public void setVideoType(String videoType) {
        this.vodType = videoType;
    }

    @Override
    public void setSimilarCode(String similarCode) {
        // Requests at once, so each call replaces the grid with that code's programs when the
        // response arrives.
        this.similarCode = similarCode;
        setData(similarCode);
    }

    public void setData(String programCode) {
        // A null or empty code sends nothing and leaves the grid as it is. For code abc the URL
        // ends in /category/abc/program?results_per_page=9; Locale.US keeps the number in ASCII
        // digits.
        if (!TextUtils.isEmpty(programCode)) {
            String url = String.format(Locale.US,
                    "http://%s/api/epg/product/%s/category/%s/program?results_per_page=%d",
                    AppInfoHelper.getmEpgServer(), AppInfoHelper.getmProductCode(), programCode,
                    RECOMMAND_SIZE);
            Request.request(url, ProgramObjectBean.class, this, TAG);
        }
    }

    @Override
    public void onSuccess(ProgramObjectBean data) {
        mList.clear();
        mList.addAll(data.getObjects());
        mAdapter.changeData(mList);
    }

    @Override
    public void onFailed(VolleyError volleyError) {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        NBSEventTraceEngine.onItemClickEnter(view, position, this);
        Intent intent = new Intent(getActivity(), PlayActivity.class);
        intent.putExtra("info", mList.get(position));
        intent.putExtra("type", mList.get(position).getProgram_type());
        intent.putExtra("similarCode", similarCode);
        intent.putExtra("enterType", 0);// 0表示传递了ProgramBean对象,将PLayActivity销毁
        // Finishing first replaces the current PlayActivity instead of stacking a second one, and
        // the zero transition animations make the swap instant.
        mActivity.finish();
        startActivity(intent);
        mActivity.overridePendingTransition(0, 0);
        NBSEventTraceEngine.onItemClickExit();
    }
}
