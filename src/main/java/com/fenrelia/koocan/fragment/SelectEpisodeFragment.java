/*
 * Shows one page of a program's episodes as a grid and turns a tap into an episode index counted
 * across all pages. onAttach reads the page index, program and type from the arguments. setData
 * builds the adapter from the program's streaming list. A tap highlights the cell and reports the
 * absolute index through the VodMessageManager singleton.
 */
package com.fenrelia.koocan.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.fenrelia.koocan.R;
import com.fenrelia.koocan.adapter.SelectEpisodeGridViewAdapter;
import com.fenrelia.koocan.bean.ProgramBean;
import com.fenrelia.koocan.imple.VodMessageManager;
import com.fenrelia.koocan.utils.Logger;
import com.fenrelia.koocan.view.FullyGridView;

@NBSInstrumented
public class SelectEpisodeFragment extends BaseActivityFragment implements AdapterView.OnItemClickListener {

	private FullyGridView mGridView;
	private SelectEpisodeGridViewAdapter mAdapter;
	private int mPageIndex = 0;
	private ProgramBean vodInfo;

	private String vodType;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Requires arguments to be set on the fragment; a missing pageIndex reads as 0, the first
		// page.
		Bundle bulder = getArguments();
		mPageIndex = bulder.getInt("pageIndex");
		vodInfo = (ProgramBean) bulder.getSerializable("info");
		vodType=bulder.getString("type");
	}

	@Override
	protected void initView(Bundle savedInstanceState) {
		setContentView(R.layout.fragment_select_episode);
		mGridView = (FullyGridView) mContentView.findViewById(R.id.fragment_select_episode_gv);
	}

	@Override
	protected void setListener() {
		mGridView.setOnItemClickListener(this);
	}

	@Override
	protected void processLogic(Bundle savedInstanceState) {
		setData();
	}
	
	
	/**
	 * Without a program or a streaming list no adapter is made, so the grid stays empty and
	 * notifyDataSetChanged does nothing.
	 */
	protected void setData() {
		// 判断vodInfo是否为空
		if (vodInfo != null && vodInfo.getStreaming() != null) {
			mAdapter = new SelectEpisodeGridViewAdapter(context, vodInfo.getStreaming(), mPageIndex, vodType);
			mGridView.setAdapter(mAdapter);
		} else {
			Logger.w(TAG, "vodInfo == null || vodInfo.getStreaming() == null");
		}
	}

	/**
	 * Lets the host move the highlight by passing a position and the tab it belongs to; it is
	 * ignored until setData has built the adapter.
	 */
	public void notifyDataSetChanged(int selectPosition, int currentTab) {
		if (mAdapter != null) {
			mAdapter.setSelectPosition(selectPosition,currentTab);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		NBSEventTraceEngine.onItemClickEnter(view, position, this);
		mAdapter.setSelectPosition(position,mPageIndex);
		// 每页15集，换算为总集数中的位置
		VodMessageManager.getInstance().notifyEpisodeSected(mPageIndex * 15 + position);
		NBSEventTraceEngine.onItemClickExit();
	}
}
