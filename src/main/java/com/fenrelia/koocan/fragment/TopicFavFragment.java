/*
 * Lists the user's favorited topics from VodDao, newest saveTime first, and lets the user select
 * several for deletion. mList and listCheck are parallel lists, both shared with the adapter:
 * entry i of listCheck is the check state of album i, and selectNum counts the true entries. The
 * host switches edit mode through setDeleteMenuVis and setShowCheckIv. The fragment posts sticky
 * FavDeleteBtnHideEvent messages with code 0 when no favorites remain, 1 when some exist, and 2
 * after a delete that leaves some.
 */
package com.fenrelia.koocan.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.fenrelia.koocan.R;
import com.fenrelia.koocan.activity.SubjectActivity;
import com.fenrelia.koocan.adapter.SpecialFavAdapter;
import com.fenrelia.koocan.bean.Subcategory;
import com.fenrelia.koocan.bean.WebmediaBean;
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

@NBSInstrumented
public class TopicFavFragment extends BaseActivityFragment implements SpecialFavAdapter.OnItemClick, View.OnClickListener {

    private SpecialFavAdapter mAdapter;
    private List<Album> mList;
    private List<Boolean> listCheck;

    private RecyclerView mRecyclerView;
    private LinearLayout fav_menu;
    private RelativeLayout no_fav_hint_rl;//没有专题数据时的提示

    private SCCustomTextView mDeleteAll;
    private SCCustomTextView mDelete;

