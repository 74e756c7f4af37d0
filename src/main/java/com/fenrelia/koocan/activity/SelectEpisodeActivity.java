/*
 * Shows every episode of the program from the "info" extra in a grid and starts with the one at
 * PlayFragment.playIndex highlighted. A tap moves the highlight, reports the chosen position
 * through VodMessageManager and closes the page.
 */
package com.fenrelia.koocan.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.fenrelia.koocan.R;
import com.fenrelia.koocan.adapter.SelectEpisodeActivityAdapter;
import com.fenrelia.koocan.bean.ProgramBean;
import com.fenrelia.koocan.fragment.PlayFragment;
import com.fenrelia.koocan.imple.VodMessageManager;

/**
 * 全部剧集：节目的所有集（综艺、纪录片为所有期），当前播放的一集高亮；点选一集后交给播放器播放并返回
 */
@NBSInstrumented
public class SelectEpisodeActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private ProgramBean vodInfo;
    private String vodType;
    private SelectEpisodeActivityAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_episode);
        // "info" must hold a ProgramBean, because its title and streaming list are read without a
        // null check.
        vodInfo = (ProgramBean) getIntent().getSerializableExtra("info");
        vodType = getIntent().getStringExtra("type");

        findViewById(R.id.select_episode_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.select_episode_title)).setText(vodInfo.getTitle());
        GridView gridView = (GridView) findViewById(R.id.select_episode_gv);
        // Variety and documentary entries get two columns; other types keep the column count set
        // by the layout.
        if ("variety".equals(vodType) || "documentary".equals(vodType)) {
            gridView.setNumColumns(2);
        }
        mAdapter = new SelectEpisodeActivityAdapter(this, vodInfo.getStreaming(), vodType);
        // The starting highlight comes from the index the play screen keeps in a static field.
        mAdapter.setSelectPosition(PlayFragment.playIndex);
        gridView.setAdapter(mAdapter);
        gridView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        NBSEventTraceEngine.onItemClickEnter(view, position, this);
        mAdapter.setSelectPosition(position);
        // position is the grid index into the streaming list given to the adapter, so listeners
        // receive the episode's index in that list.
        VodMessageManager.getInstance().notifyEpisodeSected(position);
        finish();
        NBSEventTraceEngine.onItemClickExit();
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        if (v.getId() == R.id.select_episode_back) {
            finish();
        }
        NBSEventTraceEngine.onClickEventExit();
    }
}
