/*
 * Shows the news favourites saved in the local database and lets the user check, bulk-select and
 * delete them, or start full-screen playback of one. loadMyVideoFav reads the rows newest first
 * and hands them to setVideoFavData, which refills mData and resets listCheck. The adapter holds
 * those same two lists, and listCheck must stay index-aligned with mData. Checkbox callbacks and
 * the select-all button keep selectNum and listCheck in step and relabel the delete button;
 * deletion removes rows from the database and both lists, then posts sticky EventBus events.
 * Tapping play records the row and launches playback; a broadcast received while resumed then
 * swaps that row's play button for replay controls.
 */
package com.fenrelia.koocan.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.fenrelia.koocan.R;
import com.fenrelia.koocan.activity.HotFullPlayActivity;
import com.fenrelia.koocan.adapter.HotFavAdapter;
import com.fenrelia.koocan.bean.event.BroadCastEvent;
import com.fenrelia.koocan.bean.event.FavDeleteBtnHideEvent;
import com.fenrelia.koocan.db.Album;
import com.fenrelia.koocan.db.VodDao;
import com.fenrelia.koocan.utils.Logger;
import com.fenrelia.koocan.view.SCCustomTextView;
import com.fenrelia.utils.RxSchedulerHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.greenrobot.eventbus.EventBus;

import rx.Observable;
import rx.functions.Action1;

/**
 * 热点信息tab中的收藏页面fragment
 */

@NBSInstrumented
public class HotFavFragment extends BaseActivityFragment implements View.OnClickListener, HotFavAdapter.OnItemClick{

    private static final String TAG = "CollectionActivity";

    private LinearLayout fav_menu;
    private SCCustomTextView mDeleteAll;
    private SCCustomTextView mDelete;
    private RecyclerView mRecyclerView;
    private HotFavAdapter mAdapter;
    /**
     * mData and listCheck are the very lists handed to the adapter in initView, so they are only
     * ever changed in place; listCheck.get(i) is the checked state of mData.get(i).
     */
    private ArrayList<Album> mData;
    private ArrayList<Boolean> listCheck;
    //当前选中的item个数
    private int selectNum;
    private RelativeLayout no_fav_hint_rl;
    private Context context;

    private VodDao vodDao;//本地数据库
    private IntentFilter mIntentFilter;
    /**
     * Adapter position of the last played row. It stays -1 until the first play, so no detached
     * row matches it before then.
     */
    private int curPosition = -1;
    private String curStreamCode = "";
    private String curStreamTitle = "";
    /**
     * Parent of the last tapped play button, i.e. the row whose play button and centre controls
     * showReplayView and hideReplayView swap; null until the first play.
     */
    private View view;

