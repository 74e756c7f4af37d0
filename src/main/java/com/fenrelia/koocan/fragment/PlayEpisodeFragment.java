/*
 * Shows a program's episodes as pages of 15 in a ViewPager, each page a SelectEpisodeFragment,
 * with a scrollable TabLayout whose titles give each page's episode range. The build runs in a
 * fixed order on creation and again from setVideoInfo. First initTabs sizes the pager, writes the
 * update hint and fills mTabTitles. Then initPages makes one page per title, and setTabLayout
 * binds the tabs to the pager. The fragment also registers with the VodMessageManager singleton,
 * so the flat index of the playing episode is split into page and slot and pushed to every page.
 */
package com.fenrelia.koocan.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.fenrelia.koocan.R;
import com.fenrelia.koocan.activity.SelectEpisodeActivity;
import com.fenrelia.koocan.adapter.CustomPageAdapter;
import com.fenrelia.koocan.bean.ProgramBean;
import com.fenrelia.koocan.bean.StreamingBean;
import com.fenrelia.koocan.imple.VodMessageManager;
import com.fenrelia.koocan.utils.Util;

import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class PlayEpisodeFragment extends BasePlayActivityFragment implements View.OnClickListener,VodMessageManager.onCurrentPlayingListener{
    private TabLayout mTabLayout;
    private ViewPager mPager;
    private CustomPageAdapter mAdapter;
    /**
     * One page per entry of mTabTitles, in the same order; the page index in each one's arguments
     * matches its place here.
     */
    private ArrayList<Fragment> mSelectEpisodeFragments;
    private ProgramBean vodInfo;
    private String vodType;
    private TextView episode_jishu;
    private LinearLayout play_episode_more;
    private LinearLayout episode_rootview;
    /**
     * Tab titles, one per block of 15 episodes; initPages creates pages only when this holds at
     * least one title.
     */
    private ArrayList mTabTitles;

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.fragment_episode);
        mTabLayout = (TabLayout) mContentView.findViewById(R.id.episode_tab_layout);
        mPager = (ViewPager) mContentView.findViewById(R.id.fragemt_episode_vp);
        episode_jishu = (TextView)mContentView.findViewById(R.id.episode_jishu);
        play_episode_more = (LinearLayout)mContentView.findViewById(R.id.play_episode_more);
        episode_rootview = (LinearLayout) mContentView.findViewById(R.id.episode_rootview);
        // Arguments are read first because initTabs and initPages both use vodInfo, and initPages
        // needs the titles that initTabs builds.
        getArgumentsData();
        initTabs();
        initPages();
        setTabLayout();
    }

    private void getArgumentsData() {
        Bundle bundle = getArguments();
        if(bundle != null){
            vodInfo = (ProgramBean) bundle.getSerializable("info");
            // The type comes from the program itself here, not from a "type" argument;
            // setVideoType can replace it later.
            vodType = vodInfo.getProgram_type();
        }
    }

    @Override
    protected void setListener() {
        play_episode_more.setOnClickListener(this);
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


    private void setTabLayout(){
        // With no episodes no adapter exists, and the tabs are left unbound.
        if (mAdapter!=null) {
            mPager.setOffscreenPageLimit(1);
            mTabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
            // Binding lets the TabLayout take its tabs from the pager's adapter, which was given
            // mTabTitles.
            mTabLayout.setupWithViewPager(mPager);
        }
    }
    private void initPages(){
        if(mTabTitles != null && mTabTitles.size() > 0){
            mSelectEpisodeFragments = new ArrayList<Fragment>();
            for (int i=0; i<mTabTitles.size(); i++){
                SelectEpisodeFragment selectEpisodeFragment =  new SelectEpisodeFragment();
                setEpisodeFragmentArgument(selectEpisodeFragment,i);
                mSelectEpisodeFragments.add(selectEpisodeFragment);
            }
            mAdapter = new CustomPageAdapter(getChildFragmentManager(), mSelectEpisodeFragments, mTabTitles);
            mPager.setAdapter(mAdapter);
        }

    }

    private void setEpisodeFragmentArgument(SelectEpisodeFragment selectEpisodeFragment,int pageIndex) {
        Bundle bundle = new Bundle();
        bundle.putInt("pageIndex",pageIndex);
        bundle.putSerializable("info",vodInfo);
        bundle.putString("type",vodType);
        selectEpisodeFragment.setArguments(bundle);
    }
    // Pager height: fixed for a full page, otherwise one row per 5 episodes
    private void adjustViewPageLayoutParams(int totalEpisode){
        // With zero episodes the height stays 0, yet the section is still made visible below.
        int viewPagerHeight = 0;
        if (totalEpisode >= 15){
            viewPagerHeight = Math.round(context.getResources().getDimension(R.dimen.px2dp_400px));
        }else if (totalEpisode > 0){
            // Float division keeps the partial row: 7 episodes give ceil(1.4) = 2 rows, so twice
            // the px2dp_140px height, where integer division would give 1.
            viewPagerHeight = Math.round(context.getResources().getDimension(R.dimen.px2dp_140px))* ((int)Math.ceil(totalEpisode/5f));
        }
        setRootViewVis(View.VISIBLE);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mPager.getLayoutParams();
        layoutParams.height = viewPagerHeight;
        mPager.setLayoutParams(layoutParams);
    }

    private void setRootViewVis(int viewVis) {
        episode_rootview.setVisibility(viewVis);
    }


    private void initTabs() {
        // A program with no streaming list hides the whole section; a null program leaves
        // visibility as it is.
        if (vodInfo != null && vodInfo.getStreaming()!=null){
            List<StreamingBean> streaming = vodInfo.getStreaming();
            int mTotalEpisodeCount = streaming.size();
            adjustViewPageLayoutParams(mTotalEpisodeCount);
            showVideoUpdateHint(streaming);
            // Each tab holds 15 episodes, rounded up: 32 episodes give ceil(2.13) = 3 tabs.
            int mTabsCount = (int) Math.ceil((float)mTotalEpisodeCount / 15);
            mTabTitles = new ArrayList<>();
            for (int i=0; i<mTabsCount; i++){
                String tabLayoutTitle = getTabLayoutTitle(streaming, i,mTotalEpisodeCount);
                mTabTitles.add(tabLayoutTitle);
                mTabLayout.addTab(mTabLayout.newTab().setText(tabLayoutTitle));
            }
        }else if (vodInfo != null){
            setRootViewVis(View.GONE);
        }
    }
    private void showVideoUpdateHint(List<StreamingBean> streaming) {

        int current_num = vodInfo.getCurrent_num();
        int total_num = vodInfo.getTotal_num();
        // When the program reports no current count, the last episode's sequence number stands in
        // for it.
        if (current_num == 0 && streaming.size() > 0)
            current_num = streaming.get(streaming.size() - 1).getSequence();
        // Equal counts mean the series is complete and only the total is shown; otherwise both
        // current and total are formatted in.
        if (total_num == current_num){
            episode_jishu.setText(String.format(getResources().getString(R.string.tv_update_over),total_num));
        }else{
            episode_jishu.setText(String.format(getResources().getString(R.string.tv_is_update),current_num,total_num));
        }
    }
    /**
     * Builds "start-end" from what Util.takeNumValue returns for the first and last episode names
     * in the block, falling back to 1-based positions when that is empty. With 32 episodes and
     * pageIndex 2, the start is item 30 (fallback "31"); since 45 > 32 the end is the list's last
     * item (fallback "32"), giving "31-32".
     */
    private String getTabLayoutTitle(List<StreamingBean> streaming, int pageIndex,int totalEpisodeCount) {
        String startSequence = Util.takeNumValue(streaming.get(pageIndex* 15).getStreaming_name());

        if (TextUtils.isEmpty(startSequence))
            startSequence = "" + (pageIndex* 15+1);

        String endSequence ;
        // Only a short final block runs past the list; with exactly 30 episodes, page 1 tests 30 >
        // 30 as false and ends at item 29.
        if ((pageIndex+1)* 15 > totalEpisodeCount){
            endSequence  = Util.takeNumValue(streaming.get(totalEpisodeCount-1).getStreaming_name());
            if (TextUtils.isEmpty(endSequence))
                endSequence =totalEpisodeCount+"";
        }else{
            endSequence = Util.takeNumValue(streaming.get((pageIndex+1)* 15-1).getStreaming_name());
            if (TextUtils.isEmpty(endSequence))
                endSequence = "" + (pageIndex+1)*15;
        }
        return startSequence + "-" +endSequence;
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        switch (v.getId()){
            case R.id.play_episode_more:
                startEpisodeActivity();
                break;
            default:
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    /**
     * Does nothing until a program is known; the episode list screen receives the same program and
     * type.
     */
    public void startEpisodeActivity(){
        if (vodInfo!=null){
            Intent intent = new Intent(context, SelectEpisodeActivity.class);
            intent.putExtra("info",vodInfo);
            intent.putExtra("type",vodType);
            startActivity(intent);

        }

    }

    @Override
    public void onPlayingPosition(int playingPosition) {
        // A flat index is split into a page and a slot in it: 17 gives page 1, slot 2. Every page
        // receives both values, not just the page that holds the episode.
        int pageIndex = playingPosition/ 15;
        int position = playingPosition%15;
        if (mSelectEpisodeFragments!=null && mSelectEpisodeFragments.size()>0){
            for (Fragment fragment: mSelectEpisodeFragments
                 ) {
                SelectEpisodeFragment selectEpisodeFragment = (SelectEpisodeFragment) fragment;
                selectEpisodeFragment.notifyDataSetChanged(position,pageIndex);
            }
        }

    }

    @Override
    public void setVideoInfo(ProgramBean vodInfo) {
        // Rebuilds tabs and pages for the new program; pages copy vodType into their arguments
        // when built, so a type set after this call reaches no existing page.
        this.vodInfo = vodInfo;
        initTabs();
        initPages();
        setTabLayout();
    }

    @Override
    public void setSimilarCode(String similarCode) {

    }

    @Override
    public void setVideoType(String vodType) {
        this.vodType =vodType;
    }
}
