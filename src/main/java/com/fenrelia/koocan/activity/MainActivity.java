/*
 * Main screen that keeps four page fragments attached at once and shows one at a time through the
 * bottom menu. onCreate adds every page hidden, onPostCreate shows the first, and showPage swaps
 * both visibility and the user-visible hint. A reminder intent can jump to the live page and posts
 * a sticky RemindPlayEvent for it. Back first leaves full screen on the live or hot page before
 * closing the activity.
 */
package com.fenrelia.koocan.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.LinearLayout;

import com.fenrelia.koocan.R;
import com.fenrelia.koocan.bean.event.RemindPlayEvent;
import com.fenrelia.koocan.fragment.HotFragment;
import com.fenrelia.koocan.fragment.LiveFragment;
import com.fenrelia.koocan.fragment.MainFragment;
import com.fenrelia.koocan.fragment.MineFragment;
import com.fenrelia.koocan.view.HotPlayer;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import org.greenrobot.eventbus.EventBus;

/**
 * 主界面：首页、热点、直播、我的四个页面，由底部菜单切换
 */
@NBSInstrumented
public class MainActivity extends BaseActivity {

    private static final String TAG = "MainActivity";
    private static final int PAGE_HOME = 0;
    private static final int PAGE_HOT = 1;
    /**
     * Page indexes match both the order of mPages and the order of the bottom menu's children.
     */
    private static final int PAGE_LIVE = 2;

    private LinearLayout ll_menu_below;
    private Fragment[] mPages;
    private int mCurrentPage = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ll_menu_below = (LinearLayout) findViewById(R.id.ll_menu_below);
        mPages = new Fragment[]{new MainFragment(), new HotFragment(), new LiveFragment(), new MineFragment()};
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < mPages.length; i++) {
            // Each page is attached hidden and its menu child gets the click listener, so the menu
            // needs at least as many children as there are pages.
            transaction.add(R.id.main_container, mPages[i]).hide(mPages[i]);
            ll_menu_below.getChildAt(i).setOnClickListener(this);
        }
        // commitNow attaches the fragments synchronously, so the hints set just after apply to
        // fragments that are already added.
        transaction.commitNow();
        for (Fragment page : mPages) {
            page.setUserVisibleHint(false);
        }
        checkNotice();
    }

    /**
     * 页面视图已创建后再显示首个页面
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        showPage(PAGE_HOME);
        handleLivePlayIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleLivePlayIntent(intent);
    }

    /**
     * 直播预约提醒点击观看：切换到直播页并播放提醒的频道
     */
    private void handleLivePlayIntent(Intent intent) {
        if (intent.hasExtra("live_last_play_chanel")) {
            showPage(PAGE_LIVE);
            EventBus.getDefault().postSticky(new RemindPlayEvent());
        }
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        // The clicked child's position in the menu is the page index.
        showPage(ll_menu_below.indexOfChild(v));
        NBSEventTraceEngine.onClickEventExit();
    }

    private void showPage(int index) {
        // A click on the current tab does nothing. Because mCurrentPage starts at -1, the first
        // call always shows a page.
        if (index == mCurrentPage) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < mPages.length; i++) {
            if (i == index) {
                transaction.show(mPages[i]);
            } else {
                transaction.hide(mPages[i]);
            }
            ll_menu_below.getChildAt(i).setSelected(i == index);
        }
        // Allowing state loss lets a switch requested from onNewIntent go through even after the
        // activity's state was saved.
        transaction.commitNowAllowingStateLoss();
        // The old page loses its hint before the new one gets it, so at most one page holds it.
        if (mCurrentPage >= 0) {
            mPages[mCurrentPage].setUserVisibleHint(false);
        }
        mCurrentPage = index;
        mPages[index].setUserVisibleHint(true);
    }

    public void showNavButtons() {
        ll_menu_below.setVisibility(View.VISIBLE);
    }

    public void hiddenNavButtons() {
        ll_menu_below.setVisibility(View.GONE);
    }

    /**
     * 全屏播放时返回键先退出全屏
     */
    @Override
    public void onBackPressed() {
        // Full screen on the live page is left through the fragment's own toggle instead of
        // closing the activity.
        if (mCurrentPage == PAGE_LIVE && ((LiveFragment) mPages[PAGE_LIVE]).isFullScreen()) {
            ((LiveFragment) mPages[PAGE_LIVE]).handleFullScreen();
            return;
        }
        HotPlayer hotPlay = ((HotFragment) mPages[PAGE_HOT]).getHotPlay();
        if (mCurrentPage == PAGE_HOT && hotPlay != null && hotPlay.isFullScreen()) {
            // On the hot page, back only requests portrait and tells the player the request came
            // from back; the activity stays open.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            hotPlay.setClickBack(true);
            return;
        }
        super.onBackPressed();
    }
}
