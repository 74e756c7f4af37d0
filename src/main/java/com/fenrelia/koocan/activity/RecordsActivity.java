/*
 * Shows play history in three groups, today, within a week and earlier, each in its own grid
 * backed by shared lists. The presenter loads the groups and answers through the three get
 * methods, which refill the lists in place and update titles, the empty view and the edit button.
 * In edit mode every row shows a check box, the adapters report check changes back, and selectNum
 * counts them. Delete and clear-all go through the presenter and then reload every group.
 */
package com.fenrelia.koocan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.fenrelia.koocan.R;
import com.fenrelia.koocan.adapter.PlayRecordsAdapter;
import com.fenrelia.koocan.db.Album;
import com.fenrelia.koocan.presenter.RecordPresenter;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.ArrayList;
import java.util.List;

/**
 * 播放记录：今天、七天内、更早三组；编辑时删除选中的记录或清空全部
 */
@NBSInstrumented
public class RecordsActivity extends BaseActivity implements RecordPresenter.IView, PlayRecordsAdapter.OnRecordsItemClick {

    private static final int RANGE_TODAY = 0;
    private static final int RANGE_WEEK = 1;
    private static final int RANGE_EARLIER = 2;
    private static final int[] TITLE_IDS = {R.id.records_today_tv, R.id.records_week_tv, R.id.records_earlier_tv};
    /**
     * Both id arrays are indexed by range, so their order must match the RANGE constants.
     */
    private static final int[] LIST_IDS = {R.id.records_today_list, R.id.records_week_list, R.id.records_earlier_list};

