/*
 * Shows the user's favorite videos from VodDao in a three-column grid and lets them be checked and
 * deleted in bulk. loadMyVideoFav reads the favorites off the main thread and hands them to
 * setVideoFavData, which refills mList and resets listCheck. listCheck is a list of check flags
 * kept the same length and order as mList, and the adapter shares both lists. Item check
 * callbacks, the select-all toggle and the delete button all update listCheck and the selectNum
 * counter, which sets the delete button's label. Sticky FavDeleteBtnHideEvent posts tell
 * subscribers whether any favorites remain; they are sent on load, after deletion and whenever the
 * page becomes visible.
 */
package com.fenrelia.koocan.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.fenrelia.koocan.R;
import com.fenrelia.koocan.activity.PlayActivity;
import com.fenrelia.koocan.adapter.VideoFavAdapter;
import com.fenrelia.koocan.bean.event.FavDeleteBtnHideEvent;
import com.fenrelia.koocan.db.Album;
import com.fenrelia.koocan.db.VodDao;
import com.fenrelia.koocan.utils.Logger;
import com.fenrelia.koocan.utils.SizeUtil;
import com.fenrelia.koocan.view.SCCustomTextView;
import com.fenrelia.koocan.view.SpaceItemDecoration;
import com.fenrelia.utils.RxSchedulerHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.greenrobot.eventbus.EventBus;

import rx.Observable;
import rx.functions.Action1;

/**
 * 我的 -> 收藏 -> 视频Fragment
 */
@NBSInstrumented
public class VideoFavFragment extends BaseActivityFragment implements VideoFavAdapter.OnItemClick, View.OnClickListener {
    private RecyclerView mRecyclerView;
    private VideoFavAdapter mAdapter;
    private List<Album> mList;
    private final String TAG = "CollectionActivity";
    private GridLayoutManager mGridLayoutManager;
    /**
     * Check flag for the entry of mList at the same index; the adapter holds this same list
     * object, so changes made here show after a notify.
     */
    private List<Boolean> listCheck;
    private LinearLayout fav_menu;
    private SCCustomTextView mDeleteAll;
    private SCCustomTextView mDelete;
    private RelativeLayout no_fav_hint_rl;
    /**
     * Count of true entries in listCheck, kept by hand rather than recounted; every reload resets
     * it to zero.
     */
    private int selectNum;
    private VodDao vodDao;


    @Override
    protected void initView(Bundle savedInstanceState) {
        // Builds the grid and the adapter that setListener and processLogic use; mList and
        // listCheck start empty and are later refilled in place, so the adapter's references to
        // them stay valid.
        setContentView(R.layout.fragment_video_fav);
        mRecyclerView = (RecyclerView) mContentView.findViewById(R.id.fragment_video_recycler);
        fav_menu = (LinearLayout) mContentView.findViewById(R.id.fav_menu);
        mDeleteAll = (SCCustomTextView) mContentView.findViewById(R.id.fav_all_delete);
        mDelete = (SCCustomTextView) mContentView.findViewById(R.id.fav_delete);
        no_fav_hint_rl = (RelativeLayout) mContentView.findViewById(R.id.no_fav_hint_rl);
        mGridLayoutManager = new GridLayoutManager(context, 3);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setLayoutManager(mGridLayoutManager);
        vodDao = new VodDao(context);
        mList = new ArrayList<>();
        listCheck = new ArrayList<>();
        mAdapter = new VideoFavAdapter(context, mList, listCheck);
        mRecyclerView.setAdapter(mAdapter);
        // Spacing is given in dp and converted to pixels, for a span count of 3 that matches the
        // layout manager.
        mRecyclerView.addItemDecoration(new SpaceItemDecoration(SizeUtil.dp2px(context,12), SizeUtil.dp2px(context,3.5f), 3));
    }

    @Override
    protected void setListener() {
        mAdapter.setOnItemClickListener(this);
        mDeleteAll.setOnClickListener(this);
        mDelete.setOnClickListener(this);
    }

    @Override
    protected void processLogic(Bundle savedInstanceState) {
        loadMyVideoFav();
    }

    public void setDeleteMenuVis(int vis) {
        fav_menu.setVisibility(vis);
    }

    public boolean isDeleteMenuVis() {
        return fav_menu.getVisibility() == View.VISIBLE;
    }

