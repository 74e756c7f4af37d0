/*
 * Builds the "mine" page: rows for settings, play records and favorites, plus a horizontal strip
 * of play records from VodDao, newest saveTime first. The view is inflated once and kept. Later
 * onCreateView calls reuse it after detaching it from its old parent. Records load when the view
 * is first built. After that they reload on becoming visible or on returning from the records
 * screen, but only when SqlObserver's change flag is set, and the flag is cleared each time.
 */
package com.fenrelia.koocan.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.fenrelia.koocan.R;
import com.fenrelia.koocan.activity.CollectionActivity;
import com.fenrelia.koocan.activity.PlayActivity;
import com.fenrelia.koocan.activity.RecordsActivity;
import com.fenrelia.koocan.activity.SettingActivity;
import com.fenrelia.koocan.adapter.MineHistoryAdapter;
import com.fenrelia.koocan.db.Album;
import com.fenrelia.koocan.db.SqlObserver;
import com.fenrelia.koocan.db.VodDao;
import com.fenrelia.koocan.utils.SizeUtil;
import com.fenrelia.koocan.view.LinerItemDecoration;
import com.fenrelia.utils.RxSchedulerHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import rx.Observable;
import rx.functions.Action1;

@NBSInstrumented
public class MineFragment extends BaseFragment implements View.OnClickListener, MineHistoryAdapter.OnRecordsItemClick {
    private Context context;
    private RelativeLayout relayout_mine_setting, play_record,mine_collect;
    private RecyclerView recycler_mine_history;
    private ArrayList<Album> recordList;
    private MineHistoryAdapter mineHistoryAdapter;
    private VodDao vodDao;
    /**
     * Kept across onCreateView calls so the view is built only once.
     */
    private View view;
    /**
     * Request code for the records screen. onActivityResult checks it to refresh the strip.
     */
    public static final int REQUSET=1;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        vodDao = new VodDao(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // With no container the fragment has no view. In that case isPrepared is left unchanged.
        if (container == null) {
            return null;
        }
        if (view==null){
            view = LayoutInflater.from(context).inflate(R.layout.fragment_mine, container, false);
            initView();
            setListener();
            processLogic();
        }else {
            // A View can have only one parent, so the reused view is detached from the old one
            // before it is returned and attached again.
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
        }
        // Marks the view as built, so later visibility changes may refresh the records.
        isPrepared=true;
        return view;
    }

    private void initView() {
        recycler_mine_history = (RecyclerView)view.findViewById(R.id.recycler_mine_history);
        recycler_mine_history.setLayoutManager(new LinearLayoutManager(context,LinearLayoutManager.HORIZONTAL,false));
        // Each item gets 8dp spacing, converted to pixels for this device.
        recycler_mine_history.addItemDecoration(new LinerItemDecoration(LinearLayoutManager.HORIZONTAL,SizeUtil.dp2px(context,8),false));
        recordList= new ArrayList<>();
        mineHistoryAdapter=new MineHistoryAdapter(context,recordList);
        recycler_mine_history.setAdapter(mineHistoryAdapter);
        relayout_mine_setting = (RelativeLayout) view.findViewById(R.id.relayout_mine_setting);
        play_record = (RelativeLayout) view.findViewById(R.id.relayout_play_record);
        mine_collect= (RelativeLayout) view.findViewById(R.id.relayout_mine_collect);

    }

    public void setListener() {
        relayout_mine_setting.setOnClickListener(this);
        play_record.setOnClickListener(this);
        mine_collect.setOnClickListener(this);
        mineHistoryAdapter.setOnItemClickListener(this);
    }

    public void processLogic(){
        loadMyPlayRecord();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser&&isPrepared){//当前页
            updateUserRecords();
        }
    }

    /**
     * The change flag is cleared before loading, so each recorded change triggers exactly one
     * reload.
     */
    public void updateUserRecords(){
        if (SqlObserver.isChangeSql()) {
            SqlObserver.setChangeSql(false);
            loadMyPlayRecord();
        }
    }

    @Override
    public boolean getUserVisibleHint() {
        return super.getUserVisibleHint();
    }

    @Override
    public void onItemClick(Album item) {
        Intent intent = new Intent(context, PlayActivity.class);
        intent.putExtra("enterType", 1);
        intent.putExtra("type", item.getAlbumType());
        intent.putExtra("code", item.getAlbumCode());
        intent.putExtra("similarCode", item.getSimilarCode());
        startActivity(intent);
    }

    @Override
    public void onClick(View view) {
        NBSEventTraceEngine.onClickEventEnter(view, this);
        switch (view.getId()) {
            case R.id.relayout_play_record://播放记录
                Intent intent=new Intent(context, RecordsActivity.class);
                // Started for a result so that onActivityResult can refresh the strip after
                // returning.
                startActivityForResult(intent,REQUSET);
                break;
            case R.id.relayout_mine_collect://我的收藏
                startActivity(new Intent(context, CollectionActivity.class));
                break;
            case R.id.relayout_mine_setting://设置
                startActivity(new Intent(context, SettingActivity.class));
                break;
            default:
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    /**
     * 获取观看记录
     */
    public void loadMyPlayRecord() {
        // The query runs when the chain is subscribed, under the schedulers computation2main
        // composes in. The list goes to setRecordsData. On an error the stack trace is only
        // printed and the strip keeps its current rows.
        Observable.fromCallable(new Callable<List<Album>>() {
            @Override
            public List<Album> call() throws Exception {
                return vodDao.queryAllAlbumByType(VodDao.DB_RECORD_TYPE,"saveTime","DESC");
            }
        }).compose(RxSchedulerHelper.<List<Album>>computation2main()).subscribe(new Action1<List<Album>>() {
            @Override
            public void call(List<Album> list) {
                // The query's result must be an ArrayList for this cast.
                setRecordsData((ArrayList<Album>) list);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                throwable.printStackTrace();
            }
        });
    }

    /**
     * Clearing and refilling keeps the same list object the adapter was built with, so
     * notifyDataSetChanged shows the new rows.
     */
    public void setRecordsData(ArrayList<Album> list) {
        recordList.clear();
        recordList.addAll(list);
        setRecyclerVis(recordList);
        mineHistoryAdapter.notifyDataSetChanged();
    }

    private void setRecyclerVis(List<Album> list) {
        if (list.size() > 0) {
            recycler_mine_history.setVisibility(View.VISIBLE);
        } else {
            // With no records, the strip is hidden instead of shown empty.
            recycler_mine_history.setVisibility(View.GONE);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is not checked, so any return from the records screen refreshes the
        // strip if the change flag is set.
        if (requestCode==REQUSET){
            updateUserRecords();
        }
    }
}