    private RecordPresenter mPresenter;
    /**
     * 每组的记录与选中状态，下标即 recordTimeRange
     */
    private final List<List<Album>> mRecords = new ArrayList<>();
    private final List<List<Boolean>> mChecks = new ArrayList<>();
    /**
     * Sized for the three ranges; the onCreate loop fills indexes 0 to 2.
     */
    private final PlayRecordsAdapter[] mAdapters = new PlayRecordsAdapter[3];
    private final TextView[] mTitles = new TextView[3];
    private TextView mEdit;
    private TextView mDelete;
    private View mMenu;
    private View mEmpty;
    private boolean isEdit;
    /**
     * Number of checked rows across all groups, kept in step with mChecks by OnItemCheckedChanged
     * and reset to zero by setEditMode.
     */
    private int selectNum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_records);
        findViewById(R.id.records_back).setOnClickListener(this);
        mEdit = (TextView) findViewById(R.id.records_edit);
        mEdit.setOnClickListener(this);
        mMenu = findViewById(R.id.records_menu);
        mEmpty = findViewById(R.id.records_empty_tv);
        findViewById(R.id.records_clear_all).setOnClickListener(this);
        mDelete = (TextView) findViewById(R.id.records_delete);
        mDelete.setOnClickListener(this);
        for (int range = RANGE_TODAY; range <= RANGE_EARLIER; range++) {
            mRecords.add(new ArrayList<Album>());
            mChecks.add(new ArrayList<Boolean>());
            mTitles[range] = (TextView) findViewById(TITLE_IDS[range]);
            // Each adapter gets the same list objects held in mRecords and mChecks, so later
            // changes must be made in place rather than by replacing the lists.
            mAdapters[range] = new PlayRecordsAdapter(this, mRecords.get(range), mChecks.get(range), range);
            mAdapters[range].setOnItemClickListener(this);
            ((GridView) findViewById(LIST_IDS[range])).setAdapter(mAdapters[range]);
        }
        mPresenter = new RecordPresenter(this, this);
        loadRecords();
    }

    private void loadRecords() {
        mPresenter.loadTodayPlayRecord();
        mPresenter.loadOneWeekPlayRecord();
        mPresenter.loadEarlierPlayRecord();
    }

    @Override
    public void getTodayPlayRecords(List<Album> list) {
        setRecords(RANGE_TODAY, list);
    }

    @Override
    public void getWeekPlayRecords(List<Album> list) {
        setRecords(RANGE_WEEK, list);
    }

    @Override
    public void getEarlierPlayRecords(List<Album> list) {
        setRecords(RANGE_EARLIER, list);
    }

    private void setRecords(int range, List<Album> list) {
        List<Album> records = mRecords.get(range);
        List<Boolean> checks = mChecks.get(range);
        // Cleared and refilled in place so the adapter keeps its reference; every row starts
        // unchecked, which keeps both lists the same length.
        records.clear();
        records.addAll(list);
        checks.clear();
        for (int i = 0; i < list.size(); i++) {
            checks.add(false);
        }
        mTitles[range].setVisibility(list.size() > 0 ? View.VISIBLE : View.GONE);
        mAdapters[range].notifyDataSetChanged();

        // The empty view and the edit button depend on all three groups, so they are recomputed
        // each time a group arrives: with today and week empty and 2 earlier records, the edit
        // button still shows.
        int total = mRecords.get(RANGE_TODAY).size() + mRecords.get(RANGE_WEEK).size() + mRecords.get(RANGE_EARLIER).size();
        mEmpty.setVisibility(total > 0 ? View.GONE : View.VISIBLE);
        mEdit.setVisibility(total > 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.records_back:
                finish();
                break;
            case R.id.records_edit:
                setEditMode(!isEdit);
                break;
            case R.id.records_delete:
                deleteSelectRecords();
                break;
            case R.id.records_clear_all:
                // Edit mode is left before the reload, so no stale checks remain.
                mPresenter.deletePlayRecord();
                setEditMode(false);
                loadRecords();
                break;
            default:
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    private void setEditMode(boolean edit) {
        isEdit = edit;
        // Every check in every group is reset, so entering or leaving edit mode starts from zero
        // selected.
        for (int range = RANGE_TODAY; range <= RANGE_EARLIER; range++) {
            List<Boolean> checks = mChecks.get(range);
            for (int i = 0; i < checks.size(); i++) {
                checks.set(i, false);
            }
            mAdapters[range].setShowCheck(edit);
        }
        selectNum = 0;
        setDeleteNum();
        mMenu.setVisibility(edit ? View.VISIBLE : View.GONE);
        mEdit.setText(edit ? R.string.fav_edit_cancel : R.string.fav_edit);
    }

    private void deleteSelectRecords() {
        // With nothing selected, the delete button does nothing.
        if (selectNum == 0) {
            return;
        }
        for (int range = RANGE_TODAY; range <= RANGE_EARLIER; range++) {
            for (int i = 0; i < mChecks.get(range).size(); i++) {
                // Each checked row is deleted by its album code; afterwards edit mode ends and
                // every group reloads, which rebuilds the check lists.
                if (mChecks.get(range).get(i)) {
                    mPresenter.deletePlayRecordByCode(mRecords.get(range).get(i).getAlbumCode());
                }
            }
        }
        setEditMode(false);
        loadRecords();
    }

    private void setDeleteNum() {
        if (selectNum > 0) {
            // With three rows checked the label shows the delete text followed by (3) in one
            // colour; at zero it shows the plain text in another colour.
            mDelete.setText(getString(R.string.delete) + "(" + selectNum + ")");
            mDelete.setTextColor(getResources().getColor(R.color.color_18aaf2));
        } else {
            mDelete.setText(getString(R.string.delete));
            mDelete.setTextColor(getResources().getColor(R.color.color_969696));
        }
    }

    @Override
    public void onItemClick(Album album) {
        Intent intent = new Intent(context, PlayActivity.class);
        // Code entry, so PlayActivity loads the program by this code instead of expecting a bean
        // in the intent.
        intent.putExtra("enterType", 1);
        intent.putExtra("type", album.getAlbumType());
        intent.putExtra("code", album.getAlbumCode());
        intent.putExtra("similarCode", album.getSimilarCode());
        startActivity(intent);
    }

    /**
     * 行绑定时复位的选框也会回调，只有状态真正改变时才计数
     */
    @Override
    public void OnItemCheckedChanged(int recordTimeRange, int position, boolean checked) {
        List<Boolean> checks = mChecks.get(recordTimeRange);
        // The bounds check drops callbacks for positions the group no longer has. With row 2
        // unchecked, a true call raises selectNum from 0 to 1, and a repeated true leaves it at 1.
        if (position < checks.size() && checks.get(position) != checked) {
            checks.set(position, checked);
            selectNum += checked ? 1 : -1;
            setDeleteNum();
        }
    }
}