    /**
     * Set true only by the broadcast receiver and false only in play(); it decides whether the
     * detach listener and a new play click must hide the replay controls first.
     */
    private boolean hasReplayView = false;

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.fragment_hot_fav);
        context = getActivity();
        no_fav_hint_rl = (RelativeLayout)mContentView.findViewById(R.id.no_fav_hint_rl);
        fav_menu = (LinearLayout)mContentView.findViewById(R.id.fav_menu);
        mDeleteAll = (SCCustomTextView)mContentView.findViewById(R.id.fav_all_delete);
        mDelete = (SCCustomTextView)mContentView.findViewById(R.id.fav_delete);

        mRecyclerView = (RecyclerView)mContentView.findViewById(R.id.fragment_hot_recycler);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(context,LinearLayoutManager.VERTICAL,false));
        mData = new ArrayList<>();
        listCheck = new ArrayList<>();
        // The adapter sees later in-place edits to these lists only after a notifyDataSetChanged
        // call.
        mAdapter = new HotFavAdapter(context, mData,listCheck);
        mRecyclerView.setAdapter(mAdapter);
        vodDao = new VodDao(context);

        mIntentFilter = new IntentFilter();
        // The same action string is checked again in mReceiver, which is registered with this
        // filter only between onResume and onPause.
        mIntentFilter.addAction("com.android.my.action_hot_FAV");

        mRecyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {

            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
                int index = mRecyclerView.getChildAdapterPosition(view);
                Logger.d(TAG, "index:" + index + "  curPosition:" + curPosition);
                // When the played row leaves the screen its view can be recycled for another
                // album, so the replay controls on the stored row view are hidden then.
                if(index == curPosition) {
                    if(hasReplayView)
                        hideReplayView();
                }
            }
        });
    }

    @Override
    protected void setListener() {
        mAdapter.setOnItemClickListener(this);
        mDeleteAll.setOnClickListener(this);
        mDelete.setOnClickListener(this);
    }

    @Override
    protected void processLogic(Bundle savedInstanceState) {
        loadMyVideoFav();  //加载本地收藏数据
    }

    public void loadMyVideoFav() {
        // fromCallable defers the database query until subscription, on the scheduler the composed
        // transformer selects; a failure is only printed, and the list keeps its previous
        // contents.
        Observable.fromCallable(new Callable<List<Album>>() {
            @Override
            public List<Album> call() throws Exception {
                // Favourite news rows ordered by saveTime descending, so the most recently saved
                // come first.
                return vodDao.queryAllAlbumByType(VodDao.DB_FAV_NEWS, "saveTime", "DESC");
            }
        }).compose(RxSchedulerHelper.<List<Album>>computation2main())
                .subscribe(new Action1<List<Album>>() {

                    @Override
                    public void call(List<Album> albumList) {
                        setVideoFavData(albumList);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                });
    }

    public void setVideoFavData(List<Album> data) {
        // The empty hint is decided from the new data before mData is replaced.
        setNoFavHit(data);
        mData.clear();
        mData.addAll(data);
        // A hidden tab posts nothing here; setUserVisibleHint posts the same event once the tab
        // becomes visible.
        if(getUserVisibleHint()) {
            sendHideShowDeleteBtn();
        }
        // Rebuilds listCheck with one false per row and zeroes selectNum, so checks from the old
        // list never carry over to new positions.
        initListCheck(data);
        mAdapter.notifyDataSetChanged();
    }

    private void initListCheck(List<Album> data) {
        listCheck.clear();
        for (int i = 0; i < data.size(); i++) {
            listCheck.add(false);
        }
        selectNum = 0;
    }

    //没有收藏的hint是否展示
    private void setNoFavHit(List<Album> data) {
        if (data.size() > 0) {
            no_fav_hint_rl.setVisibility(View.GONE);
        } else {
            no_fav_hint_rl.setVisibility(View.VISIBLE);
        }
    }

    //外部调用，设置删除菜单栏是否可见
    public void setDeleteMenuVis(int vis) {
        fav_menu.setVisibility(vis);
    }

    //判断删除菜单是否可见
    public boolean isDeleteMenuVis() {
        return (fav_menu.getVisibility() == View.VISIBLE);
    }

    //设置选择框是否可见
    public void setShowCheckIv(boolean isShow) {
        mAdapter.setShowCheck(isShow);
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        switch (v.getId()) {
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

    /**
     * Example: three rows with one checked, so contains(false) is true, all three become true and
     * selectNum is 3. Pressing again clears them and sets it to 0. On an empty list
     * contains(false) is false and the clearing branch runs over zero items.
     */
    private void selectDeleteAll() {
        //如果有未选中项，则设置全选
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
        mAdapter.notifyDataSetChanged();
        Logger.d(TAG, "selectDeleteAll selectNum:" + selectNum);
        setDeleteNum(selectNum);
    }

    private void deleteSelectVideo() {
        //删除已选择项，这里只是删除本地数据库数据，没有原VOD数据

        int length = listCheck.size();
        // Walking backwards keeps the indices still to visit valid. With rows 0 and 2 checked, it
        // removes 2 and then 0; a forward walk would remove 0 and then find the list shorter.
        for (int i = length - 1; i >= 0; i--) {
            if (listCheck.get(i)) {
                // The database row is deleted by album code while mData.get(i) still refers to
                // that album.
                vodDao.deleteByAlbum(mData.get(i).getAlbumCode(), VodDao.DB_FAV_NEWS);
                mData.remove(i);
                listCheck.remove(i);
                mAdapter.notifyDataSetChanged();
            }
        }
        setNoFavHit(mData);
        // An emptied list posts 0. Otherwise it posts 2, leaves selection mode by hiding the menu
        // and the checkboxes, and zeroes the counter and the label.
        if(mData != null && mData.size() == 0) {
            EventBus.getDefault().postSticky(new FavDeleteBtnHideEvent("fav_hide_show_btn", 0));
        }else {
            EventBus.getDefault().postSticky(new FavDeleteBtnHideEvent("fav_hide_show_btn", 2));
            //手动触发内部adapter处理选中标志，同时隐藏全选取消删除一栏
            setDeleteMenuVis(View.GONE);
            setShowCheckIv(false);
            selectNum = 0;
            setDeleteNum(selectNum);
        }
        // Sticky, so a subscriber that registers later still receives the update notice.
        EventBus.getDefault().postSticky(new BroadCastEvent("hot_fav_update"));
    }

    @Override
    public void onItemClick(int position, View view) {
        switch (view.getId()) {
            case R.id.hot_fav_play:
                // The old row's controls are hidden before this.view is repointed to the newly
                // tapped row.
                if (hasReplayView) {
                    hideReplayView();
                }
                // The row played. The detach listener compares rows against this value.
                curPosition = position;

                this.view = (View) view.getParent();
                curStreamCode = mData.get(position).getStreamCode();
                curStreamTitle = mData.get(position).getAlbumTitle();
                play();
                break;

            case R.id.ll_centre_share:
                Toast.makeText(context.getApplicationContext(), getString(R.string.no_share), Toast.LENGTH_SHORT).show();
                break;

            case R.id.ll_centre_replay:
                // curStreamCode starts empty, so a replay tap before anything has been played does
                // nothing.
                if(curStreamCode != null && !"".equals(curStreamCode)) {
                    hideReplayView();
                    play();
                }
                break;

            default:
                break;
        }
    }

    public void play() {
        // Callers hide the controls before calling this, so the flag is cleared here to match.
        hasReplayView = false;
        Intent intent = new Intent(getActivity(), HotFullPlayActivity.class);
        intent.putExtra("stream_code", curStreamCode);
        intent.putExtra("stream_title", curStreamTitle);
        startActivity(intent);
    }

    @Override
    public void OnItemCheckedChanged(int position, boolean isChecked) {
        // selectNum moves by one per callback instead of being recounted from listCheck.
        if (isChecked) {
            selectNum++;
        } else {
            selectNum--;
        }
        listCheck.set(position, isChecked);

        setDeleteNum(selectNum);
        // Only the checkbox background of this row's holder is redrawn, avoiding a full list
        // refresh.
        View mView = mRecyclerView.findViewHolderForAdapterPosition(position).itemView;
        if(mView != null) {
            if(isChecked) {
                mView.findViewById(R.id.hot_fav_checkbox).setBackgroundResource(R.drawable.ic_checkbox_check);
            }else {
                mView.findViewById(R.id.hot_fav_checkbox).setBackgroundResource(R.drawable.ic_checkbox_uncheck);
            }
        }
    }

    //根据选中个数，修改删除文本按钮
    private void setDeleteNum(int num) {
        // Example: num 3 gives the delete string followed by "(3)" in color_18aaf2; 0 or below
        // gives the bare string in color_969696.
        if (num > 0) {
            mDelete.setText(getString(R.string.delete) + "(" + num + ")");
            mDelete.setTextColor(getResources().getColor(R.color.color_18aaf2));
        } else {
            mDelete.setText(getString(R.string.delete));
            mDelete.setTextColor(getResources().getColor(R.color.color_969696));
        }
    }

    public void showReplayView() {
        // Does nothing before the first play, while view is still null.
        if (view != null) {
            View signView = (View) view.findViewById(R.id.hot_fav_play);
            if (signView != null) {
                signView.setVisibility(View.GONE);
            }

            ViewGroup centre = (ViewGroup) view.findViewById(R.id.play_control_centre_ll);
            if (centre != null) {
                centre.setVisibility(View.VISIBLE);
            }
        }
    }

    public void hideReplayView() {
        if (view != null) {
            View signView = (View) view.findViewById(R.id.hot_fav_play);
            if (signView != null) {
                signView.setVisibility(View.VISIBLE);
            }

            ViewGroup centre = (ViewGroup) view.findViewById(R.id.play_control_centre_ll);
            if (centre != null) {
                centre.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration here and removal in onPause must stay paired; unregistering a receiver that
        // is not registered throws IllegalArgumentException.
        context.registerReceiver(mReceiver, mIntentFilter);
    }

    @Override
    public void onPause() {
        super.onPause();
        context.unregisterReceiver(mReceiver);
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Removing the sticky broadcast stops it from being redelivered at the next
            // registerReceiver in onResume, which would otherwise show the replay controls again.
            context.removeStickyBroadcast(intent);
            if ("com.android.my.action_hot_FAV".equals(action)) {
                showReplayView();

                hasReplayView = true;
            }
        }
    };

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Logger.d(TAG, "hotVisibleHint:" + getUserVisibleHint());
        // mData is null until initView runs, and a pager can set the hint before that.
        if(getUserVisibleHint() && mData != null) {
            sendHideShowDeleteBtn();
        }
    }

    public void sendHideShowDeleteBtn() {
        // Posts 0 when there are no favourites and 1 otherwise.
        if(mData.size() == 0) {
            EventBus.getDefault().postSticky(new FavDeleteBtnHideEvent("fav_hide_show_btn", 0));
        }else {
            EventBus.getDefault().postSticky(new FavDeleteBtnHideEvent("fav_hide_show_btn", 1));
        }
    }
}
