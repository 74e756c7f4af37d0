/*
 * Lists every episode of a program in one horizontal RecyclerView, without the 15-episode paging
 * of PlayEpisodeFragment, along with a line on how far the series has been updated. Tapping an
 * episode highlights it and reports the position to the VodMessageManager singleton.
 * Playing-position callbacks from that manager move the highlight the other way. initData builds
 * the list on creation and again when setVideoInfo supplies a new program, and the more button
 * opens SelectEpisodeActivity.
 */
package com.fenrelia.koocan.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.fenrelia.koocan.R;
import com.fenrelia.koocan.activity.SelectEpisodeActivity;
import com.fenrelia.koocan.adapter.SelectEpisodeTainGvAdapter;
import com.fenrelia.koocan.bean.ProgramBean;
import com.fenrelia.koocan.imple.VodMessageManager;
import com.fenrelia.koocan.view.LinerItemDecoration;

@NBSInstrumented
public class PlayTainEpisodeFragment extends BasePlayActivityFragment implements View.OnClickListener ,SelectEpisodeTainGvAdapter.OnItemClick,VodMessageManager.onCurrentPlayingListener{
    private RecyclerView episode_rv;
    private LinearLayout play_episode_more;
    private ProgramBean vodInfo;
    private String vodType;
    /**
     * Replaced by a fresh adapter each time initData sees a program with episodes; null until
     * then, which onPlayingPosition checks.
     */
    private SelectEpisodeTainGvAdapter selectEpisodeTainGvAdapter;
    private static final String TAG = "PlayTainEpisodeFragment";
    private TextView episode_jishu;
    private LinearLayout rootview;

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.fragment_tain_episode);
        episode_jishu = (TextView) mContentView.findViewById(R.id.episode_tain_jishu);
        play_episode_more = (LinearLayout)mContentView.findViewById(R.id.play_tain_episode_more);
        episode_rv = (RecyclerView) mContentView.findViewById(R.id.fragemt_tain_episode_rv);
        rootview = (LinearLayout) mContentView.findViewById(R.id.episode_tain_rootview);

        getArgumentsData();
        initData();
    }

    private void getArgumentsData() {
        Bundle bundle = getArguments();
        if(bundle != null){
            vodInfo = (ProgramBean) bundle.getSerializable("info");
            // The type is kept for the adapter and the episode list screen.
            vodType = bundle.getString("type");
        }


    }

    /**
     * Also called from setVideoInfo, so the layout manager is applied again on each call; the item
     * decoration is added only once.
     */
    private void initData() {
        episode_rv.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        if (episode_rv.getItemDecorationCount() == 0) {
            episode_rv.addItemDecoration(new LinerItemDecoration(0, 16, false));
        }
        // A program without a streaming list hides the section; a null program leaves it as it is.
        if (vodInfo != null && vodInfo.getStreaming()!=null){
            setRootViewVis(View.VISIBLE);
            showVideoUpdateHint();
            // Each rebuild registers this fragment again as the new adapter's item click handler.
            selectEpisodeTainGvAdapter = new SelectEpisodeTainGvAdapter(context, vodInfo.getStreaming(),vodType);
            selectEpisodeTainGvAdapter.setOnItemClickListener(this);
            episode_rv.setAdapter(selectEpisodeTainGvAdapter);

        }else if (vodInfo != null){
            setRootViewVis(View.GONE);
        }

    }

    private void showVideoUpdateHint() {
        int current_num = vodInfo.getCurrent_num();
        int total_num = vodInfo.getTotal_num();
        int size = vodInfo.getStreaming().size();
        // A current count of 0 is replaced by the last episode's sequence number, when there is
        // one.
        if (current_num == 0 && size > 0){
            current_num = vodInfo.getStreaming().get(size-1).getSequence();
        }
        // Equal counts use the finished-series text with the total alone; otherwise current and
        // total are both formatted in.
        if (total_num == current_num){
            episode_jishu.setText(String.format(getResources().getString(R.string.ev_update_over),total_num));
        }else{
            episode_jishu.setText(String.format(getResources().getString(R.string.ev_is_update),current_num,total_num));
        }

    }

    private void setRootViewVis(int viewVis) {
        rootview.setVisibility(viewVis);
    }

    @Override
    protected void setListener() {
        play_episode_more.setOnClickListener(this);
        // The playing listener is undone in onDestroy.
        VodMessageManager.getInstance().setOnCurrentPlayingListener(this);
    }

    @Override
    protected void processLogic(Bundle savedInstanceState) {

    }

    /**
     * A play screen that replaces this one (similar programs) registers its own listener before
     * this one is destroyed, so only this fragment's own registration is let go.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        VodMessageManager.getInstance().removeOnCurrentPlayingListener(this);
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        switch (v.getId()){
            case R.id.play_tain_episode_more:
                startEpisodeActivity();
                break;
            default:
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    public void startEpisodeActivity(){
        // Does nothing until a program is known.
        if (vodInfo!=null){
            Intent intent = new Intent(context, SelectEpisodeActivity.class);
            intent.putExtra("info",vodInfo);
            intent.putExtra("type",vodType);
            startActivity(intent);

        }

    }

    @Override
    public void onItemClick(View view, int position) {
        // The highlight moves right away, before the manager is told which position was chosen.
        selectEpisodeTainGvAdapter.setSelectPosition(position);
        VodMessageManager.getInstance().notifyEpisodeSected(position);
    }

    @Override
    public void onPlayingPosition(int playingPosition) {
        // Callbacks that arrive before any adapter exists are dropped; the position is a flat
        // index into the whole list, not split into pages as in PlayEpisodeFragment.
        if (selectEpisodeTainGvAdapter!=null){
            selectEpisodeTainGvAdapter.setSelectPosition(playingPosition);
        }
    }

    @Override
    public void setVideoInfo(ProgramBean vodInfo) {
        // Rebuilds the list for the new program; a type set afterwards only reaches the next
        // rebuild or the episode screen.
        this.vodInfo = vodInfo;
        initData();

    }

    @Override
    public void setSimilarCode(String similarCode) {

    }

    @Override
    public void setVideoType(String vodType) {
        this.vodType  = vodType;
    }
}