    /**
     * Kept equal to the number of true entries in listCheck by OnItemCheckedChanged,
     * selectDeleteAll, initListCheck and deleteSelectTopic.
     */
    private int selectNum;
    private VodDao vodDao;
    private final String TAG = "CollectionActivity";

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.fragment_topic_fav);
        mRecyclerView = (RecyclerView) mContentView.findViewById(R.id.fragment_topic_recycler);
        fav_menu = (LinearLayout) mContentView.findViewById(R.id.fav_menu);
        mDeleteAll = (SCCustomTextView) mContentView.findViewById(R.id.fav_all_delete);
        mDelete = (SCCustomTextView) mContentView.findViewById(R.id.fav_delete);
        no_fav_hint_rl = (RelativeLayout) mContentView.findViewById(R.id.no_fav_hint_rl);

        mList = new ArrayList<>();
        listCheck = new ArrayList<>();
        mAdapter = new SpecialFavAdapter(context, mList, listCheck);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setAdapter(mAdapter);

        vodDao = new VodDao(context);
    }

    @Override
    protected void setListener() {
        mAdapter.setOnItemClickListener(this);
        mDeleteAll.setOnClickListener(this);
        mDelete.setOnClickListener(this);
    }

    @Override
    protected void processLogic(Bundle savedInstanceState) {
        loadMyTopicFav();
    }

    public void loadMyTopicFav() {
        // The DAO query runs inside fromCallable and its result goes to setTopicFavData; a failure
        // is only printed, and the previous list stays.
        Observable.fromCallable(new Callable<List<Album>>() {
            @Override
            public List<Album> call() throws Exception {
                return vodDao.queryAllAlbumByType(VodDao.DB_FAV_TOPIC, "saveTime", "DESC");
            }
        }).compose(RxSchedulerHelper.computation2main()).subscribe(new Action1<List<Album>>() {
            @Override
            public void call(List<Album> list) {
                setTopicFavData(list);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                throwable.printStackTrace();
            }
        });
    }

    public void setTopicFavData(List<Album> list) {
        // Replacing the list also resets every check to false and selectNum to 0, so an earlier
        // selection never carries over to a reload.
        mList.clear();
        mList.addAll(list);
        initListCheck(list);
        // Posted only while visible, so a hidden page does not overwrite the sticky event.
        if (getUserVisibleHint()) sendHideShowDeleteBtn();
        setNoFavHit(list);
        mAdapter.notifyDataSetChanged();
    }

    private void setNoFavHit(List<Album> list) {
        if (list.size() > 0) {
            no_fav_hint_rl.setVisibility(View.GONE);
        } else {
            no_fav_hint_rl.setVisibility(View.VISIBLE);
        }
    }

    private void initListCheck(List<Album> list) {
        listCheck.clear();
        // One false per album keeps listCheck the same length as mList.
        for (int i = 0; i < list.size(); i++) {
            listCheck.add(false);
        }
        selectNum = 0;
    }

    public void setDeleteMenuVis(int vis) {
        fav_menu.setVisibility(vis);
    }

    public boolean isDeleteMenuVis() {
        return fav_menu.getVisibility() == View.VISIBLE;
    }

    public void setShowCheckIv(boolean isShow) {
        mAdapter.setShowCheck(isShow);
    }

    private void setDeleteNum(int selectNum) {
        // With 3 selected, the button shows the delete label followed by (3) in color_18aaf2; at 0
        // it shows the bare label in color_969696.
        if (selectNum > 0) {
            mDelete.setText(getString(R.string.delete) + "(" + selectNum + ")");
            mDelete.setTextColor(getResources().getColor(R.color.color_18aaf2));
        } else {
            mDelete.setText(getString(R.string.delete));
            mDelete.setTextColor(getResources().getColor(R.color.color_969696));
        }
    }

    //进入专题页
    @Override
    public void onItemClick(Album bean) {
        // Rebuilds the Subcategory that SubjectFragment saved: the album code and title become
        // code and name, and the stored picture becomes a single special_topic webmedia entry.
        Subcategory data = new Subcategory();
        data.setCode(bean.getAlbumCode());
        data.setName(bean.getAlbumTitle());
        WebmediaBean webmediaBean = new WebmediaBean();
        webmediaBean.setMedia_type("special_topic");
        webmediaBean.setImageurl(bean.getAlbumPic());
        ArrayList<WebmediaBean> web = new ArrayList<>();
        web.add(webmediaBean);
        data.setWebmedia(web);

        Intent intent = new Intent(getContext(), SubjectActivity.class);
        intent.putExtra("data", data);
        startActivity(intent);
    }

    //专题的选择框被点击后回调该方法
    @Override
    public void OnItemCheckedChanged(int position, boolean isCheck) {
        // The count moves by one per call, so it stays right only if each call reports a real
        // change in that item's state.
        if (isCheck) {
            selectNum++;
        } else {
            selectNum--;
        }
        listCheck.set(position, isCheck);
        setDeleteNum(selectNum);

        // Changes the checkbox drawable on the bound row directly instead of rebinding through the
        // adapter.
        View convertView = mRecyclerView.findViewHolderForAdapterPosition(position).itemView;
        if (convertView != null) {
            if (isCheck) {
                convertView.findViewById(R.id.topic_fav_checkbox)
                        .setBackgroundResource(R.drawable.ic_checkbox_check);
            } else {
                convertView.findViewById(R.id.topic_fav_checkbox)
                        .setBackgroundResource(R.drawable.ic_checkbox_uncheck);
            }
        }
    }

    private void selectDeleteAll() {
        // Toggles: if any item is unchecked, all become checked; otherwise all are cleared. For
        // [true, false, true] the first press gives three checked and selectNum 3, and the second
        // press clears them to 0. An empty list takes the clearing branch.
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

    private void deleteSelectTopic() {
        int size = listCheck.size();
        // Walks from the end so that removing index i does not shift indices still to be visited;
        // with checks at 1 and 3 of five items, item 3 is removed before item 1. Each removal also
        // deletes the album's DB_FAV_TOPIC row.
        for (int i = size - 1; i >= 0; i--) {
            if (listCheck.get(i)) {
                vodDao.deleteByAlbum(mList.get(i).getAlbumCode(), VodDao.DB_FAV_TOPIC);
                mList.remove(i);
                listCheck.remove(i);
                mAdapter.notifyDataSetChanged();
            }
        }
        setNoFavHit(mList);
        // Only unchecked items remain afterwards, so resetting selectNum to 0 matches listCheck.
        // An empty list posts code 0; otherwise code 2 is posted and edit mode is closed.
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
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        // Clicks from any other view are ignored.
        switch (v.getId()) {
            case R.id.fav_all_delete:
                selectDeleteAll();
                break;
            case R.id.fav_delete:
                deleteSelectTopic();
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Logger.d(TAG, "topicVisibleHint:" + getUserVisibleHint());
        if (getUserVisibleHint()) {
            // The visibility hint can arrive before initView has created the list; in that case
            // nothing is posted.
            if (mList == null) {
                return;
            }
            sendHideShowDeleteBtn();
        }
    }

    public void sendHideShowDeleteBtn() {
        // Sticky posting keeps the latest event of this type in EventBus, so a subscriber that
        // registers later still receives it.
        if (mList.size() == 0) {
            EventBus.getDefault().postSticky(new FavDeleteBtnHideEvent("fav_hide_show_btn", 0));
        } else {
            EventBus.getDefault().postSticky(new FavDeleteBtnHideEvent("fav_hide_show_btn", 1));
        }
    }
}