    public void loadMyVideoFav() {
        // The query runs on a computation thread and the result is delivered on the main thread,
        // where the views may be touched; errors are only printed.
        Observable.fromCallable(new Callable<List<Album>>() {
            @Override
            public List<Album> call() throws Exception {
                // Favorites come back sorted by saveTime, newest first.
                return vodDao.queryAllAlbumByType(VodDao.DB_FAV_VIDEO, "saveTime", "DESC");
            }
        }).compose(RxSchedulerHelper.<List<Album>>computation2main())
                .subscribe(new Action1<List<Album>>() {
                    @Override
                    public void call(List<Album> albums) {
                        setVideoFavData(albums);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                });
    }

    public void setVideoFavData(List<Album> list) {
        mList.clear();
        mList.addAll(list);
        // Only the page the user sees posts the delete-button event here; setUserVisibleHint posts
        // it later if this page becomes visible.
        if (getUserVisibleHint()) {
            sendHideShowDeleteBtn();
        }
        // Check flags are reset before the notify, so every refreshed row starts unchecked and
        // listCheck matches mList in size.
        initListCheck(list);
        setNoFavHit(list);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * 设置没有收藏时的提示
     *
     * @param list
     */
    private void setNoFavHit(List<Album> list) {
        if (list.size() > 0) {
            no_fav_hint_rl.setVisibility(View.GONE);
        } else {
            no_fav_hint_rl.setVisibility(View.VISIBLE);
        }
    }

    private void initListCheck(List<Album> list) {
        listCheck.clear();
        for (int i = 0, size = list.size(); i < size; i++) {
            listCheck.add(false);
        }
        selectNum = 0;
    }

    public void setShowCheckIv(boolean show) {
        mAdapter.setShowCheck(show);
    }

    /**
     * With num 3 the button reads the delete string followed by "(3)" in color_18aaf2; at zero or
     * below it shows the plain string in color_969696.
     */
    private void setDeleteNum(int num) {
        if (num > 0) {
            mDelete.setText(getString(R.string.delete) + "(" + num + ")");
            mDelete.setTextColor(getResources().getColor(R.color.color_18aaf2));
        } else {
            mDelete.setText(getString(R.string.delete));
            mDelete.setTextColor(getResources().getColor(R.color.color_969696));
        }
    }

    @Override
    public void onItemClick(Album item) {
        // Opens PlayActivity for the tapped album with enterType 1 and the album's type, code and
        // similar code as extras.
        Intent intent = new Intent(context, PlayActivity.class);
        intent.putExtra("enterType", 1);
        intent.putExtra("type", item.getAlbumType());
        intent.putExtra("code", item.getAlbumCode());
        intent.putExtra("similarCode", item.getSimilarCode());
        startActivity(intent);
    }

    @Override
    public void OnItemCheckedChanged(int position, boolean isCheck) {
        // selectNum moves by one per callback instead of being recounted, so it stays correct only
        // if each call reports a real change of that row.
        if (isCheck) {
            selectNum++;
        } else {
            selectNum--;
        }
        listCheck.set(position, isCheck);
        setDeleteNum(selectNum);
        // Only the tapped row's checkbox image is changed directly, rather than refreshing the
        // whole adapter.
        View view = mRecyclerView.findViewHolderForAdapterPosition(position).itemView;
        if (view != null) {
            if (isCheck) {
                view.findViewById(R.id.video_fav_checkbox).setBackgroundResource(R.drawable.ic_checkbox_check);
            } else {
                view.findViewById(R.id.video_fav_checkbox).setBackgroundResource(R.drawable.ic_checkbox_uncheck);
            }
        }
    }

    private void selectDeleteAll() {
        // Works as a toggle: if any row is unchecked, all rows become checked, otherwise all
        // become unchecked. With three rows and one checked, the result is three checked and
        // selectNum 3. An empty list takes the else branch and leaves selectNum at 0.
        if (listCheck.contains(false)) {
            for (int i = 0; i < listCheck.size(); i++) {
                listCheck.set(i, true);
            }
            selectNum = listCheck.size();
        } else {
            for (int i = 0; i < listCheck.size(); i++) {
                listCheck.set(i, false);
            }
            selectNum = 0;
        }
        // A full refresh is needed because any row's checkbox may have changed.
        mAdapter.notifyDataSetChanged();
        setDeleteNum(selectNum);
    }

    private void deleteSelectVideo() {
        int length = listCheck.size();
        // Walks from the end so that removing index i does not shift the indexes still to be
        // visited; with checks [true, false, true], index 2 and then index 0 are removed, leaving
        // the middle entry at 0.
        for (int i = length - 1; i >= 0; i--) {
            if (listCheck.get(i)) {

                // Each checked album is deleted from the database by its code, then removed from
                // mList and listCheck at the same index so the two lists stay aligned.
                vodDao.deleteByAlbum(
                        mList.get(i).getAlbumCode()
                        , VodDao.DB_FAV_VIDEO);

                mList.remove(i);
                listCheck.remove(i);
                mAdapter.notifyDataSetChanged();
            }
        }
        setNoFavHit(mList);
        // An empty result posts code 0. Otherwise code 2 is posted and the edit state ends: the
        // menu and checkboxes hide and the counter and button label reset.
        if (mList != null && mList.size() == 0) {
            EventBus.getDefault().postSticky(new FavDeleteBtnHideEvent("fav_hide_show_btn", 0));
        } else {
            EventBus.getDefault().postSticky(new FavDeleteBtnHideEvent("fav_hide_show_btn", 2));
            setDeleteMenuVis(View.GONE);
            setShowCheckIv(false);
            selectNum = 0;
            setDeleteNum(selectNum);
        }
    }

    @Override
    public void onClick(View view) {
        // Click handling is wrapped between the trace engine's enter and exit calls.
        NBSEventTraceEngine.onClickEventEnter(view, this);
        switch (view.getId()) {
            case R.id.fav_all_delete:
                selectDeleteAll();
                break;
            case R.id.fav_delete:
                deleteSelectVideo();
                break;
            default:
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Logger.d(TAG, "videoVisibleHint:" + getUserVisibleHint());
        // mList is null until initView runs, and the framework can call this method before then,
        // so the null check covers that first call.
        if (getUserVisibleHint() && mList != null) {
            sendHideShowDeleteBtn();
        }
    }

    public void sendHideShowDeleteBtn() {
        // Posts sticky code 0 when there are no favorites and 1 otherwise, so a subscriber that
        // registers later still receives the last state.
        if (mList.size() == 0) {
            EventBus.getDefault().postSticky(new FavDeleteBtnHideEvent("fav_hide_show_btn", 0));
        } else {
            EventBus.getDefault().postSticky(new FavDeleteBtnHideEvent("fav_hide_show_btn", 1));
        }
    }
}
