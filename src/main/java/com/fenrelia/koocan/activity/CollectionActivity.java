/*
 * Hosts three favourite pages in a ViewPager with tabs and coordinates one shared edit button
 * across them. The button switches edit mode on the current page, or off on the page being edited,
 * through each fragment's delete menu and check icons. Each page reports whether it has favourites
 * through a sticky FavDeleteBtnHideEvent on EventBus, which sets the button's visibility and
 * resets the edit state. mEditPage records which page, if any, is in edit mode, and changing page
 * cancels editing on the previous one.
 */
package com.fenrelia.koocan.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.flyco.tablayout.SlidingTabLayout;
import com.fenrelia.koocan.R;
import com.fenrelia.koocan.adapter.MainTabAdapter;
import com.fenrelia.koocan.bean.event.FavDeleteBtnHideEvent;
import com.fenrelia.koocan.fragment.HotFavFragment;
import com.fenrelia.koocan.fragment.TopicFavFragment;
import com.fenrelia.koocan.fragment.VideoFavFragment;
import com.fenrelia.koocan.utils.Logger;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 我的收藏：视频、专题、热点三个收藏页；编辑按钮打开当前页的选择删除栏
 */
@NBSInstrumented
public class CollectionActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

    private static final String TAG = "CollectionActivity";
    /**
     * These indexes must match the order of the fragments list built in onCreate, because
     * setEditMode maps a ViewPager position to a fragment with them.
     */
    private static final int PAGE_VIDEO = 0;
    private static final int PAGE_TOPIC = 1;
    private static final int PAGE_HOT = 2;

    private TextView mEdit;
    private ViewPager mViewPager;
    private VideoFavFragment videoFavFragment;
    private TopicFavFragment topicFavFragment;
    private HotFavFragment hotFavFragment;
    /**
     * 处于编辑状态的页，-1 表示不在编辑
     */
    private int mEditPage = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collection);
        findViewById(R.id.collection_back).setOnClickListener(this);
        mEdit = (TextView) findViewById(R.id.collection_edit);
        mEdit.setOnClickListener(this);

        videoFavFragment = new VideoFavFragment();
        topicFavFragment = new TopicFavFragment();
        hotFavFragment = new HotFavFragment();
        List<Fragment> fragments = new ArrayList<Fragment>(Arrays.asList(videoFavFragment, topicFavFragment, hotFavFragment));
        List<String> titles = Arrays.asList(getString(R.string.fav_tab_video), getString(R.string.fav_tab_topic),
                getString(R.string.fav_tab_hot));
        mViewPager = (ViewPager) findViewById(R.id.collection_viewpager);
        // A limit of 2 keeps all three fragments alive, so setEditMode can reach any page and not
        // only the one on screen.
        mViewPager.setOffscreenPageLimit(fragments.size() - 1);
        mViewPager.setAdapter(new MainTabAdapter(getSupportFragmentManager(), fragments, titles));
        mViewPager.addOnPageChangeListener(this);
        ((SlidingTabLayout) findViewById(R.id.collection_tab)).setViewPager(mViewPager);

        // Registered last, once the views and fragments exist, because EventBus delivers a pending
        // sticky event during registration and its handler uses mEdit and the fragments.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Removing the sticky event stops a later CollectionActivity from receiving the state left
        // by this one's pages.
        EventBus.getDefault().removeStickyEvent(FavDeleteBtnHideEvent.class);
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.collection_back:
                finish();
                break;
            case R.id.collection_edit:
                // When no page is editing, edit mode starts on the current page; otherwise the
                // editing page is switched off, even if another page is now shown.
                setEditMode(mEditPage == -1 ? mViewPager.getCurrentItem() : mEditPage, mEditPage == -1);
                break;
            default:
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    /**
     * 收藏页通知编辑按钮状态：0 没有收藏，隐藏；1 有收藏，显示；2 删除后仍有收藏，页面已退出编辑
     */
    @Subscribe(sticky = true)
    public void onFavDeleteBtnHide(FavDeleteBtnHideEvent event) {
        // Other event types share this class and are ignored.
        if (!"fav_hide_show_btn".equals(event.getType())) {
            return;
        }
        Logger.d(TAG, "fav_hide_show_btn:" + event.getState());
        switch (event.getState()) {
            case 0:
                // Any open edit mode is closed before the button is hidden, so a delete menu is
                // not left open with no button to cancel it.
                if (mEditPage != -1) {
                    setEditMode(mEditPage, false);
                }
                mEdit.setVisibility(View.GONE);
                break;
            case 1:
                mEdit.setVisibility(View.VISIBLE);
                break;
            case 2:
                // The page has already left edit mode itself, so only the activity's state and
                // label are reset, and the fragment is not called.
                mEditPage = -1;
                mEdit.setText(R.string.fav_edit);
                break;
            default:
                break;
        }
    }

    private void setEditMode(int page, boolean edit) {
        int vis = edit ? View.VISIBLE : View.GONE;
        switch (page) {
            case PAGE_VIDEO:
                videoFavFragment.setDeleteMenuVis(vis);
                videoFavFragment.setShowCheckIv(edit);
                break;
            case PAGE_TOPIC:
                topicFavFragment.setDeleteMenuVis(vis);
                topicFavFragment.setShowCheckIv(edit);
                break;
            case PAGE_HOT:
                hotFavFragment.setDeleteMenuVis(vis);
                hotFavFragment.setShowCheckIv(edit);
                break;
            default:
                break;
        }
        // A page value outside 0 to 2 still updates mEditPage and the label without touching any
        // fragment.
        mEditPage = edit ? page : -1;
        mEdit.setText(edit ? R.string.fav_edit_cancel : R.string.fav_edit);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * 切换页时退出上一页的编辑；新页面会自己通知编辑按钮状态
     */
    @Override
    public void onPageSelected(int position) {
        // Only editing on another page is cancelled; reselecting the page being edited keeps it in
        // edit mode.
        if (mEditPage != -1 && mEditPage != position) {
            setEditMode(mEditPage, false);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
